/*
 * Builds selection strings for Android versions below 10 using the absolute file path in the _data
 * column. Album queries combine a substring match on _data with the album folder name in
 * bucket_display_name. Exclusions first turn relative paths into absolute ones under external
 * storage, then apply a NOT LIKE filter.
 */
package com.sysalor.dazhi.gallery.model.repositorys.api

import android.os.Environment
import android.provider.MediaStore
import java.io.File

/**
 * 普通版本的实现接口
 */
class AlbumSelectionImplNormal : AlbumSelectionInterface {
    /**
     * :根据相对路径查询相册封面,根据相对路径查询相册下所有图片
     * @param relativePath 相册路径
     * 例如下面的路径：
     * 路径：content://media/external/file/20939
     * _data:/storage/emulated/0/DCIM/Camera/IMG20170524105446.jpg
     * bucket_display_name：Camera
     *
     * 则：根据相对路径查询当前相册最底层相册名称，查询相册下所有图片
     * 则：根据相对路径查询当前相册最底层相册名称：Camera，查询相册下所有图片：_data like '%DCIM/Camera%'
     */
    override fun queryAlbumByRelativePath(relativePath: Array<String>): String {
        val sb = StringBuilder()
        sb.append(like("_data", relativePath))
        sb.append(" and ")

        // The last path element, e.g. Camera from DCIM/Camera, is the folder name that is matched
        // against bucket_display_name.
        val paths = mutableListOf<String>()
        for (path in relativePath) {
            File(path).let {
                paths.add(it.name)
            }
        }

        // The parentheses keep the or-joined equalTo terms from binding with the preceding and;
        // e.g. DCIM/Camera gives the LIKE group, then and (bucket_display_name = 'Camera' ).
        sb.append("(")
            .append(equalTo("bucket_display_name", paths.toTypedArray()))
            .append(")")
        return sb.toString()
    }

    /**
     * :得到所有图片的封面
     */
    override fun queryAllPathAlbum(): String {
        return notEqualTo(MediaStore.MediaColumns.DATA, arrayOf(""))
    }

    /**
     * :排除Android/data目录下数据（一个路径数组）
     * @param relativePaths <String> 需要被排除的下面的路径（相对于外部存储根目录）
     *
     * 例如下面的路径：
     * 路径：content://media/external/file/20939
     * _data:/storage/emulated/0/DCIM/Camera/IMG20170524105446.jpg
     * mime_type:image/jpeg
     *
     * (例子：比如Android/data可以被排除)
     * 通过排除Android/data下的文件夹或者路径来过滤图片例如：
     * 如果下面的路径带/写入到参数中，则为文件夹过滤；比如Android/data/作为参数，则`_data` not like '%/storage/emulated/0/Android/data/%'
     * 如果不带/写入到参数中，则为前缀路径过滤；比如Android/data作为参数，则`_data` not like '%/storage/emulated/0/Android/data%'
     */
    override fun ignoreAndroidDataDir(relativePaths: List<String>): String {
        val dirs = mutableListOf<String>()
        // A missing leading slash is added and an existing one is kept, so the storage root and
        // the relative path are joined by exactly one slash.
        relativePaths.forEach { path ->
            dirs.add(
                Environment.getExternalStorageDirectory().absolutePath + if (path.startsWith("/")) path else "/$path"
            )
        }
        return notLike(MediaStore.MediaColumns.DATA, dirs.toTypedArray())
    }
}
