/*
 * Declares the version-specific album selections and supplies default builders that turn a column
 * name and a list of values into SQL WHERE text by string concatenation. Each builder doubles
 * single quotes in a value so the value stays inside its quoted literal. Other characters,
 * including LIKE's % and _, are inserted unchanged.
 */
package com.sysalor.dazhi.gallery.model.repositorys.api

interface AlbumSelectionInterface {

    /**
     * :根据相对路径查询相册封面,根据相对路径查询相册下所有图片
     * @param relativePath <String> 路径数组
     */
    fun queryAlbumByRelativePath(relativePath: Array<String>): String

    /**
     * :得到所有图片的封面
     */
    fun queryAllPathAlbum(): String

    /**
     * :排除Android/data目录下数据（一个路径数组）
     * @param relativePaths <String> 需要被排除的下面的路径,如果下面的路径带/写入到参数中，则为文件夹过滤，如果不带/写入到参数中，则为前缀路径过滤
     */
    fun ignoreAndroidDataDir(relativePaths: List<String>): String

    /**
     * :得到sql查询条件，查询包括value字符串数组的时候使用LIKE查询
     * @param key   关键字
     * @param value  多个字符串
     */
    fun like(key: String, value: Array<String>): String {
        // All LIKE terms share one outer parenthesis, which is opened here and closed by the last
        // term; e.g. _data with [a, b] gives ( _data LIKE '%a%' or  _data LIKE '%b%').
        val sb = StringBuilder(" (")
        for (i in value.indices) {
            // 转义单引号，避免拼接出错误的sql
            val item = value[i].replace("'", "''")
            if (i != value.size - 1) {
                sb.append(" " + key + " LIKE '%" + item + "%' or ")
            } else {
                sb.append(" " + key + " LIKE '%" + item + "%') ")
            }
        }
        return sb.toString()
    }

    /**
     * :得到sql查询条件，查询包不括value字符串数组的时候使用NOT LIKE查询
     * @param key   关键字
     * @param value  多个字符串
     */
    fun notLike(key: String, value: Array<String>): String {
        // Each NOT LIKE term gets its own parentheses and the terms are joined with and, so a row
        // must avoid every value; an empty array gives an empty string.
        val sb = StringBuilder()
        for (i in value.indices) {
            // 转义单引号，避免拼接出错误的sql
            val item = value[i].replace("'", "''")
            if (i != value.size - 1) {
                sb.append(" (" + key + " NOT LIKE '%" + item + "%') and ")
            } else {
                sb.append(" (" + key + " NOT LIKE '%" + item + "%')  ")
            }
        }
        return sb.toString()
    }

    /**
     * :得到sql查询条件，查询包括value字符串数组的时候使用=查询
     * @param key   关键字
     * @param value  多个字符串
     */
    fun equalTo(key: String, value: Array<String>): String {
        // Terms are joined with or and are not wrapped in parentheses, so a caller that combines
        // this with and must add the parentheses itself.
        val sb = StringBuilder()
        for (i in value.indices) {
            // 转义单引号，避免拼接出错误的sql
            val item = value[i].replace("'", "''")
            if (i != value.size - 1) {
                sb.append("$key = " + "'" + item + "' or ")
            } else {
                sb.append("$key = " + "'" + item + "' ")
            }
        }
        return sb.toString()
    }

    /**
     * :得到sql查询条件，查询包不括value字符串数组的时候使用!=查询
     * @param key   关键字
     * @param value  多个字符串
     */
    fun notEqualTo(key: String, value: Array<String>): String {
        var sql = ""
        for (i in value.indices) {
            // 转义单引号，避免拼接出错误的sql
            val item = value[i].replace("'", "''")
            if (i != value.size - 1) {
                sql += "$key != '" + item + "' or "
            } else {
                sql += "$key != '" + item + "' "
            }
        }
        return sql
    }
}
