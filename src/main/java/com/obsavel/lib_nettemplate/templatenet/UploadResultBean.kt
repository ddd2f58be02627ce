/*
 * Holds an upload's outcome: an error code, a message and the resulting content paths.
 */
package com.obsavel.lib_nettemplate.templatenet

import java.io.Serializable

/**
 * 上传上传结果
 */

data class UploadResultBean constructor (
    var errorCode: Int,
    var errorMessage: String = "",
    var contentPath:MutableList<String>?) : Serializable {
	companion object {
        fun Fail(): UploadResultBean {
            // Failure result: code 410, empty message, null paths.
            return UploadResultBean(410,"",null)
        }
    }
}
