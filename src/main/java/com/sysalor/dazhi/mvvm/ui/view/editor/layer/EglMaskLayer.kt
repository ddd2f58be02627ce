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

    var onEglListener: OnEglGestureListener? = null
    var currFun = Fun.DEFAULT

    override var layerName: String = ""
    override var layerType = -17
    override var maskBitmap: Bitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888)
    override var maskTraceBitmap: Bitmap? = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888)
    override var maskTraceCanvas: Canvas? = Canvas()

    override var isShowLocation = false
    override var TOOL_BOX_PADDING = 2
    private var icRotate: Bitmap
    private var icZoom: Bitmap

    /**
     * Changing the blend mode updates the shared paint and redraws at once.
     */
    override var blendMode: Int = -1
        set(value) {
            field = value
            this.getBlendPaint().xfermode = BlendUtil.intToXfermode(value)
            editorView.refresh()
        }

    var showTools: Boolean = true

    private val dstRectZoom = Rect()
    private val dstRectRotate = Rect()
    private val pointF = PointF(0f, 0f)

    init {
        // The index is bumped before naming, so the name carries this layer's own index.
        editorView.setLayerIndex(editorView.getLayerIndex() + 1)
        layerName = "EglMaskLayer-${editorView.getLayerIndex()}"
        editorView.getLayerNames().add(layerName)

        getCanvas().setBitmap(maskBitmap)
        getCanvas().drawColor(Color.TRANSPARENT)
        if (maskTraceBitmap != null && maskTraceCanvas != null) {
            maskTraceCanvas?.setBitmap(maskTraceBitmap)
            maskTraceCanvas?.drawColor(Color.TRANSPARENT)
        }

        icRotate = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_rotate)
        icZoom = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_zoom)
    }

    /**
     * Centres the mask at half the canvas width and keeps its aspect. Example: canvas 1000x800 and
     * mask 400x300 give 500x375 at (250, 212.5). Scaling about (dx, dy) after the translate keeps
     * the top-left corner fixed.
     */
    override fun init(): EglMaskLayer {
        setRotateAngle(0f)
        getMatrix().reset()
        val canvasWidth = editorView.getCanvasWidth().toFloat()
        val canvasHeight = editorView.getCanvasHeight().toFloat()
        val layerWidth = canvasWidth / 2f
        val layerHeight = maskHeight * 1f * (layerWidth / maskWidth)
        val dx = (canvasWidth - layerWidth) / 2f
        val dy = (canvasHeight - layerHeight) / 2f
        getMatrix().postTranslate(dx, dy)
        getMatrix().postScale(layerWidth / maskWidth, layerHeight / maskHeight, dx, dy)
        // Padding is in dp divided by the view scale, so the frame gap stays constant on screen.
        val paddings = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / editorView.getAllScale()
        getLocationRect().set(dx - paddings, dy - paddings, dx + layerWidth + paddings, dy + layerHeight + paddings)
        // The quadrilateral is rebuilt from the location rect with the current flag. The flag is
        // then reset to -1, so it applies to one rebuild only.
        getQuadrilateral().set(getPerspectiveFlag(), getLocationRect())
        setPerspectiveFlag(-1)
        return this
    }

    override fun updateCoordinateSystem(oldW: Float, oldH: Float, oldS: Float) {
        init()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        init()
    }

    /**
     * The trace and mask are drawn only in MASK mode, under modes 3 and 4 respectively. The frame
     * always goes on top.
     */
    override fun draw(canvas: Canvas) {
        if (isHide()) return
        drawPrepare()
        drawTrace(canvas)
        drawMask(canvas)
        drawFrame(canvas)
    }

    private fun drawTrace(canvas: Canvas) {
        if (editorView.getCurrFun() == EditorView.Fun.MASK && getMode() == 3) {
            canvas.save()
            canvas.clipRect(0, 0, editorView.getCanvasWidth(), editorView.getCanvasHeight())
            // The rotation about the location rect centre is applied before the layer matrix.
            canvas.rotate(
                    getRotateAngle(),
                    getLocationRect().centerX(),
                    getLocationRect().centerY()
            )
            updateMatrix(canvas)
            maskTraceBitmap?.let {
                canvas.drawBitmap(it, getMatrix(), null)
            }
            canvas.restore()
        }
    }

    private fun drawPrepare() {
        getQuadrilateral().set(getPerspectiveFlag(), getLocationRect())
        setPerspectiveFlag(-1)
    }

    private fun drawMask(canvas: Canvas) {
        if (editorView.getCurrFun() == EditorView.Fun.MASK && getMode() == 4) {
            canvas.save()
            canvas.clipRect(0, 0, editorView.getCanvasWidth(), editorView.getCanvasHeight())
            canvas.rotate(
                    getRotateAngle(),
                    getLocationRect().centerX(),
                    getLocationRect().centerY()
            )
            updateMatrix(canvas)
            canvas.drawBitmap(maskBitmap, getMatrix(), null)
            canvas.restore()
        }
    }

    private fun drawFrame(canvas: Canvas) {
        // No frame or icons are drawn for a mask one pixel wide or high.
        if (maskWidth == 1 || maskHeight == 1) return

        if (isShowLocation && showTools) {
            val sc = canvas.save()
            canvas.rotate(
                    getRotateAngle(),
                    getLocationRect().centerX(),
                    getLocationRect().centerY()
            )
            updateMatrix(canvas)

            getLocationPaint().strokeWidth = DimenUtil.dp2px(editorView.context, 2) / editorView.getAllScale()
            canvas.drawRoundRect(getLocationRect(), 10f, 10f, getLocationPaint())
            canvas.restoreToCount(sc)

            //============绘制拖动条、旋转图===============
            val saveCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)

            canvas.rotate(
                    getRotateAngle(),
                    getLocationRect().centerX(),
                    getLocationRect().centerY()
            )

            val roundW = (DimenUtil.dp2px(editorView.context, 20) / editorView.getAllScale()).toInt()
            val margin = (DimenUtil.dp2px(editorView.context, 4f) / editorView.getAllScale()).toInt()

            // dstRectZoom and dstRectRotate are only set here. Hit tests use the positions from
            // the last frame drawn, and before the first frame both rects sit empty at (0,0).
            dstRectZoom.set(0, 0, roundW, roundW)
            dstRectZoom.offsetTo(
                    (getQuadrilateral().getRightBottomPoint().x + margin).toInt(),
                    (getQuadrilateral().getRightBottomPoint().y + margin).toInt()
            )

            dstRectRotate.set(0, 0, roundW, roundW)
            dstRectRotate.offsetTo(
                    (getQuadrilateral().getRightTopPoint().x + margin).toInt(),
                    (getQuadrilateral().getRightTopPoint().y - roundW - margin).toInt()
            )

            canvas.drawBitmap(icZoom, null, dstRectZoom, null)
            canvas.drawBitmap(icRotate, null, dstRectRotate, null)
            canvas.restoreToCount(saveCount)
        }
    }

    override fun translate(start: PointF, end: PointF) {
        val dx = end.x - start.x
        val dy = end.y - start.y

        // The matrix and location rect get the same delta to stay aligned. The listener receives
        // the delta in touch coordinates.
        getMatrix().postTranslate(dx, dy)
        getLocationRect().offset(dx, dy)

        val startCrossX = editorView.toTouchX(start.x)
        val endCrossX = editorView.toTouchX(end.x)
        val startCrossY = editorView.toTouchY(start.y)
        val endCrossY = editorView.toTouchY(end.y)
        val crossDx = endCrossX - startCrossX
        val crossDy = endCrossY - startCrossY
        onEglListener?.onTranslate(crossDx, crossDy)
    }

    /**
     * Rotates both touch points into the layer's unrotated frame, then gets the turn angle by the
     * law of cosines. Example with the centre at the origin: start (10,0), end (0,10) gives oa2 =
     * 100, ob2 = 100, ab2 = 200, cosO = 0, so 90 degrees. The cross product 10*10 - 0*0 = 100 > 0
     * marks it clockwise.
     */
    override fun rotateAndScale(start: PointF, end: PointF) {
        val centerX = getLocationRect().centerX()
        val centerY = getLocationRect().centerY()
        EditorUtil.rotatePoint(start, centerX, centerY, -getRotateAngle())
        EditorUtil.rotatePoint(end, centerX, centerY, -getRotateAngle())

        val centerPointF = PointF(centerX, centerY)
        val oa = PointF(start.x - centerPointF.x, start.y - centerPointF.y)  //第一个向量
        val ob = PointF(end.x - centerPointF.x, end.y - centerPointF.y)  //第二个向量
        val ab = PointF(end.x - start.x, end.y - start.y)  //第三个向量
        val isClockwise = (start.x - centerPointF.x) * (end.y - centerPointF.y) - (start.y - centerPointF.y) * (end.x - centerPointF.x) > 0   //开头指向末尾的顺逆时针

        val oa2 = (oa.x * oa.x + oa.y * oa.y).toDouble() //第一个向量的模平方
        val ob2 = (ob.x * ob.x + ob.y * ob.y).toDouble() //第二个向量的模平方
        val ab2 = (ab.x * ab.x + ab.y * ab.y).toDouble() //第三个向量的模平方

        val cosO = (oa2 + ob2 - ab2) / (2 * sqrt(oa2) * sqrt(ob2)) //余弦定理
        // Float rounding can push cosO just outside [-1, 1], where acos would return NaN, so it is
        // clamped.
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
        if (getRotateAngle() < 0) {
            setRotateAngle(getRotateAngle() + 360f)
        }

        when {
            abs((getRotateAngle() + degree2) % 360f) <= 2.5f -> setRotateAngle(0f)
            abs((getRotateAngle() + degree2) % 360f - 90f) <= 2.5f -> setRotateAngle(90f)
            abs((getRotateAngle() + degree2) % 360f - 180f) <= 2.5f -> setRotateAngle(180f)
            abs((getRotateAngle() + degree2) % 360f - 270f) <= 2.5f -> setRotateAngle(270f)
            else -> setRotateAngle(getRotateAngle() + degree2)
        }

        onEglListener?.onRotate(getRotateAngle())
    }

    override fun rotateAndScale(start: PointF, end: PointF, scale: Float) {
        // The limit is 80 divided by getAllScale(), so it shrinks as that scale grows.
        val minW = (80f / editorView.getAllScale())

        //============缩放逻辑===============
        if (scale.isNaN() || getLocationRect().width() * scale <= minW || getLocationRect().height() * scale <= minW) {
            getMatrix().postScale(1f, 1f, getLocationRect().centerX(), getLocationRect().centerY())
            EditorUtil.scaleRect(getLocationRect(), 1f)
            onEglListener?.onScale(1f)
        } else {
            getMatrix().postScale(scale, scale, getLocationRect().centerX(), getLocationRect().centerY())
            EditorUtil.scaleRect(getLocationRect(), scale)
            onEglListener?.onScale(scale)
        }

        //============旋转逻辑===============
        val xx = start.x - end.x
        val yy = start.y - end.y
        val angle = 180 * atan(yy.toDouble() / xx) / Math.PI //获取该弧度所对应的角度
        val degree = angle.toInt()

        // atan only spans -90..90 degrees, so the result jumps where xx changes sign. Any change
        // over 45 degrees from the last angle becomes a fixed 5-degree step of the opposite sign.
        val angleInt = when {
            degree - getLastAngle() > 45 -> -5
            degree - getLastAngle() < -45 -> 5
            else -> degree - getLastAngle()
        }
        // Must be stored before the snap, so the next event measures from this raw degree, not
        // from the snapped angle.
        setLastAngle(degree)

        // Snap to 0/90/180/270 degrees within 2.5 degrees
        if (getRotateAngle() < 0) {
            setRotateAngle(getRotateAngle() + 360f)
        }

        when {
            abs((getRotateAngle() + angleInt) % 360f) <= 2.5f -> setRotateAngle(0f)
            abs((getRotateAngle() + angleInt) % 360f - 90f) <= 2.5f -> setRotateAngle(90f)
            abs((getRotateAngle() + angleInt) % 360f - 180f) <= 2.5f -> setRotateAngle(180f)
            abs((getRotateAngle() + angleInt) % 360f - 270f) <= 2.5f -> setRotateAngle(270f)
            else -> setRotateAngle(getRotateAngle() + angleInt)
        }

        onEglListener?.onRotate(getRotateAngle())
    }

    /**
     * Projects the drag onto the layer's vertical axis. Example: half height 50 and start distance
     * 100 give cosA = 0.5. An end distance of 120 gives nH = 120 and scale = 1.2.
     */
    override fun scale(start: PointF, end: PointF) {
        val centerX = getLocationRect().centerX()
        val centerY = getLocationRect().centerY()
        EditorUtil.rotatePoint(start, centerX, centerY, -getRotateAngle())
        EditorUtil.rotatePoint(end, centerX, centerY, -getRotateAngle())

        val disStart = EditorUtil.pointToPoint(start.x, start.y, centerX, centerY)
        val disEnd = EditorUtil.pointToPoint(end.x, end.y, centerX, centerY)
        val aOfHalfHeight = getLocationRect().height() / 2f
        val cosA = aOfHalfHeight / disStart
        val acl = acos(cosA)
        val nH = cos(acl) * disEnd * 2
        var scale = nH / getLocationRect().height()

        val minW = (80f / editorView.getAllScale())
        //============缩放逻辑===============
        if (scale.isNaN() || getLocationRect().width() * scale <= minW || getLocationRect().height() * scale <= minW) {
            scale = 1f
        }
        getMatrix().postScale(scale, scale, getLocationRect().centerX(), getLocationRect().centerY())
        EditorUtil.scaleRect(getLocationRect(), scale)
        onEglListener?.onScale(scale)
    }

    /**
     * Besides the hit test, this always notifies onDown.
     */
    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        onEglListener?.onDown()
        // pointF is shared by every hit test and overwritten on each call.
        pointF.set(x, y)

        EditorUtil.rotatePoint(pointF, getLocationRect().centerX(), getLocationRect().centerY(), -getRotateAngle())

        return getQuadrilateral().inQuadrilateral(pointF.x, pointF.y)
    }

    override fun detectInQuadrilateral(x: Float, y: Float): Boolean {
        pointF.set(x, y)

        EditorUtil.rotatePoint(
                pointF,
                getLocationRect().centerX(),
                getLocationRect().centerY(),
                -getRotateAngle()
        )

        return getQuadrilateral().inQuadrilateral(pointF.x, pointF.y)
    }

    override fun detectInRotateRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) return false
        pointF.set(x, y)

        EditorUtil.rotatePoint(
                pointF,
                getLocationRect().centerX(),
                getLocationRect().centerY(),
                -getRotateAngle()
        )
        // A touch counts within 40 divided by the view scale of the icon centre.
        return EditorUtil.pointToPoint(
                pointF.x,
                pointF.y,
                dstRectRotate.centerX().toFloat(),
                dstRectRotate.centerY().toFloat()
        ) <= 40f / editorView.getAllScale()
    }

    override fun detectInZoomRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) return false
        pointF.set(x, y)
        EditorUtil.rotatePoint(
                pointF,
                getLocationRect().centerX(),
                getLocationRect().centerY(),
                -getRotateAngle()
        )
        return EditorUtil.pointToPoint(
                pointF.x,
                pointF.y,
                dstRectZoom.centerX().toFloat(),
                dstRectZoom.centerY().toFloat()
        ) <= 40f / editorView.getAllScale()
    }

    /**
     * Both bitmaps are recreated at the new size and rebound to their canvases. init() then resets
     * placement.
     */
    fun updateMask(width: Int, height: Int) {
        maskWidth = width
        maskHeight = height

        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        getCanvas().setBitmap(maskBitmap)
        getCanvas().drawColor(Color.TRANSPARENT)

        maskTraceBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        maskTraceCanvas?.setBitmap(maskTraceBitmap)
        maskTraceCanvas?.drawColor(Color.TRANSPARENT)

        init()
    }

    override fun select() {
        editorView.moveLayerToTop(this)
        isShowLocation = true
    }

    /**
     * Drawing after this would use recycled bitmaps, so the layer must be removed first.
     */
    override fun release() {
        BitmapUtil.recycle(maskBitmap)
        BitmapUtil.recycle(maskTraceBitmap)
    }

    enum class Fun {
        DEFAULT
    }

}
