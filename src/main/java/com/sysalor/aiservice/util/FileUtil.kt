/*
 * Writes a byte array to a path, creating missing parent directories and overwriting any existing
 * file.
 */
package com.sysalor.aiservice.util

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal object FileUtil {
    /**
     * bytes转文件
     */
    fun byteArrayToFile(byteArray: ByteArray, filePath: String): Boolean {
        val file = File(filePath)
        try {
            val dirPath = file.parentFile

            dirPath?.mkdirs()
            FileOutputStream(file).use { fos ->
                fos.write(byteArray)
            }
            return true
        } catch (e: IOException) {
            // Only IOException becomes a false result; other exceptions propagate to the caller.
            e.printStackTrace()
        }
        return false
    }
}
