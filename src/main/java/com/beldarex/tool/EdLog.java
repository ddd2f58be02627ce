package com.beldarex.tool;

import android.util.Log;

import com.obsavel.libgeneral.log.EnToolLog;

/**
 * Tagged logging of the beldarex code. It logs only while the app's log switch
 * ({@link EnToolLog#getDebug()}) is on.
 */
public class EdLog {

    private static boolean isOn() {
        return EnToolLog.INSTANCE.getDebug();
    }

    public static void i(String tag, String msg) {
        if (isOn()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isOn()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (isOn()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isOn()) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
