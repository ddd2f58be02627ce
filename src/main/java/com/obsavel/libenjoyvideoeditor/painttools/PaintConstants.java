package com.obsavel.libenjoyvideoeditor.painttools;

import android.graphics.Color;

/**
 * Defaults of the paint pad.
 */
public class PaintConstants {

    /** Initial settings. */
    public static class DEFAULT {
        /** Colour under the pad's background picture. */
        public static final int BACKGROUND_COLOR = Color.WHITE;
    }
}
