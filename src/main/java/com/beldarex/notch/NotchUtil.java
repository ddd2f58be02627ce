package com.beldarex.notch;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.beldarex.notch.i.OnCutoutDetailListener;
import com.beldarex.notch.i.OnCutoutListener;
import com.obsavel.libgeneral.notch.EnNotchUtil;

/**
 * Display cutout (notch) checks and layout for the beldarex screens. From API 28 the cutout is read
 * from the window insets; below that the vendor checks of {@link EnNotchUtil} are used.
 */
public class NotchUtil {

    /**
     * Tells {@code listener} whether the screen has a cutout. From API 28 this waits until the
     * window is attached; a {@link OnCutoutDetailListener} also receives the cutout.
     */
    public static void isHasCutout(final Activity activity, final OnCutoutListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View decorView = activity.getWindow().getDecorView();
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    WindowInsets insets = decorView.getRootWindowInsets();
                    DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                    boolean hasCutout = cutout != null && !cutout.getBoundingRects().isEmpty();
                    if (hasCutout && listener instanceof OnCutoutDetailListener) {
                        ((OnCutoutDetailListener) listener).onCutout(cutout);
                    }
                    listener.isHasCutout(hasCutout);
                }
            });
        } else {
            boolean hasCutout = activity instanceof AppCompatActivity
                    && EnNotchUtil.INSTANCE.isHasCutout((AppCompatActivity) activity);
            listener.isHasCutout(hasCutout);
        }
    }

    /**
     * Sets how the window lays out around the cutout.
     *
     * @param isUseCutout true to draw into the cutout area
     * @param cutoutMode  a {@link WindowManager.LayoutParams} layoutInDisplayCutoutMode, used when
     *                    drawing into the cutout
     */
    public static void setImmersiveWithNotch(Activity activity, boolean isUseCutout, int cutoutMode) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.layoutInDisplayCutoutMode = isUseCutout ? cutoutMode
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        activity.getWindow().setAttributes(params);
    }
}
