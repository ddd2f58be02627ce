/*
 * Callback that receives a color int plus two boolean flags.
 */
package com.lornelio.colorpicker;

public interface ColorObserver {

    void onColor(int color, boolean fromUser, boolean shouldPropagate);
}
