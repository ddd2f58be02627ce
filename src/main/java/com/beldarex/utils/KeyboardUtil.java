package com.beldarex.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the soft keyboard of an activity by comparing its visible frame with its window.
 */
public class KeyboardUtil {

    /**
     * Tells the listener when the soft keyboard opens or closes.
     *
     * @return the layout listener to give back to {@link #removeSoftKeyboardObserver}, or null
     * without an activity
     */
    public static ViewTreeObserver.OnGlobalLayoutListener observeSoftKeyboard(Activity activity,
                                                                             final OnSoftKeyboardChangeListener listener) {
        if (activity == null || listener == null) {
            return null;
        }
        final View decorView = activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private int previousKeyboardHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int windowHeight = decorView.getRootView().getHeight();
                int keyboardHeight = Math.max(0, windowHeight - rect.bottom);
                if (keyboardHeight != previousKeyboardHeight) {
                    // Less than a quarter of the window is a navigation bar, not a keyboard.
                    boolean visible = keyboardHeight > windowHeight / 4;
                    listener.onSoftKeyBoardChange(keyboardHeight, visible);
                    previousKeyboardHeight = keyboardHeight;
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return layoutListener;
    }

    public static void removeSoftKeyboardObserver(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public interface OnSoftKeyboardChangeListener {
        void onSoftKeyBoardChange(int softKeyboardHeight, boolean visible);
    }
}
