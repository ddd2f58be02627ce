/*
 * Places a pair of transparent ARGB bitmaps, the mask and its trace, on the editor canvas and lets
 * gestures move, rotate and scale them. The placement lives in three shared pieces of state:
 * matrix maps bitmap pixels to canvas space, locationRect is the padded frame, and rotateAngle is
 * applied around that frame's centre. init fits the layer to half the canvas width and centres it.
 * The gesture methods update that state and report each change to onEglListener. draw shows the
 * trace or the mask only while the editor is in MASK mode, then draws the frame; the handle rects
 * it stores there are later read by the hit tests.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect

import com.sysalor.dazhi.R
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.callback.OnEglGestureListener
import com.sysalor.dazhi.mvvm.ui.view.editor.util.BlendUtil
import com.sysalor.dazhi.mvvm.ui.view.editor.util.DimenUtil
import com.sysalor.dazhi.mvvm.ui.view.editor.util.EditorUtil
import com.sysalor.dazhi.utils.BitmapUtil
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sqrt

class EglMaskLayer(
        var editorView: EditorView,
        var maskWidth: Int,
        var maskHeight: Int
) : Layer() {

    /**
     * Receives onDown from detectInLocationRect, translation deltas converted to touch
     * coordinates, the absolute rotateAngle after each rotation step, and each applied scale
     * factor.
     */
    var onEglListener: OnEglGestureListener? = null
    var currFun = Fun.DEFAULT

    override var layerName: String = ""
    override var layerType = TYPE_EGL_MASK
    /**
     * Backs the inherited canvas and is drawn only in MODE_MASK_RESTORE, while maskTraceBitmap is
     * drawn only in MODE_MASK_ERASER; updateMask replaces both.
     */
    override var maskBitmap: Bitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888)
    override var maskTraceBitmap: Bitmap? = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888)
    override var maskTraceCanvas: Canvas? = Canvas()

    override var isShowLocation = false
    override var TOOL_BOX_PADDING = 2
    private var icRotate: Bitmap
    private var icZoom: Bitmap

    /**
     * The initializer does not run this setter, so the -1 default never reaches blendPaint; each
     * later assignment swaps the xfermode and redraws the editor.
     */
    override var blendMode: Int = -1
        set(value) {
            field = value
            this.blendPaint.xfermode = BlendUtil.intToXfermode(value)
            editorView.refresh()
        }

    var showTools: Boolean = true

    /**
     * drawFrame fills these in the frame's unrotated coordinates, and detectInRotateRect and
     * detectInZoomRect compare against them, so they stay empty until the frame has been drawn
     * once.
     */
    private val dstRectZoom = Rect()
    private val dstRectRotate = Rect()
    private val pointF = PointF(0f, 0f)

    init {
        // Each construction bumps the editor's shared layerIndex and embeds the new value in the
        // name registered in layerNames.
        editorView.layerIndex = editorView.layerIndex + 1
        layerName = "EglMaskLayer-${editorView.layerIndex}"
        editorView.layerNames.add(layerName)

        canvas.setBitmap(maskBitmap)
        canvas.drawColor(Color.TRANSPARENT)
        if (maskTraceBitmap != null && maskTraceCanvas != null) {
            maskTraceCanvas?.setBitmap(maskTraceBitmap)
            maskTraceCanvas?.drawColor(Color.TRANSPARENT)
        }

        icRotate = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_rotate)
        icZoom = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_zoom)
    }

    /**
     * Example with a 1000x800 canvas and a 400x300 mask: layerWidth is 500, layerHeight is
     * 300*500/400 = 375, dx is 250 and dy is 212.5. The scale pivots on (dx, dy), so the top-left
     * stays put while the bitmap grows to 500x375. Rotation is cleared, so calling this resets any
     * earlier gestures.
     */
    override fun init(): EglMaskLayer {
        rotateAngle = 0f
        matrix.reset()
        val canvasWidth = editorView.canvasWidth.toFloat()
        val canvasHeight = editorView.canvasHeight.toFloat()
        val layerWidth = canvasWidth / 2f
        val layerHeight = maskHeight * 1f * (layerWidth / maskWidth)
        val dx = (canvasWidth - layerWidth) / 2f
        val dy = (canvasHeight - layerHeight) / 2f
        matrix.postTranslate(dx, dy)
        matrix.postScale(layerWidth / maskWidth, layerHeight / maskHeight, dx, dy)
        // The padding is divided by allScale so it stays TOOL_BOX_PADDING dp on screen however far
        // the editor is zoomed.
        val paddings = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / editorView.allScale
        locationRect.set(dx - paddings, dy - paddings, dx + layerWidth + paddings, dy + layerHeight + paddings)
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
        return this
    }

    /**
     * Both callbacks ignore their arguments and re-run init, so a resize discards the current
     * position, rotation and scale.
     */
    override fun updateCoordinateSystem(oldW: Float, oldH: Float, oldS: Float) {
        init()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        init()
    }

    /**
     * The trace and mask are drawn only in MASK mode, under MODE_MASK_ERASER and MODE_MASK_RESTORE
     * respectively. The frame always goes on top.
     */
    override fun draw(canvas: Canvas) {
        // The frame is drawn last so that its outline and handles sit above the bitmap.
        if (isHide) return
        drawPrepare()
        drawTrace(canvas)
        drawMask(canvas)
        drawFrame(canvas)
    }

    private fun drawTrace(canvas: Canvas) {
        if (editorView.currFun == EditorView.Fun.MASK && mode == MODE_MASK_ERASER) {
            canvas.save()
            // Clipping to the canvas bounds hides any part of the bitmap that has been dragged off
            // the canvas. The rotation pivots on the frame centre, so the bitmap turns with its
            // frame before updateMatrix is applied.
            canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
            canvas.rotate(
                    rotateAngle,
                    locationRect.centerX(),
                    locationRect.centerY()
            )
            updateMatrix(canvas)
            maskTraceBitmap?.let {
                canvas.drawBitmap(it, matrix, null)
            }
            canvas.restore()
        }
    }

    private fun drawPrepare() {
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
    }

    private fun drawMask(canvas: Canvas) {
        if (editorView.currFun == EditorView.Fun.MASK && mode == MODE_MASK_RESTORE) {
            canvas.save()
            canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
            canvas.rotate(
                    rotateAngle,
                    locationRect.centerX(),
                    locationRect.centerY()
            )
            updateMatrix(canvas)
            canvas.drawBitmap(maskBitmap, matrix, null)
            canvas.restore()
        }
    }

    private fun drawFrame(canvas: Canvas) {
        // A mask with a width or height of 1 gets no frame or handles at all.
        if (maskWidth == 1 || maskHeight == 1) return

        if (isShowLocation && showTools) {
            val sc = canvas.save()
            canvas.rotate(
                    rotateAngle,
                    locationRect.centerX(),
                    locationRect.centerY()
            )
            updateMatrix(canvas)

            // Dividing by allScale keeps the outline 2 dp wide on screen at any editor zoom.
            locationPaint.strokeWidth = DimenUtil.dp2px(editorView.context, 2) / editorView.allScale
            canvas.drawRoundRect(locationRect, 10f, 10f, locationPaint)
            canvas.restoreToCount(sc)

            //============绘制拖动条、旋转图===============
            val saveCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)

            canvas.rotate(
                    rotateAngle,
                    locationRect.centerX(),
                    locationRect.centerY()
            )

            val roundW = (DimenUtil.dp2px(editorView.context, 20) / editorView.allScale).toInt()
            val margin = (DimenUtil.dp2px(editorView.context, 4f) / editorView.allScale).toInt()

            // The zoom handle sits margin past the quadrilateral's bottom-right corner, and the
            // rotate handle sits margin above its top-right corner. With allScale 1 and a density
            // of 2, roundW is 40 and margin is 8.
            dstRectZoom.set(0, 0, roundW, roundW)
            dstRectZoom.offsetTo(
                    (quadrilateral.rightBottomPoint.x + margin).toInt(),
                    (quadrilateral.rightBottomPoint.y + margin).toInt()
            )

            dstRectRotate.set(0, 0, roundW, roundW)
            dstRectRotate.offsetTo(
                    (quadrilateral.rightTopPoint.x + margin).toInt(),
                    (quadrilateral.rightTopPoint.y - roundW - margin).toInt()
            )

            canvas.drawBitmap(icZoom, null, dstRectZoom, null)
            canvas.drawBitmap(icRotate, null, dstRectRotate, null)
            canvas.restoreToCount(saveCount)
        }
    }

    override fun translate(start: PointF, end: PointF) {
        val dx = end.x - start.x
        val dy = end.y - start.y

        // The matrix and locationRect shift by the same canvas-space delta, so the bitmap and its
        // frame stay aligned.
        matrix.postTranslate(dx, dy)
        locationRect.offset(dx, dy)

        val startCrossX = editorView.toTouchX(start.x)
        val endCrossX = editorView.toTouchX(end.x)
        val startCrossY = editorView.toTouchY(start.y)
        val endCrossY = editorView.toTouchY(end.y)
        val crossDx = endCrossX - startCrossX
        val crossDy = endCrossY - startCrossY
        onEglListener?.onTranslate(crossDx, crossDy)
    }

    override fun rotateAndScale(start: PointF, end: PointF) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        // rotatePoint takes the PointF to change, so the caller's start and end are left
        // un-rotated about the frame centre. Only the rotation changes here; the scale does not.
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)

        val centerPointF = PointF(centerX, centerY)
        val oa = PointF(start.x - centerPointF.x, start.y - centerPointF.y)  //第一个向量
        val ob = PointF(end.x - centerPointF.x, end.y - centerPointF.y)  //第二个向量
        val ab = PointF(end.x - start.x, end.y - start.y)  //第三个向量
        // This is the sign of the 2D cross product OA x OB; with y pointing down on screen, a
        // positive value means a clockwise turn.
        val isClockwise = (start.x - centerPointF.x) * (end.y - centerPointF.y) - (start.y - centerPointF.y) * (end.x - centerPointF.x) > 0   //开头指向末尾的顺逆时针

        val oa2 = (oa.x * oa.x + oa.y * oa.y).toDouble() //第一个向量的模平方
        val ob2 = (ob.x * ob.x + ob.y * ob.y).toDouble() //第二个向量的模平方
        val ab2 = (ab.x * ab.x + ab.y * ab.y).toDouble() //第三个向量的模平方

        // Law of cosines. Example: oa = (10,0), ob = (0,10), ab = (-10,10) give 100, 100 and 200,
        // so cosO = 0 and the angle is 90°. The cross product is 10*10 - 0 = 100 > 0, so degree2
        // is +90.
        val cosO = (oa2 + ob2 - ab2) / (2 * sqrt(oa2) * sqrt(ob2)) //余弦定理
        // Rounding can push cosO slightly outside [-1, 1], where acos has no real result, so it is
        // clamped to that range first.
        val radian = when {
            cosO > 1 -> {
                acos(1.0)
            }
            cosO < -1 -> {
                acos(-1.0)
            }
            else -> {
                acos(cosO)
            }
        }
        val degree = Math.toDegrees(radian).toFloat()
        val degree2 = if (isClockwise) degree else -degree

        // Snap to 0/90/180/270 degrees within 2.5 degrees
        if (rotateAngle < 0) {
            // A single +360 brings an angle above -360 into [0, 360) before snapping.
            rotateAngle = rotateAngle + 360f
        }

        when {
            // Snapping sets an absolute angle rather than adding the step. Example: 88 + 3 = 91 is
            // within 2.5 of 90, so the angle becomes 90; 358.5 gives 360 - 358.5 = 1.5, so it
            // becomes 0.
            abs((rotateAngle + degree2) % 360f) <= 2.5f || 360f - abs((rotateAngle + degree2) % 360f) <= 2.5f -> rotateAngle = 0f
            abs((rotateAngle + degree2) % 360f - 90f) <= 2.5f -> rotateAngle = 90f
            abs((rotateAngle + degree2) % 360f - 180f) <= 2.5f -> rotateAngle = 180f
            abs((rotateAngle + degree2) % 360f - 270f) <= 2.5f -> rotateAngle = 270f
            else -> rotateAngle = rotateAngle + degree2
        }

        onEglListener?.onRotate(rotateAngle)
    }

    override fun rotateAndScale(start: PointF, end: PointF, scale: Float) {
        // The limit is 80 divided by allScale, so it shrinks as that scale grows.
        val minW = (80f / editorView.allScale)

        //============缩放逻辑===============
        if (scale.isNaN() || locationRect.width() * scale <= minW || locationRect.height() * scale <= minW) {
            matrix.postScale(1f, 1f, locationRect.centerX(), locationRect.centerY())
            EditorUtil.scaleRect(locationRect, 1f)
            onEglListener?.onScale(1f)
        } else {
            matrix.postScale(scale, scale, locationRect.centerX(), locationRect.centerY())
            EditorUtil.scaleRect(locationRect, scale)
            onEglListener?.onScale(scale)
        }

        //============旋转逻辑===============
        val xx = start.x - end.x
        val yy = start.y - end.y
        // This is the slope angle of the start-to-end line, which lies in [-90, 90]; when xx is 0,
        // the ratio becomes infinite and atan returns ±90.
        val angle = 180 * atan(yy.toDouble() / xx) / Math.PI //获取该弧度所对应的角度
        val degree = angle.toInt()

        // A jump of more than 45° from lastAngle is treated as atan wrapping around, so it becomes
        // a fixed 5° step the other way. lastAngle is inherited, so it carries over between calls.
        val angleDelta = when {
            degree - lastAngle > 45 -> -5f
            degree - lastAngle < -45 -> 5f
            else -> degree - lastAngle
        }
        lastAngle = degree.toFloat()

        // Snap to 0/90/180/270 degrees within 2.5 degrees
        if (rotateAngle < 0) {
            rotateAngle = rotateAngle + 360f
        }

        when {
            abs((rotateAngle + angleDelta) % 360f) <= 2.5f || 360f - abs((rotateAngle + angleDelta) % 360f) <= 2.5f -> rotateAngle = 0f
            abs((rotateAngle + angleDelta) % 360f - 90f) <= 2.5f -> rotateAngle = 90f
            abs((rotateAngle + angleDelta) % 360f - 180f) <= 2.5f -> rotateAngle = 180f
            abs((rotateAngle + angleDelta) % 360f - 270f) <= 2.5f -> rotateAngle = 270f
            else -> rotateAngle = rotateAngle + angleDelta
        }

        onEglListener?.onRotate(rotateAngle)
    }

    override fun scale(start: PointF, end: PointF) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)

        val disStart = EditorUtil.pointToPoint(start.x, start.y, centerX, centerY)
        val disEnd = EditorUtil.pointToPoint(end.x, end.y, centerX, centerY)
        val aOfHalfHeight = locationRect.height() / 2f
        // When cosA is within range, cos(acos(cosA)) returns cosA, so nH =
        // halfHeight*2*disEnd/disStart and the scale reduces to disEnd/disStart. Example: height
        // 200, disStart 150, disEnd 180 gives a scale of 1.2. If disStart is below halfHeight,
        // cosA exceeds 1, acos yields NaN and the check below resets the scale to 1.
        val cosA = aOfHalfHeight / disStart
        val acl = acos(cosA)
        val nH = cos(acl) * disEnd * 2
        var scale = nH / locationRect.height()

        val minW = (80f / editorView.allScale)
        //============缩放逻辑===============
        if (scale.isNaN() || locationRect.width() * scale <= minW || locationRect.height() * scale <= minW) {
            scale = 1f
        }
        matrix.postScale(scale, scale, locationRect.centerX(), locationRect.centerY())
        EditorUtil.scaleRect(locationRect, scale)
        onEglListener?.onScale(scale)
    }

    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        // Besides the hit test, this notifies the listener of a press.
        onEglListener?.onDown()
        pointF.set(x, y)

        // Un-rotating the touch point lets the unrotated quadrilateral be tested directly.
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)

        return quadrilateral.inQuadrilateral(pointF.x, pointF.y)
    }

    override fun detectInQuadrilateral(x: Float, y: Float): Boolean {
        pointF.set(x, y)

        EditorUtil.rotatePoint(
                pointF,
                locationRect.centerX(),
                locationRect.centerY(),
                -rotateAngle
        )

        return quadrilateral.inQuadrilateral(pointF.x, pointF.y)
    }

    override fun detectInRotateRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) return false
        pointF.set(x, y)

        EditorUtil.rotatePoint(
                pointF,
                locationRect.centerX(),
                locationRect.centerY(),
                -rotateAngle
        )
        // A hit is within 40/allScale of the handle centre, in the same unrotated frame in which
        // the handle was placed.
        return EditorUtil.pointToPoint(
                pointF.x,
                pointF.y,
                dstRectRotate.centerX().toFloat(),
                dstRectRotate.centerY().toFloat()
        ) <= 40f / editorView.allScale
    }

    override fun detectInZoomRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) return false
        pointF.set(x, y)
        EditorUtil.rotatePoint(
                pointF,
                locationRect.centerX(),
                locationRect.centerY(),
                -rotateAngle
        )
        return EditorUtil.pointToPoint(
                pointF.x,
                pointF.y,
                dstRectZoom.centerX().toFloat(),
                dstRectZoom.centerY().toFloat()
        ) <= 40f / editorView.allScale
    }

    /**
     * Both bitmaps are replaced and rebound to their canvases before init re-fits the placement to
     * the new size.
     */
    fun updateMask(width: Int, height: Int) {
        maskWidth = width
        maskHeight = height

        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(maskBitmap)
        canvas.drawColor(Color.TRANSPARENT)

        maskTraceBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        maskTraceCanvas?.setBitmap(maskTraceBitmap)
        maskTraceCanvas?.drawColor(Color.TRANSPARENT)

        init()
    }

    override fun select() {
        editorView.moveLayerToTop(this)
        // Besides showing the frame, this enables the handle hit tests, which return false while
        // isShowLocation is false.
        isShowLocation = true
    }

    /**
     * Recycles both bitmaps, so the layer must not be drawn or have its mask updated afterwards.
     */
    override fun release() {
        BitmapUtil.recycle(maskBitmap)
        BitmapUtil.recycle(maskTraceBitmap)
    }

    enum class Fun {
        DEFAULT
    }

}
