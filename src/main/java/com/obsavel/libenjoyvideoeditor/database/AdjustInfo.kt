/*
 * Groups eight float image-adjustment values, all defaulting to zero, into one data class with
 * value equality and copy().
 */
package com.obsavel.libenjoyvideoeditor.database

data class AdjustInfo(
    @JvmField internal var luminanceAdjustVal: Float = 0f,
    @JvmField internal var contrastAdjustVal: Float = 0f,
    @JvmField internal var saturationAdjustVal: Float = 0f,
    @JvmField internal var sharpnessAdjustVal: Float = 0f,
    @JvmField internal var temperatureAdjustVal: Float = 0f,
    @JvmField internal var hueAdjustVal: Float = 0f,
    @JvmField internal var shadowHighlightAdjustVal: Float = 0f,
    @JvmField internal var vignetteAdjustVal: Float = 0f
)
