/*
 * Holds background settings: an optional image path with an integer blur value, a colour flag and
 * three colour floats defaulting to -1.
 */
package com.obsavel.libenjoyvideoeditor.database

data class BgInfo(
    @JvmField internal var imageBKBlurValue: Int = 0,
    @JvmField internal var imageBKPath: String? = null,
    @JvmField internal var isUseColor: Boolean = false,
    @JvmField internal var red_value: Float = -1f,
    @JvmField internal var green_value: Float = -1f,
    @JvmField internal var blue_value: Float = -1f
)
