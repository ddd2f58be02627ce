/*
 * Places a bitmap on the EditorView canvas as one editable layer, and keeps its geometry in step
 * under drag, pinch, rotate, flip and perspective gestures. The geometry has four parts: a matrix
 * that maps bitmap pixels to canvas coordinates, imageRect for the image bounds, locationRect for
 * the padded selection frame, and a quadrilateral rebuilt from locationRect before each draw.
 * Rotation is never baked into the matrix. rotateAngle is applied as a canvas rotation about
 * locationRect's center at draw time, so every gesture and hit test first turns touch points by
 * -rotateAngle about that center and then compares them with the unrotated geometry. One of the
 * init overloads must run before drawing. The handle hit tests depend on icon rects that only
 * drawFrame fills in.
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
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.LayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.util.BlendUtil
import com.sysalor.dazhi.mvvm.ui.view.editor.util.DimenUtil
import com.sysalor.dazhi.mvvm.ui.view.editor.util.EditorUtil
import com.sysalor.dazhi.utils.BitmapUtil
import com.sysalor.editor.view.editor.layer.data.ImageLayerData
import com.sysalor.editor.view.editor.util.MatrixUtil

import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * Construction registers a layer name with editorView and decodes the four handle icons for this
 * instance; geometry stays empty until init, init(index) or updateCoordinateSystem runs.
 */
class ImageLayer(var editorView: EditorView, override var bitmap: Bitmap) : Layer() {
    override var layerName: String
    override var layerType: Int = TYPE_IMAGE
    /**
     * Resizes locationRect around the image so each side carries a border of margin times the
     * longer image side. Example: imageRect 200x100 with margin 0.03 gives size 6 and a target of
     * 212x112; from a 240x140 locationRect the factors passed to EditorUtil.scaleRect are about
     * 0.883 and 0.8.
     */
    var margin = 0.03f//外部框间距
        set(value) {
            field = value
            val baseW = Math.max(imageRect.height(), imageRect.width())
            val size = margin * baseW
            val scaleX = (imageRect.width() + size + size) / locationRect.width()
            val scaleY = (imageRect.height() + size + size) / locationRect.height()
            EditorUtil.scaleRect(locationRect, scaleX, scaleY)
        }
    var materialId = ""
        set
    var isVipMaterial = false
    /**
     * The initializer does not run the setter; only later assignments convert the mode through
     * BlendUtil onto blendPaint and request a redraw.
     */
    override var blendMode: Int = -1
        set(value) {
            field = value
            blendPaint.xfermode =
                    BlendUtil.intToXfermode(value)
            editorView.refresh()
        }
    /**
     * The quadrilateral can be shown only in IMAGE_PERSPECTIVE mode, and showing it hides the
     * location frame; in any other mode the stored value is always false.
     */
    override var isShowQuadrilateral: Boolean = false
        set(value) {
            field = if (currFun == Fun.IMAGE_PERSPECTIVE) {
                isShowLocation = false
                value
            } else {
                false
            }
        }
    /**
     * Mirror of the rule above: the location frame can be shown only outside perspective mode. Its
     * nested assignment to isShowQuadrilateral ends in that setter's false branch, so the two
     * setters do not recurse.
     */
    override var isShowLocation: Boolean = false
        set(value) {
            field = if (currFun != Fun.IMAGE_PERSPECTIVE) {
                isShowQuadrilateral = false
                value
            } else {
                false
            }
        }

    enum class Fun {
        DEFAULT, IMAGE_PERSPECTIVE
    }

    //当前功能
    var currFun = Fun.DEFAULT
        set(value) {
            // The field is assigned before the flags so that their setters see the new mode;
            // otherwise they would reject the values set here.
            field = value
            if (currFun == Fun.IMAGE_PERSPECTIVE) {
                isShowQuadrilateral = true
                isShowLocation = false
            } else {
                isShowQuadrilateral = false
                isShowLocation = true
            }
            editorView.refresh()
        }
    /**
     * These four rects are filled only in drawFrame and read by the detectIn*Rect methods, so
     * handle hits reflect positions from the last draw in which the frame was shown.
     */
    private val dstRectFlip = Rect()//左下
    private val dstRectDelete = Rect()//左上
    private val dstRectRotate = Rect()//右上
    private val dstRectZoom = Rect()//右下

    var bgColor = Color.WHITE
        set(value) {
            field = value
            bgColorPaint.color = value
        }
    /**
     * Drawn stretched over locationRect with SRC_ATOP, so it only covers pixels the rounded
     * background already painted in the same offscreen layer.
     */
    var bgBitmap: Bitmap? = null

    private val bgColorPaint = Paint()
    private val bgBitmapPaint = Paint()
    private val imagePaint = Paint()
    /**
     * Unrotated canvas-space bounds of the scaled image; locationRect is this rect grown by the
     * tool padding or the margin.
     */
    val imageRect=RectF()//图片在编辑区域的区域
     var cornerRadius :Float =0f


    /**
     * editorView:编辑器view
     * bitmap: 图片图
     */
    init {
        // Runs in declaration order, after the paints above exist and before the icons below are
        // decoded. The index is incremented first, so a layerIndex of 2 yields the name
        // ImageLayer-3.
        editorView.layerIndex++
        layerName = "ImageLayer-${editorView.layerIndex}"
        editorView.layerNames.add(layerName)
        imagePaint.color = Color.WHITE
        imagePaint.isAntiAlias = true
        imagePaint.style = Paint.Style.FILL
        bgColorPaint.style = Paint.Style.FILL
        bgColorPaint.isAntiAlias = true
        bgColorPaint.color = bgColor
        bgBitmapPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
    }

    private var icFlip: Bitmap = BitmapFactory.decodeResource(
        editorView.context.resources,
        R.mipmap.e_ic_layer_flip
    )
    private var icDelete: Bitmap = BitmapFactory.decodeResource(
        editorView.context.resources,
        R.mipmap.e_ic_layer_close
    )
    private var icRotate: Bitmap = BitmapFactory.decodeResource(
        editorView.context.resources,
        R.mipmap.e_ic_layer_rotate
    )
    private var icZoom: Bitmap = BitmapFactory.decodeResource(
        editorView.context.resources,
        R.mipmap.e_ic_layer_zoom
    )
    private val tempRect = RectF()
    /**
     * Centers the image at a width of 1/3.5 of the canvas while keeping the aspect ratio. Example:
     * a 1050x1400 canvas and a 600x400 bitmap give nW 300, nH 200 and dx,dy 375,600; scaling by
     * 0.5 about (375,600) after the translation maps bitmap corner (600,400) to (675,800). The
     * padding is divided by allScale so the frame gap stays the same size on screen. rotateAngle
     * and flipScale are left untouched.
     */
    override fun init(): ImageLayer {
        matrix.reset()
        val width = editorView.canvasWidth
        val height = editorView.canvasHeight
        // 图片的新的宽高
        val nW = width / 3.5f
        val nH = bitmap.height * 1f * (nW / bitmap.width)

        val dx = (width - nW) / 2f
        val dy = (height - nH) / 2f

        matrix.postTranslate(dx, dy)
        matrix.postScale(nW / bitmap.width, nH / bitmap.height, dx, dy)

        val padding = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / editorView.allScale

        locationRect.set(dx - padding, dy - padding, dx + nW + padding, dy + nH + padding)
        imageRect.set(dx,dy,dx+nW,dy+nH)

        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
        return this
    }
    /**
     * Spreads successive layers over five presets chosen by index % 5, so index 5 lands like index
     * 0. Each preset shrinks the base size and sets a tilt. Example for case 2 on a 1050-wide
     * canvas: nW 210 and dx 735 leave a right gap of 105, which is half the image width.
     */
    fun init(index: Int): ImageLayer {
        matrix.reset()
        val width = editorView.canvasWidth
        val height = editorView.canvasHeight

        var nW = width / 3.5f
        var nH = bitmap.height * 1f * (nW / bitmap.width)

        var dx = 0f
        var dy = 0f

        when (index % 5) {
            0 -> {
                dx = (width - nW) / 2f
                dy = (height - nH) / 2f
                matrix.postTranslate(dx, dy)
                matrix.postScale(nW / bitmap.width, nH / bitmap.height, dx, dy)
                rotateAngle = 0f
            }
            1 -> {
                nW *= 0.5f
                nH *= 0.5f
                dx = 0.5f * nW
                dy = 0.5f * nW
                matrix.postTranslate(dx, dy)
                matrix.postScale(nW / bitmap.width, nH / bitmap.height, dx, dy)
                rotateAngle = -10f
            }
            2 -> {
                nW *= 0.7f
                nH *= 0.7f
                dx = width - 1.5f * nW
                dy = 0.5f * nW
                matrix.postTranslate(dx, dy)
                matrix.postScale(nW / bitmap.width, nH / bitmap.height, dx, dy)
                rotateAngle = 5f
            }
            3 -> {
                nW *= 0.6f
                nH *= 0.6f
                dx = 0.5f * nW
                dy = height - 1.5f * nH
                matrix.postTranslate(dx, dy)
                matrix.postScale(nW / bitmap.width, nH / bitmap.height, dx, dy)
                rotateAngle = 15f
            }
            4 -> {
                nW *= 0.5f
                nH *= 0.5f
                dx = width - 1.5f * nW
                dy = height - 1.5f * nH
                matrix.postTranslate(dx, dy)
                matrix.postScale(nW / bitmap.width, nH / bitmap.height, dx, dy)
                rotateAngle = -6f
            }
        }

        val padding = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / editorView.allScale

        locationRect.set(dx - padding, dy - padding, dx + nW + padding, dy + nH + padding)
        imageRect.set(dx,dy,dx+nW,dy+nH)

        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
        return this
    }

    /**
     * Rebuilds the layout after the canvas size or scale changes. The center is kept as a fraction
     * of the old canvas, and the on-screen width is kept as imageRect width times the old scale,
     * divided by the new allScale. Example: center x 500 on an old width of 1000 gives rX 0.5, so
     * on an 800-wide canvas the new center is 400.
     */
    override fun updateCoordinateSystem(oldW: Float, oldH: Float, oldS: Float) {
        val rX = locationRect.centerX() / oldW
        val rY = locationRect.centerY() / oldH
        val rW = imageRect.width() * oldS

        matrix.reset()

        val width = editorView.canvasWidth
        val height = editorView.canvasHeight
        // 图片的新的宽高
        val nW = rW / editorView.allScale
        val nH = bitmap.height * nW / bitmap.width
        matrix.postScale(nW / bitmap.width, nH / bitmap.height, 0f, 0f)
        val dx = width * rX - nW / 2
        val dy = height * rY - nH / 2
        matrix.postTranslate(dx, dy)

        val padding = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / editorView.allScale

        locationRect.set(dx - padding, dy - padding, dx + nW + padding, dy + nH + padding)
        // Reapplies the stored mirror about the new center, because matrix.reset above discarded
        // it.
        matrix.postScale(flipScale[0], flipScale[1], locationRect.centerX(), locationRect.centerY())

        imageRect.set(dx,dy,dx+nW,dy+nH)

        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
        // Self-assignment runs the margin setter so that locationRect is resized to hug the newly
        // placed image.
        this.margin = this.margin
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Any view size change puts the layer back in the default centered layout and drops its
        // previous position and scale.
        init()
    }

    /**
     * Background, image and frame each use their own save and restore, so the rotation applied in
     * one pass does not carry into the next.
     */
    override fun draw(canvas: Canvas) {
        if (isHide) return
        drawPrepare()
        drawBackground(canvas)
        drawImage(canvas)
        drawFrame(canvas)
    }

    private fun drawPrepare() {
        // Rebuilding the quadrilateral every frame makes moves and scales of locationRect show up
        // in the corners and in hit tests.
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
    }

    private fun drawBackground(canvas: Canvas) {
        // An offscreen layer is required for SRC_ATOP to composite the background bitmap only
        // against the rounded fill drawn here, not against content beneath this layer.
        val c = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
        canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
        canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
        updateMatrix(canvas)

        val startPadding = 0f
        // cornerRadius is in dp and is divided by allScale so the rounding looks constant on
        // screen at any zoom.
        val radius = DimenUtil.dp2px(editorView.context, cornerRadius) / editorView.allScale
        tempRect.set(
            locationRect.left + startPadding,
            locationRect.top + startPadding,
            locationRect.right - startPadding,
            locationRect.bottom - startPadding
        )
        canvas.drawRoundRect(tempRect, radius, radius, bgColorPaint)
        //背景图片
        bgBitmap?.apply {
            canvas.drawBitmap(this, null, locationRect, bgBitmapPaint)
        }

        canvas.restoreToCount(c)
    }

    private fun drawImage(canvas: Canvas) {
        val c = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
        canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
        canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
        updateMatrix(canvas)

        //绘制图片
        canvas.drawBitmap(bitmap, matrix, null)

        canvas.restoreToCount(c)
    }

    private fun drawFrame(canvas: Canvas) {
        if (isShowLocation) {
            // The outline is drawn in a plain save because it needs no compositing; the icons
            // follow in a separate rotated layer.
            val c = canvas.save()
            canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
            updateMatrix(canvas)
            locationPaint.strokeWidth =
                DimenUtil.dp2px(editorView.context, 1f) / editorView.allScale
            val radius = DimenUtil.dp2px(editorView.context, cornerRadius) / editorView.allScale
            canvas.drawRoundRect(locationRect,radius,radius, locationPaint)

            canvas.restoreToCount(c)
            val c1 = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
            canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
            // Icons are 20dp squares set 4dp outside each quadrilateral corner. Example: a
            // left-top corner at (100,100) with icSize 40 and icPadding 8 puts the delete icon at
            // (52,52)-(92,92); coordinates are truncated to ints.
            val icSize = (DimenUtil.dp2px(editorView.context, 20) / editorView.allScale).toInt()
            val icPadding =
                (DimenUtil.dp2px(editorView.context, 4f) / editorView.allScale).toInt()

            dstRectDelete.set(0, 0, icSize, icSize)
            dstRectDelete.offsetTo(
                (quadrilateral.leftTopPoint.x - icSize - icPadding).toInt(),
                (quadrilateral.leftTopPoint.y - icSize - icPadding).toInt()
            )
            dstRectFlip.set(0, 0, icSize, icSize)
            dstRectFlip.offsetTo(
                (quadrilateral.leftBottomPoint.x - icSize - icPadding).toInt(),
                (quadrilateral.leftBottomPoint.y + icPadding).toInt()
            )
            dstRectZoom.set(0, 0, icSize, icSize)
            dstRectZoom.offsetTo(
                (quadrilateral.rightBottomPoint.x + icPadding).toInt(),
                (quadrilateral.rightBottomPoint.y + icPadding).toInt()
            )
            dstRectRotate.set(0, 0, icSize, icSize)
            dstRectRotate.offsetTo(
                (quadrilateral.rightTopPoint.x + icPadding).toInt(),
                (quadrilateral.rightTopPoint.y - icSize - icPadding).toInt()
            )
            canvas.drawBitmap(icDelete, null, dstRectDelete, null)
            canvas.drawBitmap(icFlip, null, dstRectFlip, null)
            canvas.drawBitmap(icRotate, null, dstRectRotate, null)
            canvas.drawBitmap(icZoom, null, dstRectZoom, null)
            canvas.restoreToCount(c1)
        }
    }

    private val pointF = PointF()
    /**
     * Moving the rotation pivot by the same delta as the content moves the rotated result by
     * exactly that delta, so raw touch deltas apply here without being unrotated; the
     * quadrilateral follows at the next draw.
     */
    override fun translate(start: PointF, end: PointF) {
        val difX = end.x - start.x
        val difY = end.y - start.y
        matrix.postTranslate(difX, difY)
        locationRect.offset(difX, difY)
        imageRect.offset(difX, difY)
    }

    /**
     * 缩放和旋转，在canvas没有旋转前的情况
     */
    override fun rotateAndScale(start: PointF, end: PointF, scale: Float) {
        // The minimum size is 80/allScale canvas units. A NaN scale, or one that would bring
        // either side of locationRect to that size or below, is replaced by an identity scale, and
        // imageRect is then left unchanged. The finger line angle comes from atan, which wraps at
        // ±90 degrees, so a jump larger than 45 is treated as a 5-degree step the other way.
        // Example: lastAngle 88 followed by -89 gives a difference of -177, so the offset becomes
        // +5.
        val unit = 80 / editorView.allScale
        if (scale.isNaN() || (locationRect.width() * scale <= unit) || locationRect.height() * scale <= unit) {
            matrix.postScale(
                1f,
                1f,
                locationRect.centerX(),
                locationRect.centerY()
            )
            EditorUtil.scaleRect(locationRect, 1f)
        } else {
            matrix.postScale(
                scale,
                scale,
                locationRect.centerX(),
                locationRect.centerY()
            )
            EditorUtil.scaleRect(locationRect, scale)
            EditorUtil.scaleRect(imageRect, scale)
        }

        val xx = start.x - end.x
        val yy = start.y - end.y
        // With both deltas at zero the quotient is NaN and toInt gives 0; with only xx at zero
        // atan returns ±π/2.
        val radians = atan(yy.toDouble() / xx)
        val angle = Math.toDegrees(radians).toInt()
        val angleOffset = if (angle - lastAngle > 45) {
            -5f
        } else if (angle - lastAngle < -45) {
            5f
        } else
            (angle - lastAngle).toFloat()
        lastAngle = angle.toFloat()
        //旋转纠正，旋转角度保证在0度左右时不旋转
        rotateAngle = if (rotateAngle < 0f) rotateAngle + 360f else rotateAngle
        // Snaps to 0, 90, 180 or 270 when the new angle lands within 2.5 degrees. Example: 358
        // plus an offset of 1 gives 359, and |359 − 360| = 1 ≤ 2.5, so the result is 0.
        rotateAngle = when {
            abs((rotateAngle + angleOffset) % 360f) <= 2.5f || abs((rotateAngle + angleOffset) % 360f - 360f) <= 2.5f -> {
                0f
            }
            abs((rotateAngle + angleOffset) % 360f - 90f) <= 2.5f -> {
                90f
            }
            abs((rotateAngle + angleOffset) % 360f - 180f) <= 2.5f -> {
                180f
            }
            abs((rotateAngle + angleOffset) % 360f - 270f) <= 2.5f -> {
                270f
            }
            else ->
                rotateAngle + angleOffset
        }
    }

    /**
     * 旋转和缩放canvas旋转之后的点的情况
     */
    override fun rotateAndScale(start: PointF, end: PointF) {
        // Rotation-handle drag. start and end are rotated in place, so the caller's PointF objects
        // are changed. The angle between center→start and center→end comes from the law of
        // cosines, and the sign of the cross product gives the direction (positive means clockwise
        // in y-down screen space). Example: relative points (10,0) and (0,10) give ab2 200 and oa2
        // = ob2 = 100, so cos is 0 and the angle 90; the cross product is 100, so the result is
        // +90.
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()

        //当canvas集体旋转后获得的点的位置，获取还原后的点的位置
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)

        val cen = PointF(centerX, centerY)
        val dx1 = start.x - cen.x
        val dy1 = start.y - cen.y
        val dx2 = end.x - cen.x
        val dy2 = end.y - cen.y
        val ab2 =
            (end.x - start.x) * (end.x - start.x) + (end.y - start.y) * (end.y - start.y)
        val oa2 = dx1 * dx1 + dy1 * dy1
        val ob2 = dx2 * dx2 + dy2 * dy2
        val isClockwise =
            (start.x - cen.x) * (end.y - cen.y) - (start.y - cen.y) * (end.x - cen.x) > 0
        var cosDegree = (oa2 + ob2 - ab2) / (2 * sqrt(oa2.toDouble()) * sqrt(ob2.toDouble()))
        // Float rounding can push the ratio just outside [-1,1], and acos would then return NaN.
        if (cosDegree > 1) {
            cosDegree = 1.0
        } else if (cosDegree < -1) {
            cosDegree = -1.0
        }
        val radian = acos(cosDegree)

        var angle = Math.toDegrees(radian).toFloat()
        angle = if (!isClockwise) {
            -angle
        } else
            angle
        //旋转纠正
        rotateAngle = if (rotateAngle < 0f) rotateAngle + 360f else rotateAngle
        rotateAngle = when {
            abs((rotateAngle + angle) % 360f) <= 2.5f || abs((rotateAngle + angle) % 360f - 360f) <= 2.5f -> {
                0f
            }
            abs((rotateAngle + angle) % 360f - 90f) <= 2.5f -> {
                90f
            }
            abs((rotateAngle + angle) % 360f - 180f) <= 2.5f -> {
                180f
            }
            abs((rotateAngle + angle) % 360f - 270f) <= 2.5f -> {
                270f
            }
            else ->
                rotateAngle + angle
        }
    }

    /**
     * Zoom-handle drag. Because cos(acos(acl)) equals acl, the scale reduces to disEnd/disStart.
     * Example: height 200, disStart 125 and disEnd 150 give acl 0.8, nH 240 and scale 1.2. When
     * the start point lies closer than half the height, acl is above 1 and acos is NaN, so the
     * scale falls back to 1 below. As in rotateAndScale, start and end are rotated in place.
     */
    override fun scale(start: PointF, end: PointF) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()

        //当canvas集体旋转后获得的点的位置，获取还原后的点的位置
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)

        val disStart = EditorUtil.pointToPoint(start.x, start.y, centerX, centerY)
        val disEnd = EditorUtil.pointToPoint(end.x, end.y, centerX, centerY)

        val acl: Float = locationRect.height() / 2 / disStart
        val acos = acos(acl)
        val nH = disEnd * cos(acos) * 2
        var scale = nH / locationRect.height()
        val unit = 80 / editorView.allScale
        if (scale.isNaN() || (locationRect.width() * scale <= unit) || locationRect.height() * scale <= unit) {
            scale = 1f
        }
        matrix.postScale(
            scale, scale,
            locationRect.centerX(), locationRect.centerY()
        )
        EditorUtil.scaleRect(locationRect, scale)
        EditorUtil.scaleRect(imageRect, scale)
    }

    //水平镜像
    override fun flip() {
        // Recording the mirror in flipScale lets updateCoordinateSystem reapply it and transform
        // save it.
        flipScale[0] *= -1
        matrix.postScale(-1f, 1f, locationRect.centerX(), locationRect.centerY())
        editorView.refresh()
    }

    /**
     * Same test as detectInQuadrilateral: the point is unrotated into the layer's frame and then
     * checked against the quadrilateral.
     */
    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        //还原canvas旋转之前
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return quadrilateral.inQuadrilateral(pointF.x, pointF.y)
    }

    override fun detectInQuadrilateral(x: Float, y: Float): Boolean {
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return quadrilateral.inQuadrilateral(pointF.x, pointF.y)
    }

    override fun detectInControlPoint(x: Float, y: Float): Int {
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        // Selecting the hit point here is what lets a later changePerspective call move that
        // corner; allScale is passed along with the coordinates.
        val controlPoint = quadrilateral.inControlPoint(pointF.x, pointF.y, editorView.allScale)
        quadrilateral.selectControlPoint(controlPoint)
        return controlPoint
    }

    override fun changePerspective(start: PointF, end: PointF) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        //当canvas集体旋转后获得的点的位置，获取还原后的点的位置
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)
        // The delta is measured in the unrotated frame so the corner follows the finger at any
        // layer tilt; start and end are mutated.
        quadrilateral.updateSelectControlPoint(end.x - start.x, end.y - start.y)
    }

    override fun detectInFlipRect(x: Float, y: Float): Boolean {
        // Handles count as hit within 40/allScale canvas units of the icon center; with the frame
        // hidden they are never hit.
        if (!isShowLocation) return false
        //还原canvas旋转之前
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(
            pointF.x, pointF.y,
            dstRectFlip.centerX().toFloat(), dstRectFlip.centerY().toFloat()
        ) <= 40 / editorView.allScale
    }

    override fun detectInDeleteRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) return false
        //还原canvas旋转之前
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(
            pointF.x, pointF.y,
            dstRectDelete.centerX().toFloat(), dstRectDelete.centerY().toFloat()
        ) <= 40 / editorView.allScale
    }

    override fun detectInRotateRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) return false
        //还原canvas旋转之前
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(
            pointF.x, pointF.y,
            dstRectRotate.centerX().toFloat(), dstRectRotate.centerY().toFloat()
        ) <= 40 / editorView.allScale
    }

    override fun detectInZoomRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) return false
        //还原canvas旋转之前
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(
            pointF.x, pointF.y,
            dstRectZoom.centerX().toFloat(), dstRectZoom.centerY().toFloat()
        ) <= 40 / editorView.allScale
    }

    fun rotate(angle: Float) {
        // Unlike the gesture paths, this adds the angle with no snapping or wrap into 0..360.
        rotateAngle += angle
        editorView.refresh()
    }

    fun flip(sx: Float, sy: Float) {
        // Pass (1,-1) for a vertical mirror or (-1,1) for a horizontal one; the mirror is applied
        // about the frame center and kept in flipScale.
        flipScale[0] *= sx
        flipScale[1] *= sy
        matrix.postScale(sx, sy, locationRect.centerX(), locationRect.centerY())
        editorView.refresh()
    }

    override fun select() {
        editorView.moveLayerToTop(this)
        // Because of the isShowLocation setter, this does not show the frame while the layer is in
        // perspective mode.
        isShowLocation = true
    }

    fun setMaterialData(id: String, isVipMaterial: Boolean) {
        this.materialId = id
        this.isVipMaterial = isVipMaterial
    }

    /**
     * Builds a snapshot from the fields set below, copying flipScale into a new array and
     * flattening the matrix through MatrixUtil. The bitmaps, bgBitmap, cornerRadius, materialId
     * and currFun are not written into it by this method.
     */
    override fun transform(): LayerData {
        val imageLayerData = ImageLayerData()
        imageLayerData.layerName = layerName
        imageLayerData.layerType = layerType
        imageLayerData.pickedColor = pickedColor
        imageLayerData.margin = margin
        imageLayerData.blendMode = blendMode
        imageLayerData.rotateAngle = rotateAngle
        imageLayerData.lastAngle = lastAngle
        imageLayerData.flipScale = floatArrayOf(flipScale[0], flipScale[1])
        imageLayerData.matrix =
            MatrixUtil.matrixToArray(matrix)
        imageLayerData.locationRect.set(locationRect)
        imageLayerData.imageRect.set(imageRect)
        imageLayerData.perspectiveFlag = perspectiveFlag

        imageLayerData.quadrilateral.set(quadrilateral)
        imageLayerData.enableSort = enableSort
        imageLayerData.bgColor = bgColor

        return imageLayerData
    }

    override fun release() {
        // After this the layer's bitmaps are handed to BitmapUtil.recycle, so the layer should not
        // be drawn again.
        BitmapUtil.recycle(bitmap)
        BitmapUtil.recycle(bgBitmap)
    }
}
