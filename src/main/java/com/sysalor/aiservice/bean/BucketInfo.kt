package com.sysalor.aiservice.bean

import java.io.Serializable

/**
 * Storage bucket the server hands out with a UUID (AIServiceBean.other). bucketType "1" is Amazon
 * S3 and "2" is Google; fileKey is filled in by the client before uploading.
 */
data class BucketInfo(
    var fileKey: String = "",
    val isEnable: Boolean = false,
    val bucketType: String = "",
    val accessKey: String = "",
    val secretKey: String = "",
    val bucketName: String = "",
    val region: String = ""
) : Serializable
