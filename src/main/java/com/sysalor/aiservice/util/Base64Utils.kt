package com.sysalor.aiservice.util

import android.util.Base64

/**
 * Base64 text of bytes in Android's default form, which wraps lines with "\n".
 */
object Base64Utils {
    fun encode(bytes: ByteArray): String {
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }
}
