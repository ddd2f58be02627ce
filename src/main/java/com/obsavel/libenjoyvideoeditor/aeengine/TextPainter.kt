/*
 * Renders into Android bitmaps with two TextPaint objects the class owns, holding an AETextData
 * and an optional EEFxConfig that callers may swap through the setters. drawPaint reconfigures
 * both paints on every call, draws onto a newly allocated bitmap and hands it back. applyTypeface
 * and parseColor are private helpers.
 */
package com.obsavel.libenjoyvideoeditor.aeengine

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.text.TextPaint
import hl.productor.aveditor.Vec4

class TextPainter(var textData: AETextData) {

    private var eeFxConfig: EEFxConfig? = null

    /**
     * Reused across calls, so a shader set in one call stays until the next call overwrites it.
     */
    private val paint = TextPaint()
    private val strokePaint = TextPaint()

    fun setTextConfig(tc: AETextData) {
        this.textData = tc
    }

    fun setEEFxConfig(fc: EEFxConfig) {
        this.eeFxConfig = fc
    }

    /**
     * Returns a 2000×2000 bitmap, blank if the image cannot be decoded, otherwise filled from its
     * top-left corner with that image.
     */
    fun drawPaint(): Bitmap {
        paint.strokeWidth = 5F
        paint.isAntiAlias = true
        paint.textSize = 28F
        paint.textSkewX = 0.5f

        strokePaint.textSize = 28F
        strokePaint.isAntiAlias = true
        strokePaint.color = Color.RED
        strokePaint.style = Paint.Style.STROKE
        paint.style = Paint.Style.FILL

        // underlineColor exists only from API 29 (Q), hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            paint.underlineColor = 0xFF00FF00.toInt()
        }

        val w = 2000
        val h = 2000
        // RGB_565 has no alpha channel, so pixels left undrawn are opaque black rather than
        // transparent.
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
        val canvas = Canvas()
        canvas.setBitmap(bitmap)
        //使用Path画直线
        val startX = 50f
        val startY = 50f
        val path = Path()
        path.lineTo(startX, startY)
        path.lineTo(w / 2.toFloat(), startY)
        path.lineTo(w / 2.toFloat(), (h / 2).toFloat())
        path.lineTo(startX, (h / 2).toFloat())
        path.lineTo(startX, startY)
        path.close()
        val mRectF = RectF(0f, 0f, 500f, 500f)
        val mLinearGradient = LinearGradient(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom,
            intArrayOf(Color.WHITE, Color.RED),
            null,
            Shader.TileMode.CLAMP)
        // decodeFile yields null for a missing or unreadable file, and the elvis then returns the
        // still-blank bitmap.
        val rawBitmap = BitmapFactory.decodeFile(
            "/sdcard/deer.jpg"
        ) ?: return bitmap
        val bitmapShader = BitmapShader(
            rawBitmap, Shader.TileMode.CLAMP,
            Shader.TileMode.CLAMP
        )
        paint.shader = bitmapShader
        strokePaint.shader = mLinearGradient
        // The rect is twice the image size, e.g. 800×600 for a 400×300 image, and CLAMP fills the
        // area past the image with its edge pixels. Anything beyond 2000 px is clipped.
        canvas.drawRect(0f, 0f, rawBitmap.width * 2.toFloat(), rawBitmap.height * 2.toFloat(), paint)
        return bitmap
    }

    private fun applyTypeface(tfPath: String, paint: Paint, tfStyle: Int = Typeface.NORMAL) {
        Typeface.createFromFile(tfPath)
        // tfStyle, NORMAL by default, is applied on top of the font loaded from tfPath.
        val altTF = Typeface.create(Typeface.createFromFile(tfPath), tfStyle)
        paint.typeface = altTF
    }
    /*always returns opaque white, colorStr is not parsed*/
    private fun parseColor(colorStr: String): Vec4 {
        var red = 1f
        var green = 1f
        var blue = 1f
        var alpha = 1f

        return Vec4(
            red,
            green,
            blue,
            alpha
        )
    }
}
