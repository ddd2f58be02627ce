package com.beldarex.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;

import com.EditorApp;

import java.util.Locale;

/**
 * Device and app facts of the beldarex code: app version, language, screen and memory.
 */
public class DeviceUtil {

    /**
     * @return the app's version code, 0 when it cannot be read
     */
    public static int getCurAppVerCode() {
        try {
            Context context = EditorApp.Companion.getApp();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * @return the language of the context's locale, such as "en" or "zh"
     */
    public static String getLanguage(Context context) {
        Locale locale = null;
        if (context != null) {
            Configuration config = context.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !config.getLocales().isEmpty()) {
                locale = config.getLocales().get(0);
            } else {
                locale = config.locale;
            }
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.getLanguage();
    }

    /**
     * @param language a language tag such as "en", "zh-CN" or "pt_BR"
     * @return a context whose resources use that language
     */
    public static Context updateResource(Context context, String language) {
        if (context == null || language == null || language.isEmpty()) {
            return context;
        }
        Locale locale = Locale.forLanguageTag(language.replace('_', '-'));
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @return the memory the system has available, in bytes
     */
    public static long getAvailMemoryByte() {
        try {
            ActivityManager am = (ActivityManager) EditorApp.Companion.getApp().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return info.availMem;
        } catch (Exception e) {
            e.printStackTrace();
            return Runtime.getRuntime().maxMemory();
        }
    }

    /**
     * @return true on a large or extra-large screen
     */
    public static boolean isTabletDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * @return true when the app is a debuggable build
     */
    public static boolean isApkDebuggable() {
        try {
            return (EditorApp.Companion.getApp().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
