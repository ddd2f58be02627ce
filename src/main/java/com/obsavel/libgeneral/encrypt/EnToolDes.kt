/*
 * Performs DES encryption and decryption by turning a text key into a JCE DES key and handing the
 * cipher work to EnBaseEncrypt.desTemplate, where a boolean selects the direction. The String
 * decrypt overload Base64-decodes its input first. Any exception raised inside the try blocks is
 * logged and reported as null.
 */
package com.obsavel.libgeneral.encrypt

import android.util.Base64
import com.obsavel.libgeneral.log.EnToolLog
import java.security.Key
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

// DES加解密
object EnToolDes {

    private val ALGORITHM = "DES"

    fun encrypt(data: String, key: String): String? {
        return encrypt(data.toByteArray(charset("UTF-8")), key)
    }

    fun decrypt(data: String?, key: String): String? {
        // Base64 decoding runs before the byte-array decrypt and outside its try block, so
        // malformed input surfaces as an exception here rather than as a null result.
        return decrypt(Base64.decode(data, Base64.DEFAULT), key)
    }

    fun encrypt(data: ByteArray?, key: String): String? {
        var ret: String? = ""
        try {
            val realKey = getRawKey(key)
            ret = EnBaseEncrypt.desTemplate(data, realKey, true)
        } catch (e: Exception) {
            e.printStackTrace()
            EnToolLog.e(
                EnBaseEncrypt.logCategory

                , "e:" + e.message)
            return null
        }

        return ret
    }

    fun decrypt(data: ByteArray?, key: String): String? {
        var ret: String? = ""
        try {
            val realKey = getRawKey(key)
            ret = EnBaseEncrypt.desTemplate(data, realKey, false)
        } catch (e: Exception) {
            e.printStackTrace()
            EnToolLog.e(
                EnBaseEncrypt.logCategory

                , "e:" + e.message)
            return null
        }

        return ret
    }


    private fun getRawKey(key: String): Key {
        // DESKeySpec needs at least 8 UTF-8 bytes and reads only the first 8, so a shorter key
        // throws and ends as null, and keys that share those 8 bytes behave the same.
        val desKeySpec = DESKeySpec(key.toByteArray(charset("UTF-8")))
        val keyfactory = SecretKeyFactory.getInstance(ALGORITHM)
        return keyfactory.generateSecret(desKeySpec)
    }

}
