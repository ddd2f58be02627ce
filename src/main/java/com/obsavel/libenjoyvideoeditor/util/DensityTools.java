package com.obsavel.libenjoyvideoeditor.util;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DensityTools {

    /** Pixels of dp density-independent pixels, rounded. */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
