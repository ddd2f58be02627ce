/*
 * Keeps a full-size paint bitmap and a same-size mask bitmap, and composites the two in draw
 * according to graffitiMode. The init block registers the layer's name with the editor view and
 * binds the shared canvas to bitmap, so anything drawn through that canvas lands in bitmap.
 * setMosaicStyle swaps in a single pattern and a new mode, then asks the view to redraw.
 * detectInLocationRect undoes the layer rotation before a plain rectangle test. release recycles
 * both bitmaps.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.Xfermode

import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.util.BlendUtil
import com.sysalor.dazhi.mvvm.ui.view.editor.util.EditorUtil
import com.sysalor.dazhi.utils.BitmapUtil

import java.util.LinkedList

class GraffitiLayer(var editorView: EditorView, override var bitmap: Bitmap) : Layer() {

    companion object {
        const val GRAFFITI_MODE_ALL = 0
        const val GRAFFITI_MODE_BG = 1
        const val GRAFFITI_MODE_FG = 2
    }

    /**
     * The mask has the same size as bitmap, so both can be drawn at 0,0 and line up pixel for
     * pixel. A new ARGB_8888 bitmap starts fully transparent.
     */
    override var maskBitmap: Bitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)

    override var layerName = "GraffitiLayer"
    override var layerType = TYPE_GRAFFITI
    override var mode = MODE_GRAFFITI_BRUSH_LINE
    /**
     * Spans the whole bitmap in its own coordinates. It is the rectangle that init and
     * detectInLocationRect work on.
     */
    override var locationRect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())

    /**
     * Selects the branch that draw takes. Any value other than the three constants draws nothing.
     */
    var graffitiMode: Int = GRAFFITI_MODE_ALL

    override var isShowLocation = false

    override var isShowQuadrilateral = false

    var textShadowColor = 0
    var textShadowX = 0f
    var textShadowY = 0f
    var brushSize = 30f
    var eraserSize = 30f
    /**
     * setMosaicStyle clears this list before pushing, so it holds at most one pattern at a time.
     */
    var patterns = LinkedList<Bitmap>()

    var text = ""
    var lineSpace = 5f
    var textColor = Color.WHITE
    var textShadowRadius = 15f
    var textTypeface: Typeface = Typeface.DEFAULT
    var lineColor = Color.WHITE
    var shadowColor = Color.YELLOW

    init {
        editorView.apply {
            layerNames.add(layerName)
        }

        canvas.setBitmap(bitmap)
        canvas.drawColor(Color.TRANSPARENT)
    }

    // Reused point for hit testing against the rotated location rect
    private val pointF = PointF(0f, 0f)

    /**
     * Copies locationRect into quadrilateral using the current perspectiveFlag, then resets the
     * flag to -1. It returns this so callers can chain it after construction.
     */
    override fun init(): GraffitiLayer {
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
        return this
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

    }

    override fun draw(canvas: Canvas) = try {
        // The offscreen layer makes the second drawBitmap's xfermode combine only with the bitmap
        // drawn just before it, not with what is already on the target canvas. restoreToCount then
        // composites the result back.
        val c = canvas.saveLayer(
            null,
            null,
            Canvas.ALL_SAVE_FLAG
        )

        when (graffitiMode) {
            GRAFFITI_MODE_ALL -> {
                canvas.drawBitmap(bitmap, 0f, 0f, null)
            }
            GRAFFITI_MODE_BG -> {
                // BG draws bitmap first and puts the mask over it with Mode_DST_OUT. FG reverses
                // the order: the mask goes first and bitmap is drawn over it with Mode_SRC_IN.
                // maskPaint's xfermode is reassigned on every call because the two branches need
                // different modes.
                maskPaint.xfermode = BlendUtil.intToXfermode(Mode_DST_OUT) as Xfermode
                canvas.drawBitmap(bitmap, 0f, 0f, null)
                canvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint)
            }
            GRAFFITI_MODE_FG -> {
                maskPaint.xfermode = BlendUtil.intToXfermode(Mode_SRC_IN) as Xfermode
                canvas.drawBitmap(maskBitmap, 0f, 0f, null)
                canvas.drawBitmap(bitmap, 0f, 0f, maskPaint)
            }
        }

        canvas.restoreToCount(c)
    } catch (ex: Throwable) {
        ex.printStackTrace()
    }

    fun setMosaicStyle(bitmap: Bitmap, style: Int) {
        mode = if (style == 0) {
            MODE_GRAFFITI_BRUSH_MOSAIC_0
        } else {
            MODE_GRAFFITI_BRUSH_MOSAIC_1
        }

        patterns.clear()
        patterns.push(bitmap)
        editorView.refresh()
    }

    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        pointF.set(x, y)
        // The point is rotated by -rotateAngle about the rect's centre. This maps it back into the
        // unrotated frame, so the axis-aligned contains check matches the rotated box on screen.
        // With a rotateAngle of 0 the point is tested unchanged.
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)

        return locationRect.contains(pointF.x, pointF.y)
    }

    override fun select() {

    }

    override fun release() {
        BitmapUtil.recycle(bitmap)
        BitmapUtil.recycle(maskBitmap)
        patterns.clear()
    }

}
