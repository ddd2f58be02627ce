/*
 * Gesture detector subclass that sets its parent's scale slop and minimum span to 1, turns long
 * press on and turns scrolling after a scale off. It also keeps its own copy of the listener so
 * callers can read it back.
 */
package com.sysalor.dazhi.mvvm.ui.view.gesture;

import android.content.Context;

public class TouchDetector extends TouchGestureDetector implements ITouchDetector {

    private TouchGestureDetector.IOnTouchGestureListener listener;

    public TouchDetector(Context context, TouchGestureDetector.IOnTouchGestureListener listener) {
        super(context, listener);
        this.listener = listener;
        setScaleSpanSlop(1);
        setScaleMinSpan(1);
        setLongPressEnabled(true);
        setIsScrollAfterScaled(false);
    }

    public TouchGestureDetector.IOnTouchGestureListener getListener() {
        return listener;
    }
}
