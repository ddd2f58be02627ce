/*
 * Single-method callback that is handed a selected color int.
 */
package com.lornelio.colorpicker;

public interface ColorSelectListener {

  public void onColorSelect(int color);
}
