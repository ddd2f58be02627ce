package com.sysalor.aiservice.util

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.sysalor.aiservice.AIServiceLib
import java.util.Locale

/**
 * App and device facts the AI service sends with each request and uses to size bitmaps.
 */
object AppUtil {
    @JvmStatic
    fun getAppId(): String {
        return AIServiceLib.getAppId()
    }

    /**
     * The device user id: "jrxc_" and the ANDROID_ID.
     */
    @JvmStatic
    fun getUserId(): String {
        return "jrxc_" + (Settings.Secure.getString(
            AIServiceLib.getContext().contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: "")
    }

    @JvmStatic
    fun getPackageName(context: Context): String {
        return context.packageName
    }

    /**
     * The default locale's language code, such as "en"; Chinese carries its country, such as
     * "zh-CN" or "zh-TW".
     */
    @JvmStatic
    fun getLanguageCode(): String {
        val locale = Locale.getDefault()
        return if (locale.language == "zh" && locale.country.isNotEmpty()) {
            locale.language + "-" + locale.country
        } else {
            locale.language
        }
    }

    @JvmStatic
    fun getAppVersionName(context: Context): String? {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun getAppVersionCode(context: Context): Long {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= 28) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        }
    }

    /**
     * The language of the context's primary locale, such as "en".
     */
    @JvmStatic
    fun getLanguage(context: Context): String {
        val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0]
        } else {
            context.resources.configuration.locale
        }
        return locale.language
    }

    @JvmStatic
    fun getWidthInPx(context: Context): Float {
        return context.resources.displayMetrics.widthPixels.toFloat()
    }

    @JvmStatic
    fun getHeightInPx(context: Context): Float {
        return context.resources.displayMetrics.heightPixels.toFloat()
    }

    /**
     * Total RAM in MB.
     */
    @JvmStatic
    fun getRamMemory(context: Context): Float {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo.totalMem / 1024f / 1024f
    }
}
