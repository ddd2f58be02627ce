/*
 * Stores locale settings as strings in the private SharedPreferences file SP_NAME. One key holds
 * the language code that was switched to. Two other keys hold the default language and country
 * taken from AppUtil. Every read and write goes through setSP and getSP, which both swallow
 * exceptions.
 */
package com.sysalor.dazhi.utils

import android.content.Context

object LanguageConfig {
    private const val SP_NAME = "GPT Notes"
    private const val SP_LANGUAGE = "LANGUAGE"

    private const val SP_DEFAULT_LANGUAGE_CODE = "default_language_code"
    private const val SP_DEFAULT_COUNTRY_CODE = "default_country_code"

    /**
     * 获取切换的语言标识
     */
    fun getLanguageCode(applicationContext: Context, defaultValue: String): String {
        return getSP(applicationContext, SP_LANGUAGE, defaultValue)
    }

    /**
     * set language code.
     *
     * @param applicationContext context
     * @param languageCode       code
     */
    fun setLanguageCode(applicationContext: Context, languageCode: String) {
        setSP(applicationContext, SP_LANGUAGE, languageCode)
    }

    /**
     * 保存默认的语言和国家代码
     */
    fun setDefaultLanguageCountryCode(context: Context) {
        // The language and country are saved as two separate apply() edits, and each is written in
        // the background.
        val language: String = AppUtil.getLanguage(context)
        val country: String = AppUtil.getCountry(context)
        setSP(
            context,
            SP_DEFAULT_LANGUAGE_CODE, language
        )
        setSP(
            context,
            SP_DEFAULT_COUNTRY_CODE, country
        )
    }

    @JvmStatic
    fun setSP(context: Context, key: String?, value: String?) {
        try {
            // An empty or null key is ignored. The write is applied asynchronously, and exceptions
            // are dropped.
            if (key.isNullOrEmpty()) return
            val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            val et = sp.edit()
            et.putString(key, value)
            et.apply()
        } catch (_: Exception) {
        }
    }

    @JvmStatic
    fun getSP(context: Context, key: String?, defaultValue: String): String {
        return try {
            // An empty key, or any exception, returns defaultValue. A key that is absent also
            // yields defaultValue through getString.
            if (key.isNullOrEmpty()) return defaultValue
            val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            sp.getString(key, defaultValue)
        } catch (_: Exception) {
            defaultValue
        }.toString()
    }
}
