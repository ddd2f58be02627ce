package com.obsavel.libgeneral

import android.content.Context

/**
 * Screen size in pixels, from the display metrics.
 */
object EnToolScreen {

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
