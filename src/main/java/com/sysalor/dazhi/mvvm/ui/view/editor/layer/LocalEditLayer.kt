/*
 * Keeps three bitmaps: the caller's source, a mutable working copy, and a transparent mask that
 * the shared canvas draws into. draw shows either the source alone or the working copy with the
 * mask on top, plus an optional brush-size circle at the view's centre. updateBitmap, updateMask
 * and clearMask replace or wipe these bitmaps, and each one asks the editor view to redraw.
 * transform exports only settings (name, type, brush size, mode), never pixels.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF

import androidx.core.content.ContextCompat

import com.sysalor.dazhi.R
import com.sysalor.dazhi.analytics.isUseful
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.LayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.LocalEditLayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.util.DimenUtil
import com.sysalor.dazhi.utils.BitmapUtil

class LocalEditLayer(var editorView: EditorView, bitmap: Bitmap) : Layer() {

    /**
     * This keeps the passed bitmap itself, while bitmap below is a separate mutable ARGB_8888
     * copy, so edits to the working image never reach the source.
     */
    override var sourceBitmap: Bitmap = bitmap
    override var bitmap: Bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
    override var layerName = "LocalEditLayer"
    override var layerType = TYPE_LOCAL_EDIT
    override var mode = MODE_LOCAL_EDIT_DRAW
    override var maskBitmap: Bitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)

    override var locationRect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
    override var isShowLocation = false
    override var isShowQuadrilateral = false

    private val previewSizePaint = Paint()

    init {
        editorView.apply {
            layerNames.add(layerName)
        }
        // Unlike GraffitiLayer, the canvas is bound to the mask rather than the image, so strokes
        // drawn through it mark the mask.
        canvas.setBitmap(maskBitmap)
        canvas.drawColor(Color.TRANSPARENT)

        previewSizePaint.also {
            it.isAntiAlias = true
            it.isDither = true
        }
    }

    override fun init(): LocalEditLayer {
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
        return this
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

    }

    override fun draw(canvas: Canvas) {
        // Showing the original skips both the mask and the indicator. Otherwise the mask is drawn
        // after the image so it sits on top, and the indicator comes last.
        if (isOnlyShowOriginal) {
            drawSource(canvas)
        } else {
            drawImage(canvas)// 图片
            drawMask(canvas) // 擦除的mask
            drawIndicator(canvas)
        }

    }

    private fun drawMask(canvas: Canvas) {
        canvas.drawBitmap(maskBitmap, 0f, 0f, null)
    }

    private fun drawImage(canvas: Canvas) {
        canvas.drawBitmap(bitmap, 0f, 0f, null)
    }

    private fun drawSource(canvas: Canvas) {
        canvas.drawBitmap(sourceBitmap, 0f, 0f, null)
    }

    var indicator = false

    private fun drawIndicator(canvas: Canvas) {
        if (!indicator) return

        val accentColor = ContextCompat.getColor(editorView.context, R.color.app_accent)
        val canvasWidth = editorView.canvasWidth
        val canvasHeight = editorView.canvasHeight
        // The diameter is DimenUtil.dp2px's result divided by allScale. For example, if dp2px
        // returns 40 and allScale is 2, previewSize is 20 and the circles get a radius of 10.
        val previewSize = DimenUtil.dp2px(editorView.context, paintSize) / editorView.allScale

        previewSizePaint.also {
            it.color = accentColor
            it.style = Paint.Style.FILL
        }
        canvas.drawCircle(
            canvasWidth / 2f,
            canvasHeight / 2f,
            previewSize / 2f,
            previewSizePaint
        )

        // A white 5px stroke at the same radius outlines the accent-coloured fill drawn just
        // before it.
        previewSizePaint.also {
            it.color = Color.WHITE
            it.style = Paint.Style.STROKE
            it.strokeWidth = 5f
        }
        canvas.drawCircle(
            canvasWidth / 2f,
            canvasHeight / 2f,
            previewSize / 2f,
            previewSizePaint
        )
    }

    fun updateBitmap(bitmap: Bitmap) {
        // Bitmaps that fail isUseful are ignored, and no redraw is requested.
        if (!bitmap.isUseful()) {
            return
        }

        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        editorView.refresh()
    }

    fun updateMask(bitmap: Bitmap) {
        // The canvas must be rebound to the new copy. Otherwise later strokes and clearMask would
        // still act on the previous mask.
        this.maskBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        canvas.also {
            it.setBitmap(this.maskBitmap)
            it.drawColor(Color.TRANSPARENT)
        }
        editorView.refresh()
    }

    fun clearMask() {
        // CLEAR sets every pixel of the canvas's bound bitmap to zero. That bitmap is the mask, as
        // set in init or updateMask.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        editorView.refresh()
    }

    var isOnlyShowOriginal = false // 是否只显示原图
    var paintSize: Float = 20f // 画笔的大小
        set(value) {// 记录笔刷大小
            // Values below 10 are clamped, so 4 becomes 10 while 25 stays 25. The initial value of
            // 20 does not pass through this setter.
            field = Math.max(value, 10f)
            editorView.refresh()// 刷新
        }

    override fun transform(): LayerData {
        val localEditLayerData = LocalEditLayerData()
        localEditLayerData.layerName = layerName
        localEditLayerData.layerType = layerType
        localEditLayerData.paintSize = paintSize
        localEditLayerData.mode = mode
        return localEditLayerData
    }

    /**
     * Overwrites mode, which transform also exports, and redraws.
     */
    fun setFuncMode(mode: Int) {
        this.mode = mode
        editorView.refresh()
    }

    /**
     * Only the working bitmap is recycled here. sourceBitmap and maskBitmap are left untouched.
     */
    override fun release() {
        BitmapUtil.recycle(bitmap)
    }

}
