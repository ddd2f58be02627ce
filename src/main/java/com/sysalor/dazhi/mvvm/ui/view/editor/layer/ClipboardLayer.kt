/*
 * Implements an editor layer that places a pasted bitmap on the EditorView canvas and lets the
 * user move, scale, rotate, flip, copy and perspective-adjust it. Placement is held in two
 * inherited pieces of state that are kept in step: matrix maps bitmap pixels onto the canvas, and
 * locationRect is the padded frame around the image. rotateAngle is not in the matrix; it is
 * applied by rotating the canvas around the frame centre. draw runs drawPrepare, then the ghost
 * copies, the shadow, the image with brightness, tone and feather mask, then the frame with its
 * corner buttons and the perspective box. Hit tests rotate the touch point back by rotateAngle
 * before checking it against the quadrilateral or against the button rectangles that drawFrame
 * last laid out.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.net.Uri

import com.sysalor.dazhi.R
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.ClipboardLayerData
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
import kotlin.math.sqrt

/**
 * A layer holding one bitmap. When isOriginal is true, detectInDeleteRect always reports a miss,
 * so the delete button cannot be hit for this layer. imageUri is only stored here.
 */
class ClipboardLayer(
    var editorView: EditorView,
    override var bitmap: Bitmap,
    val imageUri: Uri? = null,
    val isOriginal: Boolean = false
) : Layer() {
    override var layerType: Int = TYPE_CLIPBOARD

    override var layerName = ""
    var materialId = ""
    var isVipMaterial = false

    /**
     * Each construction increments the view's shared layerIndex and registers a new name in
     * layerNames. Copies made by copy() therefore also take a fresh index and name.
     */
    init {
        editorView.layerIndex = editorView.layerIndex + 1
        layerName = "ClipboardLayer-${editorView.layerIndex}"
        editorView.layerNames.add(layerName)
    }

    /**
     * -1 is the starting value. The setter converts the int with BlendUtil.intToXfermode, installs
     * the result on the inherited blendPaint, and requests a redraw.
     */
    override var blendMode: Int = -1
        set(value) {
            field = value
            this@ClipboardLayer.blendPaint.xfermode = BlendUtil.intToXfermode(value)
            editorView.refresh()
        }

    /**
     * These rectangles are filled by drawFrame on every frame that shows the frame. They are read
     * by the detectIn*Rect methods, so hit tests use the button positions from the most recently
     * drawn frame.
     */
    private val dstRectFlip = Rect()
    private val dstRectCopy = Rect()
    private val dstRectDelete = Rect()
    private val dstRectRotate = Rect()

    /**
     * The setter rebuilds featherBitmap from the current bitmap. The value is first divided by
     * allScale, so 10 at allScale 2 erodes the bitmap by 5 px and blurs it with an inner radius of
     * 12.5. Zero removes the blur but still rebuilds the mask from a 0 px erosion. Any failure is
     * only printed, and the previous featherBitmap stays in place. The setter does not redraw.
     */
    var featherSize: Float = 0f
        set(value) {
            try {
                field = value
                val featherSize = value / editorView.allScale
                val temp = BitmapUtil.erodeBitmap(bitmap, featherSize.toInt())
                blurPaint.maskFilter =
                    if (featherSize == 0f) {
                        null
                    } else {
                        BlurMaskFilter(abs(featherSize) * 2.5f, BlurMaskFilter.Blur.INNER)
                    }
                // extractAlpha keeps only the alpha of the eroded, blurred copy. drawImage uses it
                // as a DST_IN mask.
                this.featherBitmap = temp.extractAlpha(blurPaint, null)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

    private val colorMatrix = ColorMatrix()
    /**
     * Multiplies R, G and B by the value and leaves alpha at 1. For example, 1.2 lifts each
     * channel by 20% and 0.5 halves it. The setter only replaces brightPaint's filter and does not
     * redraw.
     */
    var brightness = 1f
        set(value) {
            field = value
            colorMatrix.setScale(value, value, value, 1f)
            brightPaint.colorFilter = ColorMatrixColorFilter(colorMatrix)
        }

    /**
     * Together with shadowTransX, this decides whether drawShadow runs.
     */
    var openShadow: Boolean = true

    /**
     * Horizontal shadow offset, added after matrix in canvas units. Unlike the ghost spacing, it
     * is not divided by allScale. Zero disables the shadow even when openShadow is true.
     */
    var shadowTransX = 0f

    /**
     * 幽灵空间：幽灵层的间隔
     */
    var ghostSpaceX: Float = 50f
    /**
     * Negative values place the ghost copies upward, because the canvas y axis points down.
     */
    var ghostSpaceY: Float = -50f

    /**
     * The frame and the perspective box are mutually exclusive. In perspective mode this is forced
     * to false. Otherwise it takes the value and clears isShowQuadrilateral. The two setters
     * cannot recurse, because the branch each one calls into does not touch the other.
     */
    override var isShowLocation: Boolean = false
        set(value) {
            field = if (currFun != Fun.CLIPBOARD_PERSPECTIVE) {
                isShowQuadrilateral = false
                value
            } else {
                false
            }
        }


    /**
     * Accepted only in CLIPBOARD_PERSPECTIVE mode, where it also hides the location frame. In any
     * other mode it is forced to false.
     */
    override var isShowQuadrilateral: Boolean = false
        set(value) {
            field = if (currFun == Fun.CLIPBOARD_PERSPECTIVE) {
                isShowLocation = false
                value
            } else {
                false
            }
        }

    /**
     * Reused for every ghost copy; only its alpha changes between copies.
     */
    private val ghostPaint = Paint()
    /**
     * Rebuilt from matrix for each copy in drawGhost.
     */
    private val ghostMatrix = Matrix()

    /**
     * 重复密度
     */
    var ghostDensity: Int = 0

    /**
     * 幽灵透明度
     */
    var ghostAlpha: Float = 1f

    // Blurred alpha mask of the bitmap, used as the drop shadow
    private var shadowBitmap: Bitmap? = bitmap.extractAlpha(
        Paint().apply {
            // Built from the bitmap and the allScale at construction time and again in updateBitmap.
            maskFilter = BlurMaskFilter(80f / editorView.allScale, BlurMaskFilter.Blur.INNER)
        },
        null
    )
    /**
     * Rebuilt on every drawShadow call as matrix plus the shadowTransX offset.
     */
    private val shadowMatrix = Matrix()
    private val shadowPaint = Paint()
    /**
     * Holds only the blur mask filter used by the featherSize setter when extracting the feather
     * alpha.
     */
    private val blurPaint = Paint()
    /**
     * DST_IN keeps what is already in the layer only where this mask has alpha. Drawn last in
     * drawImage, it trims the image and the tone overlay together.
     */
    private val featherPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }
    /**
     * Carries the brightness colour filter for the main bitmap draw.
     */
    private val brightPaint = Paint()

    /**
     * The corner icons are decoded once per layer instance, with a plain and a selected variant
     * for each of the four buttons.
     */
    private var icFlip: Bitmap = BitmapFactory.decodeResource(
        editorView.context.resources,
        R.mipmap.e_ic_layer_flip
    )
    private var icCopy: Bitmap = BitmapFactory.decodeResource(
        editorView.context.resources,
        R.mipmap.e_ic_layer_copy
    )
    private var icDelete: Bitmap = BitmapFactory.decodeResource(
        editorView.context.resources,
        R.mipmap.e_ic_layer_close
    )

    private var icRotate: Bitmap = BitmapFactory.decodeResource(
        editorView.context.resources,
        R.mipmap.e_ic_layer_zoom
    )

    private var icFlipSelect: Bitmap = BitmapFactory.decodeResource(
        editorView.context.resources,
        R.mipmap.e_ic_layer_flip_select
    )

    private var icDeleteSelect: Bitmap = BitmapFactory.decodeResource(
        editorView.context.resources,
        R.mipmap.e_ic_layer_close_select
    )

    private var icRotateSelect: Bitmap = BitmapFactory.decodeResource(
        editorView.context.resources,
        R.mipmap.e_ic_layer_zoom_select
    )

    private var icCopySelect: Bitmap = BitmapFactory.decodeResource(
        editorView.context.resources,
        R.mipmap.e_ic_layer_copy_select
    )

    /**
     * Places the bitmap centred on the canvas at a fixed width taken from R.dimen.x550 divided by
     * allScale, keeping its aspect ratio. With a 1000x500 bitmap, a width of 550, allScale 1 and a
     * 1080x1920 canvas, layerH is 275, tranX is 265 and tranY is 822.5. The frame is that box
     * grown by the tool padding on every side. Returns this so construction can chain it.
     */
    override fun init(): ClipboardLayer {
        matrix.reset()
        val canvasWidth = editorView.canvasWidth
        val canvasHeight = editorView.canvasHeight
        val layerW: Float =
            editorView.context.resources.getDimension(R.dimen.x550) / editorView.allScale
        val layerH: Float = bitmap.height * 1.0f * (layerW / bitmap.width)
        val tranX = (canvasWidth - layerW) / 2
        val tranY = (canvasHeight - layerH) / 2
        matrix.postTranslate(tranX, tranY)
        // The scale pivots on (tranX, tranY), so the already translated top-left corner stays
        // fixed while the bitmap shrinks or grows into the target size.
        matrix.postScale(layerW / bitmap.width, layerH / bitmap.height, tranX, tranY)
        val toolPadding =
            DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / editorView.allScale
        locationRect.set(
            tranX - toolPadding,
            tranY - toolPadding,
            tranX + layerW + toolPadding,
            tranY + layerH + toolPadding
        )
        // Re-applies any accumulated flip around the frame centre, because the matrix reset above
        // discarded it.
        matrix.postScale(flipScale[0], flipScale[1], locationRect.centerX(), locationRect.centerY())
        // The quadrilateral is rebuilt from the new frame using the pending perspectiveFlag. The
        // flag is then set to -1, so later calls pass -1 until something sets it again.
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
        return this
    }

    /**
     * Re-fits the layer after the canvas size or allScale changes. It keeps the frame centre as a
     * fraction of the canvas and keeps the image width in screen terms. Example: with oldS 2, a
     * frame 300 wide and an old padding of 10, w is (300-20)*2 = 560, which becomes 560 canvas
     * units at a new allScale of 1. A centre at 540 of an old width of 1080 lands at 360 of a new
     * width of 720. rotateAngle is left unchanged.
     */
    override fun updateCoordinateSystem(oldW: Float, oldH: Float, oldS: Float) {
        val x = locationRect.centerX() / oldW
        val y = locationRect.centerY() / oldH
        val toolPadding = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / oldS
        val w = (locationRect.width() - toolPadding * 2) * oldS
        matrix.reset()
        val canvasWidth = editorView.canvasWidth
        val canvasHeight = editorView.canvasHeight
        val layerW: Float = w / editorView.allScale
        val layerH: Float = layerW * bitmap.height / bitmap.width
        /**
         * 预先缩放到bitmap的大小
         */
        matrix.postScale(layerW / bitmap.width, layerH / bitmap.height, 0f, 0f)

        /**
         * 新坐标系下的padding
         */
        val padding = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / editorView.allScale
        val tranX = canvasWidth * x - layerW / 2
        val tranY = canvasHeight * y - layerH / 2
        matrix.postTranslate(tranX, tranY)
        locationRect.set(
            tranX - padding,
            tranY - padding,
            tranX + layerW + padding,
            tranY + layerH + padding
        )

        /**
         * 再次重置一遍缩放
         */
        matrix.postScale(flipScale[0], flipScale[1], locationRect.centerX(), locationRect.centerY())

        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
    }

    /**
     * The layer is re-centred at its default size, discarding any earlier position and scale.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        init()
    }

    /**
     * Drawing order is significant: ghosts and shadow go beneath the image, and the frame and
     * perspective box go on top of it.
     */
    override fun draw(canvas: Canvas) {
        if (isHide) {
            return
        }
        drawPrepare()
        drawGhost(canvas)
        drawShadow(canvas)
        drawImage(canvas)
        drawFrame(canvas)
        drawQuadrilateral(canvas)
    }

    /**
     * Draws ghostDensity faded copies, offset step by step along (ghostSpaceX, ghostSpaceY).
     * Nothing is drawn when the density is zero or negative.
     */
    private fun drawGhost(canvas: Canvas) {
        if (ghostDensity <= 0) {
            return
        }
        canvas.save()
        canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
        //旋转
        canvas.rotate(this@ClipboardLayer.rotateAngle, locationRect.centerX(), locationRect.centerY())
        updateMatrix(canvas)
        /**
         * 设置间隔距离
         */
        val unitSpaceX = ghostSpaceX / ghostDensity
        // Copy i is offset by i/density of the full spacing, so the farthest copy sits at the
        // whole ghostSpace. For example, spaceX 50 with density 2 gives 25 and 50, each divided by
        // allScale.
        val unitSpaceY = ghostSpaceY / ghostDensity

        //从后面画
        for (i in ghostDensity downTo 1) {
            ghostMatrix.reset()
            ghostMatrix.set(matrix)
            ghostMatrix.postTranslate(
                i * unitSpaceX / editorView.allScale,
                i * unitSpaceY / editorView.allScale
            )
            ghostPaint.alpha = calculateGhostAlpha(i, ghostDensity, ghostAlpha)
            canvas.drawBitmap(bitmap, ghostMatrix, ghostPaint)
        }
        canvas.restore()
    }

    /**
     * 计算每一层的透明度
     */
    private fun calculateGhostAlpha(index: Int, ghostDensity: Int, ghostAlpha: Float): Int {
        val unit = 100.0f / (ghostDensity + 1) / 100.0f
        return ((ghostDensity + 1 - index) * unit * ghostAlpha * 255).toInt()
    }

    /**
     * Draws the blurred alpha mask built from the bitmap, shifted by shadowTransX, under the same
     * rotation as the image.
     */
    private fun drawShadow(canvas: Canvas) {
        if (!openShadow || shadowTransX == 0f) {
            return
        }
        canvas.save()

        canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)

        canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())

        // The filter clears no flags and adds bitmap filtering and anti-aliasing for the shadow
        // draw.
        canvas.drawFilter = PaintFlagsDrawFilter(
            0,
            Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG
        )
        updateMatrix(canvas)
        shadowMatrix.reset()
        shadowMatrix.postConcat(matrix)
        shadowMatrix.postTranslate(shadowTransX, 0f)
        shadowBitmap?.let {
            canvas.drawBitmap(it, shadowMatrix, null)
        }
        canvas.restore()
    }

    /**
     * 绘制准备
     * 在绘制前执行，每次draw都必须执行的操作
     */
    private fun drawPrepare() {
        //透视调整1
        quadrilateral.set(perspectiveFlag, locationRect)
        //透视调整2
        perspectiveFlag = -1
    }

    /**
     * Stays null until featherSize is first assigned; while it is null, drawImage draws without a
     * mask.
     */
    private var featherBitmap: Bitmap? = null

    /**
     * 绘制透视图
     */
    private fun drawQuadrilateral(canvas: Canvas) {
        if (isShowQuadrilateral) {
            //绘制透视调整框
            canvas.save()
            //旋转
            canvas.rotate(this@ClipboardLayer.rotateAngle, locationRect.centerX(), locationRect.centerY())
            quadrilateral.draw(canvas, editorView.allScale)
            canvas.restore()
        }
    }

    /**
     * 绘制核心图像
     */
    private fun drawImage(canvas: Canvas) {
        canvas.save()

        canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)

        canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())

        updateMatrix(canvas)
        val sc = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)

        canvas.drawBitmap(bitmap, matrix, brightPaint)

        // The float result is truncated by toInt before it is assigned to the paint alpha.
        tonePaint.alpha = (toneValue * 127.5f).toInt()
        val colorLayerSC = canvas.saveLayer(null, tonePaint, Canvas.ALL_SAVE_FLAG)
        canvas.drawBitmap(bitmap, matrix, null)
        canvas.drawColor(toneColor, PorterDuff.Mode.MULTIPLY)
        canvas.restoreToCount(colorLayerSC)

        //羽化
        featherBitmap?.let {
            canvas.drawBitmap(it, matrix, featherPaint)
        }

        // Restores the offscreen layer onto the canvas before the outer save is popped.
        canvas.restoreToCount(sc)
        canvas.restore()
    }

    /**
     * 绘制图层的边框
     */
    private fun drawFrame(canvas: Canvas) {
        // No frame or buttons are drawn in EditorView.MODE_GHOST.
        if (editorView.currentMode == EditorView.MODE_GHOST) {
            return
        }
        if (!isShowLocation) {
            return
        }

        //绘制位置框
        var sc = canvas.save()
        canvas.rotate(this@ClipboardLayer.rotateAngle, locationRect.centerX(), locationRect.centerY())
        updateMatrix(canvas)
        // Like the other sizes here, the stroke width is divided by allScale.
        locationPaint.strokeWidth = 1f / editorView.allScale
        canvas.drawRoundRect(locationRect, 10f, 10f, locationPaint)
        canvas.restoreToCount(sc)

        //画4个角的按钮（删除，copy，翻转，旋转）
        sc = canvas.saveLayer(null, null)
        canvas.rotate(this@ClipboardLayer.rotateAngle, locationRect.centerX(), locationRect.centerY())

        // Buttons are 20 dp squares set 4 dp outside each quadrilateral corner, both divided by
        // allScale and truncated to whole pixels. Delete sits top-left, copy top-right, flip
        // bottom-left and rotate bottom-right.
        val rectSize = (DimenUtil.dp2px(editorView.context, 20) / editorView.allScale).toInt()
        val padding = (DimenUtil.dp2px(editorView.context, 4f) / editorView.allScale).toInt()
        dstRectDelete.set(0, 0, rectSize, rectSize)
        dstRectDelete.offsetTo(
            (quadrilateral.leftTopPoint.x - rectSize - padding).toInt(),
            (quadrilateral.leftTopPoint.y - rectSize - padding).toInt()
        )
        dstRectCopy.set(0, 0, rectSize, rectSize)
        dstRectCopy.offsetTo(
            (quadrilateral.rightTopPoint.x + padding).toInt(),
            (quadrilateral.rightTopPoint.y - rectSize - padding).toInt()
        )
        dstRectFlip.set(0, 0, rectSize, rectSize)
        dstRectFlip.offsetTo(
            (quadrilateral.leftBottomPoint.x - rectSize - padding).toInt(),
            (quadrilateral.leftBottomPoint.y + padding).toInt()
        )
        dstRectRotate.set(0, 0, rectSize, rectSize)
        dstRectRotate.offsetTo(
            (quadrilateral.rightBottomPoint.x + padding).toInt(),
            (quadrilateral.rightBottomPoint.y + padding).toInt()
        )

        // The corner touch indices select the highlighted icon for delete, copy, flip and rotate.
        if (enableDelete) {
            canvas.drawBitmap(
                if (touchIndex == TOUCH_INDEX_LEFT_TOP) icDeleteSelect else icDelete,
                null,
                dstRectDelete,
                null
            )
        }
        if (enableCopy) {
            canvas.drawBitmap(
                if (touchIndex == TOUCH_INDEX_RIGHT_TOP) icCopySelect else icCopy,
                null,
                dstRectCopy,
                null
            )
        }
        canvas.drawBitmap(
            if (touchIndex == TOUCH_INDEX_LEFT_BOTTOM) icFlipSelect else icFlip,
            null,
            dstRectFlip,
            null
        )
        canvas.drawBitmap(
            if (touchIndex == TOUCH_INDEX_RIGHT_BOTTOM) icRotateSelect else icRotate,
            null,
            dstRectRotate,
            null
        )

        canvas.restoreToCount(sc)
    }

    /**
     * Moves the matrix and the frame by the same drag delta so the two stay aligned.
     */
    override fun translate(start: PointF, end: PointF) {
        val x = end.x - start.x
        val y = end.y - start.y
        matrix.postTranslate(x, y)
        locationRect.offset(x, y)
    }

    /**
     * Adds the drag delta to the ghost spacing. Does nothing while there are no ghost copies.
     */
    override fun ghost(
        start: PointF,
        end: PointF
    ) {
        if (ghostDensity <= 0) {
            return
        }
        val dx = end.x - start.x
        val dy = end.y - start.y
        ghostSpaceX += dx
        ghostSpaceY += dy
    }

    /**
     * Applies a given scale about the frame centre, unless the scale is NaN or would shrink either
     * side of the frame to 80/allScale or less. In that case a scale of 1 is applied instead.
     */
    override fun rotateAndScale(start: PointF, end: PointF, scale: Float) {
        val limitMin = 80 / editorView.allScale
        if (!scale.isNaN() && !(locationRect.width() * scale <= limitMin) && !(locationRect.height() * scale <= limitMin)) {
            matrix.postScale(scale, scale, locationRect.centerX(), locationRect.centerY())
            EditorUtil.scaleRect(locationRect, scale)
        } else {
            matrix.postScale(1f, 1f, locationRect.centerX(), locationRect.centerY())
            EditorUtil.scaleRect(locationRect, 1f)
        }

        val dx = start.x - end.x
        val dy = start.y - end.y
        // atan only covers -90 to 90 degrees, and the angle is truncated to whole degrees. A jump
        // of more than 45 degrees from lastAngle is treated as a wrap: for example, 88 to -89
        // gives -177, and a fixed +5 is used instead.
        val radians = atan(dy.toDouble() / dx)
        val degree = (radians * 180 / Math.PI).toInt()
        val angle = if (degree - lastAngle > 45f) {
            -5f
        } else if (degree - lastAngle < -45f) {
            5f
        } else {
            degree - lastAngle
        }
        lastAngle = degree.toFloat()
        // Negative angles are brought up by one turn, so the snapping tests below work on a
        // non-negative base.
        if (this@ClipboardLayer.rotateAngle < 0) {
            this@ClipboardLayer.rotateAngle += 360
        }
        // When the new angle lands within 2.5 degrees of 0, 90, 180 or 270, it snaps to that
        // value. For example, 88 plus 1 gives 89, which becomes 90. A step of under 2.5 degrees
        // from a snapped angle therefore stays snapped.
        if (abs((this@ClipboardLayer.rotateAngle + angle) % 360) <= 2.5f || abs((this@ClipboardLayer.rotateAngle + angle) % 360 - 360) <= 2.5f) {
            this@ClipboardLayer.rotateAngle = 0f
        } else if (abs((this@ClipboardLayer.rotateAngle + angle) % 360 - 90) <= 2.5f) {
            this@ClipboardLayer.rotateAngle = 90f
        } else if (abs((this@ClipboardLayer.rotateAngle + angle) % 360 - 180) <= 2.5f) {
            this@ClipboardLayer.rotateAngle = 180f
        } else if (abs((this@ClipboardLayer.rotateAngle + angle) % 360 - 270) <= 2.5f) {
            this@ClipboardLayer.rotateAngle = 270f
        } else {
            this@ClipboardLayer.rotateAngle += angle
        }
    }

    /**
     * Handles a drag on the rotate button. The start and end PointFs are rotated in place into the
     * layer's unrotated frame, so the caller's points change.
     */
    override fun rotateAndScale(start: PointF, end: PointF) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)
        val lenStart = EditorUtil.pointToPoint(start.x, start.y, centerX, centerY)
        val lenEnd = EditorUtil.pointToPoint(end.x, end.y, centerX, centerY)
        // cos(alp) equals halfHeight/lenStart, so scale simplifies to lenEnd/lenStart. For
        // example, 100 to 120 gives 1.2. When halfHeight exceeds lenStart, acos yields NaN and the
        // scale falls back to 1, as it also does below the 80/allScale minimum.
        val alp = acos((locationRect.height() / 2f / lenStart).toDouble()).toFloat()
        val nH = cos(alp) * lenEnd * 2
        var scale = nH / locationRect.height()
        val limitMin = 80 / editorView.allScale
        scale = if (scale.isNaN() || locationRect.width() * scale <= limitMin || locationRect.height() * scale <= limitMin) {
            1f
        } else {
            scale
        }
        matrix.postScale(scale, scale, locationRect.centerX(), locationRect.centerY())
        EditorUtil.scaleRect(locationRect, scale)

        var angle = 0f
        val center = PointF(centerX, centerY)
        val dx1 = start.x - center.x
        val dy1 = start.y - center.y
        val dx2 = end.x - center.x
        val dy2 = end.y - center.y
        // The angle between centre->start and centre->end comes from the law of cosines. Its sign
        // comes from the cross product: a positive cross product gives a positive, clockwise angle
        // on the y-down canvas. The cosine is clamped to [-1, 1] so that rounding cannot make acos
        // return NaN.
        val ab2 = (end.x - start.x) * (end.x - start.x) + (end.y - start.y) * (end.y - start.y)
        val oa2 = (dx1 * dx1 + dy1 * dy1)
        val ob2 = (dx2 * dx2 + dy2 * dy2)
        val cross = (start.x - center.x) * (end.y - center.y) - (start.y - center.y) * (end.x - center.x)
        if (cross > 0) {
            //顺时针
            var cosAngle =
                (oa2 + ob2 - ab2) / (2 * sqrt(oa2.toDouble()) * sqrt(ob2.toDouble()))
            cosAngle = if (cosAngle > 1f) {
                1.0
            } else if (cosAngle < -1f) {
                -1.0
            } else {
                cosAngle
            }
            val a = acos(cosAngle)
            angle = Math.toDegrees(a).toFloat()
        } else {
            //逆时针
            var cosAngle =
                (oa2 + ob2 - ab2) / (2 * sqrt(oa2.toDouble()) * sqrt(ob2.toDouble()))
            cosAngle = if (cosAngle > 1f) {
                1.0
            } else if (cosAngle < -1f) {
                -1.0
            } else {
                cosAngle
            }
            val a = acos(cosAngle)
            angle = (-Math.toDegrees(a)).toFloat()
        }
        // Uses the same normalisation and 2.5-degree snapping to right angles as the other
        // rotateAndScale.
        if (this@ClipboardLayer.rotateAngle < 0) {
            this@ClipboardLayer.rotateAngle += 360
        }
        if (abs((this@ClipboardLayer.rotateAngle + angle) % 360) <= 2.5f || abs((this@ClipboardLayer.rotateAngle + angle) % 360 - 360) <= 2.5f) {
            this@ClipboardLayer.rotateAngle = 0f
        } else if (abs((this@ClipboardLayer.rotateAngle + angle) % 360 - 90) <= 2.5f) {
            this@ClipboardLayer.rotateAngle = 90f
        } else if (abs((this@ClipboardLayer.rotateAngle + angle) % 360 - 180) <= 2.5f) {
            this@ClipboardLayer.rotateAngle = 180f
        } else if (abs((this@ClipboardLayer.rotateAngle + angle) % 360 - 270) <= 2.5f) {
            this@ClipboardLayer.rotateAngle = 270f
        } else {
            this@ClipboardLayer.rotateAngle += angle
        }
    }

    /**
     * Mirrors horizontally around the frame centre. Flipping twice returns to the original,
     * because the sign is recorded in flipScale.
     */
    override fun flip() {
        flipScale[0] = flipScale[0] * (-1)
        matrix.postScale(-1f, 1f, locationRect.centerX(), locationRect.centerY())
        editorView.refresh()
    }

    /**
     * The new layer gets a mutable ARGB_8888 copy of the bitmap, is initialised at the default
     * place, and then takes this layer's look and placement. It is offset 20 right and 20 up.
     * Ghost settings, material fields, imageUri and isOriginal are not passed over and keep their
     * defaults. Setting featherSize rebuilds the copy's feather mask.
     */
    override fun copy(layer: Layer): Layer {
        val copyLayer = ClipboardLayer(editorView, bitmap.copy(Bitmap.Config.ARGB_8888, true))
            .init()
        copyLayer.openShadow = openShadow
        copyLayer.shadowTransX = shadowTransX
        copyLayer.featherSize = featherSize
        copyLayer.brightness = brightness
        copyLayer.blendMode = blendMode
        copyLayer.rotateAngle = rotateAngle
        copyLayer.lastAngle = lastAngle
        copyLayer.flipScale[0] = flipScale[0]
        copyLayer.flipScale[1] = flipScale[1]
        copyLayer.isShowLocation = true
        copyLayer.toneColor = toneColor
        copyLayer.toneValue = toneValue
        copyLayer.matrix.set(matrix)
        copyLayer.matrix.postTranslate(20f, -20f)
        copyLayer.locationRect.set(locationRect)
        copyLayer.locationRect.offset(20f, -20f)
        return copyLayer
    }

    /**
     * Shared scratch point for the hit tests below, each of which overwrites it.
     */
    private val pointF = PointF(0f, 0f)

    /**
     * Both this method and detectInQuadrilateral test the unrotated touch point against the
     * quadrilateral, not against the rectangular frame.
     */
    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return quadrilateral.inQuadrilateral(pointF.x, pointF.y)
    }

    override fun detectInQuadrilateral(x: Float, y: Float): Boolean {
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return quadrilateral.inQuadrilateral(pointF.x, pointF.y)
    }

    /**
     * Besides returning the hit control point, this marks it as selected in the quadrilateral.
     * changePerspective then moves that point, so this must be called first.
     */
    override fun detectInControlPoint(x: Float, y: Float): Int {
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        val position = quadrilateral.inControlPoint(pointF.x, pointF.y, editorView.allScale)
        quadrilateral.selectControlPoint(position)
        return position
    }

    /**
     * Rotates both points into the unrotated frame, in place, and moves the selected control point
     * by their difference.
     */
    override fun changePerspective(start: PointF, end: PointF) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)
        quadrilateral.updateSelectControlPoint(end.x - start.x, end.y - start.y)
    }

    /**
     * A hit is any unrotated touch within 40/allScale of the flip button's centre, as laid out by
     * the last drawFrame. There is never a hit while the frame is hidden.
     */
    override fun detectInFlipRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) {
            return false
        }
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(
            pointF.x,
            pointF.y,
            dstRectFlip.centerX().toFloat(),
            dstRectFlip.centerY().toFloat()
        ) <= 40 / editorView.allScale
    }

    /**
     * Same radius test as detectInFlipRect, but layers created with isOriginal always miss.
     */
    override fun detectInDeleteRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) {
            return false
        }
        if (isOriginal) {
            return false
        }
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(
            pointF.x,
            pointF.y,
            dstRectDelete.centerX().toFloat(),
            dstRectDelete.centerY().toFloat()
        ) <= 40 / editorView.allScale
    }

    /**
     * Same radius test as detectInFlipRect, against the copy button.
     */
    override fun detectInCopyRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) {
            return false
        }
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(
            pointF.x,
            pointF.y,
            dstRectCopy.centerX().toFloat(),
            dstRectCopy.centerY().toFloat()
        ) <= 40 / editorView.allScale
    }

    /**
     * Same radius test as detectInFlipRect, against the rotate button.
     */
    override fun detectInRotateRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) {
            return false
        }
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(
            pointF.x,
            pointF.y,
            dstRectRotate.centerX().toFloat(),
            dstRectRotate.centerY().toFloat()
        ) <= 40 / editorView.allScale
    }

    /**
     * Passes a 20 dp touch area and a 12 dp margin, both scaled by allScale, to the inherited
     * four-argument overload.
     */
    override fun detectInTouchRect(x: Float, y: Float) {
        val area = DimenUtil.dp2px(editorView.context, 20) / editorView.allScale
        val margin = DimenUtil.dp2px(editorView.context, 12) / editorView.allScale
        detectInTouchRect(x, y, area, margin)
    }

    /**
     * Swaps the image while keeping the layer's centre and width. It then re-runs the featherSize
     * setter so the feather mask comes from the new bitmap, rebuilds the shadow mask, and redraws.
     */
    fun updateBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        updateLocationRect()
        featherSize = this.featherSize
        shadowBitmap = bitmap.extractAlpha(
            Paint().apply {
                maskFilter = BlurMaskFilter(80f / editorView.allScale, BlurMaskFilter.Blur.INNER)
            },
            null
        )
        editorView.refresh()
    }

    /**
     * Recomputes the matrix and frame in the current coordinate system. Only the image height
     * changes, following the new aspect ratio. For example, a frame 570 wide with padding 10 keeps
     * a width of 550; with an 800x400 bitmap the height becomes 275.
     */
    private fun updateLocationRect() {
        val x = locationRect.centerX() / editorView.canvasWidth
        val y = locationRect.centerY() / editorView.canvasHeight
        val toolPadding =
            DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / editorView.allScale
        val w = locationRect.width() - toolPadding * 2
        matrix.reset()
        val canvasWidth = editorView.canvasWidth
        val canvasHeight = editorView.canvasHeight
        val layerW: Float = w
        val layerH: Float = bitmap.height * layerW / bitmap.width
        /**
         * 预先缩放到bitmap的大小
         */
        matrix.postScale(layerW / bitmap.width, layerH / bitmap.height, 0f, 0f)

        /**
         * 新坐标系下的padding
         */
        val padding = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / editorView.allScale
        val tranX = canvasWidth * x - layerW / 2
        val tranY = canvasHeight * y - layerH / 2
        matrix.postTranslate(tranX, tranY)
        locationRect.set(
            tranX - padding,
            tranY - padding,
            tranX + layerW + padding,
            tranY + layerH + padding
        )

        /**
         * 再次重置一遍缩放
         */
        matrix.postScale(flipScale[0], flipScale[1], locationRect.centerX(), locationRect.centerY())

        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
    }

    /**
     * The field is assigned before the isShow flags so that their setters see the new mode.
     * Entering perspective mode shows only the quadrilateral, and any other mode shows only the
     * frame.
     */
    var currFun: Fun = Fun.DEFAULT
        set(value) {
            field = value
            if (value == Fun.CLIPBOARD_PERSPECTIVE) {
                isShowQuadrilateral = true
                isShowLocation = false
            } else {
                isShowQuadrilateral = false
                isShowLocation = true
            }
            editorView.refresh()
        }

    enum class Fun {
        /**
         * 默认
         */
        DEFAULT,

        /**
         * 透视
         */
        CLIPBOARD_PERSPECTIVE
    }

    /**
     * Adds the angle directly, without the normalisation or snapping used by rotateAndScale.
     */
    fun rotate(angle: Float) {
        this@ClipboardLayer.rotateAngle += angle
        editorView.refresh()
    }

    /**
     * The factors are folded into flipScale, so init and the coordinate updates re-apply them
     * after a matrix reset.
     */
    fun flip(sx: Float, sy: Float) {
        flipScale[0] *= sx
        flipScale[1] *= sy
        matrix.postScale(sx, sy, locationRect.centerX(), locationRect.centerY())
        editorView.refresh()
    }

    /**
     * Brings the layer to the top of the view's stack and asks for the frame, which is only shown
     * outside perspective mode.
     */
    override fun select() {
        editorView.moveLayerToTop(this@ClipboardLayer)
        isShowLocation = true
    }

    fun setMaterialData(
        id: String,
        isVipMaterial: Boolean
    ) {
        this.materialId = id
        this.isVipMaterial = isVipMaterial
    }

    /**
     * Snapshots the layer into a new ClipboardLayerData. Both display flags are stored as false,
     * and flipScale is copied into a fresh array so later flips do not change the snapshot.
     * Material fields and imageUri are not written.
     */
    override fun transform(): LayerData {
        val data = ClipboardLayerData()
        //基本属性
        data.layerName = layerName
        data.layerType = layerType
        data.pickedColor = pickedColor
        //幽灵层属性
        data.ghostAlpha = ghostAlpha
        data.ghostDensity = ghostDensity
        data.ghostSpaceX = ghostSpaceX
        data.ghostSpaceY = ghostSpaceY
        //色调属性
        data.toneColor = toneColor
        data.toneValue = toneValue
        //调板信息
        data.isShowLocation = false
        data.isShowQuadrilateral = false
        data.isShowDelete = enableDelete
        data.isShowCopy = enableCopy
        //设置剪切板属性
        data.openShadow = openShadow
        data.shadowTransX = shadowTransX
        data.featherSize = featherSize
        data.brightness = brightness
        data.blendMode = blendMode
        data.rotateAngle = rotateAngle
        data.lastAngle = lastAngle
        data.flipScale = floatArrayOf(flipScale[0], flipScale[1])
        data.perspectiveFlag = perspectiveFlag
        data.matrix = MatrixUtil.matrixToArray(matrix)
        data.locationRect.set(locationRect)
        data.quadrilateral.set(quadrilateral)
        return data
    }

    /**
     * Recycles the feather mask and the main bitmap. The layer must not be drawn after this call.
     */
    override fun release() {
        BitmapUtil.recycle(featherBitmap)
        BitmapUtil.recycle(bitmap)
    }
}
