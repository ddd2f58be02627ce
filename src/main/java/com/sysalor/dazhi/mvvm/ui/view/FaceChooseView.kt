package com.sysalor.dazhi.mvvm.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Draws the bitmap fitted to the view and can zoom to a face rectangle. A point p of the bitmap is
 * shown at p * getAllScale() + getAllTran.
 */
class FaceChooseView : View, LifecycleObserver {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * Sizing waits for onSizeChanged, which runs setUpSize against the real view size.
     */
    constructor(context: Context, bitmap: Bitmap) : this(context) {
        this.bitmap = bitmap
        canvasWidth = bitmap.width.toFloat()
        canvasHeight = bitmap.height.toFloat()
    }

    private lateinit var bitmap: Bitmap


    /**
     * 初始化完成标志
     */
    private var isReady = false

    /**
     * 画布宽 高
     */
    private var canvasWidth = 0f
    private var canvasHeight = 0f

    /**
     * 画笔
     */
    private val paint = Paint()


    /**
     * centreScale 起始 scale
     * centreTranX 起始 translateX
     * centreTranY 起始 translateY
     * centerWidth 在canvas中作为初始状态图的控件宽度
     * centerHeight 在canvas中作为初始状态图的控件高度
     */
    private var centreTranX = 0f
    private var centreTranY = 0f
    private var centerScale = 1f
    private var centerWidth = 0f
    private var centerHeight = 0f

    /**
     * scale 当前scale
     * transX     当前translateX
     * transY     当前translateY
     */
    private var scale = 1f
    private var transX = 0f
    private var transY = 0f

    /**
     * 上一次动画的缩放值
     */
    private var lastAnimScale: Float = 1f

    private var mScaleAnimator: ValueAnimator? = null
    private val faceRect = RectF()
    private val sMatrix = Matrix()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (!isReady) {
            isReady = true
        }
        setUpSize()
    }


    /**
     * 初始化起始 scale 和起始 translate
     */
    private fun setUpSize() {
        val w = canvasWidth
        val h = canvasHeight

        val nw = w * 1f / width
        val nh = h * 1f / height

        // Fits the whole bitmap and centres it. For example, a 2000x1000 bitmap in a 1000x1000
        // view gives centerScale 0.5, a 1000x500 area and centreTranY 250.
        if (nw > nh) {
            centerScale = 1 / nw
            centerWidth = width.toFloat()
            centerHeight = centerScale * h
        } else {
            centerScale = 1 / nh
            centerWidth = centerScale * w
            centerHeight = height.toFloat()
        }

        centreTranX = (width - centerWidth) / 2
        centreTranY = (height - centerHeight) / 2
    }

    private fun configPaint() {
        if (faceRect.isEmpty) return

        // The width is divided by the canvas scale so the line stays two scaled-density pixels on
        // screen. At density 3 and an overall scale of 0.5 it is 12 canvas units.
        paint.strokeWidth = context.resources.displayMetrics.scaledDensity * 2 / getAllScale()

        paint.style = Paint.Style.STROKE
        paint.color = Color.WHITE
        paint.setShadowLayer(paint.strokeWidth, 1f, 1f, Color.BLACK)

        val fw = faceRect.width()
        val fh = faceRect.height()

        val wu = fw / 4
        val hu = fh / 4

        // Each side's dashes add up to that side: a quarter on, half off, a quarter on. So only
        // the corners show, and the zero gaps join them across each corner.
        paint.pathEffect = DashPathEffect(
            floatArrayOf(
                wu, wu * 2, wu, 0f,
                hu, hu * 2, hu, 0f
            ), 0f
        )
    }

    override fun onDraw(canvas: Canvas) {
        // Drawing before any bitmap is set throws on the lateinit field; the frame is skipped and
        // the trace printed.
        try {
            doDraw(canvas)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun doDraw(canvas: Canvas) {
        val saveCount = canvas.save()
        canvas.translate(getAllTranX(), getAllTranY())
        canvas.scale(getAllScale(), getAllScale())
        // sMatrix moves only the bitmap. faceRect is already mapped through it by the animator.
        canvas.drawBitmap(bitmap, sMatrix, null)
        drawFaceRect(canvas)
        canvas.restoreToCount(saveCount)
    }

    private fun drawFaceRect(canvas: Canvas) {
        if (faceRect.isEmpty) return
        configPaint()
        canvas.drawRect(faceRect, paint)
    }

    /**
     * 获取全部的 Scale 结果为 centerScale * scale
     */
    fun getAllScale(): Float {
        return centerScale * scale
    }

    /**
     * 获取全部 translateX
     * 1: 基础 translateX = centreTranX
     * 2: 手势缩放改变了 translateX + transX
     */
    private fun getAllTranX(): Float {
        return centreTranX + transX
    }

    /**
     * 获取全部 translateY
     * 1: 基础 translateY = centreTranY
     * 2: 手势缩放改变了 translateY + transY
     */
    private fun getAllTranY(): Float {
        return centreTranY + transY
    }

    /**
     * 直接设置控件的缩放结果
     *
     * @param scale  缩放结果
     * @param centerX 缩放中心点 ： 画布中的 x
     * @param centerY 缩放中心点 ： 画布中的 y
     */
    fun setScale(scale: Float, centerX: Float, centerY: Float) {
        // Scale is clamped to 0.2..10. The canvas point's screen position is taken first, then
        // translation is solved so it stays put. From scale 1 to 2 at x 100, transX becomes -100.
        val s = if (scale < MIN_SCALE) MIN_SCALE else if (scale > MAX_SCALE) MAX_SCALE else scale
        val cx = toTouchX(centerX)
        val cy = toTouchY(centerY)
        this.scale = s
        transX = toTransX(cx, centerX)
        transY = toTransY(cy, centerY)
        refresh()
    }

    /**
     * 直接设置控件的缩放结果
     *
     * @param scale 缩放结果
     */
    fun setScale(scale: Float) {
        // Translation is left as is, so this zooms about the canvas origin.
        this.scale = if (scale < MIN_SCALE) MIN_SCALE else if (scale > MAX_SCALE) MAX_SCALE else scale
        refresh()
    }

    /**
     * 获取控件的缩放 结果
     */
    fun getScale(): Float {
        return scale
    }


    /**
     * 直接改变 控件的 translationX
     *
     * @param transX translateX 改变值
     */
    override fun setTranslationX(transX: Float) {
        // Only the drawn content moves; super is not called, so the view itself stays in place.
        this.transX = transX
        refresh()
    }

    override fun getTranslationX(): Float {
        return this.transX
    }

    /**
     * 直接改变 控件的 translationY
     *
     * @param transY translateY 改变值
     */
    override fun setTranslationY(transY: Float) {
        this.transY = transY
        refresh()
    }


    override fun getTranslationY(): Float {
        return this.transY
    }

    /**
     * 直接改变 控件的 translation
     *
     * @param transX translateX 改变值
     * @param transY translateY 改变值
     */
    fun setTranslation(transX: Float, transY: Float) {
        this.transX = transX
        this.transY = transY
        refresh()

    }

    /**
     * 将 touch 事件中的 x 转换为画布中的 x
     *
     * @param touchX touch 事件中的 x
     * @return canvas 中的 x
     */
    fun toX(touchX: Float): Float {
        return (touchX - getAllTranX()) / getAllScale()
    }

    /**
     * 将 touch 事件中的 y 转换为画布中的 y
     *
     * @param touchY touch 事件中的 y
     * @return canvas 中的 y
     */
    fun toY(touchY: Float): Float {
        return (touchY - getAllTranY()) / getAllScale()

    }

    /**
     * 将画布中的 x 转换为 touch 事件中的 x
     *
     * @param x canvas 中的 x
     * @return touch 事件中的 x
     */
    fun toTouchX(x: Float): Float {
        return x * getAllScale() + getAllTranX()
    }

    /**
     * 将画布中的 y 转换为 touch 事件中的 y
     *
     * @param y canvas 中的 y
     * @return touch 事件中的 y
     */
    private fun toTouchY(y: Float): Float {
        return y * getAllScale() + getAllTranY()
    }

    /**
     * 通过传入的 touch 中的 x 通过计算得到控件的 translateX 改变值
     *
     * @param touchX touch 事件中的 x
     * @param firstX 画布中的 x
     * @return translateX 改变值
     */
    fun toTransX(touchX: Float, firstX: Float): Float {
        // Uses the scale already set, so the canvas point firstX lands on touchX.
        return touchX - firstX * getAllScale() - centreTranX
    }

    /**
     * 参考 toTransX
     */
    private fun toTransY(touchY: Float, firstY: Float): Float {
        return touchY - firstY * getAllScale() - centreTranY
    }

    /**
     * 切换bitmap
     */
    fun setBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        canvasWidth = bitmap.width.toFloat()
        canvasHeight = bitmap.height.toFloat()
        setUpSize()
        refresh()
    }

    private fun scaleAnimator(scale: Float) {
        if (null == mScaleAnimator) {
            mScaleAnimator = ValueAnimator().apply {
                duration = 300
                interpolator = LinearOutSlowInInterpolator()
            }
        }
        // Each frame multiplies by the ratio to the previous value, so the total equals the
        // animated value. For example, 1.5 then 2 gives 1.5 × 1.333 = 2; lastAnimScale must
        // start at 1.
        lastAnimScale = 1f
        sMatrix.reset()
        val cx = bitmap.width / 2f
        val cy = bitmap.height / 2f
        // Moves the face centre onto the bitmap centre, which is the scale pivot.
        val tx = bitmap.width / 2f - faceRect.centerX()
        val ty = bitmap.height / 2f - faceRect.centerY()
        // An untouched copy is the source each frame is mapped from, so frames do not compound.
        val faceRect = RectF(this.faceRect)
        sMatrix.postTranslate(tx, ty)
        mScaleAnimator?.addUpdateListener {
            val animScale = it.animatedValue as Float
            val currentScale = animScale / lastAnimScale
            sMatrix.postScale(currentScale, currentScale, cx, cy)
            sMatrix.mapRect(this.faceRect, faceRect)
            lastAnimScale = animScale
            refresh()
        }
        mScaleAnimator?.setFloatValues(1f, scale)
        mScaleAnimator?.start()
    }

    fun setFaceRect(rect: Rect) {
        // Clears any earlier face zoom and the matrix, but keeps scale and translation.
        reset()
        faceRect.set(rect)
        refresh()

        val faceRealWidth = faceRect.width() * 3
        // Faces wider than a third of the bitmap are drawn without zoom.
        if (faceRealWidth > bitmap.width) return

        // Scales the face to a third of the bitmap width. A 200-wide face in a 1200-wide bitmap
        // gives 2.
        val s = bitmap.width * 1f / 3 / faceRect.width()
        scaleAnimator(s)
    }

    fun reset() {
        faceRect.setEmpty()
        sMatrix.reset()
        setUpSize()
        refresh()
    }

    private fun refresh() {
        // postInvalidate lets animator and worker threads request a redraw.
        if (Looper.myLooper() == Looper.getMainLooper()) invalidate() else postInvalidate()
    }

    companion object {
        private const val MIN_SCALE = 0.2f
        private const val MAX_SCALE = 10f

    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    fun release() {
        // Fires only if the view was added as a lifecycle observer. The bitmap cannot be drawn
        // after this.
        bitmap.recycle()
        mScaleAnimator?.cancel()
    }
}
