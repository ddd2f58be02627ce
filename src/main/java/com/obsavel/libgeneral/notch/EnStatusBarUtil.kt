package com.obsavel.libgeneral.notch

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

/**
 * Status bar colour and icon mode.
 */
object EnStatusBarUtil {

    /** Draws the content under a transparent status bar. */
    fun transparencyBar(context: Context) {
        val window = (context as? Activity)?.window ?: return
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    /** Gives the status bar back its own place, in [color]. */
    fun restoreBar(context: Context, color: Int) {
        val window = (context as? Activity)?.window ?: return
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        window.statusBarColor = color
    }

    /** Dark icons on a light bar. */
    fun statusBarLightMode(activity: AppCompatActivity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /** Light icons on a dark bar. */
    fun statusBarDarkMode(activity: AppCompatActivity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
