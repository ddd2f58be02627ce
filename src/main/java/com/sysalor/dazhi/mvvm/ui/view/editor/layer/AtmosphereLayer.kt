/*
 * Places one bitmap as a blended overlay on the editor canvas, lets the user move, rotate and
 * scale it with touch gestures, and draws a round on-canvas handle. The layer is first fitted to
 * the canvas by init(), which builds both the drawing matrix and locationRect; every later gesture
 * must change the two together so hit tests and drawing stay aligned. Drawing nests two offscreen
 * layers: the outer one composites through blendPaint's transfer mode, and the inner one applies
 * layerPaint's alpha, the hue filter and the mask. rotateAngle is kept apart from the matrix and
 * applied as a canvas rotation about the rect's center, so touch points are rotated back by it
 * before hit tests and gesture math.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF

import com.sysalor.dazhi.R
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.AtmosphereLayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.LayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.util.DimenUtil
import com.sysalor.dazhi.mvvm.ui.view.editor.util.EditorUtil
import com.sysalor.dazhi.utils.BitmapUtil
import com.sysalor.editor.view.editor.util.MatrixUtil

import kotlin.math.acos
import kotlin.math.cos

class AtmosphereLayer(var editorView: EditorView, override var bitmap: Bitmap) : Layer() {
    override var layerType: Int = 0
    override var layerName: String = ""
    var materialId: String = ""
    var isVipMaterial: Boolean = false

    var pMaskBitmap: Bitmap? = null

    /**
     * Percent opacity from 0 to 100, mapped to the paint's 0–255 range with fractions dropped,
     * e.g. 50 gives 127.
     */
    var alphaValue: Float = 100f
        set(value) {
            field = value
            layerPaint.alpha = (alphaValue * 2.55f).toInt()
        }

    private val pMaskPaint = Paint()
    private val circlePaint = Paint()
    /**
     * Percent strength of the mask; because pMaskPaint erases with DST_OUT, 100 removes the image
     * fully where the mask is opaque and 0 leaves it untouched.
     */
    var pMaskValue: Float = 0f
        set(value) {
            field = value
            pMaskPaint.alpha = (value * 2.55f).toInt()
        }
    /**
     * Each unit of value turns colors by 180 degrees about all three color axes in turn; the new
     * filter only affects imagePaint, so the mask and the white fill keep their colors.
     */
    var hueValue: Float = 0F
        set(value) {
            field = value
            colorMatrix.setRotate(0, 180 * value)
            colorMatrix.postConcat(ColorMatrix().apply { setRotate(1, 180 * value) })
            colorMatrix.postConcat(ColorMatrix().apply { setRotate(2, 180 * value) })
            imagePaint.colorFilter = ColorMatrixColorFilter(colorMatrix)
        }
    private val imagePaint = Paint()
    private val colorMatrix: ColorMatrix = ColorMatrix()

    private val dstRectZoom = Rect()
    private val dstRectRotate = Rect()


    private val indicatorRect = RectF()


    /**
     * Handle icons are decoded once for each layer instance and drawn by drawIndicator.
     */
    private var icRotate: Bitmap = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_rotate)
    private var icZoom: Bitmap = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_zoom)
    /**
     * Running product of the scales applied by gestures; it sizes the handle circle and is reset
     * to 1 whenever init() re-fits the layer.
     */
    private var indicatorScale: Float
    /**
     * Scratch point reused by the hit tests so they need no new allocation per touch event.
     */
    private val pointF = PointF(0f, 0f)

    init {
        layerType = TYPE_ATMOSPHERE
        materialId = ""
        // Bumping the editor's counter gives each new layer a distinct name, which is also added
        // to the editor's name list.
        editorView.layerIndex++
        layerName = "AtmosphereLayer-" + editorView.layerIndex
        editorView.layerNames.add(layerName)

        blendPaint.isDither = true
        blendPaint.isAntiAlias = true
        // SCREEN is the default compositing mode until setBlendMode replaces it.
        blendPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)

        pMaskPaint.isDither = true
        pMaskPaint.isAntiAlias = true
        pMaskPaint.alpha = 0
        pMaskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

        circlePaint.isDither = true
        circlePaint.isAntiAlias = true
        circlePaint.style = Paint.Style.STROKE
        circlePaint.color = Color.parseColor("#0095D2")

        indicatorScale = 1f
    }

    /**
     * Fills the canvas along its longer side and keeps the bitmap's aspect ratio, centering it;
     * e.g. a 1080x720 canvas and a 500x1000 bitmap give 1080x2160 at offset (0, -720). Rotation,
     * handle scale and matrix are reset first.
     */
    override fun init(): AtmosphereLayer {
        rotateAngle = 0f
        lastAngle = 0f
        indicatorScale = 1f
        matrix.reset()
        val layerW: Float
        val layerH: Float
        val dW: Int = editorView.canvasWidth
        val dH: Int = editorView.canvasHeight
        val vW = dW
        val vH = dH
        if (dW > dH) {
            layerW = dW * 1f
            layerH = bitmap.height * 1f * (layerW / bitmap.width)
        } else {
            layerH = dH * 1f
            layerW = bitmap.width * 1f * (layerH / bitmap.height)
        }
        val dX = (vW - layerW) / 2f
        val dY = (vH - layerH) / 2f
        // Translating before scaling about (dX, dY) keeps the bitmap's top-left corner fixed at
        // that offset.
        matrix.postTranslate(dX, dY)
        matrix.postScale(layerW / bitmap.width, layerH / bitmap.height, dX, dY)
        // The hit rect is padded on all sides by a fixed dp amount divided by allScale, like the
        // other sizes here.
        val toolBoxPadding = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / editorView.allScale
        locationRect.set(dX - toolBoxPadding,
            dY - toolBoxPadding,
            dX + layerW + toolBoxPadding,
            dY + layerH + toolBoxPadding)
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
        return this
    }

    /**
     * Re-fits the layer after the canvas changes size or scale: the center keeps its fraction of
     * the canvas, e.g. x 500 on a 1000-wide canvas lands at 400 on an 800-wide one, and the width
     * stays the same once multiplied by the scale.
     */
    override fun updateCoordinateSystem(oldW: Float, oldH: Float, oldS: Float) {
        val rX = locationRect.centerX() / oldW
        val rY = locationRect.centerY() / oldH

        val toolBoxPadding = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / oldS

        // Padding is removed with the old scale because locationRect was padded with it.
        val rW = (locationRect.width() - (2 * toolBoxPadding)) * oldS
        matrix.reset()
        val vW = editorView.canvasWidth
        val vH = editorView.canvasHeight
        val layerW = rW / editorView.allScale
        // Height comes from the bitmap's aspect ratio, not from the old rect.
        val layerH = bitmap.height * layerW / bitmap.width

        matrix.postScale(layerW / bitmap.width, layerH / bitmap.height, 0f, 0f)

        val translateX = vW * rX - layerW / 2f
        val translateY = vH * rY - layerH / 2f
        matrix.postTranslate(translateX, translateY)
        val newToolBoxPadding = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / editorView.allScale
        locationRect.set(translateX - newToolBoxPadding,
            translateY - newToolBoxPadding,
            translateX + layerW + newToolBoxPadding,
            translateY + layerH + newToolBoxPadding)
        // The flip is applied last, about the new center, so it mirrors in place without moving
        // the layer.
        matrix.postScale(flipScale[0], flipScale[1], locationRect.centerX(), locationRect.centerY())
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        init()
    }

    override fun draw(canvas: Canvas) {
        if (isHide) {
            return
        }
        drawPrepare()
        // Everything up to the matching restore is merged onto the canvas below through blendPaint
        // in a single step.
        val count = canvas.saveLayer(null, blendPaint, Canvas.ALL_SAVE_FLAG)

        drawWhite(canvas)
        // Inner layer: its alpha comes from layerPaint, and the mask's DST_OUT erases only the
        // image drawn inside it, not the content under the layer.
        val save = canvas.saveLayer(null, layerPaint, Canvas.ALL_SAVE_FLAG)
        drawImage(canvas)
        drawPortraitMask(canvas)
        canvas.restoreToCount(save)
        canvas.restoreToCount(count)
        // Drawn after both layers are restored, so the handle is neither blended nor faded.
        drawIndicator(canvas)
    }

    private fun drawPrepare() {
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
    }

    private fun drawPortraitMask(canvas: Canvas) {
        pMaskBitmap?.let {
            // The mask is drawn at canvas origin without the layer's rotation or matrix, so it
            // lines up with the canvas, not with the image.
            canvas.drawBitmap(it, 0f, 0f, pMaskPaint)
        }
    }

    private fun drawImage(canvas: Canvas) {
        val count = canvas.save()
        // Clipping to the canvas stops the image, which may be larger than the canvas after
        // init(), from drawing past it.
        canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
        canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
        updateMatrix(canvas)
        canvas.drawBitmap(bitmap, matrix, imagePaint)
        canvas.restoreToCount(count)
    }

    /**
     * Draws the rounded selection frame only while the layer is marked as shown, rotated with the
     * image.
     */
    private fun drawFrame(canvas: Canvas) {
        if (isShowLocation) {
            val sc = canvas.save()
            canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
            updateMatrix(canvas)
            // Stroke width is divided by allScale like the other sizes here.
            locationPaint.strokeWidth = 1f / editorView.allScale
            canvas.drawRoundRect(locationRect, 10f, 10f, locationPaint)
            canvas.restoreToCount(sc)
        }
    }

    /**
     * The white fill is drawn inside the blended outer layer and below the image.
     */
    private fun drawWhite(canvas: Canvas) {
        // Only for Mode_MULTIPLY: fills the canvas area with white beneath the image, inside the
        // blended layer.
        if (blendMode == Mode_MULTIPLY) {
            val count = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
            canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
            updateMatrix(canvas)
            canvas.drawColor(Color.WHITE)
            canvas.restoreToCount(count)
        }
    }

    /**
     * Draws a target circle whose radius is 50dp times indicatorScale, a small 8dp center circle,
     * and 20dp icons at the top-right (rotate) and bottom-right (zoom) corners of the circle's
     * bounding square.
     */
    private fun drawIndicator(canvas: Canvas) {
        if (!editorView.indicator) return

        //画辅助的圆
        val count = canvas.save()
        canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())

        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        //调节大小的小圆半径
        val smallX = DimenUtil.dp2px(editorView.context, 8f) / editorView.allScale
        //辅助的调节圆半径
        var radius = DimenUtil.dp2px(editorView.context, 50f) / editorView.allScale
        //画靶子的圆的宽度
        var strokeWidth = DimenUtil.dp2px(editorView.context, 5f) / editorView.allScale
        circlePaint.strokeWidth = strokeWidth
        //根据缩放比改变半径
        radius *= indicatorScale


        //画辅助圆
        canvas.drawCircle(centerX, centerY, radius, circlePaint)

        //画中间的小圆
        circlePaint.strokeWidth = strokeWidth / 2
        canvas.drawCircle(centerX, centerY, smallX, circlePaint)

        //图标大小
        val iconSize = (DimenUtil.dp2px(editorView.context, 20) / editorView.allScale).toInt()


        // indicatorRect is the circle's bounding square; scale() measures the gesture against its
        // height.
        indicatorRect.left = centerX - radius
        indicatorRect.top = centerY - radius
        indicatorRect.right = centerX + radius
        indicatorRect.bottom = centerY + radius


        dstRectRotate.set(0, 0, iconSize, iconSize)
        // Icon rects are stored in the unrotated frame; the hit tests rotate the touch point back
        // to compare with them.
        dstRectRotate.offsetTo((centerX + radius - iconSize / 2).toInt(), (centerY - radius - iconSize / 2).toInt())

        dstRectZoom.set(0, 0, iconSize, iconSize)
        dstRectZoom.offsetTo((centerX + radius - iconSize / 2).toInt(), (centerY + radius - iconSize / 2).toInt())

        canvas.drawBitmap(icZoom, null, dstRectZoom, null)
        canvas.drawBitmap(icRotate, null, dstRectRotate, null)
        canvas.restoreToCount(count)
    }

    /**
     * Moves the matrix and the hit rect by the same delta so they stay in sync.
     */
    override fun translate(start: PointF, end: PointF) {
        val xx = end.x - start.x
        val yy = end.y - start.y
        matrix.postTranslate(xx, yy)
        locationRect.offset(xx, yy)
    }

    /**
     * Applies a pinch scale and a two-finger rotation. A scale is ignored if either side of the
     * rect would shrink to 80/allScale or less.
     */
    override fun rotateAndScale(start: PointF, end: PointF, scale: Float) {
        // 设定最小缩放大小
        val scaleSize = 80 / editorView.allScale

        if (!scale.isNaN() && !(locationRect.width() * scale <= scaleSize) && !(locationRect.height() * scale <= scaleSize)) {
            var scaleCache = 1f
            // The handle's cumulative scale is kept between 0.5 and 5, both excluded: e.g. at 4 a
            // step of 1.3 would give 5.2, so 1 is used; a product of 0.5 or less also leaves
            // scaleCache at 1.
            if (indicatorScale * scale >= 5f) {
                scaleCache = 1f
            } else if (indicatorScale * scale < 5f && indicatorScale * scale > 0.5f) {
                scaleCache = scale
            }
            indicatorScale *= scaleCache
            matrix.postScale(scaleCache,
                scaleCache,
                locationRect.centerX(),
                locationRect.centerY())
            EditorUtil.scaleRect(locationRect, scaleCache)
        } else {
            matrix.postScale(1f,
                1f,
                locationRect.centerX(),
                locationRect.centerY())
            indicatorScale *= 1f
            EditorUtil.scaleRect(locationRect, 1f)
        }
        val xx = start.x - end.x
        val yy = start.y - end.y
        // Drag angle comes from the slope through atan, which is only defined over ±90 degrees, so
        // crossing vertical jumps by about 180; jumps over 45 degrees are replaced by a fixed
        // 5-degree step in the opposite direction.
        val radians = Math.atan(yy.toDouble() / xx.toDouble())
        val degree = (180 * radians / Math.PI).toInt()
        val calculateDegree = if (degree - lastAngle > 45f) {
            -5f
        } else if (degree - lastAngle < -45f) {
            5f
        } else {
            degree - lastAngle
        }
        lastAngle = degree.toFloat()
        // Only one turn is added, so the angle is nonnegative before snapping unless it was below
        // -360.
        if (rotateAngle < 0) {
            rotateAngle += 360f
        }
        // Snaps to 0, 90, 180 or 270 when the result falls within 2.5 degrees, e.g. 88 plus 1
        // becomes 90; a step of 2.5 degrees or less from a snapped angle is pulled back to it.
        if (Math.abs((rotateAngle + calculateDegree) % 360) <= 2.5 || Math.abs((rotateAngle + calculateDegree) % 360 - 360) <= 2.5) {
            rotateAngle = 0f
        } else if (Math.abs((rotateAngle + calculateDegree) % 360 - 90) <= 2.5) {
            rotateAngle = 90f
        } else if (Math.abs((rotateAngle + calculateDegree) % 360 - 180) <= 2.5) {
            rotateAngle = 180f
        } else if (Math.abs((rotateAngle + calculateDegree) % 360 - 270) <= 2.5) {
            rotateAngle = 270f
        } else {
            rotateAngle += calculateDegree
        }
    }

    /**
     * Rotates by the angle the drag sweeps around the layer center, from the law of cosines on
     * triangle start-center-end; e.g. center (0,0), start (10,0), end (0,10) gives cos 0, so 90
     * degrees.
     */
    override fun rotateAndScale(start: PointF, end: PointF) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        // Both points are rotated back by rotateAngle so the math works in the layer's unrotated
        // frame.
        EditorUtil.rotatePoint(start,
            centerX,
            centerY,
            -rotateAngle)

        EditorUtil.rotatePoint(end,
            centerX,
            centerY,
            -rotateAngle)

        val point = PointF(centerX, centerY)
        val oaX = start.x - point.x
        val oaY = start.y - point.y
        val obX = end.x - point.x
        val obY = end.y - point.y

        val AB2 =
            (end.x - start.x) * (end.x - start.x) + (end.y - start.y) * (end.y - start.y)
        val OA2 = oaX * oaX + oaY * oaY
        val OB2 = obX * obX + obY * obY
        //确定方向
        val isClockWise =
            (start.x - point.x) * (end.y - point.y) - (start.y - point.y) * (end.x - point.x) > 0

        var cosDegree =
            (OA2 + OB2 - AB2) / (2 * Math.sqrt(OA2.toDouble()) * Math.sqrt(
                OB2.toDouble()
            ))


        // Float rounding can push the cosine just past ±1, where acos would return NaN.
        if (cosDegree > 1) {
            cosDegree = 1.0
        } else if (cosDegree < -1) {
            cosDegree = -1.0
        }

        val radian = acos(cosDegree)

        var angle = Math.toDegrees(radian).toFloat()
        if (!isClockWise) {
            angle = -angle
        }
        if (rotateAngle < 0) {
            rotateAngle += 360f
        }
        // Uses the same snap-to-right-angle rule as the two-finger variant.
        if (Math.abs((rotateAngle + angle) % 360) <= 2.5 || Math.abs((rotateAngle + angle) % 360 - 360) <= 2.5) {
            rotateAngle = 0f
        } else if (Math.abs((rotateAngle + angle) % 360 - 90) <= 2.5) {
            rotateAngle = 90f
        } else if (Math.abs((rotateAngle + angle) % 360 - 180) <= 2.5) {
            rotateAngle = 180f
        } else if (Math.abs((rotateAngle + angle) % 360 - 270) <= 2.5) {
            rotateAngle = 270f
        } else {
            rotateAngle += angle
        }
    }

    /**
     * Scales by the zoom-handle drag: cos(acos(h/2/a)) is h/2/a, so scale works out to b/a, the
     * ratio of the end and start distances from the center, e.g. 120/100 gives 1.2. If a is under
     * half the handle height, acos gives NaN and the scale falls back to 1.
     */
    override fun scale(start: PointF, end: PointF) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        EditorUtil.rotatePoint(start,
            centerX,
            centerY,
            -rotateAngle)
        EditorUtil.rotatePoint(end,
            centerX,
            centerY,
            -rotateAngle)

        val a = EditorUtil.pointToPoint(start.x, start.y, centerX, centerY)
        val b = EditorUtil.pointToPoint(end.x, end.y, centerX, centerY)
        val angle = acos(indicatorRect.height() / 2f / a)
        val currentWidth = cos(angle) * b * 2
        var scale = currentWidth / indicatorRect.height()

        // 设定最小缩放大小
        val scaleSize = 80 / editorView.allScale
        // Unlike the pinch path, the minimum size is checked against the handle square, and no
        // upper limit is applied.
        if (scale.isNaN() || (indicatorRect.width() * scale <= scaleSize) || (indicatorRect.height() * scale <= scaleSize)) {
            scale = 1f
        }
        indicatorScale *= scale
        matrix.postScale(scale,
            scale,
            locationRect.centerX(),
            locationRect.centerY())
        EditorUtil.scaleRect(locationRect, scale)
    }

    /**
     * Tests the touch against the quadrilateral after rotating it back into the layer's unrotated
     * frame.
     */
    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF,
            locationRect.centerX(),
            locationRect.centerY(),
            -rotateAngle)
        return quadrilateral.inQuadrilateral(pointF.x, pointF.y)
    }

    override fun detectInRotateRect(x: Float, y: Float): Boolean {
        if (!editorView.indicator) return false
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF,
            locationRect.centerX(),
            locationRect.centerY(),
            -rotateAngle)
        // Hit if within 40/allScale of the rotate icon's center as positioned by the last
        // drawIndicator call; it is false while the handle is hidden.
        return EditorUtil.pointToPoint(pointF.x,
            pointF.y,
            dstRectRotate.centerX().toFloat(),
            dstRectRotate.centerY().toFloat()) <= 40 / editorView.allScale
    }

    override fun detectInZoomRect(x: Float, y: Float): Boolean {
        if (!editorView.indicator) return false
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF,
            locationRect.centerX(),
            locationRect.centerY(),
            -rotateAngle)
        // Same distance test for the zoom icon.
        return EditorUtil.pointToPoint(pointF.x,
            pointF.y,
            dstRectZoom.centerX().toFloat(),
            dstRectZoom.centerY().toFloat()) <= 40 / editorView.allScale
    }

    /**
     * Replacing the bitmap re-runs init(), so position, rotation and handle scale return to the
     * fitted defaults.
     */
    fun updateBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        init()
        editorView.refresh()
    }

    /**
     * Rebuilds the matrix from the rect's current center and unpadded width on the current canvas,
     * deriving height from the bitmap's aspect; flipScale is not applied here.
     */
    private fun updateLocationRect() {
        val rX = locationRect.centerX() / editorView.canvasWidth
        val rY = locationRect.centerY() / editorView.canvasHeight
        val toolBoxPadding = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / editorView.allScale
        val rW = locationRect.width() - (2 * toolBoxPadding)
        matrix.reset()
        val vW = editorView.canvasWidth
        val vH = editorView.canvasHeight
        val layerW = rW
        val layerH = bitmap.height * layerW / bitmap.width
        matrix.postScale(layerW / bitmap.width, layerH / bitmap.height, 0f, 0f)

        val translateX = vW * rX - layerW / 2f
        val translateY = vH * rY - layerH / 2f
        matrix.postTranslate(translateX, translateY)
        locationRect.set(translateX - toolBoxPadding,
            translateY - toolBoxPadding,
            translateX + layerW + toolBoxPadding,
            translateY + layerH + toolBoxPadding)
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
    }

    override fun select() {
        isShowLocation = true
    }

    /**
     * Captures name, type, blend mode, angles, matrix values, perspective flag and the rect;
     * alpha, hue, mask and bitmap are not set on the returned data here.
     */
    override fun transform(): LayerData {
        val layerData = AtmosphereLayerData()
        layerData.layerName = layerName
        layerData.layerType = layerType
        layerData.blendMode = blendMode
        layerData.rotateAngle = rotateAngle
        layerData.lastAngle = lastAngle
        layerData.matrix = MatrixUtil.matrixToArray(matrix)
        layerData.perspectiveFlag = perspectiveFlag
        layerData.locationRect.set(locationRect)
        return layerData
    }

    /**
     * Recycles the layer bitmap and the mask, so the layer must not be drawn after this.
     */
    override fun release() {
        BitmapUtil.recycle(bitmap)
        BitmapUtil.recycle(pMaskBitmap)
    }

    /**
     * Changes only the paint used for compositing; drawWhite reads the separate blendMode field,
     * which this method leaves unchanged.
     */
    fun setBlendMode(mode: PorterDuff.Mode) {
        blendPaint.xfermode = PorterDuffXfermode(mode)
        editorView.refresh()
    }
}
