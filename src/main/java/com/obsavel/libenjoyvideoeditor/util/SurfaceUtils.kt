/*
 * Sizes a SurfaceView for video playback against the screen's pixel size. getFixedSize and the
 * first step of changeSurfaceSize both scale the video so it fits the display with its aspect
 * ratio kept. changeSurfaceSize then sets the view's layout size from a chosen aspect code and
 * caps it at a height that it returns, so the caller can pass that height back on the next call.
 */
package com.obsavel.libenjoyvideoeditor.util

import android.content.Context
import android.graphics.Point
import android.view.SurfaceView
import android.view.ViewGroup
import hl.productor.aveditor.avplayer.AVPlayer
import kotlin.jvm.JvmStatic
import kotlin.math.max

object SurfaceUtils {
    /**
     * 按屏幕宽高缩放视频尺寸
     */
    @JvmStatic
    fun getFixedSize(context: Context?, videoWidth: Int, videoHeight: Int): Point {
        if (context == null) return Point(videoWidth, videoHeight)
        val metric = context.resources.displayMetrics
        val widthRatio = videoWidth.toFloat() / metric.widthPixels
        val heightRatio = videoHeight.toFloat() / metric.heightPixels
        // The larger ratio picks the side that limits the fit, and that side then equals the
        // screen's side. For a 3840x2160 video on a 1080x2340 screen, the ratio is about 3.56,
        // which gives 1080 by about 607. Smaller videos are scaled up the same way.
        val ratio = max(widthRatio, heightRatio)
        return Point((videoWidth / ratio).toInt(), (videoHeight / ratio).toInt())
    }

    /**
     * 按显示比例调整SurfaceView大小
     */
    @JvmStatic
    fun changeSurfaceSize(
        context: Context?,
        mediaPlayer: AVPlayer?,
        surface: SurfaceView?,
        ar: Int,
        currentHeight: Int
    ): Int {
        if ((context == null) || (mediaPlayer == null) || (surface == null))
            return currentHeight
        val videoWidth = mediaPlayer.videoWidth
        val videoHeight = mediaPlayer.videoHeight
        if ((videoWidth <= 0) || (videoHeight <= 0)) return currentHeight
        val metric = context.resources.displayMetrics
        var displayWidth = metric.widthPixels
        var displayHeight = metric.heightPixels
        val widthRatio = videoWidth.toDouble() / displayWidth
        val heightRatio = videoHeight.toDouble() / displayHeight
        val ratio = widthRatio.coerceAtLeast(heightRatio)
        val canvasWidth = (videoWidth / ratio).toInt()
        val canvasHeight = (videoHeight / ratio).toInt()
        // The buffer gets the fitted video size, while the view's layout size is worked out
        // separately below.
        surface.holder.setFixedSize(canvasWidth, canvasHeight)
        var pictureWidth = -1
        var pictureHeight = -1
        if ((ar == SURFACE_NONE) || (ar == SURFACE_ORIG)) {
            pictureWidth = videoWidth
            pictureHeight = videoHeight
        } else if (ar == SURFACE_4_3) {
            pictureWidth = 4
            pictureHeight = 3
        } else if (ar == SURFACE_16_9) {
            pictureWidth = 16
            pictureHeight = 9
        } else if (ar == SURFACE_16_10) {
            pictureWidth = 16
            pictureHeight = 10
        }
        // Letterboxes to the target ratio. For a 1080x2340 display at 16:9, the display ratio of
        // 0.46 is below 1.78, so the height becomes 1080×9/16 = 607 in integer math. SURFACE_FILL
        // and unknown codes skip this and keep the full display.
        if ((pictureWidth > 0) && (pictureHeight > 0)) {
            val ratioDis = displayWidth.toDouble() / displayHeight.toDouble()
            val ratioTar = pictureWidth.toDouble() / pictureHeight.toDouble()
            if (ratioDis > ratioTar) {
                displayWidth = displayHeight * pictureWidth / pictureHeight
            } else {
                displayHeight = displayWidth * pictureHeight / pictureWidth
            }
        }
        var currentHeight = currentHeight
        // A value of 0 means the caller has no height yet, so the surface's current laid-out
        // height is used and then returned.
        if (currentHeight == 0) {
            currentHeight = surface.bottom - surface.top
        }
        if (currentHeight < displayHeight) {
            displayWidth = currentHeight * displayWidth / displayHeight
            displayHeight = currentHeight
        }
        val lp = surface.layoutParams
        lp.width = displayWidth
        lp.height = displayHeight
        surface.layoutParams = lp
        surface.invalidate()
        return currentHeight
    }

    /**
     * Aspect codes passed as ar. NONE and ORIG both use the video's own ratio.
     */
    private const val SURFACE_NONE = 0
    private const val SURFACE_FILL = 1
    private const val SURFACE_ORIG = 2
    private const val SURFACE_4_3 = 3
    private const val SURFACE_16_9 = 4
    private const val SURFACE_16_10 = 5
}
