package com.obsavel.libgeneral.encrypt

import java.security.MessageDigest

object EnToolMd5 {

    /**
     * The middle 16 characters of the lowercase hex MD5 of the UTF-8 text.
     */
    fun hashEncode16(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }.substring(8, 24)
}
