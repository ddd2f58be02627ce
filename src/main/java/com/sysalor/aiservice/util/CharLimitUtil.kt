package com.sysalor.aiservice.util

import android.content.Context
import androidx.core.os.ConfigurationCompat
import androidx.core.os.LocaleListCompat
import java.util.Locale

/**
 * @Description 字符最大限制的工具类。
 */
internal object CharLimitUtil {
    /**
     * 中文字符限制。
     */
    private const val LIMIT_CHARACTERS_CHINESE = 1200

    /**
     * 特殊字符限制。
     */
    private const val LIMIT_CHARACTERS_SPECIAL = 2500

    /**
     * 其他字符限制。
     */
    private const val LIMIT_CHARACTERS_OTHERS = 5000

    /**
     * Determines the maximum allowed number of characters based on the user's locale preferences.
     *
     * @param context The context used to read the locale configuration.
     * @return 1200 for Chinese, Korean, Burmese, Khmer, Japanese, Marathi, Hindi and Thai locales,
     * 2500 for Arabic, Russian, Ukrainian, Greek, Serbian, Bulgarian, Hebrew, Macedonian,
     * Vietnamese and Azerbaijani locales, 5000 for any other locale.
     */
    fun determineCharacterLimit(context: Context): Int {
        // This is the user's whole preference list, not only the primary locale, and a match
        // anywhere in it counts.
        val locales =
            ConfigurationCompat.getLocales(context.resources.configuration)
        // Language and country must both match, whatever the script: zh_CN and zh_Hans_CN
        // match, but plain zh or zh_SG does not.
        val localesSupportChinese = listOf(
            Locale("zh", "CN"),
            Locale("zh", "TW"),
            Locale("zh", "HK"),
        )
        // These entries are matched by language only, so ko matches both ko and ko_KR.
        val localesSupportSpecific = listOf(
            Locale("ko"),
            Locale("my"),
            Locale("km"),
            Locale("ja"),
            Locale("mr"),
            Locale("hi"),
            Locale("th"),
        )
        // Hebrew is listed as iw, the legacy code java.util.Locale uses for it.
        val localesSupportSpecific1 = listOf(
            Locale("ar"),
            Locale("ru"),
            Locale("uk"),
            Locale("el"),
            Locale("sr"),
            Locale("bg"),
            Locale("iw"),
            Locale("mk"),
            Locale("vi"),
            Locale("az"),
        )
        // The tiers are checked in order, so the stricter limit wins whatever the preference
        // order, e.g. [ru, ja] gives 1200.
        val limitCharacters =
            if (localesSupportChinese.any { containsLanguage(locales, it) } || localesSupportSpecific.any {
                    containsLanguage(locales, it)
                }) {
                LIMIT_CHARACTERS_CHINESE
            } else if (localesSupportSpecific1.any { containsLanguage(locales, it) }) {
                LIMIT_CHARACTERS_SPECIAL
            } else {
                LIMIT_CHARACTERS_OTHERS
            }
        return limitCharacters
    }

    private fun containsLanguage(locales: LocaleListCompat, locale: Locale): Boolean =
        (0 until locales.size()).any {
            locales.get(it)?.language == locale.language
                    && (locale.country.isEmpty() || locales.get(it)?.country == locale.country)
        }
}
