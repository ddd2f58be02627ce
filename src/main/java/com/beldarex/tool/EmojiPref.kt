package com.beldarex.tool

import com.obsavel.libgeneral.EnToolMmkv

/**
 * Remembers the last tab of the subtitle-effect picker.
 */
object EmojiPref {
    private const val PREF_NAME = "emoji_info"

    @JvmStatic
    fun getLastSubtitleTab(): Int = EnToolMmkv.get(PREF_NAME, "last_subtitle_tab", 0) ?: 0

    @JvmStatic
    fun setLastSubtitleTab(tab: Int) {
        EnToolMmkv.set(PREF_NAME, "last_subtitle_tab", tab)
    }
}
