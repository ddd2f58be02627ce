/*
 * Serializable holder for one AI service response, whose only mutable field is the optional
 * BucketInfo extension, which defaults to null.
 */
package com.sysalor.aiservice.bean

import java.io.Serializable

data class AIServiceBean(
    val code: Int,                  //错误码
    val currentTime: Long,          //当前时间
    val data: String,               //返回数据
    val message: String,            //返回信息描述
    val success: Boolean,           //成功标志。true为成功，false请求异常
    var other: BucketInfo? = null   // 业务方自定义扩展数据
) : Serializable
