/*
 * Wraps Android's Base64 codec for strings, byte arrays and whole files. String overloads convert
 * through UTF-8 and use the DEFAULT flag, while the byte-array encoder uses NO_WRAP. File encoding
 * reads the entire file into memory first and logs any failure under EnBaseEncrypt's log category.
 */
package com.obsavel.libgeneral.encrypt

import android.util.Base64
import com.obsavel.libgeneral.log.EnToolLog
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import kotlin.text.Charsets

// File base64加解密
object EnToolBase64 {

    fun encode(data: String): String {
        // DEFAULT breaks the output into 76-character lines and ends it with a newline, unlike the
        // NO_WRAP byte-array encoder below.
        return Base64.encodeToString(
            data.toByteArray(charset("UTF-8")), Base64.DEFAULT)
    }

    fun decode(data: String): String {
        return String(
            Base64.decode(data.toByteArray(charset("UTF-8")), Base64.DEFAULT), Charsets.UTF_8)
    }

    fun encode(input: ByteArray): ByteArray {
        return Base64.encode(input, Base64.NO_WRAP)
    }

    fun decode(input: ByteArray): ByteArray {
        return Base64.decode(input, Base64.DEFAULT)
    }

    fun encodeFile(filePath: String): String {
        return encodeFile(File(filePath))
    }

    fun encodeFile(file: File): String {
        var ret = ""
        try {
            val fis = FileInputStream(file)
            // The buffer is sized from file.length() as an Int and filled by one read call; after
            // either caught exception the method returns an empty string instead of throwing.
            val buffer = ByteArray(file.length().toInt())
            fis.use { it.read(buffer) }
            ret = Base64.encodeToString(buffer, Base64.DEFAULT)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            EnToolLog.e(
                EnBaseEncrypt.logCategory

                , "e:" + e.message)
        } catch (e: IOException) {
            e.printStackTrace()
            EnToolLog.e(
                EnBaseEncrypt.logCategory

                , "e:" + e.message)
        }

        return ret
    }

}
