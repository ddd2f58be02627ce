/*
 * Picks one representative color from a bitmap and delivers it to a callback asynchronously. A
 * custom Palette target accepts every lightness and saturation and ranks swatches mostly by
 * population. When Palette yields no match, the color of the center pixel is used instead.
 */
package com.sysalor.editor.view.editor.color

import android.graphics.Bitmap
import android.graphics.Color
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target

class ColorExtractor {
    fun extract(bitmap: Bitmap, callBack: (color: Int) -> Unit) {
        // The full 0 to 1 ranges let every swatch qualify, and zero lightness weight means only
        // population and saturation decide the pick.
        val target = Target.Builder()
            .setMinimumLightness(0.0F)
            .setMaximumLightness(1.0F)
            .setMinimumSaturation(0.0F)
            .setMaximumSaturation(1.0F)
            .setLightnessWeight(0.0F)
            .setPopulationWeight(1.0F)
            .setSaturationWeight(0.38f)
            .setExclusive(true)
            .build()

        Palette.from(bitmap)
            .maximumColorCount(16)
            .addTarget(target)
            .generate {
                val color = it?.getColorForTarget(target, Color.TRANSPARENT)
                // TRANSPARENT is the default passed above, so a transparent result counts as no
                // match; for a 100x50 bitmap the fallback reads pixel (50, 25).
                if (color == null || color == Color.TRANSPARENT) {
                    val bitmapCenterX = bitmap.width / 2
                    val bitmapCenterY = bitmap.height / 2
                    val pixel = bitmap.getPixel(bitmapCenterX, bitmapCenterY)
                    val alpha = Color.alpha(pixel)
                    val red = Color.red(pixel)
                    val green = Color.green(pixel)
                    val blue = Color.blue(pixel)
                    callBack(
                        Color.argb(
                            alpha,
                            red,
                            green,
                            blue
                        )
                    )
                } else {
                    callBack(color)
                }
            }
    }
}
