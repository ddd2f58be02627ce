/*
 * Integer codes for where a user tapped; the positive CLICK_ codes are the keys AnalyticsMap
 * translates into event names.
 */
package com.sysalor.dazhi.analytics

object ClickPos {
    const val FLAG_FREE_TRIAL = -1
    const val FLAG_REDEEM = -2
    const val FLAG_PROMOTION = -3

    /**
     * The click codes are consecutive, from 101001 to 101011.
     */
    const val CLICK_HOME_PAGE = 101001
    const val CLICK_SETTING = 101002
    const val CLICK_SETTING_MANAGER = 101003

    const val CLICK_GPT = 101004

    const val CLICK_GPT_PRO = 101005
    const val CLICK_SOCIAL = 101006
    const val CLICK_ASK_AI = 101007

    /**
     * ai接龙
     */
    const val CLICK_AI_CONTINUATION = 101008

    /**
     * ai纠错
     */
    const val CLICK_AI_ERROR_CORRECTION = 101009

    /**
     * ai总结
     */
    const val CLICK_AI_SUMMARY = 101010
    const val CLICK_FULL_ERROR_CORRECTION = 101011
}
