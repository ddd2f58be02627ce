package com.lornelio.colorpicker;

import android.view.MotionEvent;

/**
 * Takes a touch event that {@link ThrottledTouchEventHandler} let through.
 */
interface Updatable {

    void update(MotionEvent event);
}
