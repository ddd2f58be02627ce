/*
 * Handles gestures for an EditorView whose first layer may be a LocalEditLayer. Drags either pan
 * the view (outside edit mode) or draw and erase strokes on that layer's canvas. Pinches scale and
 * pan the view, and a long press shows the original image until the finger lifts. Touch points are
 * kept in view pixels and converted with editorView.toX/toY only when drawing or pivoting.
 * onScrollBegin sets up the paint and the starting points that onScroll relies on, and both scroll
 * end and scale end call center(), which either animates the scale back to 1 or pulls the
 * translation back into bounds.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.gesture

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

import com.sysalor.dazhi.R
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.LocalEditLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.util.DimenUtil
import com.sysalor.dazhi.mvvm.ui.view.gesture.ScaleGestureDetectorApi
import com.sysalor.dazhi.mvvm.ui.view.gesture.TouchGestureDetector

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Keeps per-gesture touch state and changes editorView's translation, scale, touching flag and the
 * first layer's canvas and original-view flag.
 */
class OnLocalEditGestureListener(private var editorView: EditorView) :
    TouchGestureDetector.OnTouchGestureListener() {

    /**
     * One paint serves both drawing and erasing; onScrollBegin sets its transfer mode and stroke
     * width, so onScroll draws with whatever the last scroll begin chose.
     */
    private val paint = Paint()

    private var mTouchX = 0f
    private var mTouchY = 0f

    /**
     * Panning measures the offset from this down point rather than summing per-event distances, so
     * rounding never accumulates.
     */
    private var mTouchDownX = 0f
    private var mTouchDownY = 0f

    /**
     * Start point of each drawn segment; onScroll moves the current point into it after drawing,
     * so consecutive segments join.
     */
    private var mLastTouchX = 0f
    private var mLastTouchY = 0f

    /**
     * Pinch focus, also reused as the scale pivot by the center() animation.
     */
    private var mTouchCentreX = 0f
    private var mTouchCentreY = 0f
    /**
     * Null until the first onScale after onScaleBegin, so that event applies no focus pan.
     */
    private var mLastFocusX: Float? = null
    private var mLastFocusY: Float? = null

    //当前偏移
    private var mStartX = 0f
    /**
     * Together with mStartX, the view translation captured at scroll begin in non-edit mode.
     */
    private var mStartY = 0f

    /**
     * Focus movement and scale factors too small to apply are stored here and added to the next
     * applied step.
     */
    private var pendingX = 0f
    private var pendingY = 0f
    private var pendingScale = 1f

    init {
        paint.isDither = true
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        // The accent colour keeps its RGB and gets 75% of its own alpha, e.g. 255 becomes 191.
        paint.color =
            adjustAlpha(ContextCompat.getColor(this.editorView.context, R.color.app_accent), 0.75f)
    }

    /**
     * The down point and touching flag are recorded in every case; the result is true only when
     * the selected layer is a LocalEditLayer.
     */
    override fun onDown(e: MotionEvent): Boolean {
        //手指按下，将触摸状态标为正在触摸
        editorView.touching = true

        mTouchDownX = e.x
        mTouchX = mTouchDownX
        mTouchDownY = e.y
        mTouchY = mTouchDownY

        editorView.selectedLayer?.also {
            if (it is LocalEditLayer) {
                return true
            }
        }

        return false
    }

    override fun onLongPress(e: MotionEvent) {
        editorView.touching = true
        // With the feature enabled, the flag is set only when the first layer is a LocalEditLayer;
        // an empty list or another layer type returns before super is called.
        if (editorView.enableOnlyShowOriginal) {
            if (editorView.layers.isEmpty()) {
                return
            }
            val layer = editorView.layers[0]
            if (layer is LocalEditLayer) {
                editorView.onLongPressListener?.invoke()
                layer.isOnlyShowOriginal = true
                editorView.refresh()
            } else {
                return
            }
        }
        super.onLongPress(e)
    }

    override fun onUpOrCancel(e: MotionEvent?) {
        // Every time the first layer is a LocalEditLayer, the original-only flag is cleared and
        // the listener fires, even if no long press happened.
        editorView.touching = false
        if (editorView.layers.isEmpty()) {
            return
        }
        val layer = editorView.layers[0]
        if (layer is LocalEditLayer) {
            editorView.onUpOrCancelListener?.invoke()
            layer.isOnlyShowOriginal = false
            editorView.refresh()
        } else {
            return
        }
        super.onUpOrCancel(e)
    }

    override fun onScrollBegin(event: MotionEvent?) {
        event ?: return

        // Both the current and last points start at the scroll origin, so the first segment in
        // onScroll begins where the finger started.
        mTouchX = event.x
        mLastTouchX = mTouchX
        mTouchY = event.y
        mLastTouchY = mTouchY
        editorView.touching = true

        if (!editorView.isEditMode) {
            mStartX = editorView.translationX
            mStartY = editorView.translationY
        } else {
            if (editorView.layers.isEmpty()) {
                return
            }
            val layer = editorView.layers[0]
            if (layer is LocalEditLayer) {
                // The stroke width is the dp2px result divided by allScale, so 30 at allScale 2
                // gives 15 units on the layer canvas. Modes other than draw and eraser leave the
                // paint unchanged.
                when (layer.mode) {
                    Layer.MODE_LOCAL_EDIT_DRAW -> {
                        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
                        paint.strokeWidth =
                            DimenUtil.dp2px(editorView.context, layer.paintSize) / editorView.allScale
                    }
                    Layer.MODE_LOCAL_EDIT_ERASER -> {
                        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                        paint.strokeWidth =
                            DimenUtil.dp2px(editorView.context, layer.paintSize) / editorView.allScale
                    }
                }
            } else {
                return
            }
        }

        editorView.refresh()
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        /**
         * 这里把手指的坐标变量等同于offset偏移量了,
         * 所以就不用进行太多的转化计算的操作了,
         * 达到思路上的简便明了
         */

        //记录当前的触摸位置
        editorView.touchX = e2.x.also { mTouchX = it }
        editorView.touchY = e2.y.also { mTouchY = it }

        // The translation is the start plus the finger's offset from the down point, e.g. start
        // 20, down 100, now 140 gives 60.
        if (!editorView.isEditMode) {
            editorView.setTranslation(
                mStartX + mTouchX - mTouchDownX,
                mStartY + mTouchY - mTouchDownY
            )
        } else {
            if (editorView.layers.isEmpty()) {
                return false
            }
            val layer = editorView.layers[0]
            if (layer is LocalEditLayer) {
                when (layer.mode) {
                    Layer.MODE_LOCAL_EDIT_DRAW,
                    Layer.MODE_LOCAL_EDIT_ERASER -> {
                        // The inverse of layer.matrix, the inverse quad mapping from updateMatrix
                        // and a rotation of 360 minus rotateAngle about the rect centre are
                        // applied in turn. The segment is then drawn in the layer's own space, and
                        // save/restore stops these transforms piling up across events.
                        Matrix().also { matrix ->
                            layer.matrix.invert(matrix)
                            layer.canvas.save()
                            layer.canvas.concat(matrix)

                            updateMatrix(layer, layer.canvas)
                            layer.canvas.rotate(
                                360 - layer.rotateAngle,
                                layer.locationRect.centerX(),
                                layer.locationRect.centerY()
                            )
                            layer.canvas.drawLine(
                                editorView.toX(mLastTouchX),
                                editorView.toY(mLastTouchY),
                                editorView.toX(mTouchX),
                                editorView.toY(mTouchY),
                                paint
                            )
                            layer.canvas.restore()
                        }
                    }
                }
            } else {
                return false
            }
        }

        // Runs in both pan and draw paths, and also for layer modes that draw nothing, which still
        // return true and refresh.
        mLastTouchX = mTouchX
        mLastTouchY = mTouchY

        editorView.refresh()
        return true
    }

    override fun onScrollEnd(e: MotionEvent?) {
        // A null end event skips center(), so no rebound happens.
        if (e == null) {
            return
        }

        mLastTouchX = mTouchX
        mLastTouchY = mTouchY

        mTouchX = e.x
        mTouchY = e.y

        center()
    }

    /**
     * src holds locationRect's corners clockwise from top-left and dst holds the matching
     * quadrilateral corners. src.size shr 1 is 8 / 2 = 4 point pairs, which gives a perspective
     * map from rect to quad. Its inverse is concatenated, and if the map can't be inverted the
     * target keeps its identity value.
     */
    private fun updateMatrix(layer: Layer, canvas: Canvas) {
        val src = floatArrayOf(
            layer.locationRect.left, layer.locationRect.top,
            layer.locationRect.right, layer.locationRect.top,
            layer.locationRect.right, layer.locationRect.bottom,
            layer.locationRect.left, layer.locationRect.bottom,
        )
        val dst = floatArrayOf(
            layer.quadrilateral.leftTopPoint.x, layer.quadrilateral.leftTopPoint.y,
            layer.quadrilateral.rightTopPoint.x, layer.quadrilateral.rightTopPoint.y,
            layer.quadrilateral.rightBottomPoint.x, layer.quadrilateral.rightBottomPoint.y,
            layer.quadrilateral.leftBottomPoint.x, layer.quadrilateral.leftBottomPoint.y,
        )

        Matrix().also {
            Matrix().apply {
                setPolyToPoly(src, 0, dst, 0, src.size shr 1)
                this.invert(it)
            }
        }.also {
            canvas.concat(it)
        }
    }

    /**
     * Moves the current point to the last point and records the tap, then only refreshes; nothing
     * is drawn here.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        mLastTouchX = mTouchX
        mLastTouchY = mTouchY

        mTouchX = e.x
        mTouchY = e.y

        editorView.refresh()
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetectorApi): Boolean {
        // Resetting here keeps leftovers from an earlier pinch out of this one.
        mLastFocusX = null
        mLastFocusY = null
        pendingX = 0f
        pendingY = 0f
        pendingScale = 1f
        return true
    }

    override fun onScale(detector: ScaleGestureDetectorApi?): Boolean {
        detector ?: return false

        this.mTouchCentreX = detector.focusX
        this.mTouchCentreY = detector.focusY

        if (this.mLastFocusX != null && this.mLastFocusY != null) {
            val diffX = this.mTouchCentreX - mLastFocusX!!
            val diffY = this.mTouchCentreY - mLastFocusY!!

            // A focus move over 1 pixel on either axis is applied along with the pending amount.
            // For example, x moves of 0.6, 0.6 and then 1.5 leave 1.2 pending and then apply 2.7.
            if (abs(diffX) > 1 || abs(diffY) > 1) {
                editorView.translationX += diffX + pendingX
                editorView.translationY += diffY + pendingY

                pendingX = 0f
                pendingY = 0f
            } else {
                pendingX += diffX
                pendingY += diffY
            }
        }

        // Only the current factor is tested, not the pending product. Scale 2 with factor 1.01 and
        // pending 1.004 gives about 2.028, pivoting on the focus after toX/toY.
        if (abs(1 - detector.scaleFactor) > 0.005f) {
            val scale = editorView.scale * detector.scaleFactor * pendingScale

            editorView.setScale(
                scale,
                editorView.toX(mTouchCentreX),
                editorView.toY(mTouchCentreY)
            )
            pendingScale = 1f
        } else {
            pendingScale *= detector.scaleFactor
        }
        //记录上一次手指的触摸位置方便计算位移向量
        this.mLastFocusX = this.mTouchCentreX
        this.mLastFocusY = this.mTouchCentreY
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetectorApi) {
        center()
    }

    /**
     * 图片缩放到位后的回弹效果
     */
    private var mScaleAnimTransX = 0f
    private var mScaleAnimTranY = 0f
    private var mScaleAnimator: ValueAnimator? = null
    /**
     * The animator is built once and its listener reads fields, so those fields are set before
     * each start. cancel stops a running rebound, and the restart begins from the current scale
     * and translation.
     */
    private fun center() {
        if (editorView.scale < 1) {
            if (mScaleAnimator == null) {
                mScaleAnimator = ValueAnimator()
                mScaleAnimator!!.duration = 350
                mScaleAnimator!!.interpolator = LinearOutSlowInInterpolator()
                mScaleAnimator!!.addUpdateListener { animation ->
                    val value = animation.animatedValue as Float
                    val fraction = animation.animatedFraction
                    editorView.setScale(
                        value,
                        editorView.toX(mTouchCentreX),
                        editorView.toY(mTouchCentreY)
                    )
                    // Over 350 ms the translation decays linearly by fraction from its starting
                    // value to zero, while the scale runs to 1 with the eased value.
                    editorView.setTranslation(
                        mScaleAnimTransX * (1 - fraction),
                        mScaleAnimTranY * (1 - fraction)
                    )
                }
            }
            mScaleAnimator!!.cancel()
            mScaleAnimTransX = editorView.translationX
            mScaleAnimTranY = editorView.translationY
            mScaleAnimator!!.setFloatValues(editorView.scale, 1f)
            mScaleAnimator!!.start()
        } else {
            // 根据图片位置校准位置
            limitBound()
        }
    }

    /**
     * 限制编辑器画布的位置在一个范围内
     *
     * @param anim 是否使用动画
     */
    private var mTransAnimOldY = 0f
    private var mTransAnimY = 0f
    private var mTranslateAnimator: ValueAnimator? = null

    /**
     * Target translation on each axis: if the bound fits inside the view, the content is centred,
     * otherwise any gap at one edge is closed. With centerHeight 1000 and scale 1.2, y = (1000 -
     * 1200) / 2 = -100. With top 40, bottom 1900 and height 1600, y shifts up by 40.
     */
    private fun limitBound(anim: Boolean = true) {
        var x = editorView.translationX
        var y = editorView.translationY
        //缓存当前的平移量
        val oldX = editorView.translationX
        val oldY = editorView.translationY
        //画布放大后的大小
        val scale = editorView.scale
        val bound = editorView.bound

        //纵向
        val widthScaled = editorView.centerWidth;
        val heightScaled = editorView.centerHeight;
        if (bound.height() <= editorView.height) {
            //偏移量= （控件高度 - 缩放后高度） / 2
            y = (heightScaled - heightScaled * scale) / 2
        } else {
            val heightDiffTop = bound.top //当前画布与顶部的偏移量
            if (bound.top > 0 && bound.bottom >= editorView.height) {
                //如果画布矩形的顶部的位置位于editorView的顶部或者向下移动过
                y -= heightDiffTop
            } else if (bound.bottom < editorView.height && bound.top <= 0) {
                //如果画布的底部位置 < editorView底部 && 画布顶部 <= 0
                val heightDiffBottom = editorView.height - bound.bottom
                y += heightDiffBottom
            }
        }

        //横向
        if (bound.width() <= editorView.width) {
            //原理同上
            x = (widthScaled - widthScaled * scale) / 2
        } else {
            val widthDiffLeft = bound.left
            if (bound.left > 0 && bound.right >= editorView.width) {
                x -= widthDiffLeft
            } else if (bound.right < editorView.width && bound.left <= 0) {
                val widthDiffRight = editorView.width - bound.right
                x += widthDiffRight
            }
        }

        // x follows the animator's value over 100 ms, while y is interpolated by fraction from the
        // fields stored just before start.
        if (anim) {
            if (mTranslateAnimator == null) {
                mTranslateAnimator = ValueAnimator()
                mTranslateAnimator!!.duration = 100
                mTranslateAnimator!!.interpolator = LinearInterpolator()
                mTranslateAnimator!!.addUpdateListener { animation ->
                    val value = animation.animatedValue as Float
                    val fraction = animation.animatedFraction
                    editorView.setTranslation(
                        value,
                        mTransAnimOldY + (mTransAnimY - mTransAnimOldY) * fraction
                    )
                }
            }
            mTranslateAnimator!!.setFloatValues(oldX, x)
            mTransAnimOldY = oldY
            mTransAnimY = y
            mTranslateAnimator!!.start()
        } else {
            editorView.setTranslation(x, y)
        }
    }

    /**
     * Only alpha is scaled and rounded, e.g. 255 * 0.75 = 191.25 becomes 191; red, green and blue
     * are passed through unchanged.
     */
    private fun adjustAlpha(color: Int, factor: Float): Int {
        val alpha = (Color.alpha(color) * factor).roundToInt()
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return Color.argb(alpha, red, green, blue)
    }
}
