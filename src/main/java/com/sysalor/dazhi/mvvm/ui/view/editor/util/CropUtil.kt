package com.sysalor.dazhi.mvvm.ui.view.editor.util

import android.graphics.RectF

/**
 * Corner and centre points of the crop rectangle, as flat x,y arrays.
 */
object CropUtil {

    /**
     * Left-top, right-top, right-bottom, left-bottom, as 8 floats.
     */
    fun getCornersFromRect(r: RectF): FloatArray {
        return floatArrayOf(
            r.left, r.top,
            r.right, r.top,
            r.right, r.bottom,
            r.left, r.bottom
        )
    }

    /**
     * [centerX, centerY].
     */
    fun getCenterFromRect(r: RectF): FloatArray {
        return floatArrayOf(r.centerX(), r.centerY())
    }
}
