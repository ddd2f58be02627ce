/*
 * Draws an optional guide overlay on the editor canvas. The overlay is two dashed horizontal lines
 * at 10% and 80% of the canvas height, plus an oval spanning the middle half of the width between
 * them. Each draw rebuilds the bounds from the editor's current canvas size and divides the stroke
 * width by the editor's overall scale. Nothing is drawn unless `showBaseLine(true)` has set the
 * flag. The layer opts out of sorting.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.util.DimenUtil

class BaseLineLayer(var editorView: EditorView) : Layer() {
    override var layerName = "BaseLineLayer"
    override var layerType: Int = TYPE_ID_PHOTO_BASE_LINE
    override var locationRect = RectF(
        0f,
        0f,
        editorView.canvasWidth.toFloat(),
        editorView.canvasHeight.toFloat()
    )

    override var enableSort = false

    private var drawAuxiliaryLine = false

    init {
        editorView.layerNames.add(layerName)

        // Stroke style makes the lines and the oval outlines rather than filled shapes.
        layerPaint.style = Paint.Style.STROKE
        layerPaint.color = Color.parseColor("#1F1F21")
    }

    override fun init(): BaseLineLayer {
        return this
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

    }

    override fun draw(canvas: Canvas) {
        try {
            // The bounds are recomputed on every draw, so the guides follow canvas resizes without
            // using `onSizeChanged`.
            locationRect.set(
                0f,
                0f,
                editorView.canvasWidth.toFloat(),
                editorView.canvasHeight.toFloat()
            )
            // Keep the stroke 1dp wide on screen regardless of zoom
            layerPaint.strokeWidth =
                DimenUtil.dp2px(editorView.context, 1) / editorView.allScale

            drawAuxiliaryLine(canvas)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun drawAuxiliaryLine(canvas: Canvas?) {
        if (drawAuxiliaryLine) {
            // For example, a 1000-high canvas puts the lines at y = 100 and y = 800. The values
            // are Doubles until converted below.
            val lineTopY = locationRect.bottom * 0.1

            val lineBottomY = locationRect.bottom * 0.8
            val path = Path()
            path.moveTo(locationRect.left, lineTopY.toFloat())
            path.lineTo(locationRect.right, lineTopY.toFloat())

            path.moveTo(locationRect.left, lineBottomY.toFloat())
            path.lineTo(locationRect.right, lineBottomY.toFloat())

            // Dashes are 5 on and 5 off in canvas units, with phase 1. The effect stays set on
            // `layerPaint` after this call.
            val e = DashPathEffect(floatArrayOf(5f, 5f, 5f, 5f), 1f)
            layerPaint.pathEffect = e

            canvas?.drawPath(path, layerPaint)

            // The oval runs from half of `centerX` to 1.5 times `centerX`. For example, a width of
            // 800 gives x from 200 to 600, between the two guide lines.
            val helpRectF = RectF(
                locationRect.centerX() / 2,
                lineTopY.toFloat(),
                locationRect.centerX() + locationRect.centerX() / 2,
                lineBottomY.toFloat()
            )

            canvas?.drawOval(helpRectF, layerPaint)
        }
    }

    /**
     * Only sets the flag; the change shows on the next `draw`.
     */
    fun showBaseLine(show:Boolean){
        drawAuxiliaryLine = show
    }
}
