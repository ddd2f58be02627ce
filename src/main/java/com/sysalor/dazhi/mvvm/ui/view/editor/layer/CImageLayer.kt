/*
 * Places and draws one bitmap as a movable layer on the editor canvas: a background colour and
 * optional background bitmap fill the padded frame, the bitmap is clipped to a rounded rect, and
 * while selected an outline with four corner icons is drawn. Position is held three ways and kept
 * in step: matrix maps bitmap pixels to canvas units, imageRect bounds the image, and locationRect
 * is the padded frame. Rotation lives only in rotateAngle and is applied about locationRect's
 * centre at draw time. Gesture methods change those values, and every hit test first turns the
 * touch back by -rotateAngle. currFun switches between the framed mode and quadrilateral handles.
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
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.CImageLayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.LayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.util.BlendUtil
import com.sysalor.dazhi.mvvm.ui.view.editor.util.DimenUtil
import com.sysalor.dazhi.mvvm.ui.view.editor.util.EditorUtil
import com.sysalor.dazhi.utils.BitmapUtil
import com.sysalor.editor.view.editor.util.MatrixUtil
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sqrt

/**
 * The layer takes over the passed bitmap: release() recycles it, so the caller must not draw it
 * after the layer is released.
 */
class CImageLayer(var editorView: EditorView, override var bitmap: Bitmap) : Layer() {

    //当前状态默认为移动、旋转等可操作状态 DEFAULT
    var currFun = Fun.DEFAULT
        set(value) {
            field = value
            // The field is assigned before the flags because the isShowQuadrilateral and
            // isShowLocation setters read currFun to decide what they may store.
            when (value) {
                Fun.IMAGE_PERSPECTIVE -> {
                    //四边角操作
                    isShowQuadrilateral = true
                    isShowLocation = false
                }
                else -> {
                    //缩放、翻转、移动
                    isShowQuadrilateral = false
                    isShowLocation = true
                }
            }
            // Redraws at once so the frame or handles appear or vanish with the mode change.
            editorView.refresh()
        }

    override var layerName: String

    override var layerType: Int

    var isVipMaterial: Boolean = false

    // 是否显示四边角操作按钮
    override var isShowQuadrilateral = false
        set(value) {
            // With the isShowLocation setter below, this keeps the two flags exclusive. A request
            // made in the wrong mode stores false, so in DEFAULT mode isShowQuadrilateral = true
            // still stores false. The cross-assignment cannot loop, because in each mode the other
            // setter takes its non-matching branch.
            var show = false
            // only shown while in perspective mode
            if (currFun == Fun.IMAGE_PERSPECTIVE) {
                isShowLocation = false
                show = value
            }
            field = show
        }

    override var isShowLocation = false
        set(value) {
            var show = false
            // only shown outside perspective mode
            if (currFun != Fun.IMAGE_PERSPECTIVE) {
                isShowQuadrilateral = false
                show = value
            }
            field = show
        }

    /**
     * Drawn with SRC_ATOP in drawBackground, so it only shows where the background round rect has
     * already painted pixels in that layer.
     */
    var bgBitmap: Bitmap? = null
    var materialId = ""

    override var blendMode = -1
        set(value) {
            field = value
            // Each assignment converts the int through BlendUtil into blendPaint's xfermode and
            // then redraws.
            blendPaint.xfermode = BlendUtil.intToXfermode(value)
            editorView.refresh()
        }

    /**
     * Treated as dp. Each draw passes it through DimenUtil.dp2px and divides by
     * editorView.allScale, so the on-screen rounding stays the same at any zoom.
     */
    var cornerRadius = 0f

    /**
     * The four icon rects are written by drawFrame and read by the detectIn*Rect hit tests.
     */
    private val dstRectFlip = Rect()
    private val dstRectDelete = Rect()
    private val dstRectRotate = Rect()
    private val dstRectZoom = Rect()
    private val bgColorPaint = Paint()
    private val bgBitmapPaint = Paint()
    private val imagePaint = Paint()
    /**
     * Canvas-space bounds of the image before rotation. translate, scale and rotateAndScale update
     * it together with matrix.
     */
    val imageRect = RectF()

    var bgColor = Color.WHITE
        set(value) {
            field = value
            bgColorPaint.color = value
        }

    /**
     * The setter grows or shrinks locationRect so that it reaches size = margin × the longer side
     * of imageRect beyond each edge. Example: imageRect 300×200 with margin 0.03 gives size 9, so
     * the targets are 318×218 and scaleX = 318 / locationRect.width(). The default 0.03 takes
     * effect only once the setter runs, as updateCoordinateSystem does.
     */
    var margin = 0.03f
        set(value) {
            field = value
            val baseW = max(imageRect.height(), imageRect.width())
            val size = field * baseW
            val scaleX = (imageRect.width() + size + size) / locationRect.width()
            val scaleY = (imageRect.height() + size + size) / locationRect.height()
            EditorUtil.scaleRect(locationRect, scaleX, scaleY)
        }

    // 贴纸需要用到的图片资源
    private var icFlip: Bitmap = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_flip)
    private var icDelete: Bitmap = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_close)
    private var icRotate: Bitmap = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_rotate)
    private var icZoom: Bitmap = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_zoom)
    /**
     * The _select variants replace the plain icons in drawFrame while touchIndex names that icon's
     * corner.
     */
    private var icFlipSelect: Bitmap = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_flip_select)
    private var icDeleteSelect: Bitmap = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_close_select)
    private var icRotateSelect: Bitmap = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_rotate_select)
    private var icZoomSelect: Bitmap = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_zoom_select)

    //---------------------------------------take temporary values----------------------------------------------
    private val tempRect = RectF()

    enum class Fun {
        DEFAULT, IMAGE_PERSPECTIVE
    }

    /**
     * Scratch point reused by every detectIn* method to hold the touch after undoing the rotation,
     * so no object is allocated per touch.
     */
    private val pointF = PointF()

    init {
        editorView.apply {
            // layerIndex is incremented before the name is built, so the name carries the new
            // count: a count of 2 becomes "CImageLayer-3".
            layerIndex++
        }

        layerName = "CImageLayer-" + editorView.layerIndex

        layerType = TYPE_IMAGE

        editorView.layerNames.add(layerName)

        imagePaint.also {
            it.color = Color.WHITE
            it.isAntiAlias = true
            it.style = Paint.Style.FILL
        }
        bgColorPaint.style = Paint.Style.FILL
        bgColorPaint.isAntiAlias = true
        bgColorPaint.color = bgColor
        // SRC_ATOP keeps the background bitmap inside the shape already drawn under it.
        bgBitmapPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Centres the bitmap on the canvas at canvasWidth / 3.5 wide, keeping its aspect ratio.
     * Example: canvas 1050×1400 and bitmap 400×200 give 300×150 at left 375, top 625. The
     * translate puts the bitmap's origin at (left, top), and the scale about that same point keeps
     * it there. rotateAngle and flipScale are not reset here.
     */
    override fun init(): CImageLayer {
        matrix.reset()
        val width = editorView.canvasWidth
        val height = editorView.canvasHeight
        val layerWidth = width / 3.5f
        val layerHeight = bitmap.height * 1.0f * (layerWidth / bitmap.width)
        val left = (width - layerWidth) / 2.0f
        val top = (height - layerHeight) / 2.0f
        matrix.postTranslate(left, top)
        matrix.postScale(layerWidth / bitmap.width, layerHeight / bitmap.height, left, top)
        // The toolbox padding is converted from dp to canvas units by dividing by allScale, so the
        // frame gap looks the same at any zoom.
        val p = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / editorView.allScale
        locationRect.set(left - p, top - p, left + layerWidth + p, top + layerHeight + p)
        imageRect.set(left, top, left + layerWidth, top + layerHeight)
        // quadrilateral is rebuilt from locationRect with the current perspectiveFlag, and the
        // flag is then set to -1; drawPrepare repeats this pair before each draw.
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
        return this
    }

    /**
     * Same placement as init(), but the index picks one of five layouts. Index 7 gives case 2. A
     * negative index gives a negative remainder and falls into the empty else. The matrix then
     * stays at identity, the rects sit at the origin at the unscaled size, and rotateAngle is left
     * unchanged.
     */
    fun init(index: Int): CImageLayer {
        matrix.reset()
        val width = editorView.canvasWidth
        val height = editorView.canvasHeight
        var layerWidth = width / 3.5f
        var layerHeight = bitmap.height * 1.0f * (layerWidth / bitmap.width)
        var left = 0f
        var top = 0f
        // spread successive layers over five preset positions
        when (index % 5) {
            0 -> {
                left = (width - layerWidth) / 2.0f
                top = (height - layerHeight) / 2.0f
                matrix.postTranslate(left, top)
                matrix.postScale(layerWidth / bitmap.width, layerHeight / bitmap.height, left, top)
                rotateAngle = 0f
            }
            // Cases 1–4 shrink the layer and pin it near a corner, each with a tilt stored in
            // rotateAngle rather than in matrix. Case 1 is top-left at 50% with -10°, case 2
            // top-right at 70% with 5°, case 3 bottom-left at 60% with 15°, and case 4
            // bottom-right at 50% with -6°.
            1 -> {
                layerWidth *= 0.5f
                layerHeight *= 0.5f
                left = layerWidth * 0.5f
                top = layerWidth * 0.5f
                matrix.postTranslate(left, top)
                matrix.postScale(layerWidth / bitmap.width, layerHeight / bitmap.height, left, top)
                rotateAngle = -10f
            }
            2 -> {
                layerWidth *= 0.7f
                layerHeight *= 0.7f
                left = width - 1.5f * layerWidth
                top = layerWidth * 0.5f
                matrix.postTranslate(left, top)
                matrix.postScale(layerWidth / bitmap.width, layerHeight / bitmap.height, left, top)
                rotateAngle = 5f
            }
            3 -> {
                layerWidth *= 0.6f
                layerHeight *= 0.6f
                left = layerWidth * 0.5f
                top = height - 1.5f * layerHeight
                matrix.postTranslate(left, top)
                matrix.postScale(layerWidth / bitmap.width, layerHeight / bitmap.height, left, top)
                rotateAngle = 15f
            }
            4 -> {
                layerWidth *= 0.5f
                layerHeight *= 0.5f
                left = width - layerWidth * 1.5f
                top = height - 1.5f * layerHeight
                matrix.postTranslate(left, top)
                matrix.postScale(layerWidth / bitmap.width, layerHeight / bitmap.height, left, top)
                rotateAngle = -6f
            }
            else -> {
            }
        }
        val p = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / editorView.allScale
        locationRect.set(left - p, top - p, left + layerWidth + p, top + layerHeight + p)
        imageRect.set(left, top, left + layerWidth, top + layerHeight)
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
        return this
    }

    /**
     * Keeps the layer's centre as a fraction of the canvas and its on-screen width when the canvas
     * size or allScale changes. Example: a centre x of 250 on an old width of 1000 gives rX 0.25,
     * which lands at 500 on a new width of 2000. rW is the old on-screen width, and dividing it by
     * the new allScale turns it back into canvas units.
     */
    override fun updateCoordinateSystem(oldW: Float, oldH: Float, oldS: Float) {
        val rX = locationRect.centerX() / oldW
        val rY = locationRect.centerY() / oldH
        val rW = imageRect.width() * oldS
        matrix.reset()
        val width = editorView.canvasWidth
        val height = editorView.canvasHeight
        val layerWidth = rW / editorView.allScale
        val layerHeight = bitmap.height * layerWidth / bitmap.width
        // Scaling about the origin and then translating gives the same mapping as init's
        // translate-then-scale about (left, top).
        matrix.postScale(layerWidth / bitmap.width, layerHeight / bitmap.height, 0f, 0f)
        val left = width * rX - layerWidth / 2f
        val top = height * rY - layerHeight / 2f
        matrix.postTranslate(left, top)
        val p = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / editorView.allScale
        locationRect.set(left - p, top - p, left + layerWidth + p, top + layerHeight + p)
        // matrix.reset() dropped any flip, so flipScale is applied again about the new centre.
        // imageRect is not mirrored because a flip about the centre keeps the bounds.
        matrix.postScale(flipScale[0], flipScale[1], locationRect.centerX(), locationRect.centerY())
        imageRect.set(left, top, left + layerWidth, top + layerHeight)
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
        // re-apply the margin to the rebuilt location rect
        val temp = margin
        margin = temp
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Any view size change centres the layer again at the default size through init().
        init()
    }

    override fun draw(canvas: Canvas) {
        // A hidden layer skips drawPrepare as well, so quadrilateral is not rebuilt while hidden.
        if (isHide) {
            return
        }
        // Background, image and frame each save, rotate about locationRect's centre and restore on
        // their own, so none depends on the canvas state another leaves.
        drawPrepare()
        drawBackground(canvas)
        drawImage(canvas)
        drawFrame(canvas)
    }

    private fun drawPrepare() {
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
    }

    private fun drawBackground(canvas: Canvas) {
        // An offscreen layer is needed so the SRC_ATOP background bitmap blends only with this
        // round rect, not with the layers drawn earlier.
        val c = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
        canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
        canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
        updateMatrix(canvas)
        val radius = DimenUtil.dp2px(editorView.context, cornerRadius) / editorView.allScale
        val sw = 0f
        tempRect.set(locationRect.left + sw, locationRect.top + sw, locationRect.right - sw, locationRect.bottom - sw)
        canvas.drawRoundRect(tempRect, radius, radius, bgColorPaint)
        bgBitmap?.let {
            // A null source rect draws the whole bitmap, stretched into locationRect.
            canvas.drawBitmap(it, null, locationRect, bgBitmapPaint)
        }
        canvas.restoreToCount(c)
    }

    private fun drawImage(canvas: Canvas) {
        // Offscreen masking: a white round rect over imageRect is painted first, then the bitmap
        // is drawn through matrix with SRC_IN, so only pixels inside the rounded rect survive.
        val count = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
        canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
        canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
        updateMatrix(canvas)
        val radius = DimenUtil.dp2px(editorView.context, cornerRadius) / editorView.allScale
        // imagePaint still holds SRC_IN from the previous draw. Without this reset, the mask rect
        // itself would be drawn with SRC_IN against an empty layer and nothing would appear.
        imagePaint.xfermode = null
        val sw = 0f
        tempRect.set(imageRect.left + sw, imageRect.top + sw, imageRect.right - sw, imageRect.bottom - sw)
        canvas.drawRoundRect(tempRect, radius, radius, imagePaint)
        // clip the bitmap to the rounded rect drawn above
        imagePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, matrix, imagePaint)
        canvas.restoreToCount(count)
    }

    private fun drawFrame(canvas: Canvas) {
        // The outline is drawn under a plain save; the icons use a separate layer that is rotated
        // but does not get updateMatrix.
        if (isShowLocation) {
            val count = canvas.save()
            canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
            updateMatrix(canvas)
            // Stroke is 1dp on screen after dividing by allScale.
            locationPaint.strokeWidth = DimenUtil.dp2px(editorView.context, 1f) / editorView.allScale
            val radius = DimenUtil.dp2px(editorView.context, cornerRadius) / editorView.allScale
            canvas.drawRoundRect(locationRect, radius, radius, locationPaint)
            canvas.restoreToCount(count)
            val saveLayer = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
            canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
            val length = (DimenUtil.dp2px(editorView.context, 20f) / editorView.allScale).toInt()
            // This local margin is the icon gap in canvas units and shadows the margin property.
            // If dp2px returns 60 for 20dp and allScale is 2, length is 30.
            val margin = (DimenUtil.dp2px(editorView.context, 4f) / editorView.allScale).toInt()
            dstRectDelete.set(0, 0, length, length)
            // Each icon sits just outside a quadrilateral corner: delete above-left of the
            // top-left point, flip below-left of the bottom-left, zoom below-right of the
            // bottom-right, and rotate above-right of the top-right. The rects are in the layer's
            // unrotated frame.
            dstRectDelete.offsetTo(
                (quadrilateral.leftTopPoint.x - length - margin).toInt(),
                (quadrilateral.leftTopPoint.y - length - margin).toInt()
            )
            dstRectFlip.set(0, 0, length, length)
            dstRectFlip.offsetTo(
                (quadrilateral.leftBottomPoint.x - length - margin).toInt(),
                (quadrilateral.leftBottomPoint.y + margin).toInt()
            )
            dstRectZoom.set(0, 0, length, length)
            dstRectZoom.offsetTo(
                (quadrilateral.rightBottomPoint.x + margin).toInt(),
                (quadrilateral.rightBottomPoint.y + margin).toInt()
            )
            dstRectRotate.set(0, 0, length, length)
            dstRectRotate.offsetTo(
                (quadrilateral.rightTopPoint.x + margin).toInt(),
                (quadrilateral.rightTopPoint.y - length - margin).toInt()
            )
            // The icon rects are computed during drawing and read by the detectIn*Rect hit tests.
            // Hits therefore use positions from the last draw. The four corner indices are delete,
            // flip, rotate and zoom.
            canvas.drawBitmap(if (touchIndex == TOUCH_INDEX_LEFT_TOP) icDeleteSelect else icDelete, null, dstRectDelete, null)
            canvas.drawBitmap(if (touchIndex == TOUCH_INDEX_LEFT_BOTTOM) icFlipSelect else icFlip, null, dstRectFlip, null)
            canvas.drawBitmap(if (touchIndex == TOUCH_INDEX_RIGHT_TOP) icRotateSelect else icRotate, null, dstRectRotate, null)
            canvas.drawBitmap(if (touchIndex == TOUCH_INDEX_RIGHT_BOTTOM) icZoomSelect else icZoom, null, dstRectZoom, null)
            canvas.restoreToCount(saveLayer)
        }
    }

    /**
     * Shifts the matrix and both rects by the same delta. The rotation pivot is locationRect's
     * centre, so it moves with them.
     */
    override fun translate(start: PointF, end: PointF) {
        val difX = end.x - start.x
        val difY = end.y - start.y
        matrix.postTranslate(difX, difY)
        locationRect.offset(difX, difY)
        imageRect.offset(difX, difY)
    }

    override fun rotateAndScale(start: PointF, end: PointF, scale: Float) {
        // Minimum side is 80 / allScale canvas units. At allScale 1, a 100-wide locationRect with
        // scale 0.7 would be 70 wide, so the scale is refused.
        val unit = 80 / editorView.allScale
        if (!scale.isNaN() && locationRect.width() * scale > unit && locationRect.height() * scale > unit) {
            matrix.postScale(scale, scale, locationRect.centerX(), locationRect.centerY())
            EditorUtil.scaleRect(locationRect, scale)
            EditorUtil.scaleRect(imageRect, scale)
        } else {
            matrix.postScale(1f, 1f, locationRect.centerX(), locationRect.centerY())
            EditorUtil.scaleRect(locationRect, 1f)
        }
        val xx = start.x - end.x
        val yy = start.y - end.y
        // atan gives the slope angle of start→end in ±90°. Dividing by xx = 0 gives ±Infinity in
        // Double, and atan then returns ±π/2.
        val radians = atan(yy.toDouble() / xx)
        val degree = (180 * radians / Math.PI).toInt()
        // Near vertical the slope angle flips sign, so a jump over 45° is replaced by a fixed ∓5°.
        // Example: lastAngle 88 and degree -89 differ by -177, so angle becomes 5.
        val angle: Float = if (degree - lastAngle > 45f) {
            -5f
        } else if (degree - lastAngle < -45f) {
            5f
        } else {
            degree - lastAngle
        }
        lastAngle = degree.toFloat()
        // A negative angle is brought into range once so the modulo checks below see a positive
        // value.
        if (rotateAngle < 0f) {
            rotateAngle += 360f
        }
        // snap to right angles within 2.5 degrees
        if (abs((rotateAngle + angle) % 360f) <= 2.5f || 360f - abs((rotateAngle + angle) % 360f) <= 2.5f) {
            rotateAngle = 0f
        } else if (abs((rotateAngle + angle) % 360f - 90f) <= 2.5f) {
            rotateAngle = 90f
        } else if (abs((rotateAngle + angle) % 360f - 180f) <= 2.5f) {
            rotateAngle = 180f
        } else if (abs((rotateAngle + angle) % 360f - 270f) <= 2.5f) {
            rotateAngle = 270f
        } else {
            rotateAngle += angle
        }
    }

    /**
     * Only rotates; no scaling happens here. The swept angle comes from the law of cosines on the
     * triangle centre–start–end. The sign of the cross product picks the direction, and positive
     * is clockwise with y pointing down, which matches canvas.rotate. Example: centre (0,0), start
     * (10,0), end (0,10) give cos 0, so 90°, and the cross product is 100, so +90.
     */
    override fun rotateAndScale(start: PointF, end: PointF) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)
        val cen = PointF(centerX, centerY)
        val dx1 = start.x - cen.x
        val dy1 = start.y - cen.y
        val dx2 = end.x - cen.x
        val dy2 = end.y - cen.y
        val ab2 = (end.x - start.x) * (end.x - start.x) + (end.y - start.y) * (end.y - start.y)
        val oa2 = dx1 * dx1 + dy1 * dy1
        val ob2 = dx2 * dx2 + dy2 * dy2
        val isClockwise = (start.x - cen.x) * (end.y - cen.y) - (start.y - cen.y) * (end.x - cen.x) > 0f
        // law of cosines for the angle swept around the center
        var cosDegree = (oa2 + ob2 - ab2) / (2 * sqrt(oa2.toDouble()) * sqrt(ob2.toDouble()))
        // Rounding can push the ratio just past ±1, where acos would return NaN.
        if (cosDegree > 1.0) {
            cosDegree = 1.0
        } else if (cosDegree < -1.0) {
            cosDegree = -1.0
        }
        val radian = acos(cosDegree)
        val toDegrees = Math.toDegrees(radian)
        val angle = (if (!isClockwise) -toDegrees else toDegrees).toFloat()
        if (rotateAngle < 0f) {
            rotateAngle += 360f
        }
        // snap to right angles within 2.5 degrees
        if (abs((rotateAngle + angle) % 360f) <= 2.5f || 360f - abs((rotateAngle + angle) % 360f) <= 2.5f) {
            rotateAngle = 0f
        } else if (abs((rotateAngle + angle) % 360f - 90f) <= 2.5f) {
            rotateAngle = 90f
        } else if (abs((rotateAngle + angle) % 360f - 180f) <= 2.5f) {
            rotateAngle = 180f
        } else if (abs((rotateAngle + angle) % 360f - 270f) <= 2.5f) {
            rotateAngle = 270f
        } else {
            rotateAngle += angle
        }
    }

    /**
     * cos(acl) equals halfHeight / disStart, so nH reduces to height × disEnd / disStart, and
     * scale is disEnd / disStart. Example: a touch moving from 100 to 120 from the centre scales
     * by 1.2. A start closer than half the height makes acos NaN, and scale falls back to 1.
     */
    override fun scale(start: PointF, end: PointF) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)
        val disStart = EditorUtil.pointToPoint(start.x, start.y, centerX, centerY)
        val disEnd = EditorUtil.pointToPoint(end.x, end.y, centerX, centerY)
        val acl = acos(locationRect.height() / 2f / disStart)
        val nH = cos(acl) * disEnd * 2
        var scale = nH / locationRect.height()
        val unit = 80 / editorView.allScale
        if (scale.isNaN() || locationRect.width() * scale <= unit || locationRect.height() * scale <= unit) {
            scale = 1f
        }
        matrix.postScale(scale, scale, locationRect.centerX(), locationRect.centerY())
        EditorUtil.scaleRect(locationRect, scale)
        EditorUtil.scaleRect(imageRect, scale)
    }

    /**
     * Mirrors horizontally about locationRect's centre. flipScale[0] records it so
     * updateCoordinateSystem and transform keep it. Both rects are left as they are.
     */
    override fun flip() {
        flipScale[0] *= -1f
        matrix.postScale(-1f, 1f, locationRect.centerX(), locationRect.centerY())
        editorView.refresh()
    }

    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        pointF.set(x, y)
        // The touch is turned back by -rotateAngle because quadrilateral is stored unrotated.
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
        val position = quadrilateral.inControlPoint(pointF.x, pointF.y, editorView.allScale)
        // The hit corner is also selected, so a following changePerspective call moves that point.
        quadrilateral.selectControlPoint(position)
        return position
    }

    override fun changePerspective(start: PointF, end: PointF) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        // The drag delta is measured in the layer's unrotated frame so the corner follows the
        // finger on a rotated layer.
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)
        quadrilateral.updateSelectControlPoint(end.x - start.x, end.y - start.y)
    }

    override fun detectInFlipRect(x: Float, y: Float): Boolean {
        // Icons are hit only while the frame shows. A hit is within 40 / allScale of the icon's
        // centre, using the rects from the last drawFrame; delete, rotate and zoom below use the
        // same test.
        if (!isShowLocation) {
            return false
        }
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(
            pointF.x, pointF.y, dstRectFlip.centerX().toFloat(), dstRectFlip.centerY().toFloat()
        ) <= 40 / editorView.allScale
    }

    override fun detectInDeleteRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) {
            return false
        }
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(
            pointF.x, pointF.y, dstRectDelete.centerX().toFloat(), dstRectDelete.centerY().toFloat()
        ) <= 40 / editorView.allScale
    }

    override fun detectInRotateRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) {
            return false
        }
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(
            pointF.x, pointF.y, dstRectRotate.centerX().toFloat(), dstRectRotate.centerY().toFloat()
        ) <= 40 / editorView.allScale
    }

    override fun detectInZoomRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) {
            return false
        }
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(
            pointF.x, pointF.y, dstRectZoom.centerX().toFloat(), dstRectZoom.centerY().toFloat()
        ) <= 40 / editorView.allScale
    }

    override fun detectInTouchRect(x: Float, y: Float) {
        // Converts a 20dp touch area and a 12dp margin into canvas units before calling the
        // four-argument overload.
        val area = DimenUtil.dp2px(editorView.context, 20f) / editorView.allScale
        val margin = DimenUtil.dp2px(editorView.context, 12f) / editorView.allScale
        detectInTouchRect(x, y, area, margin)
    }

    /**
     * Adds directly, with no snapping or wrapping, so rotateAngle can pass 360 or go below 0.
     */
    fun rotate(angle: Float) {
        rotateAngle += angle
        editorView.refresh()
    }

    /**
     * -1 mirrors an axis and 1 keeps it. flipScale is multiplied so it tracks the combined flip,
     * and the mirror is applied about locationRect's centre.
     */
    fun flip(sx: Float, sy: Float) {
        flipScale[0] *= sx
        flipScale[1] *= sy
        matrix.postScale(sx, sy, locationRect.centerX(), locationRect.centerY())
        editorView.refresh()
    }

    override fun select() {
        editorView.moveLayerToTop(this)
        // In perspective mode the isShowLocation setter stores false, so the frame stays hidden.
        isShowLocation = true
    }

    fun setMaterialData(id: String, isVipMaterial: Boolean) {
        materialId = id
        this.isVipMaterial = isVipMaterial
    }

    override fun transform(): LayerData {
        val data = CImageLayerData()
        data.layerName = layerName
        data.layerType = layerType
        data.pickedColor = pickedColor
        data.margin = margin
        data.blendMode = blendMode
        data.rotateAngle = rotateAngle
        data.lastAngle = lastAngle
        // flipScale is copied into a new array so later flips do not change the snapshot.
        data.flipScale = floatArrayOf(flipScale[0], flipScale[1])
        data.matrix = MatrixUtil.matrixToArray(matrix)
        data.locationRect.set(locationRect)
        data.imageRect.set(imageRect)
        data.perspectiveFlag = perspectiveFlag
        data.quadrilateral.set(quadrilateral)
        data.enableSort = enableSort
        data.bgColor = bgColor
        return data
    }

    override fun release() {
        // The layer must not be drawn after this, since draw uses both bitmaps.
        BitmapUtil.recycle(bitmap)
        BitmapUtil.recycle(bgBitmap)
    }

}
