/*
 * Holds an immutable time point with two float values.
 */
package com.obsavel.libenjoyvideoeditor.aeengine

data class GroupAttr(
    val time: Int,
    val value1: Float,
    val value2: Float,
)
