/*
 * Reads device, locale and package details for the app. Locale lookups go through
 * LanguageUtil.getLocale, and when that locale has no country they fall back to the first system
 * locale from getCountry, so the "set" methods prefer the app's chosen locale over the system one.
 * Package lookups query PackageManager for the app's own package and return 0 or an empty string
 * when the lookup fails. The Android ID is read through the App singleton's content resolver and
 * kept in a private field, which is read again only while it is empty.
 */
package com.sysalor.dazhi.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import com.sysalor.dazhi.App
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AppUtil {
    private var androidId = ""

    /**
     * 由语言代码和国家代码组成，获取类似：zh_CN、en_US 格式
     *
     * @param context
     * @return
     */
    @JvmStatic
    fun getLanguageCountry1(context: Context): String {
        // Example: an app locale zh with no country on a zh_TW system gives the country "TW", and
        // the return then gives "zh_TW", because getSetCountryCode repeats the same fallback.
        var country = getSetCountryCode(context)
        if (TextUtils.isEmpty(country)) {
            country = getCountry(context)
        }
        // Country is empty only when neither the app locale nor the system locale has one, and
        // then only the language code, such as "en", is returned.
        return if (country.isEmpty()) {
            getLanguageCode(context)
        } else {
            getLanguageCode(context) + "_" + getSetCountryCode(context)
        }
    }

    /**
     * 获取设置的语言代码
     */
    @JvmStatic
    fun getLanguageCode(context: Context): String {
        val locale: Locale = LanguageUtil.getLocale(context)
        return locale.language ?: ""
    }

    @JvmStatic
    fun isCN(context: Context): Boolean {
        // Compares against the app locale's country, or the system country when that is empty, so
        // both "zh_CN" and an app locale with no country on a CN system give true.
        return "CN" == getSetCountryCode(context)
    }

    /**
     * 获取用户设置的国家代码，如果为空则返回系统当前的国家代码
     *
     * @param context 上下文
     * @return 返回国家代码，类似：CN、TW、HK、US
     */
    @JvmStatic
    fun getSetCountryCode(context: Context): String {
        val locale: Locale = LanguageUtil.getLocale(context)
        return if (TextUtils.isEmpty(locale.country))
            getCountry(context)
        else
            locale.country ?: ""
    }

    @JvmStatic
    fun getOSRelease(): String {//操作系统编号
        return Build.VERSION.RELEASE
    }

    /**
     * 获取版本号
     *
     * @return app版本号
     */
    @JvmStatic
    fun getAppVersionCode(context: Context): Long {
        if (context.packageManager != null && context.packageName != null) {
            try {
                val pm = context.packageManager
                val packageInfo: PackageInfo = pm.getPackageInfo(context.packageName, 0)
                // longVersionCode exists only from API 28, so older versions read the int
                // versionCode and widen it to Long.
                return if (Build.VERSION.SDK_INT >= 28) {
                    packageInfo.longVersionCode
                } else {
                    packageInfo.versionCode.toLong()
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                return 0L
            }
        }
        return 0L
    }

    /*
     * 包名 packageName
     * */
    @JvmStatic
    @Synchronized
    fun getPackageName(context: Context): String {
        // The method is synchronized on the AppUtil object. Any exception is printed, and an empty
        // string is returned.
        return try {
            val packageManager =
                context.packageManager
            val packageName: String = packageManager.getPackageInfo(context.packageName, 0).packageName
            packageName
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun getAndroidId(): String {
        // An empty field means the ID has not been read yet. Storing it lets later calls skip the
        // resolver query.
        if (androidId.isEmpty()) {
            androidId = Settings.System.getString(App.app.contentResolver, Settings.Secure.ANDROID_ID)
        }
        return androidId
    }

    @JvmStatic
    fun getUserId(): String {
        // Prefixes the cached Android ID, so an ID "abc" gives "jrxc_abc".
        return "jrxc_${getAndroidId()}"
    }

    /**
     * Unlike getUserId, this queries the resolver on every call and does not use the cached field.
     */
    fun getUuid(): String =
        "jrxc_" + Settings.Secure.getString(
            App.app.contentResolver,
            Settings.Secure.ANDROID_ID
        )

    /**
     * 获取版本名称
     *
     * @return app版本名称
     */
    @JvmStatic
    fun getAppVersionName(context: Context): String {
        if (context.packageManager != null && context.packageName != null) {
            try {
                val pm = context.packageManager
                val packageInfo: PackageInfo = pm.getPackageInfo(context.packageName, 0)
                val versionName: String = packageInfo.versionName
                return versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                return ""
            }
        }
        return ""
    }

    /**
     * 获取当前设置的语言代码，类似： zh、ja、ko、en
     *
     * @param context
     * @return
     */
    fun getSetLanguageCode(context: Context): String {
        val locale: Locale = LanguageUtil.getLocale(context)
        return locale.language
    }

    /**
     * 获取当前国家地区代码
     *
     * @param context 上下文
     * @return 返回国家代码，当为空时，返回系统的国家代码
     */
    fun getCountryCode(context: Context): String {
        val locale: Locale = LanguageUtil.getLocale(context)
        return if (TextUtils.isEmpty(locale.country)) getCountry(context) else locale.country
    }

    @JvmStatic
    fun getOSBrand(): String {//操作系统品牌
        return Build.BRAND
    }

    @JvmStatic
    fun getOSModel(): String {//操作型号
        return Build.MODEL
    }

    @JvmStatic
    fun getOSVersion(): String {//操作系统版本
        return Build.VERSION.RELEASE
    }

    /**
     * Formats in the device's default locale and time zone, and logs each result at error level.
     * Example: time 0 with the default pattern gives "1970-01-01" in UTC.
     */
    fun getDataStr(time: Long, pattern: String = "yyyy-MM-dd"): String {
        val date = Date(time)
        val sdf = SimpleDateFormat(pattern, Locale.getDefault())
        val str: String = sdf.format(date)
        Log.e("currentTime", "getTime:$str")
        return str
    }

    fun getLanguageCountryUnderline(context: Context?): String {
        // The context must be non-null, because the !! throws otherwise. The result joins the
        // system language and country with a hyphen, such as "en-US".
        return getLanguage(context!!) + "-" + getCountry(context)
    }

    @JvmStatic
    fun getLanguage(context: Context): String {
        // From API 24 the configuration holds a locale list whose first entry is the primary one.
        // Older versions expose a single locale.
        val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0]
        } else {
            context.resources.configuration.locale
        }
        return locale.language
    }

    @JvmStatic
    fun getCountry(context: Context): String {
        val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0]
        } else {
            context.resources.configuration.locale
        }
        return locale.country
    }

    /**
     * 语言-国家
     *
     * @param context
     * @return
     */
    @JvmStatic
    fun getLanguageCountry0(context: Context): String {
        // Gives the same result as getLanguageCountryUnderline, but takes a non-null context.
        return getLanguage(context) + "-" + getCountry(context)
    }
}
