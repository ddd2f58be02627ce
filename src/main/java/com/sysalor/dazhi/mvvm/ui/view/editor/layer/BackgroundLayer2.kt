package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.util.EditorUtil
import com.sysalor.dazhi.utils.BitmapUtil
import kotlin.math.atan2

/**
 * The layer of the background-replace screen: the photo's subject, cut out by a person mask,
 * over a new background (the material). The layer covers the photo at the canvas origin with an
 * identity matrix, so the mask lies in the photo's pixels.
 *
 * Modes: MODE_BG_MATERIAL (28) moves, scales and turns the material; in the editor's MASK function
 * canvas paints the mask, where mode 3 adds to the subject and mode 4 erases it.
 */
class BackgroundLayer2(var editorView: EditorView, bitmap: Bitmap) : Layer() {

    override var sourceBitmap: Bitmap = bitmap

    override var bitmap: Bitmap = bitmap

    /**
     * The subject: opaque where the photo is kept. Fully opaque until a cut-out arrives.
     */
    override var maskBitmap: Bitmap =
        Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.BLACK)
        }

    override var locationRect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())

    override var layerName = "BackgroundLayer2"

    override var layerType: Int = TYPE_REPLACE_BG

    override var mode: Int = MODE_BG_MATERIAL

    /**
     * The background drawn behind the subject; null shows only the subject.
     */
    private var material: Bitmap? = null

    /**
     * Places the material on the canvas; it is kept apart from matrix, which maps the mask.
     */
    private val materialMatrix = Matrix()

    /**
     * Angle of the line between the two fingers at the last pinch step; NaN before a pinch's first
     * step, which then only records it.
     */
    var materialAngle = Float.NaN

    private val subjectPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }

    private val materialPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }

    init {
        editorView.layerNames.add(layerName)
        canvas.setBitmap(maskBitmap)
    }

    override fun init(): BackgroundLayer2 {
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
        return this
    }

    fun setFuncMode(mode: Int) {
        this.mode = mode
        editorView.refresh()
    }

    /**
     * A new background, scaled to cover the canvas and centred.
     */
    fun setMaterial(bg: Bitmap) {
        material = bg
        val width = editorView.canvasWidth.toFloat()
        val height = editorView.canvasHeight.toFloat()
        val scale = maxOf(width / bg.width, height / bg.height)
        materialMatrix.reset()
        materialMatrix.postScale(scale, scale)
        materialMatrix.postTranslate((width - bg.width * scale) / 2f, (height - bg.height * scale) / 2f)
        editorView.refresh()
    }

    /**
     * The cut-out of the photo (its alpha is the subject); null keeps the whole photo.
     */
    fun updateMask(mask: Bitmap?) {
        val newMask = Bitmap.createBitmap(sourceBitmap.width, sourceBitmap.height, Bitmap.Config.ARGB_8888)
        if (mask == null || mask.isRecycled) {
            newMask.eraseColor(Color.BLACK)
        } else {
            Canvas(newMask).drawBitmap(
                mask,
                null,
                RectF(0f, 0f, newMask.width.toFloat(), newMask.height.toFloat()),
                null
            )
        }
        val old = maskBitmap
        maskBitmap = newMask
        canvas.setBitmap(maskBitmap)
        BitmapUtil.recycle(old)
        editorView.refresh()
    }

    override fun draw(canvas: Canvas) {
        if (isHide) {
            return
        }
        val count = canvas.saveLayer(null, null)
        canvas.clipRect(locationRect)
        material?.let {
            if (!it.isRecycled) {
                canvas.drawBitmap(it, materialMatrix, materialPaint)
            }
        }
        // The subject goes into its own layer: the mask, then the photo kept where the mask is.
        val subject = canvas.saveLayer(null, null)
        canvas.drawBitmap(maskBitmap, matrix, null)
        canvas.drawBitmap(sourceBitmap, matrix, subjectPaint)
        canvas.restoreToCount(subject)

        // While the material is being moved, its bounds are outlined.
        if (mode == MODE_BG_MATERIAL && editorView.indicator) {
            material?.let {
                val bounds = RectF(0f, 0f, it.width.toFloat(), it.height.toFloat())
                materialMatrix.mapRect(bounds)
                locationPaint.strokeWidth = 2f / editorView.allScale
                canvas.drawRect(bounds, locationPaint)
            }
        }
        canvas.restoreToCount(count)
    }

    private fun materialCenter(): PointF {
        val bg = material ?: return PointF(locationRect.centerX(), locationRect.centerY())
        val pts = floatArrayOf(bg.width / 2f, bg.height / 2f)
        materialMatrix.mapPoints(pts)
        return PointF(pts[0], pts[1])
    }

    /**
     * The material's centre must stay on the canvas.
     */
    override fun inLimitArea(start: PointF, end: PointF): Boolean {
        val center = materialCenter()
        val x = center.x + end.x - start.x
        val y = center.y + end.y - start.y
        return locationRect.contains(x, y)
    }

    override fun translate(start: PointF, end: PointF) {
        materialMatrix.postTranslate(end.x - start.x, end.y - start.y)
    }

    /**
     * Scales the material about its centre by the change of the distance to it.
     */
    override fun scale(start: PointF, end: PointF) {
        val center = materialCenter()
        val from = EditorUtil.pointToPoint(start.x, start.y, center.x, center.y)
        val to = EditorUtil.pointToPoint(end.x, end.y, center.x, center.y)
        if (from > 0f && to > 0f) {
            materialMatrix.postScale(to / from, to / from, center.x, center.y)
        }
    }

    /**
     * Turns the material about its centre by the angle swept from start to end.
     */
    override fun rotate(start: PointF, end: PointF) {
        val center = materialCenter()
        val from = atan2((start.y - center.y).toDouble(), (start.x - center.x).toDouble())
        val to = atan2((end.y - center.y).toDouble(), (end.x - center.x).toDouble())
        materialMatrix.postRotate(Math.toDegrees(to - from).toFloat(), center.x, center.y)
    }

    /**
     * Pinch: start and end are the two fingers. Scales by scale and turns by the change of the
     * fingers' angle, about the material's centre; a jump of more than 45 degrees starts a new
     * pinch.
     */
    override fun rotateAndScale(start: PointF, end: PointF, scale: Float) {
        val center = materialCenter()
        if (!scale.isNaN() && scale > 0f) {
            materialMatrix.postScale(scale, scale, center.x, center.y)
        }
        val angle = Math.toDegrees(atan2((end.y - start.y).toDouble(), (end.x - start.x).toDouble())).toFloat()
        val delta = angle - materialAngle
        if (delta in -45f..45f) {
            materialMatrix.postRotate(delta, center.x, center.y)
        }
        materialAngle = angle
    }

    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        return locationRect.contains(x, y)
    }

    override fun detectInQuadrilateral(x: Float, y: Float): Boolean {
        return locationRect.contains(x, y)
    }

    /**
     * The material and the photo belong to the screen; only the mask is this layer's own.
     */
    override fun release() {
        BitmapUtil.recycle(maskBitmap)
    }
}
