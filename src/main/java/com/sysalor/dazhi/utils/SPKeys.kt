/*
 * Holds string constants used as keys for stored preference values and extras. Sharing one
 * constant keeps the writer and the reader of a value on the same key.
 */
package com.sysalor.dazhi.utils

object SPKeys {

    const val VALUE_EVENT = "value_event"
    const val SP_REMOVE_FIRST = "sp_remove_first"
    const val SP_REPLACE_FIRST = "sp_replace_first"

    //服饰页面和详情页面点击留痕
    const val INTENT_CLICK_POSITION = "intent_click_position"

    //是否第一次进入编辑页
    const val SP_FIRST_ENTER_FACE_PREVIEW = "sp_first_enter_face_preview"

    //出现多次拒绝权限
    const val SP_PERMISSION_REFUSE_TIMES = "sp_permission_refuse_times"
    //支付成功
    const val SP_PAY_SUCCESS = "sp_pay_success"

    const val SP_REFERRER_UID = "sp_referrer_uid"
}
