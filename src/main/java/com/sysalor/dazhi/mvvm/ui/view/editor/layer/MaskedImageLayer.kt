package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.LayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.util.BlendUtil
import com.sysalor.dazhi.mvvm.ui.view.editor.util.DimenUtil
import com.sysalor.dazhi.mvvm.ui.view.editor.util.EditorUtil
import com.sysalor.dazhi.utils.BitmapUtil
import com.sysalor.editor.view.editor.util.MatrixUtil
import kotlin.math.atan2

/**
 * Shared part of StickerLayer and AddLayer: an image placed on the canvas by matrix, rotateAngle
 * and a perspective quadrilateral, as CImageLayer, with an erase mask of the image's own size.
 * canvas draws on the mask: what is painted there (mode 3) is erased from the image, and mode 4
 * gives it back.
 */
abstract class MaskedImageLayer(var editorView: EditorView, bitmap: Bitmap) : Layer() {

    override var bitmap: Bitmap = bitmap

    override var maskBitmap: Bitmap =
        Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)

    override var blendMode = -1
        set(value) {
            field = value
            blendPaint.xfermode = BlendUtil.intToXfermode(value)
            editorView.refresh()
        }

    private val pointF = PointF()

    init {
        canvas.setBitmap(maskBitmap)
    }

    /**
     * Names the layer "<prefix>-<n>" with the editor's next layer index.
     */
    protected fun register(prefix: String) {
        editorView.layerIndex++
        layerName = "$prefix-${editorView.layerIndex}"
        editorView.layerNames.add(layerName)
    }

    /**
     * Centres the image at a width of canvas width / 3.5, keeping its aspect ratio.
     */
    protected fun place() {
        matrix.reset()
        val width = editorView.canvasWidth
        val height = editorView.canvasHeight
        val layerWidth = width / 3.5f
        val layerHeight = bitmap.height * layerWidth / bitmap.width
        val left = (width - layerWidth) / 2f
        val top = (height - layerHeight) / 2f
        matrix.postTranslate(left, top)
        matrix.postScale(layerWidth / bitmap.width, layerHeight / bitmap.height, left, top)
        val p = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / editorView.allScale
        locationRect.set(left - p, top - p, left + layerWidth + p, top + layerHeight + p)
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
    }

    /**
     * The image with its mask applied, composited with the blend mode, then the frame when shown.
     */
    override fun draw(canvas: Canvas) {
        if (isHide) {
            return
        }
        val count = canvas.saveLayer(null, blendPaint)
        canvas.clipRect(0f, 0f, editorView.canvasWidth.toFloat(), editorView.canvasHeight.toFloat())
        canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
        updateMatrix(canvas)
        canvas.drawBitmap(bitmap, matrix, layerPaint)
        // maskPaint is DST_OUT: the painted mask pixels cut the image away.
        canvas.drawBitmap(maskBitmap, matrix, maskPaint)
        canvas.restoreToCount(count)

        if (isShowLocation) {
            val frame = canvas.save()
            canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
            updateMatrix(canvas)
            locationPaint.strokeWidth = DimenUtil.dp2px(editorView.context, 1f) / editorView.allScale
            canvas.drawRect(locationRect, locationPaint)
            canvas.restoreToCount(frame)
        }
    }

    override fun translate(start: PointF, end: PointF) {
        val difX = end.x - start.x
        val difY = end.y - start.y
        matrix.postTranslate(difX, difY)
        locationRect.offset(difX, difY)
    }

    /**
     * The layer centre must stay inside the canvas.
     */
    override fun inLimitArea(start: PointF, end: PointF): Boolean {
        val x = locationRect.centerX() + end.x - start.x
        val y = locationRect.centerY() + end.y - start.y
        return x > 0 && y > 0 && x < editorView.canvasWidth && y < editorView.canvasHeight
    }

    /**
     * Two-finger gesture: start and end are the two pointers. Scales about the centre (not below
     * 80 screen px a side) and turns by the change of the pointers' angle; a jump of more than 45
     * degrees starts a new gesture.
     */
    override fun rotateAndScale(start: PointF, end: PointF, scale: Float) {
        val unit = 80 / editorView.allScale
        if (!scale.isNaN() && locationRect.width() * scale > unit && locationRect.height() * scale > unit) {
            matrix.postScale(scale, scale, locationRect.centerX(), locationRect.centerY())
            EditorUtil.scaleRect(locationRect, scale)
        }
        val degree = Math.toDegrees(atan2((end.y - start.y).toDouble(), (end.x - start.x).toDouble())).toFloat()
        val delta = degree - lastAngle
        if (delta in -45f..45f) {
            rotateAngle = (rotateAngle + delta) % 360f
        }
        lastAngle = degree
    }

    override fun flip() {
        flipScale[0] *= -1f
        matrix.postScale(-1f, 1f, locationRect.centerX(), locationRect.centerY())
        editorView.refresh()
    }

    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return quadrilateral.inQuadrilateral(pointF.x, pointF.y)
    }

    override fun detectInQuadrilateral(x: Float, y: Float): Boolean {
        return detectInLocationRect(x, y)
    }

    override fun detectInControlPoint(x: Float, y: Float): Int {
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        val position = quadrilateral.inControlPoint(pointF.x, pointF.y, editorView.allScale)
        quadrilateral.selectControlPoint(position)
        return position
    }

    override fun changePerspective(start: PointF, end: PointF) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)
        quadrilateral.updateSelectControlPoint(end.x - start.x, end.y - start.y)
    }

    override fun detectInTouchRect(x: Float, y: Float) {
        val area = DimenUtil.dp2px(editorView.context, 20f) / editorView.allScale
        val margin = DimenUtil.dp2px(editorView.context, 12f) / editorView.allScale
        detectInTouchRect(x, y, area, margin)
    }

    override fun select() {
        editorView.moveLayerToTop(this)
        isShowLocation = true
    }

    /**
     * Fills data with the state both layer data classes restore; the bitmaps are saved by StepItem.
     */
    protected fun <T : LayerData> fill(data: T): T {
        data.layerName = layerName
        data.layerType = layerType
        data.mode = mode
        data.pickedColor = pickedColor
        data.blendMode = blendMode
        data.rotateAngle = rotateAngle
        data.lastAngle = lastAngle
        data.flipScale = floatArrayOf(flipScale[0], flipScale[1])
        data.matrix = MatrixUtil.matrixToArray(matrix)
        data.locationRect.set(locationRect)
        data.perspectiveFlag = perspectiveFlag
        data.quadrilateral.set(quadrilateral)
        data.isShowLocation = isShowLocation
        data.isShowQuadrilateral = isShowQuadrilateral
        data.enableSort = enableSort
        return data
    }

    override fun release() {
        BitmapUtil.recycle(bitmap)
        BitmapUtil.recycle(maskBitmap)
    }
}
