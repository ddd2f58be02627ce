package com.sysalor.dazhi.mvvm.ui.view.editor.util

import android.content.Context

/**
 * Converts dp to px with the display density, and gives the screen size in px.
 */
object DimenUtil {

    fun dp2px(context: Context, dp: Int): Float {
        return dp2px(context, dp.toFloat())
    }

    fun dp2px(context: Context, dp: Float): Float {
        return dp * context.resources.displayMetrics.density
    }

    fun getWidthInPx(context: Context): Float {
        return context.resources.displayMetrics.widthPixels.toFloat()
    }

    fun getHeightInPx(context: Context): Float {
        return context.resources.displayMetrics.heightPixels.toFloat()
    }
}
