/*
 * Maps ClickPos click codes to analytics names read from string resources, so a numeric click code
 * can be turned into a label. The map is filled once, when the object is first used, through
 * resToString and the App.app context.
 */
package com.sysalor.dazhi.analytics

import com.sysalor.dazhi.R
import kotlin.jvm.JvmStatic

object AnalyticsMap {

    /**
     * Strings are resolved only at initialisation, so names keep the locale that was active then.
     * No FLAG_ code from ClickPos is in this map.
     */
    private var clickPosMap = hashMapOf<Int, String>().also {
        it[ClickPos.CLICK_HOME_PAGE] = R.string.anal_icon.resToString()
        it[ClickPos.CLICK_SETTING] = R.string.anal_setting.resToString()
        it[ClickPos.CLICK_SETTING_MANAGER] = R.string.anal_setting_manager.resToString()
        it[ClickPos.CLICK_GPT] = R.string.anal_gpt.resToString()
        it[ClickPos.CLICK_GPT_PRO] = R.string.click_gpt_pro.resToString()
        it[ClickPos.CLICK_SOCIAL] = R.string.anal_social.resToString()
        it[ClickPos.CLICK_ASK_AI] = R.string.anal_ask_ai.resToString()
        it[ClickPos.CLICK_AI_CONTINUATION] = R.string.anal_ai_continuation.resToString()
        it[ClickPos.CLICK_AI_SUMMARY] = R.string.anal_ai_summary.resToString()
        it[ClickPos.CLICK_AI_ERROR_CORRECTION] = R.string.anal_ai_error_correction.resToString()
        it[ClickPos.CLICK_FULL_ERROR_CORRECTION] = R.string.anal_full_error_correction.resToString()
    }

    @JvmStatic
    fun from(clickPos: Int): String {
        return clickPosMap[clickPos] ?: ""
    }
}
