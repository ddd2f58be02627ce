/*
 * Holds the three integer fields of one "const_info" JSON entry.
 */
package com.obsavel.libenjoyvideoeditor.aeengine

data class ConstInfo(val anchorPoint: Int, val fillStroke: Int, val interCharBlending: Int)
