package com.obsavel.lib_nettemplate.templatenet

/**
 * Result codes of the template service (UploadResultBean.errorCode).
 */
object ErrorCode {
    const val SUCCESS = 0
}
