/*
 * Music settings for a theme; parseThemeConfigFile builds them from its "music" object.
 */
package com.obsavel.libenjoyvideoeditor.aeengine

import java.io.Serializable

data class MusicConfig(
    val type: Int,
    val path: String,
    val playMode: Int,
    val id: String,
    val startTime: Int = 0, //裁剪起始时间
    val endTime: Int = 0, //裁剪结束时间
) : Serializable
