/*
 * Contract for a color source that observers can subscribe to and leave.
 */
package com.lornelio.colorpicker;

public interface ColorObservable {

    int getColor();

    void subscribe(ColorObserver colorObserver);

    void unsubscribe(ColorObserver colorObserver);
}
