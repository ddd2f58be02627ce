/*
 * Provides file checks, creation, recursive copy, move, rename and delete, with logging under the
 * LC_TOOL_FILE category. Every String overload resolves its path through
 * EnToolFileInfo.getFileByPath and then defers to the File overload. Copying and moving share one
 * recursive walk that mirrors each child into the destination folder. A move is that same copy
 * followed by deleteAll on each source item once its contents are done. The delete helpers differ
 * on missing input: deleteFile and deleteDir count it as success, while deleteAll counts it as
 * failure.
 */
package com.obsavel.libgeneral.file

import com.obsavel.libgeneral.EnToolString
import com.obsavel.libgeneral.log.EnBaseLogSwitch
import com.obsavel.libgeneral.log.EnToolLog
import com.obsavel.libgeneral.log.LogCategory
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

// File操作
object EnToolFile : EnBaseLogSwitch() {

    override fun giveLogCategory(): LogCategory? {
        return LogCategory.LC_TOOL_FILE
    }

    fun isDir(dirPath: String?): Boolean {
        return isDir(getFileByPath(dirPath))
    }

    fun isDir(file: File?): Boolean {
        if (file != null && file.exists()
            && file.isDirectory
        ) {
            return true
        }
        return false
    }

    fun isFile(filePath: String?): Boolean {
        return isFile(getFileByPath(filePath))
    }

    fun isFile(file: File?): Boolean {
        if (file != null && file.exists()
            && file.isFile
        ) {
            return true
        }
        return false
    }

    /**
     * A blank path becomes null, and each overload here that goes through this then reports
     * failure: false or null.
     */
    fun getFileByPath(filePath: String?): File? {
        return EnToolFileInfo.getFileByPath(filePath)
    }

    fun isFileExists(filePath: String?): Boolean {
        return isFileExists(getFileByPath(filePath))
    }

    fun isFileExists(file: File?): Boolean {
        return file != null && file.exists()
    }

    //先文件夹 后文件
    fun getFolderItemsPath(dirPath: String?): Array<List<String>>? {
        // The result holds two lists: folder names first, then all other entries. These are bare
        // names in listFiles order; an empty folder gives two empty lists and a non-folder gives
        // null.
        if (dirPath != null && isDir(dirPath)) {

            val items = ArrayList<String>()

            val files = ArrayList<String>()

            val f = File(dirPath)

            val fList = f.listFiles()
            if (fList != null && fList.size != 0) {
                for (file in fList) {
                    if (file.isDirectory) {
                        items.add(file.name)
                    } else {
                        files.add(file.name)
                    }
                }
            }
            return arrayOf(items, files)
        } else {
            return null
        }
    }

    //如果不存在就新建
    fun createIfNotExist(path: String?): File? {
        val file = getFileByPath(path)

        if (createIfNotExist(file)) {
            return file
        } else {
            return null
        }
    }

    //如果不存在就新建
    fun createIfNotExist(file: File?): Boolean {
        // A null file fails, and an existing entry of any kind counts as success without being
        // touched.
        if (file == null) {
            return false
        }
        if (file.exists()) {
            return true
        }
        try {
            // File.isDirectory is false for a path that does not exist, so reaching here creates
            // the parent folders and an empty regular file; a caller needing a folder must create
            // it first, as copyOrMove does.
            if (file.isDirectory) {
                file.mkdirs()
            } else {
                file.parentFile?.apply {
                    mkdirs()
                }
                file.createNewFile()

            }
            return true
        } catch (ex: Exception) {
            EnToolLog.e(
                logCategory

                , ex.message
            )
            return false
        }

    }

    private fun copyOrMove(
        srcDirPath: String?,
        destDirPath: String?,
        isMove: Boolean
    ): Boolean {
        return copyOrMove(
            getFileByPath(srcDirPath),
            getFileByPath(destDirPath),
            isMove
        )
    }

    //复制文件
    private fun copyFile(srcFile: File?, destFile: File?): Boolean {
        // Both files must already exist, and FileOutputStream truncates the destination before the
        // 1024-byte chunks are written into it.
        if (srcFile == null || destFile == null) {
            return false
        }
        if (!srcFile.exists() || !destFile.exists()) {
            return false
        }


        var inStream: InputStream? = null
        var outStream: OutputStream? = null
        try {
            inStream = FileInputStream(srcFile)
            outStream = FileOutputStream(destFile)
            val buf = ByteArray(1024)
            var byteRead: Int

            //文件复制
            do {
                // read returns -1 only at end of stream, which ends the loop; a short read writes
                // just byteRead bytes.
                byteRead = inStream!!.read(buf)
                if (byteRead == -1) {
                    break
                }
                outStream!!.write(buf, 0, byteRead)
            } while (true)
            outStream!!.flush()
        } catch (ex: IOException) {
            EnToolLog.e(
                logCategory

                , ex.message
            )
            return false
        } catch (ex: Exception) {
            EnToolLog.e(
                logCategory

                , ex.message
            )
            return false
        }
        finally {
            if (inStream != null) {
                inStream!!.close()
            }
            if (outStream != null) {
                outStream.close()
            }
        }
        return true
    }

    //
    // 1.copy一个文件夹下面的所有的内容,到指定的另外一个文件夹: 如:f:/A/--> F:/B/   会把F:/B/下面所有的内容A里面的内容,递归的
    // 2. 也用于移动:move一个文件夹下面的所有的内容到指定的另外一个文件夹:
    // 如:f:/A/--> F:/B/   把f:/A/下面所有的文件移动到F:/B/下面，然后把F:/A/删除了。
    //
    private fun copyOrMove(srcFile: File?, destFile: File?, isMove: Boolean): Boolean {
        if (srcFile == null || destFile == null) {
            return false
        }
        val srcPath = srcFile.path + File.separator
        val destPath = destFile.path + File.separator
        //判断假如说我把f:A/B/C/--> f:/A/B/,相当于把C文件夹改名为B,所以：我不能把父类变成子类的一部分==>如：将src剪切到src/des
        if (destPath.contains(srcPath)) {
            return false
        }

        if (!srcFile.exists()) {
            return false
        } else {
            if (srcFile.isDirectory) {
                // The folder must exist before createIfNotExist runs; otherwise that call would
                // create an empty regular file at the destination path.
                destFile.mkdirs()
            }
            if (!createIfNotExist(destFile)) {
                return false
            }
            if (srcFile.isDirectory) {
                //得到这个文件夹下面所有的内容(可能有目录,也有文件)
                val srcFileList = srcFile.listFiles()
                // Each child maps to destPath plus its own name and recurses. The first failure
                // stops the walk and leaves already-copied or already-moved children where they
                // are.
                for (file in srcFileList) {
                    //将该文件目录下的文件和文件夹全部换成新的地址.。全路径
                    val oneDestFile = File(destPath + file.name)
                    //递归的copy,因为文件下面可能还是文件夹
                    if (!copyOrMove(file, oneDestFile, isMove)) {
                        return false
                    }
                }
            } else {
                if (!copyFile(srcFile, destFile)) {
                    return false
                }
            }
            // During a move each recursive call deletes its own source after copying it, so nested
            // items go bottom-up and the top folder is already empty when deleteAll removes it.
            if (isMove && !deleteAll(srcFile)) {
                return false
            }
        }

        return true
    }

    fun copyToAnother(srcDirPath: String?, destDirPath: String?): Boolean {
        return copyToAnother(getFileByPath(srcDirPath), getFileByPath(destDirPath))
    }

    //这里所有的方法所有的路径的区别啊:路径一个是F:/Files ----F:/Files/也就是Files里面的内容直接从第一个文件夹的内容复制.
    fun copyToAnother(srcDir: File?, destDir: File?): Boolean {
        // A folder source has its contents copied into destDir, which is created if missing; a
        // plain-file source is copied onto destDir as a file.
        return copyOrMove(srcDir, destDir, false)
    }

    fun moveToAnother(srcDirPath: String?, destDirPath: String?): Boolean {
        return moveToAnother(getFileByPath(srcDirPath), getFileByPath(destDirPath))
    }

    fun moveToAnother(srcDir: File?, destDir: File?): Boolean {
        // A move rewrites every byte and then deletes the source; renameTo is never used, even
        // when source and destination could share a volume.
        return copyOrMove(srcDir, destDir, true)
    }

    fun rename(filePath: String?, newName: String?): Boolean {
        return rename(getFileByPath(filePath), newName)
    }

    fun rename(file: File?, newName: String?): Boolean {
        // 文件为空返回false
        if (file == null) {
            return false
        }
        if (EnToolString.isSpace(newName)) {
            return false
        }
        // 文件不存在返回false
        if (!file.exists()) {
            return false
        }
        // 新的文件名与原文件名相同返回true
        if (newName == file.name) {
            return true
        }
        val newFile = File(file.parent + File.separator + newName)
        // 如果重命名的文件已存在返回false
        return if (newFile.exists()) {
            false
        } else file.renameTo(newFile) && try {
            file.deleteOnExit()
            true
        }catch (ex: SecurityException){
            EnToolLog.e(logCategory, ex.message)
            true
        }
    }

    //删除文件.
    fun deleteFile(srcFilePath: String?): Boolean {
        return deleteFile(getFileByPath(srcFilePath))
    }

    fun deleteFile(file: File?): Boolean {
        // A null file gives false and a missing file counts as already deleted (true). A folder
        // gives false because only regular files are deleted here.
        return file != null && (!file.exists() || file.isFile && file.delete())
    }

    //删除文件夹
    fun deleteDir(dirPath: String?): Boolean {
        return deleteDir(getFileByPath(dirPath))
    }

    //递归删除
    fun deleteDir(dir: File?): Boolean {
        if (dir == null) {
            return false
        }
        // 目录不存在返回true
        if (!dir.exists()) {
            return true
        }
        // 不是目录返回false
        if (!dir.isDirectory) {
            return false
        }
        // 现在文件存在且是文件夹

        val files = dir.listFiles()
        // Children are deleted depth-first, and the first failure returns false with part of the
        // tree already gone; dir.delete() at the end succeeds only once the folder is empty.
        if (files != null && files.size != 0) {
            for (file in files) {
                if (file.isFile) {
                    if (!file.delete()) {
                        return false
                    }
                } else if (file.isDirectory) {
                    if (!deleteDir(file)) {
                        return false
                    }
                }
            }
        }
        return dir.delete()
    }

    //清空那个内部都是文件和文件夹的文件夹
    fun deleteAll(file: File?): Boolean {
        if (file == null) {
            return false
        }
        // 文件不存在返回false
        if (!file.exists()) {
            // Unlike deleteFile and deleteDir, a missing path is a failure here, so moveToAnother
            // reports false if its source is already gone when the delete step runs.
            return false
        }
        // 是文件
        return if (file.isFile) {
            deleteFile(file)
        } else deleteDir(file) // 不是本文件，是目录
    }

    /**通过path来删除文件*/
    fun deleteAll(path: String?): Boolean {
        return deleteAll(getFileByPath(path))
    }
}
