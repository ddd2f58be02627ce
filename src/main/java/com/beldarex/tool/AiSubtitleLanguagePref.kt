package com.beldarex.tool

import com.obsavel.libgeneral.EnToolMmkv

/**
 * The language chosen for automatic subtitles: its list index and the parameter sent to the
 * speech-to-text service.
 */
object AiSubtitleLanguagePref {
    private const val PREF_NAME = "ai_subtitle_language"

    /** English, the language used until one is chosen. */
    private const val DEFAULT_LANGUAGE_TEXT = "en"

    @JvmStatic
    fun setSelectLanguage(index: Int) {
        EnToolMmkv.set(PREF_NAME, "select_language", index)
    }

    @JvmStatic
    fun getSelectLanguage(): Int = EnToolMmkv.get(PREF_NAME, "select_language", 0) ?: 0

    @JvmStatic
    fun setSelectLanguageText(text: String?) {
        EnToolMmkv.set(PREF_NAME, "select_language_text", text)
    }

    /** The service parameter of the chosen language, English when none was chosen. */
    @JvmStatic
    fun getSelectLanguageText(): String =
        EnToolMmkv.get(PREF_NAME, "select_language_text", DEFAULT_LANGUAGE_TEXT)
            .takeUnless { it.isNullOrEmpty() } ?: DEFAULT_LANGUAGE_TEXT
}
