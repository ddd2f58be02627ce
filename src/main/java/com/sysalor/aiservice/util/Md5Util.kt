package com.sysalor.aiservice.util

import java.security.MessageDigest

/**
 * MD5 of a string as lower-case hex, used as the request sign.
 */
object Md5Util {
    fun encoderByMd5(str: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(str.toByteArray(Charsets.UTF_8))
        val hex = StringBuilder()
        for (byte in digest) {
            hex.append(String.format("%02x", byte))
        }
        return hex.toString()
    }
}
