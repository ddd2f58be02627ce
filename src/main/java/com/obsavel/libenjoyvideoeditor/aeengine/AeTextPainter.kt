/*
 * Renders one line of text into a transparent bitmap the size of a composite and can save that
 * bitmap as a PNG. drawPaint picks the AETextData attrs entry active at a given time and sets up a
 * fill paint and an outline paint from it. It then places the text by the entry's justification
 * code and draws the outline before the fill. setTextConfig can swap textData between draws.
 */
package com.obsavel.libenjoyvideoeditor.aeengine

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Environment
import android.text.TextPaint
import hl.productor.aveditor.Vec4
import com.obsavel.libenjoyvideoeditor.util.getAppContext
import java.io.File
import java.io.FileOutputStream

class AeTextPainter(
    var textData: AETextData, val userInputSubtitle: ArrayList<String>? = null
) {
    /**
     * Fill and outline use separate paints so each keeps its own colour and style; drawPaint
     * reconfigures both on every call.
     */
    private val paint = TextPaint()
    private val strokePaint = TextPaint()
    private var eeFxConfig: EEFxConfig? = null

    init {
        paint.isAntiAlias = true
        strokePaint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        strokePaint.style = Paint.Style.STROKE
    }

    fun setTextConfig(tc: AETextData) {
        textData = tc
    }

    fun setEEFxConfig(fc: EEFxConfig) {
        eeFxConfig = fc
    }

    fun drawPaint(canvasWidth: Int, canvasHeight: Int, time: Int = 0): Bitmap {
        // Starts from the first entry, so attrs must not be empty, and keeps the last entry whose
        // time is at or before the request. For example, entry times 0, 500 and 1000 with time 700
        // select the 500 entry; if every time is later, the first entry is used.
        var textAttrs = textData.attrs[0]
        for (ta in textData.attrs) {
            if (ta.time > time) {
                break
            }
            textAttrs = ta
        }
        strokePaint.strokeWidth = textAttrs.strokeWidth.toFloat()
        paint.textSize = textAttrs.fontSize
        paint.color = Color.rgb(textAttrs.fillColor.x, textAttrs.fillColor.y, textAttrs.fillColor.z)

        strokePaint.color =
            Color.rgb(textAttrs.strokeColor.x, textAttrs.strokeColor.y, textAttrs.strokeColor.z)
        // The outline is drawn at the same size as the fill, so it surrounds the fill glyphs;
        // its thickness comes from strokeWidth.
        strokePaint.textSize = paint.textSize
        // When the list is non-empty, its first subtitle replaces the entry's own text.
        val content = if ((userInputSubtitle?.size ?: 0) > 0) {
            userInputSubtitle!![0]
        } else {
            textAttrs.text
        }
        // getTextBounds gives the ink bounds of this exact string, not the font's full line
        // height.
        val bounds = measureTextScale(content, paint)
        val textWidth = bounds.width()
        val textHeight = bounds.height()

        val bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)

        val c = Canvas()
        c.setBitmap(bitmap)
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        var x = 0f
        // y is the baseline passed to drawText, not the top of the text.
        var y = textHeight.toFloat()
        when (textAttrs.justification) {
            TextAttrs.LEFT_JUSTIFY -> {//靠左，垂直对其方式待定
                x = 0f
                y = textHeight.toFloat()
            }
            TextAttrs.RIGHT_JUSTIFY -> {//靠右
                x = (canvasWidth - textWidth).toFloat()
                y = textHeight.toFloat()
            }
            TextAttrs.CENTER_JUSTIFY -> {//居中
                x = (canvasWidth - textWidth) / 2f
                // For example, a 1080x1920 canvas and 400x60 bounds give x = 340 and a baseline y
                // = 930 + 60 = 990.
                y = (canvasHeight - textHeight) / 2f + textHeight
            }
            TextAttrs.FULL_JUSTIFY_LASTLINE_LEFT -> {
                x = 0f
                // For example, a 1920-high canvas and 60-high text put the baseline at 1860, near
                // the bottom edge.
                y = (canvasHeight - textHeight).toFloat()
            }
            TextAttrs.FULL_JUSTIFY_LASTLINE_RIGHT -> {
                x = (canvasWidth - textWidth).toFloat()
                y = (canvasHeight - textHeight).toFloat()
            }
            TextAttrs.FULL_JUSTIFY_LASTLINE_CENTER -> {
                x = (canvasWidth - textWidth) / 2f
                y = (canvasHeight - textHeight).toFloat()
            }
            else -> {
            }
        }

        // Because the outline is drawn first, the fill glyphs cover the inner half of the stroke.
        if (textAttrs.applyStroke) {
            c.drawText(content, x, y, strokePaint)
        }
        if (textAttrs.applyFill) {
            c.drawText(content, x, y, paint)
        }

        return bitmap
    }

    private fun applyTypeface(tfPath: String, paint: Paint, tfStyle: Int = 0) {
        val tf = Typeface.createFromFile(tfPath)
        val altTF = Typeface.create(Typeface.createFromFile(tfPath), tfStyle)
        paint.typeface = altTF
    }

    private fun parseColor(colorStr: String): Vec4 {

        return Vec4(1f, 1f, 1f, 1f)
    }

    private fun measureTextScale(text: String, paint: Paint): Rect {
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        return bounds
    }

    private fun measureTextScale2(text: String, paint: Paint): Float {
        var width = 0f
        val metric = paint.fontMetrics
        width = metric.descent - metric.ascent
        return width
    }

    fun saveBitmapToFile(bitmap: Bitmap): String? {
        return try {
            // The name is the current time in milliseconds. The method returns the file path, or
            // null if anything throws.
            val file = File(
                getAppContext().getExternalFilesDir(Environment.getDownloadCacheDirectory().path),
                "${System.currentTimeMillis()}.png"
            )
            val fos = FileOutputStream(file)
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            file.path
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }
}
