/*
 * Collects mutable per-clip edit state, such as rotation, flags, playback speed, position and
 * size, plus an optional nested AdjustInfo.
 */
package com.obsavel.libenjoyvideoeditor.database

/**
 * Playback speed defaults to 1.0 and all other numbers to zero; adjustInfo stays null until
 * assigned, so readers must null-check it.
 */
data class EditInfo(
    @JvmField internal var rotation: Int = 0,
    @JvmField internal var lastRotation: Int = 0,
    @JvmField internal var isFFRotation: Boolean = false,
    @JvmField internal var isZoomClip: Boolean = false,
    @JvmField internal var isAppendClip: Boolean = false,
    @JvmField internal var isAppendCover: Boolean = false,
    @JvmField internal var isVideoReverse: Boolean = false,
    @JvmField internal var isClipMirrorH: Boolean = false,
    @JvmField internal var videoPlaySpeed: Float = 1.0f,
    @JvmField internal var video_rotate: Int = 0,
    @JvmField internal var topleftXLoc: Int = 0,
    @JvmField internal var topleftYLoc: Int = 0,
    @JvmField internal var adjustWidth: Int = 0,
    @JvmField internal var adjustHeight: Int = 0,
    @JvmField internal var adjustInfo: AdjustInfo? = null
)
