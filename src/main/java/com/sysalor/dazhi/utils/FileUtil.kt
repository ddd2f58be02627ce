/*
 * Helpers for the Android app's files and shared storage: deleting folder trees, saving and
 * loading text in the public Downloads area, reading a file by its full path, formatting byte
 * counts, resolving a Uri to a path and saving a Bitmap as a gallery image. write and read are a
 * matching pair, and both switch on Android Q. Below Q they use real paths under public Downloads;
 * from Q on they go through MediaStore.Downloads and match entries by display name. The image path
 * works in two steps: createExternalPublicDirectory first inserts a MediaStore row, then
 * saveImageToExternalPublicDirectory writes the encoded bitmap into it.
 */
package com.sysalor.dazhi.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils

import androidx.core.content.contentValuesOf

import com.sysalor.dazhi.App
import com.obsavel.libenjoyvideoeditor.scopestorage.EnjoyFileInputStream

import io.flutter.Log

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.math.BigDecimal
import java.util.Locale

object FileUtil {

    // 文件格式化保留两位小数
    const val FILE_SIZE_FORMAT_TYPE_KB = 1024L
    /**
     * getFileSizeFormat compares type against these constants for equality and uses the match only
     * to pick the largest unit it may show. It never divides by the constant itself.
     */
    const val FILE_SIZE_FORMAT_TYPE_MB = 1024 * 1024L
    const val FILE_SIZE_FORMAT_TYPE_GB = 1024 * 1024 * 1024L
    const val FILE_SIZE_FORMAT_TYPE_TB = 1024 * 1024 * 1024 * 1024L

    /**
     * write and read make every one of their MediaStore calls through this application context,
     * not through a context from the caller.
     */
    private fun getContext() = App.app

    /**
     * 删除文件夹下文件，deleteDir为true时删除文件夹
     */
    fun deleteDir(dir: File?, deleteDir: Boolean = true): Boolean {
        // A null or missing target returns false and touches nothing.
        if (dir == null) return false
        if (!dir.exists()) return false
        // Children are removed depth-first with the same flag, and their results are ignored. So
        // deleteDir=false empties every subfolder but keeps the folder tree, and then returns
        // true.
        if (dir.isDirectory) {
            val children: Array<File>? = dir.listFiles()
            children?.forEach {
                deleteDir(it, deleteDir)
            }
            return if (deleteDir) dir.delete() else true
        } else {
            // A plain file gets one more delete attempt if the first fails. True is returned
            // whatever the outcome.
            if (!dir.delete()) {
                dir.delete()
            }
        }
        return true
    }

    /**
     * 写入文件
     */
    fun write(folder: String, fileName: String, text: String) {
        try {
            // Below Q the text goes to a real file, Download/<folder>/<fileName>. Missing folders
            // are created and an existing file is overwritten.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                val dir = File(
                    Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS
                    ).absolutePath + File.separator + folder
                )
                if (!dir.exists()) dir.mkdirs()
                val file = File(dir, fileName)
                file.writeText(text)
            } else {
                // From Q on the entry is created through MediaStore with RELATIVE_PATH
                // Download/<folder>.
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                values.put(MediaStore.MediaColumns.TITLE, fileName)
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis())
                values.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DOWNLOADS + File.separator + folder
                )
                val context = getContext()
                val contentResolver = context.contentResolver
                // Every Downloads entry with this display name is deleted first, in any folder, so
                // the query by name in read() finds the new entry. A failed delete is printed and
                // ignored.
                runCatching {
                    val where = "${MediaStore.MediaColumns.DISPLAY_NAME} = ?"
                    val selectionArgs = arrayOf(fileName)
                    contentResolver.delete(MediaStore.Downloads.EXTERNAL_CONTENT_URI, where, selectionArgs)
                }.onFailure {
                    it.printStackTrace()
                }
                // If insert or openOutputStream returns null, the method returns silently. The
                // text is written as UTF-8 bytes.
                val uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: return
                val outputStream = contentResolver.openOutputStream(uri) ?: return
                outputStream.use {
                    it.write(text.toByteArray())
                }
            }
        } catch (t: Throwable) {
            // Every failure is printed and swallowed, so the caller cannot tell whether the write
            // succeeded.
            t.printStackTrace()
        }
    }

    /**
     * 读取文件
     */
    fun read(folder: String, fileName: String): String {
        // Any failure, including a missing file, yields an empty string.
        return try {
            // On Q and above, folder is not used. The query matches only DISPLAY_NAME and reads
            // the first row it returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                var text = ""
                val context = getContext()
                val contentResolver = context.contentResolver
                val projection = arrayOf(MediaStore.MediaColumns._ID)
                val where = "${MediaStore.MediaColumns.DISPLAY_NAME} = ?"
                val selectionArgs = arrayOf(fileName)
                val collection =
                    MediaStore.Downloads.EXTERNAL_CONTENT_URI
                val cursor: Cursor? = contentResolver.query(
                    collection,
                    projection,
                    where,
                    selectionArgs,
                    null
                )
                // With no matching row, text stays "".
                if (cursor?.moveToFirst() == true) {
                    val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                    val id = cursor.getLong(columnIndex)
                    val contentUri = ContentUris.withAppendedId(
                        collection,
                        id
                    )
                    val fis = contentResolver.openInputStream(contentUri)
                    text = fis?.use { it.readBytes() }?.let { bytes ->
                        String(bytes)
                    } ?: ""
                }
                cursor?.close()
                text
            } else {
                // Below Q the file is read as UTF-8 from Download/<folder>/<fileName>. A missing
                // file throws, and the catch turns that into "".
                val publicDirectory =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val path =
                    publicDirectory.path + File.separator + folder + File.separator + fileName
                val file = File(path)
                val fis = FileInputStream(file)
                val br = BufferedReader(InputStreamReader(fis, Charsets.UTF_8))
                br.use { it.readText() }
            }
        } catch (t: Throwable) {
            ""
        }
    }

    /**
     * 读取文件2
     */
    fun read(fullPath: String?): String {
        // A null or empty path, or a file that does not exist, returns "" before any stream is
        // opened.
        if (fullPath.isNullOrEmpty()) {
            return ""
        }
        val file = File(fullPath)
        if (!file.exists()) {
            return ""
        }
        return try {
            // Any exception from opening or reading is printed and gives "".
            val fis = EnjoyFileInputStream.getFileInputStream(fullPath)
            val jsonStr = com.beldarex.utils.FileUtil.readStream(fis)
            fis.close()
            jsonStr
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun getFileSizeFormat(size: Long, type: Long): String {
        // The public overload always rounds to two decimal places.
        return getFileSizeFormat(size, 2, type)
    }

    /**
     * The BigDecimal is built from the double's exact binary value and then rounded with the given
     * mode. For example, 488.28125 at scale 2 with ROUND_HALF_UP gives 488.28.
     */
    fun round(value: Double, scale: Int, roundingMode: Int): Double {
        var bd = BigDecimal(value)
        bd = bd.setScale(scale, roundingMode)
        return bd.toDouble()
    }

    // 文件格式化
    private fun getFileSizeFormat(size: Long, scale: Int, type: Long): String {
        // Each branch shows the size in the largest unit it reaches, but never above the unit that
        // type allows. Example: size 1536 with type KB gives 1536/1024=1.5, shown as "1.5KB".
        return if (type == FILE_SIZE_FORMAT_TYPE_KB) {
            round(size * 1.0 / 1024, scale, BigDecimal.ROUND_HALF_UP).toString() + "KB"
        } else if (type == FILE_SIZE_FORMAT_TYPE_MB) {
            // Example: 500000 bytes with type MB is below 1048576, so it falls back to KB:
            // 500000/1024=488.28125, shown as "488.28KB".
            if (size >= 1024 * 1024) {
                round(size * 1.0 / (1024 * 1024), scale, BigDecimal.ROUND_HALF_UP).toString() + "MB"
            } else {
                round(size * 1.0 / 1024, scale, BigDecimal.ROUND_HALF_UP).toString() + "KB"
            }
        } else if (type == FILE_SIZE_FORMAT_TYPE_GB) {
            if (size >= 1024 * 1024 * 1024) {
                round(
                    size * 1.0 / (1024 * 1024 * 1024), scale, BigDecimal.ROUND_HALF_UP
                ).toString() + "GB"
            } else if (size >= 1024 * 1024) {
                round(size * 1.0 / (1024 * 1024), scale, BigDecimal.ROUND_HALF_UP).toString() + "MB"
            } else {
                round(size * 1.0 / 1024, scale, BigDecimal.ROUND_HALF_UP).toString() + "KB"
            }
        } else if (type == FILE_SIZE_FORMAT_TYPE_TB) {
            // This threshold is computed in Long, because 1024^4 does not fit in an Int.
            if (size >= 1024 * 1024 * 1024 * 1024L) {
                round(
                    size * 1.0 / (1024 * 1024 * 1024 * 1024L), scale, BigDecimal.ROUND_HALF_UP
                ).toString() + "TB"
            } else if (size >= 1024 * 1024 * 1024) {
                round(
                    size * 1.0 / (1024 * 1024 * 1024),
                    scale,
                    BigDecimal.ROUND_HALF_UP
                ).toString() + "GB"
            } else if (size >= 1024 * 1024) {
                round(size * 1.0 / (1024 * 1024), scale, BigDecimal.ROUND_HALF_UP).toString() + "MB"
            } else {
                round(size * 1.0 / 1024, scale, BigDecimal.ROUND_HALF_UP).toString() + "KB"
            }
        } else {
            // Any type that matches none of the constants prints the raw count, e.g. size 500
            // gives "500B".
            size.toString() + "B"
        }
    }


    /**
     * 判断sdcard是否存在
     *
     * @return
     * true or false
     */
    fun isSDExists(): Boolean {
        // Only the MEDIA_MOUNTED state counts. A read-only mount returns false.
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * 获取文件路径
     *
     * @param context context
     * @param uri uri
     * @return uri转文件路径
     */
    fun getRealFilePath(context: Context?, uri: Uri?): String? {
        // A null uri or context gives null.
        if (null == uri || context == null) {
            return null
        }
        val scheme: String? = uri.scheme
        var data: String? = null
        // A Uri with no scheme or a file scheme returns its path. A content Uri returns the DATA
        // column of the first row, or null if there is no row or no column. Any other scheme
        // returns null.
        if (scheme.isNullOrBlank()) {
            data = uri.path
        } else if (ContentResolver.SCHEME_FILE == scheme) {
            data = uri.path
        } else if (ContentResolver.SCHEME_CONTENT == scheme) {
            val cursor: Cursor? = context.contentResolver.query(
                uri,
                arrayOf(MediaStore.Images.ImageColumns.DATA),
                null, null, null
            )
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    val index: Int = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    if (index > -1) {
                        data = cursor.getString(index)
                    }
                }
                cursor.close()
            }
        }

        return data
    }

    /**
     * 文件名加扩展名
     *
     * @param filePath 文件绝对路径
     * @return 文件名加扩展名
     */
    fun getFileNameByPath(filePath: String?): String {
        if (filePath.isNullOrEmpty()) {
            return ""
        }
        // "/a/b.png" gives "b.png". A name with no separator, or a path ending in one, gives "".
        val systemSeparatorIndex = filePath.lastIndexOf(File.separator)
        return if (systemSeparatorIndex > -1 && systemSeparatorIndex < filePath.length) {
            filePath.substring(systemSeparatorIndex + 1)
        } else {
            ""
        }
    }

    fun isFile(strFile: String?): Boolean {
        // True only for an existing regular file. Directories, missing paths and null give false.
        return if (!strFile.isNullOrEmpty()) {
            val f = File(strFile)
            f.isFile
        } else {
            false
        }
    }

    private fun checkMineType(mineType: String): String {
        // "JPG" becomes "jpg". An empty extension falls back to "png".
        val res = mineType.lowercase(Locale.getDefault())
        return if (TextUtils.isEmpty(res)) "png" else res
    }

    /**
     * @param context 上下文
     * @param folder 保存在系统相册的文件夹名
     * @param fileName 保存在系统相册的文件名
     * @return 保存好的uri
     */
    private fun createExternalPublicDirectory(
        context: Context,
        folder: String,
        fileName: String
    ): Uri? {
        // The type is the text after the last dot, or the whole name if there is no dot. So
        // "Cat.JPG" gets MIME type image/jpg.
        val fileSplit: List<String> = fileName.split(".")
        val imageType = checkMineType(fileSplit[fileSplit.size - 1])
        // DATE_ADDED, DATE_MODIFIED and DATE_TAKEN all get this value in seconds.
        val currentTime = System.currentTimeMillis() / 1000 //时间戳要秒

        val contentValues = contentValuesOf(
            MediaStore.MediaColumns.DISPLAY_NAME to fileName,
            MediaStore.MediaColumns.MIME_TYPE to "image/${imageType}",
            MediaStore.MediaColumns.DATE_ADDED to currentTime,
            MediaStore.MediaColumns.DATE_MODIFIED to currentTime,
        )
        // From Q on, folder is used as RELATIVE_PATH exactly as given. IS_PENDING=0 makes the
        // entry visible straight away.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, currentTime)
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, folder)
        } else {
            // Below Q the absolute target path is stored in DATA, and its parent folders are
            // created before the insert.
            val externalDir =
                Environment.getExternalStoragePublicDirectory(folder)
            val path = "${externalDir?.absolutePath}${File.separator}$fileName"
            contentValues.put(MediaStore.MediaColumns.DATA, path)
            File(path).parentFile?.mkdirs()
        }
        // The row goes into the external images collection. A failed insert returns null to the
        // caller.
        return context.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            contentValues
        )
    }

    fun saveImageToExternalPublicDirectory(
        context: Context?,
        bitmap: Bitmap?,
        folder: String,
        fileName: String
    ): Uri? {
        // A null context or bitmap returns null before any MediaStore row is created.
        if (context == null || bitmap == null) {
            return null
        }

        // The MediaStore row is created first, and the bitmap is then written into the Uri it
        // returns.
        val saveUri = createExternalPublicDirectory(context, folder, fileName) ?: return null

        return try {
            val outputStream = context.contentResolver.openOutputStream(saveUri)
                ?: return null
            // The image is encoded at quality 100 as PNG or JPEG when fileName names one of them,
            // otherwise as WEBP.
            val format = when (checkMineType(fileName.substringAfterLast('.'))) {
                "png" -> Bitmap.CompressFormat.PNG
                "jpg", "jpeg" -> Bitmap.CompressFormat.JPEG
                else -> Bitmap.CompressFormat.WEBP
            }
            bitmap.compress(format, 100, outputStream)
            outputStream.flush()
            outputStream.close()

            // Below Q the media scanner is asked to index the same path that was stored in DATA.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                val externalDir =
                    Environment.getExternalStoragePublicDirectory(folder)
                val path = "${externalDir?.absolutePath}${File.separator}$fileName"
                val intent = Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://${path}")
                )
                context.sendBroadcast(intent)
            }

            Log.e("image", saveUri.toString())

            saveUri
        } catch (e: Throwable) {
            // Any Throwable while writing makes the method return null instead of the Uri.
            null
        }
    }
}
