/*
 * Reads metadata about files and folders and splits path strings. Path overloads turn a string
 * into a File through getFileByPath, which returns null for blank input, then defer to the File
 * overloads. Those report a null File as -1 for times and sizes, false for hidden, null for the
 * parent and GBK for the charset.
 */
package com.obsavel.libgeneral.file

import android.text.TextUtils
import com.obsavel.libgeneral.EnToolString
import com.obsavel.libgeneral.log.EnBaseLogSwitch
import com.obsavel.libgeneral.log.LogCategory
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import kotlin.math.max

// File的相信信息
object EnToolFileInfo : EnBaseLogSwitch() {

    override fun giveLogCategory(): LogCategory? {
        return LogCategory.LC_TOOL_FILE_INFO
    }

    fun getFileByPath(filePath: String?): File? {
        return if (EnToolString.isSpace(filePath)) null else File(filePath)
    }

    fun getFileLastModified(filePath: String?): Long {
        return getFileLastModified(
            getFileByPath(
                filePath
            )
        )
    }

    fun getFileLastModified(file: File?): Long {
        // File.lastModified already returns 0 for a missing file, so -1 here comes only from a
        // null or blank path.
        return if (file == null) -1 else file.lastModified()
    }

    fun getFileCharsetSimple(filePath: String?): String {
        return getFileCharsetSimple(
            getFileByPath(
                filePath
            )
        )
    }

    fun getFileCharsetSimple(file: File?): String {
        if (file == null) {
            return "GBK"
        }
        var p = 0
        var `is`: InputStream? = null
        try {
            `is` = BufferedInputStream(FileInputStream(file))
            // The first two bytes are combined big-endian, so 0xEF then 0xBB gives 0xefbb, which
            // maps to UTF-8. An empty file reads -1 twice and gives -257, and a failed open leaves
            // p at 0; both fall through to GBK.
            p = (`is`.read() shl 8) + `is`.read()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            if (`is` != null) {
                `is`!!.close()
            }
        }
        when (p) {
            0xefbb -> return "UTF-8"
            0xfffe -> return "Unicode"
            0xfeff -> return "UTF-16BE"
            else -> return "GBK"
        }
    }

    /**
     * 默认的分类获取大小
     */
    fun getFileSize(filePath: String?): Long {
        return getFileSize(
            getFileByPath(
                filePath
            )
        )
    }

    /**
     * 默认的分类获取大小
     */
    fun getFileSize(file: File?): Long {
        if (file == null) {
            return -1
        }
        // A missing file reports 0 rather than -1, because File.length returns 0 for it.
        return file.length()
    }

    fun getDirLength(dirPath: String?): Long {
        return getDirLength(
            getFileByPath(
                dirPath
            )
        )
    }

    fun getDirLength(dir: File?): Long {
        if (dir != null && dir.isDirectory) {
            var len: Long = 0
            val files = dir.listFiles()
            if (files != null && files.size != 0) {
                for (subFile in files) {
                    // Sizes add up recursively: a folder holding a 10-byte file and a subfolder
                    // with one 5-byte file totals 15. An empty folder gives 0 and a non-folder
                    // gives -1.
                    len += if (subFile.isDirectory) {
                        getDirLength(subFile)
                    } else {
                        subFile.length()
                    }
                }
            }
            return len
        } else {
            return -1
        }
    }

    fun getFormatFileSize(file: File?): String {
        val length = getFileSize(file)
        // A null file reaches formatFileSize as -1.
        return EnToolString.formatFileSize(length)
    }

    fun getFileParentDir(filePath: String?): String? {
        return getFileParentDir(getFileByPath(filePath))
    }

    fun getFileParentDir(file: File?): String? {
        // A bare relative name such as a.txt has no parent, so the result is null.
        if (file == null || file.parentFile == null) {
            return null
        }
        return file.parentFile.path
    }

    fun isFileHidden(filePath: String?): Boolean {
        return isFileHidden(getFileByPath(filePath))
    }

    fun isFileHidden(file: File?): Boolean {
        if (file == null) {
            return false
        }
        return file.isHidden
    }

    fun extractFileNameByPath(path: String?): String? {
        if (TextUtils.isEmpty(path)) {
            return null
        }
        var result: String? = null
        // The later of the last slash and the last backslash wins, so dir\sub/a.txt yields a.txt.
        // A path with no separator gives null, and one ending in a separator gives an empty name.
        val starIndex = max(path!!.lastIndexOf('/'), path.lastIndexOf('\\'))
        if (starIndex >= 0) {
            result = path.substring(starIndex + 1)
        }
        return result
    }

    fun extractDirNameByPath(path: String?): String? {
        if (TextUtils.isEmpty(path)) {
            return null
        }
        var result: String? = null
        val starIndex = max(path!!.lastIndexOf('/'), path.lastIndexOf('\\'))
        // The separator must sit beyond index 0, so dir/a.txt yields dir but /a.txt yields null
        // instead of the root.
        if (starIndex > 0) {
            result = path.substring(0, starIndex)
        }
        return result
    }

}
