/*
 * Builds MediaStore selection strings for Android 10 and later by matching the RELATIVE_PATH
 * column with the shared builders from AlbumSelectionInterface.
 */
package com.sysalor.dazhi.gallery.model.repositorys.api

import android.provider.MediaStore

/**
 * Api版本：Build.VERSION_CODES.Q
 */
class AlbumSelectionImplApi29 : AlbumSelectionInterface {

    /**
     * :根据相对路径查询相册封面,根据相对路径查询相册下所有图片
     * @param relativePath 相册路径
     */
    override fun queryAlbumByRelativePath(relativePath: Array<String>): String {
        // This is an exact match, so each path must equal the stored RELATIVE_PATH text character
        // for character; several paths are joined with or.
        return equalTo(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
    }

    /**
     * :得到所有图片的封面
     */
    override fun queryAllPathAlbum(): String {
        return notEqualTo(MediaStore.MediaColumns.RELATIVE_PATH, arrayOf(""))
    }

    /**
     * :排除Android/data目录下数据（一个路径数组）
     * @param relativePaths <String> 需要被排除的下面的路径,如果下面的路径带/写入到参数中，则为文件夹过滤，如果不带/写入到参数中，则为前缀路径过滤
     */
    override fun ignoreAndroidDataDir(relativePaths: List<String>): String {
        // NOT LIKE with % on both sides drops rows whose relative path contains any given value
        // anywhere, not only at its start.
        return notLike(MediaStore.MediaColumns.RELATIVE_PATH, relativePaths.toTypedArray())
    }
}
