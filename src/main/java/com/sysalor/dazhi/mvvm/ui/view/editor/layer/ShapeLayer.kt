/*
 * Places one bitmap shape on the editor canvas, uses it as a mask that lets a background color or
 * pattern show only outside or only inside the shape, and draws handles for moving, scaling,
 * stretching and rotating it. Gestures go through the detect methods, which map touches into the
 * layer's unrotated frame, and then through translate, scale, rotateAndScale or changePerspective.
 * Those methods keep matrix and locationRect in step and change rotateAngle. draw rotates the
 * canvas by rotateAngle, draws the bitmap through matrix, and then computes the handle rectangles
 * that later hit tests read.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect

import com.sysalor.dazhi.R
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.LayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.ShapeLayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.util.BlendUtil
import com.sysalor.dazhi.mvvm.ui.view.editor.util.DimenUtil
import com.sysalor.dazhi.mvvm.ui.view.editor.util.EditorUtil
import com.sysalor.dazhi.utils.BitmapUtil
import com.sysalor.editor.view.editor.util.MatrixUtil

import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan
import kotlin.math.cos

/**
 * 记录形状图层的状态等数据
 */
class ShapeLayer(var editorView: EditorView, bitmap: Bitmap) : Layer() {
    /** 工具功能集合  */
    enum class Fun {
        /**
         * DEFAULT shows the rectangular frame with handles. IMAGE_PERSPECTIVE shows the
         * quadrilateral instead, as the currFun setter arranges.
         */
        DEFAULT, IMAGE_PERSPECTIVE
    }

    override var layerName: String = ""

    /** 图片默认最小缩放比例  */
    override var MIN_SCALE = 0.15f
    /**
     * 设置和获取 操作后的图层展示内容
     */
    override var bitmap: Bitmap = bitmap

    /** 素材id，默认空  */
    var materialId = ""

    /**
     * 设置和获取混合模式
     */
    override var blendMode = -1
        set(value) {
            field = value
            // The paint's transfer mode comes from BlendUtil for the stored int, and a redraw is
            // requested at once.
            blendPaint.xfermode = BlendUtil.intToXfermode(value)
            editorView.refresh()
        }


    /**
     * 记录当前最后一次 操作 的功能
     */
    var currFun = Fun.DEFAULT
        set(value) {
            field = value
            // The quadrilateral is set first in perspective mode, because setting it to true there
            // also clears isShowLocation. In the default mode, setting isShowLocation to true
            // clears the quadrilateral through its own setter.
            if (currFun == Fun.IMAGE_PERSPECTIVE) {
                isShowQuadrilateral = true
                isShowLocation = false
            } else {
                isShowQuadrilateral = false
                isShowLocation = true
            }
            editorView.refresh()
        }
    override var layerType = TYPE_SHAPE

    /**
     * 展示 操作图层的区域矩形框
     */
    override var isShowLocation = false
        get() = field
        set(show) {
            // In perspective mode the frame can never be shown, whatever value is assigned.
            // Otherwise, showing or hiding the frame always hides the quadrilateral as a side
            // effect.
            field = if (currFun == Fun.IMAGE_PERSPECTIVE) {
                false
            } else {
                isShowQuadrilateral = false
                show
            }
        }

    override var isShowQuadrilateral = false
        get() = field
        set(isShowQuadrilateral) {
            // The quadrilateral can only be turned on in perspective mode, and turning it on or
            // off there also hides the frame. Outside that mode it is always stored as false.
            field = if (currFun == Fun.IMAGE_PERSPECTIVE) {
                isShowLocation = false
                isShowQuadrilateral
            } else {
                false
            }
        }


    /**
     * 编辑显示的用矩形
     */
    private val dstRectEdit = Rect()

    /**
     * 删除显示的用矩形
     */
    private val dstRectDelete = Rect()

    /**
     * 缩放显示的用矩形
     */
    private val dstRectZoom = Rect()

    /**
     * 旋转显示的用矩形
     */
    private val dstRectRotate = Rect()

    /**
     * 水平宽度缩放显示的用矩形
     */
    private val dstRectScaleH = Rect()

    /**
     * 垂直高度缩放显示的用矩形
     */
    private val dstRectScaleV = Rect()

    /**
     * 图片透明度
     */
    var layerAlpha = 128

    /**
     * 背景颜色值
     */
    var bgColor = Color.WHITE
        set(value) {
            field = value
            // Choosing a color drops any pattern, so drawShape falls back to drawColor. Setting a
            // pattern does not change bgColor.
            patternBitmap = null
        }
    var patternBitmap: Bitmap? = null
        set(value) {
            field = value
            if (value != null) {
                patternMatrix.reset()
                // The pattern is stretched to cover the whole canvas, and each axis is scaled on
                // its own. For example, a 540x960 pattern on a 1080x1920 canvas gets sx = sy = 2.
                // A null pattern leaves patternMatrix as it was.
                val sx = editorView.canvasWidth / value.width.toFloat()
                val sy = editorView.canvasHeight / value.height.toFloat()
                patternMatrix.postScale(sx, sy)
            }
        }
    private val patternMatrix = Matrix()
    /**
     * SRC_OUT keeps the fill only where the shape bitmap left no pixels, so the color fills around
     * the shape. SRC_IN, chosen by reverse, keeps it only inside the shape.
     */
    private var fillMode = PorterDuff.Mode.SRC_OUT

    /**
     * 是否是vip素材
     */
    var isVipMaterial = false

    private lateinit var icZoom : Bitmap
    private lateinit var icRotate : Bitmap
    private lateinit var icScaleH : Bitmap
    private lateinit var icScaleV : Bitmap

    init {
        // The shared counter on editorView is increased before the name is built, so each new
        // shape layer gets the next number, and its name is recorded in editorView.layerNames.
        editorView.layerIndex++
        layerName = "ShapeLayer-" + editorView.layerIndex
        editorView.layerNames.add(layerName)
        layerPaint.alpha = layerAlpha
        // The four handle icons are decoded once per layer from the view's resources and are only
        // drawn in drawFrame.
        icZoom = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_zoom)
        icRotate = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_rotate)
        icScaleH = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_h)
        icScaleV = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_v)
    }

    /**
     * 初始化数据
     */
    override fun init(): ShapeLayer {
        matrix.reset()
        val vW = editorView.canvasWidth.toFloat()
        val vH = editorView.canvasHeight.toFloat()
        // The layer is a third of a canvas-width wide at most, keeps the bitmap's aspect ratio and
        // is centered. For example, a 1050x1400 canvas and a 200x100 bitmap give layerW 300,
        // layerH 150, dx 375 and dy 625.
        val layerW = vW / 3.5f
        val layerH = 1f * bitmap.height * (layerW / bitmap.width)
        val dx = (vW - layerW) / 2f
        val dy = (vH - layerH) / 2f
        matrix.postTranslate(dx, dy)
        // The scale pivots at (dx, dy), the translated origin, so the top-left corner stays at
        // (dx, dy) after scaling.
        matrix.postScale(layerW / bitmap.width, layerH / bitmap.height, dx, dy)
        // The padding is given in dp and divided by allScale, so the gap between the bitmap and
        // the frame stays the same size on screen at any zoom.
        val distance = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / editorView.allScale
        locationRect[dx - distance, dy - distance, dx + layerW + distance] = dy + layerH + distance
        // The quadrilateral is rebuilt from the new frame using the current perspectiveFlag, and
        // the flag is then reset to -1. Every method here that rebuilds locationRect repeats this
        // pair.
        quadrilateral[perspectiveFlag] = locationRect
        perspectiveFlag = -1
        return this
    }

    /**
     * 更新Layer数据的坐标系，主要用在两个坐标系的图层合并时
     */
    override fun updateCoordinateSystem(oldW: Float, oldH: Float, oldS: Float) {
        // The center is kept as a fraction of the old canvas. A center at x 500 on a 1000-wide
        // canvas gives rX 0.5, which lands at x 1000 on a 2000-wide canvas.
        val rX = locationRect.centerX() / oldW
        val rY = locationRect.centerY() / oldH
        // The padding in old canvas units is removed from both sides, and the result is multiplied
        // by oldS. This turns the bitmap's width into old screen pixels, and dividing by the new
        // allScale below converts it to the new canvas units.
        val rW = (locationRect.width()-2* DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / oldS)*oldS
        matrix.reset()
        val vW = editorView.canvasWidth.toFloat()
        val vH = editorView.canvasHeight.toFloat()
        // The height follows the bitmap's aspect ratio. The matrix is scaled at the origin and
        // then translated, which maps the bitmap to the same place as init's translate-then-scale
        // about (dx, dy).
        val layerW = rW / editorView.allScale
        val layerH = bitmap.height * layerW / bitmap.width
        matrix.postScale(layerW / bitmap.width, layerH / bitmap.height, 0f, 0f)
        val dx = vW * rX - layerW / 2
        val dy = vH * rY - layerH / 2
        matrix.postTranslate(dx, dy)
        val distance = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / editorView.allScale
        locationRect[dx - distance, dy - distance, dx + layerW + distance] = dy + layerH + distance
        // The matrix was rebuilt from scratch, so the flips stored in flipScale are applied again
        // about the new center. rotateAngle is not touched and carries over as it was.
        matrix.postScale(flipScale[0], flipScale[1], locationRect.centerX(),
                locationRect.centerY())
        quadrilateral[perspectiveFlag] = locationRect
        perspectiveFlag = -1
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // init rebuilds matrix and locationRect from the new canvas size, so any earlier move or
        // scale is dropped.
        init()
    }

    override fun draw(canvas: Canvas) {
        if (isHide) {  //隐藏
            return
        }
        // drawPrepare must run first, because drawFrame places its handles from the
        // quadrilateral's corner points.
        drawPrepare()
        drawShape(canvas)
        drawFrame(canvas)
    }

    private fun drawPrepare() {
        // The quadrilateral is re-synced from locationRect on every frame, so gestures only need
        // to update locationRect.
        quadrilateral[perspectiveFlag] = locationRect
        perspectiveFlag = -1
    }

    /**
     * 绘制图层本身的内容
     *
     * @param canvas
     */
    private fun drawShape(canvas: Canvas) {
        // These two lines undo the xfermode and full alpha that the pattern branch left on
        // layerPaint in the previous draw.
        layerPaint.xfermode = null
        layerPaint.alpha = layerAlpha
        // Everything up to restoreToCount is drawn into an offscreen layer that is composited with
        // layerPaint's alpha, 128 by default. The fill modes therefore act only against this
        // shape's pixels, not against the layers below it.
        val saveID = canvas.saveLayer(null, layerPaint, Canvas.ALL_SAVE_FLAG)
        // Clipping to the canvas keeps the outside-the-shape fill from spreading past the canvas
        // bounds.
        canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
        canvas.save()
        canvas.rotate(rotateAngle, locationRect.centerX(),
                locationRect.centerY())
        updateMatrix(canvas)
        canvas.drawBitmap(bitmap, matrix, null)
        canvas.restore()
        if (patternBitmap == null) {
            // drawColor with fillMode blends the solid color against the bitmap just drawn:
            // SRC_OUT paints where the bitmap is transparent, and SRC_IN paints where it is
            // opaque.
            canvas.drawColor(bgColor, fillMode)
        } else {
            // The pattern uses the same fill mode but at full alpha, so its opacity comes only
            // from the alpha of the enclosing layer.
            layerPaint.xfermode = PorterDuffXfermode(fillMode)
            layerPaint.alpha = 0xff
            canvas.drawBitmap(patternBitmap!!, patternMatrix, layerPaint)
        }
        canvas.restoreToCount(saveID)
    }

    /**
     * 绘制图层的操作辅助内容
     *
     * @param canvas
     */
    private fun drawFrame(canvas: Canvas) {
        // 绘制边框和操作点
        if (isShowLocation) { //显示边框
            val saveID = canvas.save()
            canvas.rotate(rotateAngle, locationRect.centerX(),
                    locationRect.centerY())
            updateMatrix(canvas)
            // 绘制旋转缩放边框
            locationPaint.strokeWidth = DimenUtil.dp2px(editorView.context, 1f) / editorView.allScale
            // The border is drawn under the same rotation and updateMatrix as the bitmap, so it
            // follows the shape. The corner radius of 10 is in canvas units.
            canvas.drawRoundRect(locationRect, 10f, 10f, locationPaint)
            canvas.restoreToCount(saveID)

            // 绘制操作点
            val layerID = canvas.saveLayer(null, null,
                    Canvas.ALL_SAVE_FLAG)
            canvas.rotate(rotateAngle, locationRect.centerX(),
                    locationRect.centerY())
            // The handles are 20 dp across and sit 4 dp away from the corners, both divided by
            // allScale so they keep their screen size when zoomed.
            val ctrlW = (DimenUtil.dp2px(editorView.context,
                    20f) / editorView.allScale).toInt()
            val offset = (DimenUtil.dp2px(editorView.context,
                    4f) / editorView.allScale).toInt()

            // The edit and delete rectangles are placed beside the left-bottom and left-top
            // corners but are not drawn. They only anchor the two stretch handles below.
            dstRectEdit[0, 0, ctrlW] = ctrlW
            dstRectEdit.offsetTo(
                    (quadrilateral.leftBottomPoint.x - ctrlW.toFloat() - offset.toFloat())
                            .toInt(),
                    (quadrilateral.leftBottomPoint.y + offset.toFloat())
                            .toInt())
            dstRectDelete[0, 0, ctrlW] = ctrlW
            dstRectDelete.offsetTo(
                    (quadrilateral.leftTopPoint.x - ctrlW.toFloat() - offset.toFloat())
                            .toInt(),
                    (quadrilateral.leftTopPoint.y - ctrlW.toFloat() - offset.toFloat())
                            .toInt())

            dstRectZoom[0, 0, ctrlW] = ctrlW
            dstRectZoom.offsetTo(
                    (quadrilateral.rightBottomPoint.x + offset.toFloat()).toInt(),
                    (quadrilateral.rightBottomPoint.y + offset.toFloat()).toInt())
            dstRectRotate[0, 0, ctrlW] = ctrlW
            dstRectRotate.offsetTo(
                    (quadrilateral.rightTopPoint.x + offset.toFloat()).toInt(),
                    (quadrilateral.rightTopPoint.y - ctrlW.toFloat() - offset.toFloat())
                            .toInt())
            // The midpoint of the delete and edit rectangles centers this handle on the left edge.
            // With ctrlW 40, offset 8, top 100 and bottom 300, delete.top is 52 and edit.top is
            // 308, so the handle spans 180 to 220, centered at 200.
            dstRectScaleH[0, 0, ctrlW] = ctrlW
            dstRectScaleH.offsetTo(
                    ((dstRectDelete.left + dstRectEdit.left) / 2f).toInt(),
                    ((dstRectDelete.top + dstRectEdit.top) / 2f).toInt())
            dstRectScaleV[0, 0, ctrlW] = ctrlW
            dstRectScaleV.offsetTo(
                    ((dstRectDelete.left + dstRectRotate.left) / 2f).toInt(),
                    ((dstRectDelete.top + dstRectRotate.top) / 2f).toInt())
            // Only the zoom, rotate and two stretch icons are drawn. The detect methods test
            // touches against these same rectangles, so they only reflect the state as of the last
            // frame that showed the frame.
            canvas.drawBitmap(icZoom, null, dstRectZoom, null)
            canvas.drawBitmap(icRotate, null, dstRectRotate, null)
            canvas.drawBitmap(icScaleH, null, dstRectScaleH, null)
            canvas.drawBitmap(icScaleV, null, dstRectScaleV, null)
            canvas.restoreToCount(layerID)
        }
    }

    /**
     * 平移
     *
     * @param start 起点
     * @param end   终点
     */
    override fun translate(start: PointF, end: PointF) {
        val dx = end.x - start.x
        val dy = end.y - start.y
        // The matrix and locationRect move by the same delta. The quadrilateral follows on the
        // next draw.
        matrix.postTranslate(dx, dy)
        locationRect.offset(dx, dy)
    }

    /**
     * 缩放
     *
     * @param start 起点
     * @param end   终点
     */
    override fun rotateAndScale(start: PointF, end: PointF, scale: Float) {
        // 80 is a minimum side in screen pixels, converted to canvas units. A NaN factor, or one
        // that would shrink either side to this size or below, leaves the size unchanged.
        val sLimit = 80 / editorView.allScale
        // 缩放最近距离
        if (scale.isNaN() || locationRect.width() * scale <= sLimit || locationRect.height() * scale <= sLimit) {
            matrix.postScale(1f, 1f, locationRect.centerX(), locationRect.centerY())
            EditorUtil.scaleRect(locationRect, 1f)
        } else {
            matrix.postScale(scale, scale, locationRect.centerX(),
                    locationRect.centerY())
            EditorUtil.scaleRect(locationRect, scale)
        }
        val dX1 = start.x - end.x
        val dY1 = start.y - end.y
        // atan gives an angle in -90..90 degrees for the segment from end to start. A zero dX1
        // gives an infinite quotient and plus or minus 90.
        val radians = atan(dY1 / dX1.toDouble())
        //获得反正切数值
        val degree = (180 * radians / Math.PI).toInt()
        // A change of more than 45 degrees from the previous call is taken as atan wrapping past
        // plus or minus 90, and is replaced by a 5-degree step in the opposite direction. For
        // example, lastAngle 80 and degree -85 give -165, so rotateAngle gains 5.
        rotateAngle += if (degree - lastAngle > 45f) {
            -5f
        } else if (degree - lastAngle < -45f) {
            5f
        } else {
            degree - lastAngle
        }
        lastAngle = degree.toFloat()
    }

    /**
     * 旋转
     *
     * @param start 起点
     * @param end   终点
     */
    override fun rotateAndScale(start: PointF, end: PointF) {
        // Both points are first taken into the layer's unrotated frame about its center, so the
        // angle measured below is relative to the current rotation.
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        // 当前需要旋转的点,按照绕中心点旋转时，反方向旋转一个角度是当前旋转角度
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)
        val cen = PointF(centerX, centerY)
        var b2x = start.x - cen.x
        var b2y = start.y - cen.y
        var a2x = end.x - cen.x
        var a2y = end.y - cen.y
        val c2x = end.x - start.x
        val c2y = end.y - start.y
        // a2, b2 and c2 are the squared lengths of center-to-end, center-to-start and
        // start-to-end, as the law of cosines needs for the angle at the center.
        val c2 = c2x * c2x + c2y * c2y
        val b2 = b2x * b2x + b2y * b2y
        val a2 = a2x * a2x + a2y * a2y

        //判断旋转方向
        val cross = (start.x - cen.x) * (end.y - cen.y) - (start.y - cen.y) * (end.x - cen.x)

        // This is the law of cosines, clamped against rounding so that acos stays defined. For
        // example, center (0,0), start (10,0) and end (0,10) give a2 = b2 = 100, c2 = 200, cosb =
        // 0 and B = 90.
        var cosb = (a2 + b2 - c2) / (2 * Math.sqrt(b2.toDouble()) * Math.sqrt(a2.toDouble()))
        if (cosb > 1.0) {
            cosb = 1.0
        } else if (cosb < -1.0) {
            cosb = -1.0
        }
        var B = acos(cosb)
        B = Math.toDegrees(B)
        // The sign of the 2D cross product gives the direction of the turn. Zero, meaning
        // collinear points, counts as negative.
        if (!(cross > 0.0f)) B = -B
        val angle = B.toFloat()
        // One 360 is added so that a negative rotateAngle is brought into range before the snap
        // tests below.
        if (rotateAngle < 0)
            rotateAngle += 360f
        // The snap compares the proposed angle, so a small move keeps a snapped value in place.
        // With rotateAngle at 90, a delta of 2 gives 92, which snaps back to 90, while a delta of
        // 3 gives 93, which is kept.
        if (abs((rotateAngle + angle) % 360f) <= 2.5f || 360f - abs((rotateAngle + angle) % 360f) <= 2.5f) {    //如果靠近0度角，自动校正为0度角
            rotateAngle = 0f
        } else if (abs((rotateAngle + angle) % 360 - 90f) <= 2.5f) { //如果靠近90度角，自动校正为90度角
            rotateAngle = 90f
        } else if (abs((rotateAngle + angle) % 360 - 180f) <= 2.5f) { //如果靠近180度角，自动校正为180度角
            rotateAngle = 180f
        } else if (abs((rotateAngle + angle) % 360 - 270f) <= 2.5f) { //如果靠近270度角，自动校正为270度角
            rotateAngle = 270f
        } else {
            rotateAngle += angle
        }
    }

    /**
     * 等比缩放
     *
     * @param start 起点
     * @param end   终点
     */
    override fun scale(start: PointF, end: PointF) {
        // Through the acos and cos steps below, the factor works out to newLength / oldLength. For
        // example, height 200, oldLength 200 and newLength 300 give angle1 = 60 degrees, a new
        // height of 300 and a scale of 1.5. When half the height exceeds oldLength, acos yields
        // NaN.
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()

        // 当前需要旋转的点,按照绕中心点旋转时，反方向旋转一个角度是当前旋转角度
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)

        // 求得中心点到起始点的距离
        val oldLength = EditorUtil.pointToPoint(
                start.x, start.y, centerX, centerY)
        // 求得中心点到当前点的距离
        val newLength = EditorUtil.pointToPoint(end.x, end.y,
                centerX, centerY)

        // 计算最初始点到中心点的角度
        val angle1 = acos(locationRect.height() / 2f / oldLength)

        // 计算新的高度
        val scaleNewHeight = cos(angle1) * newLength * 2

        // 缩放系数
        var scale = scaleNewHeight / locationRect.height()
        val sLimit = 80 / editorView.allScale

        // 缩放最近距离
        if (scale.isNaN() || locationRect.width() * scale <= sLimit || locationRect.height() * scale <= sLimit) {
            // A NaN factor, or one that takes either side to the 80-pixel limit or below, becomes
            // 1, so that touch event changes nothing.
            scale = 1f
        }

        matrix.postScale(scale, scale, locationRect.centerX(),
                locationRect.centerY())

        EditorUtil.scaleRect(locationRect, scale)
        editorView.refresh()
    }

    /**
     * 拉伸
     *
     * @param start 起点
     * @param end   终点
     */
    override fun scale(start: PointF, end: PointF, isX: Boolean) {
        // The axis that is not being stretched keeps a factor of 1.
        var scaleX = 1f
        var scaleY = 1f
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()

        // 当前需要旋转的点,按照绕中心点旋转时，反方向旋转一个角度是当前旋转角度
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)

        if (isX) {
            // 求得中心点到起始点的距离
            val oldLength = start.x - centerX
            // 求得中心点到当前点的距离
            val newLength = end.x - centerX
            // This is a ratio of signed distances from the center. For example, dragging from 50
            // to 75 gives 1.5. Factors that would leave the layer under the minimum size,
            // including zero and negative ones, are reset to 1 below.
            scaleX *= newLength / oldLength
        } else {
            // 求得中心点到起始点的距离
            val oldLength = start.y - centerY
            // 求得中心点到当前点的距离
            val newLength = end.y - centerY
            scaleY *= newLength / oldLength
        }

        val sLimit = 80 / editorView.allScale
        // Only the stretched axis is checked against the limit. Dragging across the center gives a
        // negative ratio, which always fails the check.
        if (scaleX.isNaN() || scaleY.isNaN() || (isX && locationRect.width() * scaleX <= sLimit) || (!isX && locationRect.height() * scaleY <= sLimit)) {
            scaleX = 1f
            scaleY = 1f
        }
        matrix.postScale(scaleX, scaleY, locationRect.centerX(),
                locationRect.centerY())
        EditorUtil.scaleRect(locationRect, scaleX, scaleY)
        editorView.refresh()
    }

    // ---工具栏 翻转、旋转---↓
    /**
     * 旋转
     */
    fun rotate(angle: Float) {
        // Toolbar rotation adds the angle directly, with none of the snapping or normalizing that
        // rotateAndScale applies.
        rotateAngle += angle
        editorView.refresh()
    }

    /**
     * 翻转
     */
    fun flip(sx: Float, sy: Float) {
        // The factors are accumulated in flipScale so that updateCoordinateSystem and
        // updateLocationRect can apply them again after resetting the matrix, and so that
        // transform can save them.
        flipScale[0] *= sx
        flipScale[1] *= sy
        matrix.postScale(sx, sy, locationRect.centerX(), locationRect.centerY())
        editorView.refresh()
    }

    /**
     * 反色
     */
    fun reverse() {
        // This toggles between the outside fill (SRC_OUT) and the inside fill (SRC_IN). isReverse
        // records which one is active after the switch.
        fillMode = if (isReverse) {
            PorterDuff.Mode.SRC_OUT
        } else {
            PorterDuff.Mode.SRC_IN
        }
        isReverse = !isReverse
        editorView.refresh()
    }

    override fun flip() {
        flipScale[0] *= -1f
        // This is a horizontal-only mirror about the frame's center, with flipScale updated the
        // same way as in flip(sx, sy).
        matrix.postScale(-1f, 1f, locationRect.centerX(), locationRect.centerY())
        editorView.refresh()
    }


    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        pointF.set(x, y)
        // 将代检测点反向旋转 缩放到最原始的点
        EditorUtil.rotatePoint(pointF, locationRect.centerX(),
                locationRect.centerY(), -rotateAngle)
        // The hit test is made against the quadrilateral in the unrotated frame, so a rotated
        // layer is hit exactly along its tilted outline.
        return quadrilateral.inQuadrilateral(pointF.x, pointF.y)
    }

    override fun detectInQuadrilateral(x: Float, y: Float): Boolean {
        pointF.set(x, y)
        // 将代检测点反向旋转 缩放到最原始的点
        EditorUtil.rotatePoint(pointF, locationRect.centerX(),
                locationRect.centerY(), -rotateAngle)
        return quadrilateral.inQuadrilateral(pointF.x, pointF.y)
    }

    override fun detectInControlPoint(x: Float, y: Float): Int {
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(),
                locationRect.centerY(), -rotateAngle)
        val ctrlPos = quadrilateral.inControlPoint(pointF.x, pointF.y,
                editorView.allScale)
        // Along with returning the index, this records the selection on the quadrilateral, and
        // changePerspective later moves the recorded point.
        quadrilateral.selectControlPoint(ctrlPos)
        return ctrlPos
    }

    override fun changePerspective(start: PointF, end: PointF) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        // 当前需要旋转的点,按照绕中心点旋转时，反方向旋转一个角度是当前旋转角度
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)
        // The drag delta is measured after both points are unrotated, so the selected corner moves
        // in the layer's own axes.
        quadrilateral.updateSelectControlPoint(end.x - start.x,
                end.y - start.y)
    }

    /**
     * 动态判断操作点是否被触控到
     * 旋转功能的点
     *
     * @return 是否被触控到
     */
    override fun detectInRotateRect(x: Float, y: Float): Boolean {
        // While the frame is hidden, dstRectRotate may hold a stale position from an earlier draw,
        // so no handle can be hit.
        if (!isShowLocation) {
            return false
        }
        pointF.set(x, y)
        // 将代检测点反向旋转 缩放到最原始的点
        EditorUtil.rotatePoint(pointF, locationRect.centerX(),
                locationRect.centerY(), -rotateAngle)
        // A touch counts as a hit within 40 screen pixels of the handle's center, converted by
        // allScale. The other three handle tests use the same radius.
        return EditorUtil.pointToPoint(pointF.x, pointF.y, dstRectRotate.centerX()
                .toFloat(), dstRectRotate.centerY().toFloat()) <= 40 / editorView.allScale
    }

    /**
     * 动态判断操作点是否被触控到
     * 缩放功能的点
     *
     * @return 是否被触控到
     */
    override fun detectInZoomRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) {
            return false
        }
        pointF.set(x, y)
        // 将代检测点反向旋转 缩放到最原始的点
        EditorUtil.rotatePoint(pointF, locationRect.centerX(),
                locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(pointF.x, pointF.y, dstRectZoom.centerX()
                .toFloat(), dstRectZoom.centerY().toFloat()) <= 40 / editorView.allScale
    }

    /**
     * 动态判断操作点是否被触控到
     * 水平拉伸功能的点
     *
     * @return 是否被触控到
     */
    override fun detectInScaleXHandle(x: Float, y: Float): Boolean {
        if (!isShowLocation) {
            return false
        }
        pointF.set(x, y)
        // 将代检测点反向旋转 缩放到最原始的点
        EditorUtil.rotatePoint(pointF, locationRect.centerX(),
                locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(pointF.x, pointF.y, dstRectScaleH.centerX()
                .toFloat(), dstRectScaleH.centerY().toFloat()) <= 40 / editorView.allScale
    }

    /**
     * 动态判断操作点是否被触控到
     * 垂直拉伸功能的点
     *
     * @return 是否被触控到
     */
    override fun detectInScaleYHandle(x: Float, y: Float): Boolean {
        if (!isShowLocation) {
            return false
        }
        pointF.set(x, y)
        // 将代检测点反向旋转 缩放到最原始的点
        EditorUtil.rotatePoint(pointF, locationRect.centerX(),
                locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(pointF.x, pointF.y, dstRectScaleV.centerX()
                .toFloat(), dstRectScaleV.centerY().toFloat()) <= 40 / editorView.allScale
    }
    //---图层位置属性---↓
    /**
     * 更新原图位图
     *
     * @param bitmap 新图片
     */
    fun updateBitmap(bitmap: Bitmap) {
        // The new bitmap is placed in the current frame rather than reset to the default position.
        this.bitmap = bitmap
        updateLocationRect()
        editorView.refresh()
    }

    private fun updateLocationRect() {
        // The center is kept and the width is taken from the frame minus its padding, while the
        // height is recomputed from the new bitmap's aspect ratio. For example, a 340-wide frame
        // with padding 20 and a 100x200 bitmap gives layerW 300 and layerH 600.
        val rX = locationRect.centerX() / editorView.canvasWidth
        val rY = locationRect.centerY() / editorView.canvasHeight
        val distance = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / editorView.allScale
        val rW = locationRect.width() - 2 * distance
        matrix.reset()
        val vW = editorView.canvasWidth.toFloat()
        val vH = editorView.canvasHeight.toFloat()
        val layerW = rW
        val layerH = bitmap.height * layerW / bitmap.width
        matrix.postScale(layerW / bitmap.width, layerH / bitmap.height, 0f, 0f)
        val dx = vW * rX - layerW / 2
        val dy = vH * rY - layerH / 2
        matrix.postTranslate(dx, dy)
        locationRect[dx - distance, dy - distance, dx + layerW + distance] = dy + layerH + distance
        // Flips are applied again about the rebuilt center, and rotateAngle is left as it was.
        matrix.postScale(flipScale[0], flipScale[1], locationRect.centerX(),
                locationRect.centerY())
        quadrilateral[perspectiveFlag] = locationRect
        perspectiveFlag = -1
    }

    override fun select() {
        editorView.moveLayerToTop(this)
        // In IMAGE_PERSPECTIVE mode this assignment still leaves the frame hidden, because of the
        // isShowLocation setter.
        isShowLocation = true
    }

    /**
     * 设置Layer数据对应的素材id 以便更新UI等操作
     */
    fun setMaterialData(id: String, isVipMaterial: Boolean) {
        materialId = id
        this.isVipMaterial = isVipMaterial
    }

    override fun transform(): LayerData {
        val data = ShapeLayerData()
        data.layerName = layerName
        data.layerType = layerType
        data.pickedColor = pickedColor
        data.blendMode = blendMode
        data.rotateAngle = rotateAngle
        data.lastAngle = lastAngle
        // flipScale is copied into a new array, so later flips do not change a snapshot that was
        // already taken.
        data.flipScale = floatArrayOf(flipScale[0], flipScale[1])
        data.perspectiveFlag = perspectiveFlag
        // The snapshot records geometry, name, type, picked color and blend mode. Neither bitmap
        // is part of it.
        data.matrix = MatrixUtil.matrixToArray(matrix)
        data.locationRect[locationRect.left, locationRect.top, locationRect.right] = locationRect.bottom
        data.quadrilateral.set(quadrilateral)
        return data
    }

    override fun release() {
        // Both bitmaps are passed to BitmapUtil.recycle, and patternBitmap may be null here. This
        // should be the last call on the layer, since draw still reads bitmap.
        BitmapUtil.recycle(bitmap)
        BitmapUtil.recycle(patternBitmap)
    }


    /**
     * This is a scratch point that every detect method overwrites, so no PointF is allocated for
     * each touch check.
     */
    private val pointF = PointF(0f, 0f)
}
