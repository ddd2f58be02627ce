/*
 * Holds the application Context in static fields so that code without a Context can reach
 * resources, the content resolver, external files directories and the package name. setAppContext
 * must run first, because every getter except getAppPackageName throws NullPointerException while
 * no context is set.
 */
package hl.productor.aveditor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;

public class AppContextUtils {
    static Context s_context = null;
    static String s_packagename = "";
    private static void checkContextAvailable() {
        if (s_context == null) {
            throw new NullPointerException("s_context can not null");
        }
    }

    public static void setAppContext(Context context) {
        s_context = context;
        if (s_context != null) {
            // The package name is cached here and is kept when a later call passes null.
            s_packagename = s_context.getPackageName();
        }
    }

    public static Context getAppContext() {
        checkContextAvailable();
        return s_context;
    }

    public static Resources getResources() {
        checkContextAvailable();
        return s_context.getResources();
    }

    public static ContentResolver getAppContentResolver() {
        checkContextAvailable();
        return s_context != null ? s_context.getContentResolver() : null;
    }

    public static String getAppPrivateFileDir(String type){
        checkContextAvailable();
        return s_context.getExternalFilesDir(type).getAbsolutePath();
    }

    public static String getAppPackageName(){
        return s_packagename;
    }
}
