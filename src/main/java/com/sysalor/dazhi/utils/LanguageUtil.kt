/*
 * Switches the app's resource locale to a stored language code. The stored code comes from
 * LanguageConfig.getLanguageCode, which is given an AppUtil value as its second argument; empty
 * codes are skipped. Other codes are mapped to a Locale and written into the Configuration of the
 * given context's Resources. The update changes that Resources object in place, so strings loaded
 * through it afterwards use the new locale. There are two parallel paths: changeLanguage and
 * attachBaseContext use getLocale, while changeAppLanguage uses getLocaleByLanguage.
 */
package com.sysalor.dazhi.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import android.util.DisplayMetrics
import java.util.Locale

object LanguageUtil {
    const val TAG = "LanguageUtil"

    private const val DEFAULT_LANGUAGE = "en"
    private const val DEFAULT_COUNTRY = "US"
    private const val ERROR_LABEL = ""

    private var defaultLocale: Locale? = null

    /**
     * Loads another package's Resources and applies locale l to them; any Throwable is printed and
     * swallowed. If the lookup succeeds but the locale update throws, the Resources come back
     * without the new locale.
     */
    private fun getResource(pm: PackageManager, pkgName: String, l: Locale): Resources? {
        var resource: Resources? = null
        try {
            resource = pm.getResourcesForApplication(pkgName)
            updateResource(resource, l)
        } catch (ignored: Throwable) {
            ignored.printStackTrace()
        }
        return resource
    }

    /**
     * The !! throws on a null Resources; inside getResource that throw is caught.
     */
    private fun updateResource(resource: Resources?, l: Locale) {
        val config = resource!!.configuration
        config.setLocale(l)
        resource.updateConfiguration(config, null)
    }

    @Suppress("DEPRECATION")
    private fun updateResource(context: Context, language: String): Context {
        val resources = context.resources
        val dm = resources.displayMetrics
        val config = resources.configuration
        val locale = getLocale(language)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.locale = locale
            config.setLocales(LocaleList(locale))
            context.createConfigurationContext(config)
            resources.updateConfiguration(config, dm)
        } else {
            config.setLocale(locale)
            config.locale = locale
            resources.updateConfiguration(config, dm)
        }
        return context
    }

    /**
     * The Chinese codes map to fixed locales, for example "zh-HK" to Locale.TRADITIONAL_CHINESE
     * and plain "zh" to simplified. Any other code is parsed as a BCP 47 tag, so "en-US" gives
     * en_US.
     */
    private fun getLocale(language: String): Locale {
        when (language) {
            "zh-CN" -> return Locale.SIMPLIFIED_CHINESE
            "zh-TW" -> return Locale.TRADITIONAL_CHINESE
            "zh-HK" -> return Locale.TRADITIONAL_CHINESE
            "zh" -> return Locale.SIMPLIFIED_CHINESE
        }
        return Locale.forLanguageTag(language)
    }


    @Suppress("DEPRECATION")
    @JvmStatic
    fun getLocale(context: Context): Locale {
        // Resolves the stored code through the same mapping that changeLanguage uses, without
        // changing any resources.
        return getLocale(LanguageConfig.getLanguageCode(context, AppUtil.getLanguageCountry0(context)))
    }

    fun updateApplicationLanguage(context: Context?) {
        // The !! throws NullPointerException for a null context. The AppUtil argument here differs
        // from the one used by updateLanguage and getLocale.
        val language: String = LanguageConfig.getLanguageCode(context!!, AppUtil.getLanguageCountryUnderline(context))
        if (!TextUtils.isEmpty(language)) {
            changeAppLanguage(context, language)
        }
    }

    /**
     * app切换语言
     *
     * @param newLanguage 语言标识
     */
    fun changeAppLanguage(context: Context, newLanguage: String) {
        // Also guards direct callers, so an empty code leaves the resources untouched.
        if (TextUtils.isEmpty(newLanguage)) {
            return
        }
        updateResources(context, newLanguage)
    }


    @Suppress("DEPRECATION")
    fun updateResources(context: Context, language: String): Context {
        val resources = context.resources
        val dm = resources.displayMetrics
        val config = resources.configuration
        val locale = getLocaleByLanguage(language)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.locale = locale
            config.setLocales(LocaleList(locale))
            context.createConfigurationContext(config)
            resources.updateConfiguration(config, dm)
        } else {
            config.setLocale(locale)
            config.locale = locale
            resources.updateConfiguration(config, dm)
        }
        return context
    }

    /**
     * 根据语言获取Locale
     * @param language 语言标识
     */
    fun getLocaleByLanguage(language: String): Locale {
        return if ("zh-CN" == language) {
            Locale.SIMPLIFIED_CHINESE
        } else if ("zh-TW" == language || "zh-HK" == language) {
            Locale.TRADITIONAL_CHINESE
        } else if ("zh" == language) {
            Locale.SIMPLIFIED_CHINESE
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Locale.forLanguageTag(language)
            } else {
                val codes = language.split("-").toTypedArray()
                if (codes.size == 2) {
                    Locale(codes[0], codes[1])
                } else if (codes.size == 1) {
                    Locale(codes[0])
                } else {
                    Locale.US
                }
            }
        }
    }

    @JvmStatic
    fun attachBaseContext(context: Context, language: String): Context {
        return updateResource(context, language)
    }

    // change locale
    fun changeLanguage(context: Context, language: String) {
        // Empty codes return without touching the resources.
        if (TextUtils.isEmpty(language)) {
            return
        }
        updateResource(context, language)
    }

    /**
     * 更新当前界面的语言
     * @param context 上下文对象
     */
    fun updateLanguage(context: Context) {
        // Reads the stored code for this context and applies it only when it is non-empty.
        val language: String = LanguageConfig.getLanguageCode(context, AppUtil.getLanguageCountry0(context))
        if (!TextUtils.isEmpty(language)) {
            changeLanguage(context, language)
        }
    }
}
