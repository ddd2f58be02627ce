package com.sysalor.dazhi.mvvm.ui.view.editor.util

import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Xfermode

/**
 * Turns a layer blend id (Layer.Mode_CLEAR 0 … Mode_LIGHTEN 17, in PorterDuff.Mode order) into its
 * xfermode.
 */
object BlendUtil {

    private val modes = arrayOf(
        PorterDuff.Mode.CLEAR,
        PorterDuff.Mode.SRC,
        PorterDuff.Mode.DST,
        PorterDuff.Mode.SRC_OVER,
        PorterDuff.Mode.DST_OVER,
        PorterDuff.Mode.SRC_IN,
        PorterDuff.Mode.DST_IN,
        PorterDuff.Mode.SRC_OUT,
        PorterDuff.Mode.DST_OUT,
        PorterDuff.Mode.SRC_ATOP,
        PorterDuff.Mode.DST_ATOP,
        PorterDuff.Mode.XOR,
        PorterDuff.Mode.ADD,
        PorterDuff.Mode.MULTIPLY,
        PorterDuff.Mode.SCREEN,
        PorterDuff.Mode.OVERLAY,
        PorterDuff.Mode.DARKEN,
        PorterDuff.Mode.LIGHTEN
    )

    /**
     * Returns null for -1 (unset) or any id outside 0..17, which leaves the paint's default.
     */
    fun intToXfermode(mode: Int): Xfermode? {
        return if (mode in modes.indices) PorterDuffXfermode(modes[mode]) else null
    }
}
