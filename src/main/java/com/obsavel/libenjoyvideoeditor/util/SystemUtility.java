package com.obsavel.libenjoyvideoeditor.util;

import java.util.Locale;

/**
 * Time texts for the music and timeline screens, and an array check.
 */
public class SystemUtility {

    /** ms as "mm:ss". */
    public static String getTimeMinSecFormt(int ms) {
        int seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** ms formatted with format, given minutes, seconds and tenths of a second ("%02d:%02d:%01d"). */
    public static String getTimeMinSecMsFormt(int ms, String format) {
        int time = Math.max(0, ms);
        return String.format(Locale.ENGLISH, format, time / 60000, time / 1000 % 60, time % 1000 / 100);
    }

    /** ms as "mm:ss.S" (minutes, seconds and tenths). */
    public static String formatMsecToMinuteAndMsec(int ms) {
        int time = Math.max(0, ms);
        return String.format(Locale.ENGLISH, "%02d:%02d.%01d", time / 60000, time / 1000 % 60, time % 1000 / 100);
    }

    /** True when the array is null, empty or all zeros (a matrix never set). */
    public static boolean isArrayEmpty(float[] values) {
        if (values == null) {
            return true;
        }
        for (float v : values) {
            if (v != 0f) {
                return false;
            }
        }
        return true;
    }
}
