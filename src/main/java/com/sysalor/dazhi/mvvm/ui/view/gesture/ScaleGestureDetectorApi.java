package com.sysalor.dazhi.mvvm.ui.view.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Pinch detector of the editor's touch listeners. It follows every pointer of a gesture and reports
 * the focus (the pointers' centre) and the scale factor (current span / previous span). Each
 * onScale call also gets the MotionEvent that moved the pointers.
 */
public class ScaleGestureDetectorApi {

    /**
     * Called while two or more pointers pinch.
     */
    public interface OnScaleGestureListener {
        /**
         * Returns true when the span was consumed; false lets the factor grow from the same start.
         */
        boolean onScale(ScaleGestureDetectorApi detector);

        /**
         * Returns false to ignore this pinch.
         */
        boolean onScaleBegin(ScaleGestureDetectorApi detector);

        void onScaleEnd(ScaleGestureDetectorApi detector);

        /**
         * The form the detector calls, with the event that moved the pointers; it falls back to
         * onScale(detector).
         */
        default boolean onScale(ScaleGestureDetectorApi detector, MotionEvent event) {
            return onScale(detector);
        }
    }

    private final OnScaleGestureListener listener;

    private float focusX;
    private float focusY;
    private float currSpan;
    private float prevSpan;
    private float initialSpan;
    private boolean inProgress;

    /**
     * The span change that starts a pinch, and the smallest span that counts as one.
     */
    private int spanSlop;
    private int minSpan;

    public ScaleGestureDetectorApi(Context context, OnScaleGestureListener listener) {
        this.listener = listener;
        int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        spanSlop = touchSlop * 2;
        minSpan = touchSlop;
    }

    /**
     * Always returns true, so the view keeps getting the rest of the gesture.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        boolean streamComplete = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (action == MotionEvent.ACTION_DOWN || streamComplete) {
            // A new gesture or its end closes a pinch still open.
            if (inProgress) {
                listener.onScaleEnd(this);
                inProgress = false;
            }
            initialSpan = 0;
            if (streamComplete) {
                return true;
            }
        }

        boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
        boolean configChanged = action == MotionEvent.ACTION_DOWN || pointerUp
                || action == MotionEvent.ACTION_POINTER_DOWN;
        // A pointer going up no longer counts in the focus and span.
        int skipIndex = pointerUp ? event.getActionIndex() : -1;
        int count = event.getPointerCount();
        int div = pointerUp ? count - 1 : count;
        if (div <= 0) {
            return true;
        }

        float sumX = 0;
        float sumY = 0;
        for (int i = 0; i < count; i++) {
            if (i == skipIndex) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
        }
        float fx = sumX / div;
        float fy = sumY / div;

        // The span is twice the mean distance of the pointers from the focus, on each axis.
        float devX = 0;
        float devY = 0;
        for (int i = 0; i < count; i++) {
            if (i == skipIndex) {
                continue;
            }
            devX += Math.abs(event.getX(i) - fx);
            devY += Math.abs(event.getY(i) - fy);
        }
        float spanX = devX / div * 2;
        float spanY = devY / div * 2;
        float span = (float) Math.hypot(spanX, spanY);

        boolean wasInProgress = inProgress;
        focusX = fx;
        focusY = fy;
        if (inProgress && (span < minSpan || configChanged)) {
            listener.onScaleEnd(this);
            inProgress = false;
            initialSpan = span;
        }
        if (configChanged) {
            prevSpan = currSpan = initialSpan = span;
        }
        if (!inProgress && span >= minSpan && (wasInProgress || Math.abs(span - initialSpan) > spanSlop)) {
            prevSpan = currSpan = span;
            inProgress = listener.onScaleBegin(this);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            currSpan = span;
            if (inProgress && listener.onScale(this, event)) {
                prevSpan = currSpan;
            }
        }
        return true;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public float getCurrentSpan() {
        return currSpan;
    }

    public float getPreviousSpan() {
        return prevSpan;
    }

    /**
     * Current span / previous span; 1 before the first move.
     */
    public float getScaleFactor() {
        return prevSpan > 0 ? currSpan / prevSpan : 1f;
    }

    public void setSpanSlop(int spanSlop) {
        this.spanSlop = spanSlop;
    }

    public void setMinSpan(int minSpan) {
        this.minSpan = minSpan;
    }
}
