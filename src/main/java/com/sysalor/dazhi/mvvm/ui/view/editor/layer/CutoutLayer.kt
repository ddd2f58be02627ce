/*
 * Keeps an editable copy of the source bitmap plus a same-sized mask bitmap, draws them according
 * to the current cutout mode, and overlays a brush indicator at the editor's touch point. The tool
 * setters below resize the brush or move editorView.offsetY, then ask the editor to redraw.
 * updateBitmap and updateMask swap in fresh mutable copies and rebind the inherited canvas and
 * maskTraceCanvas, so later strokes land in the new bitmaps. release recycles all three bitmaps,
 * so the layer must not be drawn after it.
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
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.CutoutLayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.LayerData
import com.sysalor.dazhi.utils.BitmapUtil

class CutoutLayer(
    editorView: EditorView,
    sourceBitmap: Bitmap,
) : Layer() {
    override var isShowLocation: Boolean = false
    override var isShowQuadrilateral: Boolean = false
    var editorView: EditorView
    override var sourceBitmap: Bitmap

    /**
     * 当前页面的内容
     */
    override var bitmap: Bitmap

    override var maskBitmap: Bitmap
    override var maskTraceCanvas: Canvas? = Canvas()
    override var layerName: String = "CutoutLayer"
    override var layerType: Int = TYPE_CUTOUT
    override var mode: Int = MODE_CUTOUT_SMART_ERASER
    override var locationRect: RectF

    /**
     * The radius is half the size, and the feather radius grows by eraserFeather percent; size 40
     * with feather 20 gives brushRadius 20 and brushFeatherRadius (40 + 8) / 2 = 24.
     */
    var eraserSize = 40f
        set(value) {
            field = value
            brushRadius = value / 2f
            brushFeatherRadius = (value + value * (eraserFeather / 100)) / 2f
            editorView.refresh()
        }
    /**
     * Every offset setter writes value * 5 into the shared editorView.offsetY, so the offset last
     * set wins, whatever the mode.
     */
    var eraserOffset = 20f
        set(value) {
            field = value
            editorView.offsetY = value * 5
            editorView.refresh()
        }
    var eraserFeather = 20f
        set(value) {
            field = value
            // This is the same formula as in the eraserSize setter, so the feather radius comes
            // out the same whichever of the two changed last.
            brushFeatherRadius = (eraserSize + value / 100 * eraserSize) / 2f
            editorView.refresh()
        }
    var smartEraserOffset = 50f
        set(value) {
            field = value
            editorView.offsetY = value * 5
            editorView.refresh()
        }
    /**
     * There is no setter here, so changing the tolerance does not trigger a refresh.
     */
    var smartEraserTolerance = 70f
    var restoreSize = 40f
        set(value) {
            field = value
            brushRadius = value / 2f
            // Restore and lasso have no feather, and the feather ring is drawn only in
            // MODE_CUTOUT_ERASER.
            brushFeatherRadius = 0f
            editorView.refresh()
        }
    var restoreOffset = 20f
        set(value) {
            field = value
            editorView.offsetY = value * 5
            editorView.refresh()
        }
    /**
     * This becomes a Paint alpha through toInt, so the useful range is 0 to 255; the default of 64
     * shows the source faintly.
     */
    var restoreAlpha = 64f
        set(value) {
            field = value
            editorView.refresh()
        }
    var lassoSize = 80f
        set(value) {
            field = value
            brushRadius = value / 2f
            brushFeatherRadius = 0f
            editorView.refresh()
        }
    var lassoOffset = 20f
        set(value) {
            field = value
            editorView.offsetY = value * 5
            editorView.refresh()
        }
    /**
     * The value is in screen pixels; drawIndicator divides it by allScale to get bitmap units.
     */
    var smartEraserRadius = 70f
        set(value) {
            field = value
            editorView.refresh()
        }

    // The stored value is scaled relative to the smart eraser radius
    var smartEraserBrushRadius = 10f
        set(value) {
            // With radius 70 and value 10 the stored value is 70 * 10 / 200 = 3.5; later changes
            // to smartEraserRadius do not rescale it.
            field = smartEraserRadius * value / 200f
            editorView.refresh()
        }
    /**
     * While true, the faded source and the indicator are not drawn, so the output holds only layer
     * content.
     */
    var isDoSave = false
    /**
     * Eraser, restore and lasso share one radius, which holds whatever the size setter that ran
     * last gave it.
     */
    private var brushRadius = 20f
    private var brushFeatherRadius = 20f
    private var circlePaint = Paint()
    private var pointPaint = Paint()
    private var brushPaint = Paint()
    private val featherPaint = Paint()
    var indicator = true

    /**
     * The full-bitmap locationRect is copied into quadrilateral using perspectiveFlag, and the
     * flag is then reset to -1.
     */
    override fun init(): CutoutLayer {
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
        return this
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    }

    override fun draw(canvas: Canvas) {
        try {
            // Drawing goes through an offscreen layer that restoreToCount composites; any
            // Throwable, such as one from a recycled bitmap, only skips this frame.
            val id = canvas.saveLayer(null, null)
            // Lasso overlays the mask, restore shows the source faded underneath, smart eraser and
            // eraser show only the result; the indicator differs per mode below.
            when (mode) {
                MODE_CUTOUT_LASSO -> {
                    canvas.drawBitmap(bitmap, 0f, 0f, null)
                    canvas.drawBitmap(maskBitmap, 0f, 0f, null)
                }
                MODE_CUTOUT_SMART_ERASER -> {
                    canvas.drawBitmap(bitmap, 0f, 0f, null)
                }
                MODE_CUTOUT_ERASER -> {
                    canvas.drawBitmap(bitmap, 0f, 0f, null)
                }
                MODE_CUTOUT_RESTORE -> {
                    if (!isDoSave) {
                        // sourcePaint is shared, so its alpha is set again on every draw to follow
                        // restoreAlpha.
                        sourcePaint.alpha = restoreAlpha.toInt()
                        canvas.drawBitmap(sourceBitmap, 0f, 0f, sourcePaint)
                    }
                    canvas.drawBitmap(bitmap, 0f, 0f, null)
                }
            }
            drawIndicator(canvas)
            canvas.restoreToCount(id)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun drawIndicator(canvas: Canvas) {
        if (!indicator || isDoSave) {
            return
        }
        // The touch point is converted from view coordinates into bitmap coordinates for the mode
        // rings.
        val cx = editorView.toX(editorView.touchX)
        val cy = editorView.toY(editorView.touchY)
        canvas.save()
        // Undoing the editor's scale and translation lets the touch dot be drawn at raw view
        // coordinates, so it stays 12 px on screen at any zoom.
        canvas.scale(1f / editorView.allScale, 1f / editorView.allScale)
        canvas.translate(-editorView.getAllTranX(), -editorView.getAllTranY())
        canvas.drawCircle(editorView.touchX, editorView.touchY, 12f, brushPaint)
        canvas.restore()

        when (mode) {
            MODE_CUTOUT_SMART_ERASER -> {
                canvas.save()
                // Dividing by allScale keeps the strokes 4 and 8 px on screen; at allScale 2 they
                // are 2 and 4 in bitmap units.
                val sw = 4f / editorView.allScale
                val sw8 = 8f / editorView.allScale
                circlePaint.color = ContextCompat.getColor(editorView.context, R.color.app_accent)
                circlePaint.strokeWidth = sw8
                canvas.drawCircle(cx, cy, smartEraserRadius / editorView.allScale, circlePaint)
                circlePaint.color = Color.WHITE
                circlePaint.strokeWidth = sw
                // A thin white ring sits just outside the accent ring.
                canvas.drawCircle(
                    cx,
                    cy,
                    smartEraserRadius / editorView.allScale + sw,
                    circlePaint
                )
                canvas.drawCircle(
                    cx,
                    cy,
                    smartEraserBrushRadius / editorView.allScale,
                    pointPaint
                )
                circlePaint.color = Color.WHITE
                circlePaint.strokeWidth = sw
                canvas.drawCircle(
                    cx,
                    cy,
                    smartEraserBrushRadius / editorView.allScale + sw,
                    circlePaint
                )
                canvas.restore()
            }
            else -> {
                canvas.save()
                // Dividing by allScale makes the circle on screen match the size setting.
                canvas.drawCircle(cx, cy, brushRadius / editorView.allScale, brushPaint)
                // Only the eraser has a feather, so only it gets the outer ring.
                if (mode == MODE_CUTOUT_ERASER) {
                    canvas.drawCircle(
                        cx,
                        cy,
                        brushFeatherRadius / editorView.allScale,
                        featherPaint
                    )
                }
                canvas.restore()
            }
        }
    }

    /**
     * An unusable bitmap is ignored and the current one kept.
     */
    fun updateBitmap(bitmap: Bitmap) {
        if (!bitmap.isUseful()) {
            return
        }
        // The bitmap must be a mutable copy, because Canvas.setBitmap needs a mutable bitmap.
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        canvas.setBitmap(this.bitmap)
        canvas.drawColor(Color.TRANSPARENT)
        editorView.refresh()
    }

    fun updateMask(bitmap: Bitmap) {
        maskBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        maskTraceCanvas?.setBitmap(maskBitmap)
        maskTraceCanvas?.drawColor(Color.TRANSPARENT)
        editorView.refresh()
    }

    fun clearMask() {
        // CLEAR mode sets every mask pixel to transparent, which empties the mask for the next
        // trace.
        maskTraceCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        editorView.refresh()
    }

    /**
     * Only name, type and mode are saved; tool sizes and bitmaps are not part of the data.
     */
    override fun transform(): LayerData {
        val data = CutoutLayerData()
        data.layerName = layerName
        data.layerType = layerType
        data.mode = mode
        return data
    }

    /**
     * brushRadius is not reset here, so it keeps the value from the size setter that ran last.
     */
    fun setFuncMode(mode: Int) {
        this.mode = mode
        editorView.refresh()
    }

    init {
        this.editorView = editorView
        this.sourceBitmap = sourceBitmap
        // The mask is blank and the same size as the source, so mask and bitmap pixels line up one
        // to one.
        bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)
        maskBitmap = Bitmap.createBitmap(
            sourceBitmap.width,
            sourceBitmap.height,
            Bitmap.Config.ARGB_8888
        )
        locationRect = RectF(0f, 0f, sourceBitmap.width.toFloat(), sourceBitmap.height.toFloat())
        // The name is added to the editor's layer list.
        this.editorView.layerNames.add(layerName)

        canvas.setBitmap(bitmap)
        canvas.drawColor(Color.TRANSPARENT)
        maskTraceCanvas?.setBitmap(maskBitmap)
        maskTraceCanvas?.drawColor(Color.TRANSPARENT)

        circlePaint.apply {
            color = ContextCompat.getColor(editorView.context, R.color.app_accent)
            style = Paint.Style.STROKE
            isAntiAlias = true
            isDither = true
        }

        pointPaint.apply {
            color = ContextCompat.getColor(editorView.context, R.color.app_accent)
            style = Paint.Style.FILL
            isAntiAlias = true
            isDither = true
        }

        brushPaint.apply {
            color = ContextCompat.getColor(editorView.context, R.color.app_accent)
            style = Paint.Style.FILL
            isAntiAlias = true
            isDither = true
        }

        featherPaint.apply {
            color = ContextCompat.getColor(editorView.context, R.color.app_accent)
            style = Paint.Style.STROKE
            isAntiAlias = true
            isDither = true
            // The stroke width uses allScale as it was at construction and is not updated on later
            // zoom.
            strokeWidth = 2f / editorView.allScale
        }
    }

    private val sourcePaint = Paint()

    /**
     * sourceBitmap, which the caller passed in, is recycled too, so the caller must not use it
     * after release.
     */
    override fun release() {
        BitmapUtil.recycle(bitmap)
        BitmapUtil.recycle(maskBitmap)
        BitmapUtil.recycle(sourceBitmap)
    }
}
