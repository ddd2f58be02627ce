package com.sysalor.dazhi.gallery.model.repositorys.api

import android.os.Build

/**
 * Chooses the implementation once, when the object is first used, from the running SDK level, so
 * every query built in this process uses one column scheme.
 */
object AlbumSelectionApi {

    /**
     * 具体执行接口实现类
     */
    private var albumSelectionInterface: AlbumSelectionInterface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // The RELATIVE_PATH column is only used on Q and later; older releases filter on _data and
        // bucket_display_name instead.
        AlbumSelectionImplApi29()
    } else {
        AlbumSelectionImplNormal()
    }

    /**
     * :根据相对路径查询相册封面,根据相对路径查询相册下所有图片
     * @param relativePath 相册路径
     */
    fun queryAlbumByRelativePath(relativePath: String): String {
        // Wraps the single path in a one-element array, so both overloads build the same
        // condition.
        return albumSelectionInterface.queryAlbumByRelativePath(arrayOf(relativePath))
    }

    /**
     * :根据相对路径查询相册封面,根据相对路径查询相册下所有图片
     * @param relativePath <String> 路径数组
     */
    fun queryAlbumByRelativePath(relativePath: Array<String>): String {
        return albumSelectionInterface.queryAlbumByRelativePath(relativePath)
    }

    /**
     * :得到所有图片的封面
     */
    fun queryAllPathAlbum(): String {
        return albumSelectionInterface.queryAllPathAlbum()
    }

    /**
     * :排除Android/data目录下数据（一个路径数组）
     * @param relativePaths <String> 需要被排除的下面的路径,如果下面的路径带/写入到参数中，则为文件夹过滤，如果不带/写入到参数中，则为前缀路径过滤
     */
    fun ignoreAndroidDataDir(relativePaths: List<String>): String {
        return albumSelectionInterface.ignoreAndroidDataDir(relativePaths)
    }

    /**
     * 得到过滤的mineType
     */
    fun getMineTypesStr(mineType: Array<out String>): String {
        var mineTypesStr = ""
        //'image/jpeg', 'image/png' 'image/gif'
        for (i in mineType.indices) {
            // The result has one "?" placeholder per entry, so selectionArgs must hold the same
            // number of values in the same order. Two entries give "mime_type =? or mime_type =?
            // ", and an empty array gives "".
            mineTypesStr += if (i != mineType.size - 1) {
                "mime_type =? or "
            } else {
                "mime_type =? "
            }
        }
        return mineTypesStr
    }

    /**
     * :得到sql查询条件，查询包括value字符串数组的时候使用LIKE查询
     * @param key   关键字
     * @param value  多个字符串
     */
    fun like(key: String, value: Array<String>): String {
        return albumSelectionInterface.like(key, value)
    }

    /**
     * :得到sql查询条件，查询包不括value字符串数组的时候使用NOT LIKE查询
     * @param key   关键字
     * @param value  多个字符串
     */
    fun notLike(key: String, value: Array<String>): String {
        return albumSelectionInterface.notLike(key, value)
    }

    /**
     * :得到sql查询条件，查询包括value字符串数组的时候使用=查询
     * @param key   关键字
     * @param value  多个字符串
     */
    fun equalTo(key: String, value: Array<String>): String {
        return albumSelectionInterface.equalTo(key, value)
    }

    /**
     * :得到sql查询条件，查询包不括value字符串数组的时候使用!=查询
     * @param key   关键字
     * @param value  多个字符串
     */
    fun notEqualTo(key: String, value: Array<String>): String {
        return albumSelectionInterface.notEqualTo(key, value)
    }
}
