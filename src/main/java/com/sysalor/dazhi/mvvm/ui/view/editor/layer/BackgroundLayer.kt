/*
 * Shows the editor's base image as a layer, and resizes the editor canvas whenever the canvas no
 * longer matches that image. It holds two bitmaps: `bitmap` is what gets drawn, and `sourceBitmap`
 * is a separate mutable ARGB_8888 copy. Setting either one resets `locationRect` to that bitmap's
 * bounds, which the hit tests then use. `updateSourceBitmap` replaces both bitmaps and pushes the
 * new image and size to the editor. `transform` exports only the layer's settings, not its pixels.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF

import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.BackgroundLayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.LayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.util.EditorUtil
import com.sysalor.dazhi.utils.BitmapUtil

class BackgroundLayer(
    var editorView: EditorView,
    bitmap: Bitmap,
    var isBlank: Boolean = false
) : Layer() {
    var blurRadius = 0f

    /**
     * `copy` makes a new bitmap, so later changes to `bitmap` do not reach this one.
     */
    override var sourceBitmap: Bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        set(value) {
            field = value
            // For example, a 1080x1920 bitmap gives a rect of (0, 0, 1080, 1920), anchored at the
            // origin.
            locationRect = RectF(0f, 0f, field.width.toFloat(), field.height.toFloat())
        }

    override var bitmap: Bitmap = bitmap
        set(value) {
            field = value
            locationRect = RectF(0f, 0f, field.width.toFloat(), field.height.toFloat())
        }

    override var locationRect: RectF = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
    override var isShowLocation = false
    override var isShowQuadrilateral = false

    override var layerName = "BackgroundLayer"
    override var layerType: Int = TYPE_BACKGROUND
    private val pointF = PointF(0f, 0f)

    init {
        // Registers this layer's name with the editor when the layer is constructed.
        editorView.layerNames.add(layerName)
    }

    override fun select() {
    }

    override fun init(): BackgroundLayer {
        return this
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

    }

    override fun draw(canvas: Canvas) {
        try {
            val width = editorView.canvasWidth
            val height = editorView.canvasHeight
            // The bitmap is drawn only when both dimensions match exactly. For example, a
            // 1000x1000 canvas with a 1080x1920 bitmap skips drawing and triggers a resize
            // instead.
            if ((width == bitmap.width
                        && height == bitmap.height)
            ) {
                // `saveLayer` draws into an offscreen layer, and `restoreToCount` composites it
                // back and restores the canvas state.
                val c = canvas.saveLayer(null, null)
                canvas.drawBitmap(bitmap, 0f, 0f, null)
                canvas.restoreToCount(c)
            } else {
                // Canvas size no longer matches the background; resize it instead of drawing
                editorView.updateCanvasSize(bitmap.width, bitmap.height)
            }
        } catch (e: Throwable) {
            // Errors during drawing are printed and swallowed, so a failed frame does not
            // propagate out of `draw`.
            e.printStackTrace()
        }
    }

    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        pointF.set(x, y)
        // Rotating the touch point by the negative layer angle around the rect centre lets a plain
        // axis-aligned `contains` test the rotated layer.
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return locationRect.contains(pointF.x, pointF.y)
    }

    /**
     * Uses the same test as `detectInLocationRect`.
     */
    override fun detectInQuadrilateral(x: Float, y: Float): Boolean {
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return locationRect.contains(pointF.x, pointF.y)
    }

    override fun transform(): LayerData {
        // Only the name, type, picked colour and blur radius are exported; neither bitmap is
        // included.
        val backgroundLayerData = BackgroundLayerData()
        backgroundLayerData.layerName = layerName
        backgroundLayerData.layerType = layerType
        backgroundLayerData.pickedColor = pickedColor
        backgroundLayerData.blurRadius = blurRadius
        return backgroundLayerData
    }

    fun updateSourceBitmap(sourceBitmap: Bitmap, isBlank: Boolean = false) {
        this.isBlank = isBlank
        // Blur is cleared, so exported data reports no blur for the new image.
        blurRadius = 0f
        this.bitmap = sourceBitmap
        // `bitmap` and `editorView.bitmap` share the passed instance, while `sourceBitmap` gets
        // its own copy.
        this.sourceBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)
        editorView.bitmap = sourceBitmap
        // The canvas is resized last, after both setters have already reset `locationRect`.
        editorView.updateCanvasSize(sourceBitmap.width, sourceBitmap.height)
    }

    /**
     * Leaves `sourceBitmap` and the canvas size unchanged. If the new size differs, the next
     * `draw` resizes the canvas instead of drawing.
     */
    fun updateBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        editorView.refresh()
    }

    /**
     * Recycles both bitmaps. After this, the layer cannot draw.
     */
    override fun release() {
        BitmapUtil.recycle(sourceBitmap)
        BitmapUtil.recycle(bitmap)
    }
}
