/*
 * Carries a serializable request result as an ErrorCode value, a message and a data string, and
 * its companion builds preset failure results.
 */
package com.sysalor.aiservice.bean

import com.sysalor.aiservice.api.ErrorCode

import java.io.Serializable

data class AiServiceResultBean constructor(
    var errorCode:Int,
    var errorMessage:String = "",
    var data:String = ""
): Serializable{
    /**
     * Each factory pairs an ErrorCode constant with a fixed message and leaves data empty.
     */
    companion object{
        fun fail():AiServiceResultBean{
            return AiServiceResultBean(ErrorCode.OTHER_ERROR, "请求异常", "")
        }
        fun timeOut():AiServiceResultBean{
            return AiServiceResultBean(ErrorCode.TIME_OUT, "请求超时", "")
        }
        fun cancel():AiServiceResultBean{
            return AiServiceResultBean(ErrorCode.CANCEL, "请求取消", "")
        }
    }
}
