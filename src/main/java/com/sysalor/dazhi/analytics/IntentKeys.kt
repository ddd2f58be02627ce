/*
 * String keys for values passed between screens in Intent extras.
 */
package com.sysalor.dazhi.analytics

object IntentKeys {

    //点击位置
    const val INTENT_CLICK_POSITION: String = "intent_click_position"

    //激励个数
    const val INTENT_EXCITATION_NUMBER: String = "intent_excitation_number"

    //上一个页面，用于统计页面点击打点
    const val BEFORE_PAGE_NAME: String = ""

    //积分天数
    const val INTENT_INTEGRAL_DAYS = "intent_integral_days"

    //积分次数
    const val INTENT_INTEGRAL_COUNT = "intent_integral_count"

    //免费的天数
    const val INTENT_FREE_PLAN_COUNT = "intent_free_plan_count"

    //是否为按周
    const val INTENT_FREE_PLAN_IS_WEEK = "intent_free_plan_is_week"

    //是否支付成功
    const val INTENT_PAY_SUCCESS = "intent_pay_success"

    /**
     * Its value differs from INTENT_PAY_SUCCESS, so a value stored under one key cannot be read
     * with the other.
     */
    const val INTENT_RESULT_PAY_SUCCESS = "result_pay_success"
}
