package com.sysalor.dazhi.freeplan.bean

import java.io.Serializable

/**
 * 服务端免费计划信息的结构
 */
data class ServiceFreePlanInfo(
    var currentTime: Long,
    var excitationNumber: Int,
    var imgNumber: Int,
    var startTime: Long,
    var status: String,
    var is_new: Int,
) : Serializable
