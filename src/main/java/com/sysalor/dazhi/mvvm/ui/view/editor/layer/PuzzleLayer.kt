/*
 * Draws one picture clipped to a fixed frame and cut out by a mask, and lets the user move, rotate
 * and scale it inside that frame using an on-canvas ring with rotate and zoom handles. The
 * picture's placement lives in matrix and locationRect, which each move or scale updates together.
 * Rotation is kept apart in rotateAngle and applied around locationRect's centre only at draw
 * time. draw nests an optional white base, the image and a DST_IN mask in saveLayer calls, then
 * paints the ring on top. The handle rectangles computed while drawing are what the hit tests
 * read, so a draw must come before handle detection.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF

import com.sysalor.dazhi.R
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.model.PuzzleData
import com.sysalor.dazhi.mvvm.ui.view.editor.util.DimenUtil
import com.sysalor.dazhi.mvvm.ui.view.editor.util.EditorUtil
import com.sysalor.dazhi.utils.BitmapUtil

import kotlin.math.acos
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * Padding, ring radii, handle sizes and hit distances are given in dp or screen pixels and divided
 * by editorView.allScale, so they keep the same on-screen size at any editor zoom.
 */
class PuzzleLayer(editorView: EditorView, puzzleData: PuzzleData) : Layer() {

    var editorView: EditorView
    override var layerType: Int = TYPE_PUZZLE
    override var layerName: String
    override var bitmap: Bitmap
    override var sourceBitmap: Bitmap
    override var maskBitmap: Bitmap
    /**
     * Fixed window the picture is fitted into; drawImage and drawMask clip to it and
     * detectInLocationRect tests against it, while no transform method moves it.
     */
    private var frameRect: RectF
    /**
     * Whether this layer shows its ring; each hit test rewrites it and only drawIndicator reads
     * it.
     */
    private var indicator = false;

    private var circlePaint = Paint();

    /**
     * 拉伸框
     */
    private var dstRectZoom = Rect()

    /**
     * 旋转框
     */
    private var dstRectRotate = Rect()

    /**
     * Bounding square of the outer ring as last drawn; scale() takes half its height as the ring
     * radius.
     */
    private var indicatorRect = RectF()

    /**
     * Plain and highlighted handle icons, decoded once per layer; touchIndex chooses which of each
     * pair is drawn.
     */
    private var icRotate: Bitmap
    private var icZoom: Bitmap
    private var icRotateSelect: Bitmap
    private var icZoomSelect: Bitmap

    /**
     * Running product of the accepted scale factors, so the ring grows and shrinks with the
     * picture; rotateAndScale only accepts a factor that leaves it strictly between 0.5 and 5.
     */
    private var indicatorScale = 1f

    init {
        this.editorView = editorView
        // The view's counter is bumped first so the name carries the new value, e.g. a counter at
        // 2 gives PuzzleLayer-3.
        editorView.layerIndex = editorView.layerIndex + 1
        layerName = "PuzzleLayer" + "-" + editorView.layerIndex
        sourceBitmap = puzzleData.sourceBitmap
        bitmap = puzzleData.bitmap
        maskBitmap = puzzleData.maskBitmap
        frameRect = puzzleData.frameRect

        circlePaint.isDither = true
        circlePaint.isAntiAlias = true
        circlePaint.style = Paint.Style.STROKE
        circlePaint.color = Color.parseColor("#0095D2")

        icRotate = BitmapFactory.decodeResource(this.editorView.context.resources, R.mipmap.e_ic_layer_rotate)
        icZoom = BitmapFactory.decodeResource(this.editorView.context.resources, R.mipmap.e_ic_layer_zoom)
        icRotateSelect = BitmapFactory.decodeResource(this.editorView.context.resources, R.mipmap.e_ic_layer_rotate_select)
        icZoomSelect = BitmapFactory.decodeResource(this.editorView.context.resources, R.mipmap.e_ic_layer_zoom_select)
    }

    /**
     * Fits the picture so it fully covers frameRect and centres it there, discarding earlier moves
     * and scales; rotateAngle is left as is.
     */
    override fun init(): PuzzleLayer {
        matrix.reset()

        val rectWidth = frameRect.width()
        val rectHeight = frameRect.height()

        var bmpWidth = 0f
        var bmpHeight = 0f

        val imgWidth = bitmap.width.toFloat()
        val imgHeight = bitmap.height.toFloat()

        // The scaled picture's shorter side is set to the frame's longer side, so the frame is
        // always covered. Example: frame 400x200 with picture 600x300 takes the inner else branch,
        // giving bmpHeight 400 and bmpWidth 800.
        if (rectWidth > rectHeight) {
            if (imgWidth < imgHeight) {
                bmpWidth = rectWidth
                bmpHeight = imgHeight * 1f * (bmpWidth / imgWidth)
            } else {
                bmpHeight = rectWidth
                bmpWidth = imgWidth * 1f * (bmpHeight / imgHeight)
            }
        } else {
            if (imgHeight < imgWidth) {
                bmpHeight = rectHeight
                bmpWidth = imgWidth * 1f * (bmpHeight / imgHeight)
            } else {
                bmpWidth = rectHeight
                bmpHeight = imgHeight * 1f * (bmpWidth / imgWidth)
            }
        }

        // One factor for both axes keeps the aspect ratio; in the example 800 / 600 gives about
        // 1.333.
        val scale = bmpWidth / bitmap.width

        val transX = (rectWidth - bmpWidth) / 2f + frameRect.left
        val transY = (rectHeight - bmpHeight) / 2f + frameRect.top

        // Translating first and then scaling about the translated point keeps the picture's
        // top-left at (transX, transY) while it grows to bmpWidth by bmpHeight.
        matrix.postTranslate(transX, transY)
        matrix.postScale(scale, scale, transX, transY)

        // locationRect is the scaled picture plus this margin on every side, so the margin has to
        // be taken off again wherever the picture's own size is needed, as updateCoordinateSystem
        // does.
        val padding  = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / editorView.allScale

        locationRect.set(
                transX - padding,
                transY - padding,
                transX + bmpWidth + padding,
                transY + bmpHeight + padding
                )
        // Pushes the rebuilt rectangle into quadrilateral with the pending perspectiveFlag and
        // then clears the flag to -1; the same two steps run in updateCoordinateSystem and before
        // every draw.
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
        return this
    }

    /**
     * Rebuilds the placement after the canvas size or editor scale changes, keeping the picture's
     * centre at the same fraction of the canvas and its width on screen unchanged.
     */
    override fun updateCoordinateSystem(oldW: Float, oldH: Float, oldS: Float) {
        // 保存原有的中心点
        val rX = locationRect.centerX() / oldW
        val rY = locationRect.centerY() / oldH

        // 背景空白区域
        val oldBlankW = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / oldS

        // Picture width without margins, in screen pixels. Example: width 120, oldBlankW 10 and
        // oldS 2 give 200; with a new allScale of 4, rW becomes 50 canvas units.
        val oldRW = (locationRect.width() - 2 * oldBlankW) * oldS

        matrix.reset()

        // 根据原有的W值，算出scale
        val newW = editorView.canvasWidth
        val newH = editorView.canvasHeight

        val rW = oldRW / editorView.allScale
        // Height comes from the bitmap's aspect ratio, so sW and sH come out equal.
        val rH = bitmap.height * rW / bitmap.width

        val sW = rW / bitmap.width
        val sH = rH / bitmap.height

        // Scaling about the origin before translating puts the picture's top-left exactly at
        // (left, top).
        matrix.postScale(sW, sH, 0f, 0f)

        val left = newW * rX - (rW / 2)
        val top = newH * rY - (rH / 2)

        matrix.postTranslate(left, top)

        val newBlankW = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / editorView.allScale

        locationRect.set(
                left - newBlankW,
                top - newBlankW,
                left + rW + newBlankW,
                top + rH + newBlankW
                )

        // 由于图层本身有多个顶点的镜像图层，故图层本身所存的数据需要做更新处理
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Resizing refits the picture into frameRect from scratch, so user moves and scales are
        // lost.
        init()
    }

    /**
     * Runs at the start of every draw so a perspectiveFlag set since the last frame reaches
     * quadrilateral.
     */
    private fun drawPrepare() {
        // 由于图层本身有多个顶点的镜像图层，故图层本身所存的数据需要做更新处理
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
    }

    override fun draw(canvas: Canvas) {
        // A hidden layer draws neither its picture nor its ring.
        if (isHide) return

        drawPrepare()
        // The inner layer holds the image and then the mask, so DST_IN keeps image pixels only
        // where the mask has alpha; the inner layer is composited with layerPaint, and the outer
        // one with blendPaint. The ring is drawn after both restores, so it is neither masked nor
        // blended.
        val sc = canvas.saveLayer(null, blendPaint, Canvas.ALL_SAVE_FLAG)
        drawWhite(canvas)
        // 画图层
        val sc2 = canvas.saveLayer(null, layerPaint, Canvas.ALL_SAVE_FLAG)
        drawImage(canvas)
        // 画蒙版
        drawMask(canvas)
        canvas.restoreToCount(sc2)
        canvas.restoreToCount(sc)

        drawIndicator(canvas)
    }

    private fun drawIndicator(canvas: Canvas) {
        // The ring shows only when the editor allows indicators and the last hit test on this
        // layer succeeded.
        if (!editorView.indicator) return

        if (indicator) {
            val save = canvas.save()
            // Handles are placed in the picture's rotated frame, so the dstRect values below are
            // in unrotated coordinates and the hit tests unrotate the touch point to match.
            canvas.rotate(
                    rotateAngle,
                    locationRect.centerX(),
                    locationRect.centerY()
                    )

            val centerX = locationRect.centerX()
            val centerY = locationRect.centerY()
            // Sizes in dp over allScale keep a constant on-screen size; only the outer ring also
            // follows indicatorScale.
            val circleCenterRadius = DimenUtil.dp2px(editorView.context, 8f) / editorView.allScale
            val circleRadius = DimenUtil.dp2px(editorView.context, 50f) / editorView.allScale
            val paintWidth = DimenUtil.dp2px(editorView.context, 5f) / editorView.allScale

            circlePaint.strokeWidth = paintWidth
            canvas.drawCircle(centerX, centerY, circleRadius * indicatorScale, circlePaint)
            circlePaint.strokeWidth = paintWidth / 2
            canvas.drawCircle(centerX, centerY, circleCenterRadius, circlePaint)

            val wh2 = (DimenUtil.dp2px(editorView.context, 20f) / editorView.allScale).toInt()
            indicatorRect.set(
                    centerX - circleRadius * indicatorScale,
                    centerY - circleRadius * indicatorScale,
                    centerX + circleRadius * indicatorScale,
                    centerY + circleRadius * indicatorScale
            )

            // The rotate handle sits on the top-right corner of the ring's bounding square and the
            // zoom handle on the bottom-right; both rectangles are kept for detectInRotateRect and
            // detectInZoomRect.
            dstRectRotate.set(0, 0, wh2, wh2)
            dstRectRotate.offsetTo(
                    (centerX + circleRadius * indicatorScale - wh2 / 2).toInt(),
                    (centerY - circleRadius * indicatorScale - wh2 / 2).toInt()
            )

            dstRectZoom.set(0, 0, wh2, wh2)
            dstRectZoom.offsetTo(
                    (centerX + circleRadius * indicatorScale - wh2 / 2).toInt(),
                    (centerY + circleRadius * indicatorScale - wh2 / 2).toInt()
            )

            canvas.drawBitmap(
                    if (touchIndex == TOUCH_INDEX_RIGHT_BOTTOM) icZoomSelect else icZoom,
                    null,
                    dstRectZoom,
                    null
            )
            canvas.drawBitmap(
                    if (touchIndex == TOUCH_INDEX_RIGHT_TOP) icRotateSelect else icRotate,
                    null,
                    dstRectRotate,
                    null
            )
            canvas.restoreToCount(save)
        }
    }

    private fun drawMask(canvas: Canvas) {
        canvas.save()
        canvas.clipRect(frameRect)
        // DST_IN keeps what is already in the layer where the mask has alpha, so this has to run
        // after drawImage inside the same saveLayer; the mask is stretched to frameRect.
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        canvas.drawBitmap(maskBitmap, null, frameRect, maskPaint)
        canvas.restore()
    }

    private fun drawImage(canvas: Canvas) {
        canvas.save()
        // The clip is set before rotating, so the visible window stays the unrotated frame while
        // the picture turns about locationRect's centre.
        canvas.clipRect(frameRect)
        canvas.rotate(
                rotateAngle,
                locationRect.centerX(),
                locationRect.centerY()
                )
        canvas.drawBitmap(bitmap, matrix, null)
        canvas.restore()
    }

    /**
     * 绘制矩形框
     */
    private fun drawFrame(canvas: Canvas) {
        if (isShowLocation) {
            val save = canvas.save()
            canvas.rotate(
                    rotateAngle,
                    locationRect.centerX(),
                    locationRect.centerY()
                    )
            updateMatrix(canvas)
            locationPaint.strokeWidth = 1f / editorView.allScale
            canvas.drawRoundRect(
                    locationRect,
                    10f,
                    10f,
                    locationPaint
                    )
            canvas.restoreToCount(save)
        }
    }

    private fun drawWhite(canvas: Canvas) {
        // In multiply mode the outer layer starts white over the whole canvas under the image;
        // white is the colour multiply blending leaves unchanged, so areas the mask removes have
        // no effect when blendPaint multiplies.
        if (blendMode == Mode_MULTIPLY) {
            val save = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
            canvas.clipRect(
                    0,
                    0,
                    editorView.canvasWidth,
                    editorView.canvasHeight
                    )
            updateMatrix(canvas)
            canvas.drawColor(Color.WHITE)
            canvas.restoreToCount(save)
        }
    }

    override fun translate(start: PointF, end: PointF) {
        // Matrix and locationRect move by the same delta so they stay in step; rotateAngle needs
        // no change because it turns about locationRect's centre, which moves with them.
        val disX = end.x - start.x
        val disY = end.y - start.y
        matrix.postTranslate(disX, disY)
        locationRect.offset(disX, disY)
    }

    override fun rotateAndScale(start: PointF, end: PointF, scale: Float) {
        // Smallest allowed side, 80 screen pixels expressed in canvas units.
        val min = 80 / editorView.allScale
        var sca = scale
        // A factor is applied only if it is a number, keeps both sides above min and keeps
        // indicatorScale strictly between 0.5 and 5; otherwise it becomes 1 and the size stays.
        // Example: indicatorScale 4 and scale 1.3 give 5.2, so that step is ignored.
        if (!sca.isNaN() && !(locationRect.width() * sca <= min) && !(locationRect.height() * sca <= min)) {
            if (indicatorScale * sca >= 5f) {
                sca = 1f
            } else if (indicatorScale * sca < 5f && indicatorScale * sca > 0.5f) {
                sca = scale
            } else {
                sca = 1f
            }

            indicatorScale *= sca

            matrix.postScale(sca, sca, locationRect.centerX(), locationRect.centerY())
            EditorUtil.scaleRect(locationRect, sca)
        } else {
            sca = 1f
            matrix.postScale(sca, sca, locationRect.centerX(), locationRect.centerY())
            indicatorScale *= sca
            EditorUtil.scaleRect(locationRect, sca)
        }

        val xx = start.x - end.x
        val yy = start.y - end.y
        val tan = yy.toDouble() / xx
        // Slope angle of the line from end to start, in whole degrees from -90 to 90.
        var angle = (180 * atan(tan) / Math.PI).toInt()
        var disAngle = 0f
        // atan jumps by about 180 degrees when the line passes vertical, so a change over 45
        // degrees is replaced by a fixed 5-degree step the other way. Example: lastAngle 88 and
        // angle -88 differ by -176, giving +5.
        if (angle - lastAngle > 45f) {
            disAngle = -5f
        } else if (angle - lastAngle < -45f) {
            disAngle = 5f
        } else {
            disAngle = (angle - lastAngle)
        }
        rotateAngle += disAngle
        lastAngle = angle.toFloat()

        // Wraps one turn of negative angle into the positive range before snapping.
        if (rotateAngle < 0) {
            rotateAngle += 360
        }

        // Snaps onto a right angle when within 2.5 degrees of it. Example: 88.5 becomes 90, while
        // 87 stays.
        if (Math.abs(rotateAngle % 360) <= 2.5f || 360 - Math.abs(rotateAngle % 360) <= 2.5f) {
            rotateAngle = 0f
        } else if (Math.abs(rotateAngle % 360 - 90) <= 2.5f) {
            rotateAngle = 90f
        } else if (Math.abs(rotateAngle % 360 - 180) <= 2.5f) {
            rotateAngle = 180f
        } else if (Math.abs(rotateAngle % 360 - 270) <= 2.5f) {
            rotateAngle = 270f
        }
    }

    /**
     * Turns the picture by the angle the touch swept around locationRect's centre, measured in the
     * picture's unrotated frame.
     */
    override fun rotateAndScale(start: PointF, end: PointF) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()

        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)

        val mid = PointF(centerX, centerY)
        val oap_x = start.x - mid.x
        val oap_y = start.y - mid.y
        val obp_x = end.x - mid.x
        val obp_y = end.y - mid.y
        val ab_2 = (end.x - start.x) * (end.x - start.x) + (end.y - start.y) * (end.y - start.y)
        val oa_2 = oap_x * oap_x + oap_y * oap_y
        val ob_2 = obp_x * obp_x + obp_y * obp_y
        // 判断顺时针逆时针
        val isClockwise = (start.x - mid.x) * (end.y - mid.y) - (start.y - mid.y) * (end.x - mid.x) > 0f
        // Law of cosines on the triangle centre, start, end gives the unsigned swept angle;
        // clamping keeps acos from rounding just past ±1. Example: centre (0,0), start (10,0), end
        // (0,10): oa_2 and ob_2 are 100, ab_2 is 200, cosb 0, so 90 degrees.
        var cosb = (oa_2 + ob_2 - ab_2) / (2 * sqrt(oa_2.toDouble()) * sqrt(ob_2.toDouble()))
        if (cosb > 1f) cosb = 1.0
        if (cosb < -1f) cosb = -1.0
        // 求出内角
        var degree = Math.toDegrees(acos(cosb)).toFloat()
        // The cross product's sign gives the direction; with y pointing down, positive means
        // clockwise on screen, the same sense as a positive Canvas.rotate. In the example it is
        // 100, so degree stays +90.
        if (!isClockwise) {
            degree = -degree
        }
        if (rotateAngle < 0) {
            rotateAngle += 360
        }
        // Snapping tests the candidate angle, so a drag landing within 2.5 degrees of a right
        // angle is pulled onto it instead of adding degree.
        if (Math.abs((rotateAngle + degree) % 360) <= 2.5f || 360 - Math.abs((rotateAngle + degree) % 360) <= 2.5f) {
            rotateAngle = 0f
        } else if (Math.abs((rotateAngle + degree) % 360 - 90) <= 2.5f) {
            rotateAngle = 90f
        } else if (Math.abs((rotateAngle + degree) % 360 - 180) <= 2.5f) {
            rotateAngle = 180f
        } else if (Math.abs((rotateAngle + degree) % 360 - 270) <= 2.5f) {
            rotateAngle = 270f
        } else {
            rotateAngle += degree
        }
    }

    override fun scale(start: PointF, end: PointF) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()

        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)

        val startDis = EditorUtil.pointToPoint(start.x, start.y, centerX, centerY)
        val endDis = EditorUtil.pointToPoint(end.x, end.y, centerX, centerY)

        val aR = indicatorRect.height() / 2f
        val aL = startDis

        // cos(acos(aR / aL)) is aR / startDis, so scale below reduces to endDis / startDis.
        // Example: start 150 and end 180 from the centre give 1.2.
        val acl = acos(aR / aL)
        val nH = cos(acl) * endDis * 2

        var scale = nH / indicatorRect.height()

        val min = 80 / editorView.allScale
        // NaN appears when the start lies inside the ring radius, since acos then gets a value
        // above 1; that, or a ring square below 80 screen pixels on a side, leaves the size
        // unchanged.
        if (scale.isNaN() || indicatorRect.width() * scale <= min || indicatorRect.height() * scale <= min) {
            scale = 1f
        }

        // Ring, matrix and locationRect take the same factor about locationRect's centre, so
        // picture and ring stay aligned.
        indicatorScale *= scale

        matrix.postScale(scale, scale, locationRect.centerX(), locationRect.centerY())
        EditorUtil.scaleRect(locationRect, scale)
    }

    /**
     * Scratch point reused by the hit tests so a touch event allocates nothing.
     */
    private var pointF = PointF(0f, 0f)

    /**
     * The answer is also stored in indicator, which decides whether drawIndicator shows the ring.
     */
    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        pointF.set(x, y)
        EditorUtil.rotatePoint(
                pointF,
                locationRect.centerX(),
                locationRect.centerY(),
                -rotateAngle
                )
        // ??? 此处应该是 rotate 过的矩形，我们这里是不需要旋转矩形的，所以就直接查询原始矩形是否包含 x,y 点
        indicator = frameRect.contains(x, y)
        return indicator
    }

    override fun detectInRotateRect(x: Float, y: Float): Boolean {
        if (!editorView.indicator) return false

        pointF.set(x, y)
        EditorUtil.rotatePoint(
                pointF,
                locationRect.centerX(),
                locationRect.centerY(),
                -rotateAngle
                )

        // A hit is any point within 40 screen pixels of the handle's centre as last drawn; the
        // zoom handle is tested the same way.
        indicator = EditorUtil.pointToPoint(
                pointF.x,
                pointF.y,
                dstRectRotate.centerX().toFloat(),
                dstRectRotate.centerY().toFloat()
        ) <= (40 / editorView.allScale)

        return indicator
    }

    override fun detectInZoomRect(x: Float, y: Float): Boolean {
        if (!editorView.indicator) return false

        pointF.set(x, y)
        EditorUtil.rotatePoint(
                pointF,
                locationRect.centerX(),
                locationRect.centerY(),
                -rotateAngle
        )

        indicator = EditorUtil.pointToPoint(
                pointF.x,
                pointF.y,
                dstRectZoom.centerX().toFloat(),
                dstRectZoom.centerY().toFloat()
        ) <= (40 / editorView.allScale)

        return indicator
    }

    /**
     * Replaces the drawn bitmap and asks the view to redraw; matrix and locationRect are kept as
     * they are.
     */
    fun updateBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        editorView.refresh()
    }

    override fun select() {
        editorView.moveLayerToTop(this)
        // Selecting raises this layer in the view and turns on isShowLocation.
        isShowLocation = true
    }

    override fun detectInTouchRect(x: Float, y: Float) {
        // Rotate is tested first, so it wins where both handles overlap. These indices also pick
        // the highlighted icons in drawIndicator.
        if (detectInRotateRect(x, y)) {
            touchIndex = TOUCH_INDEX_RIGHT_TOP
        } else if (detectInZoomRect(x, y)) {
            touchIndex = TOUCH_INDEX_RIGHT_BOTTOM
        } else {
            // Each detect call rewrites indicator, so missing both handles leaves it false and
            // hides the ring until detectInLocationRect hits again.
            touchIndex = -1
        }
    }

    override fun release() {
        BitmapUtil.recycle(sourceBitmap)
        BitmapUtil.recycle(bitmap)
        BitmapUtil.recycle(maskBitmap)
    }
}
