/*
 * Routes touch gestures on an EditorView either to panning and zooming the view or to painting a
 * removal trace onto the mask canvas of its first layer. Outside edit mode, a drag moves the
 * view's translation. In edit mode, drags on an AutoRemoveLayer draw line segments between
 * successive touch points into its maskTraceCanvas, after undoing the layer's matrix, perspective
 * and rotation. Pinches pan and scale together, holding back tiny changes until they pass a
 * threshold. When a scroll or pinch ends, center() either animates the scale back to 1 or slides
 * the content back into the view.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.gesture

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.view.MotionEvent
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import com.sysalor.dazhi.R
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.AutoRemoveLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer
import com.sysalor.dazhi.mvvm.ui.view.editor.util.DimenUtil
import com.sysalor.dazhi.mvvm.ui.view.gesture.ScaleGestureDetectorApi
import com.sysalor.dazhi.mvvm.ui.view.gesture.TouchGestureDetector
import kotlin.math.abs

class OnRemoveGestureListener(private var editorView: EditorView) : TouchGestureDetector.OnTouchGestureListener() {
    private var mTouchX: Float = 0F
    private var mTouchY: Float = 0F
    /**
     * mLastTouchX/Y must hold the previous point before each onScroll, so that every drawn segment
     * starts where the last one ended.
     */
    private var mLastTouchX: Float = 0F
    private var mLastTouchY: Float = 0F
    /**
     * Translation of the view at scroll start; onScroll adds the finger's movement since onDown to
     * it.
     */
    private var mStartX: Float = 0F
    private var mStartY: Float = 0F
    private var mTouchDownX = 0f
    private var mTouchDownY = 0f

    /**
     * Created lazily and reused by center(); mScaleAnimTransX/Y keep the translation at animation
     * start so it can shrink linearly to zero.
     */
    private var mScaleAnimator: ValueAnimator? = null
    private var mScaleAnimTransX: Float = 0f
    private var mScaleAnimTranY: Float = 0f

    private var mTranslateAnimator: ValueAnimator? = null

    //zoom
    private var mTouchCentreX: Float = 0f
    private var mTouchCentreY: Float = 0f
    private var mLastFocusX: Float? = null
    private var mLastFocusY: Float? = null
    /**
     * Focus movement and scale change too small to apply yet; they are folded into the next change
     * that passes its threshold.
     */
    private var pendingX: Float = 0f
    private var pendingY: Float = 0f
    private var pendingScale = 1f

    /**
     * Stroke for the removal trace; its width is set in onScrollBegin from the current zoom.
     */
    private val paint = Paint()

    init {
        //笔
        paint.isDither = true
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = ContextCompat.getColor(editorView.context, R.color.app_accent)
        //笔 end
        pendingScale = 1f
    }

    /**
     * Claims the gesture (returns true) only when the selected layer is an AutoRemoveLayer, and
     * switches it from idle to trace mode first.
     */
    override fun onDown(e: MotionEvent): Boolean {
        mTouchX = e.x
        mTouchDownX = mTouchX
        mTouchY = e.y
        mTouchDownY = mTouchY
        editorView.touching = true

        editorView.selectedLayer?.let {
            if (it is AutoRemoveLayer) {
                // 子模式：画笔涂抹
                if (it.mode == Layer.MODE_REMOVE_IDLE) {
                    it.setFuncMode(Layer.MODE_REMOVE_TRACE)
                }
                return true
            }
        }
        return false
    }

    override fun onLongPress(e: MotionEvent) {
        editorView.touching = true
        //长按显示原图，抬手后会防止已经存在的效果
        if (editorView.enableOnlyShowOriginal) {
            val layers = editorView.layers
            if (layers.isEmpty()) {
                return
            }
            val layer = layers[0]
            if (layer !is AutoRemoveLayer) {
                return
            }
            editorView.onLongPressListener?.invoke()
            layer.setOnlyShowOriginal(true)
            editorView.refresh()
        }
        super.onLongPress(e)
    }

    override fun onUpOrCancel(e: MotionEvent) {
        // Clears touching for every gesture end, even when no AutoRemoveLayer is present and the
        // method returns early.
        editorView.touching = false

        val layers = editorView.layers
        if (layers.isEmpty()) {
            return
        }
        val layer = layers[0]
        if (layer !is AutoRemoveLayer) {
            return
        }
        editorView.onUpOrCancelListener?.invoke()
        layer.setOnlyShowOriginal(false)
        editorView.refresh()
        super.onUpOrCancel(e)
    }

    override fun onScrollBegin(event: MotionEvent?) {
        if (event == null) {
            return
        }
        // Seeding the last point with the start point makes the first onScroll segment start
        // exactly under the finger.
        mTouchX = event.x
        mLastTouchX = mTouchX
        mTouchY = event.y
        mLastTouchY = mTouchY
        editorView.touching = true

        if (!editorView.isEditMode) {
            mStartX = editorView.translationX
            mStartY = editorView.translationY
        } else {
            val layers = editorView.layers
            if (layers.isEmpty()) {
                return
            }
            val layer = layers[0]
            if (layer !is AutoRemoveLayer) {
                return
            }
            // While the layer is flashing, no trace setup happens and the refresh below is
            // skipped.
            if (layer.isFlashing) {
                return
            }

            // 子模式：画笔涂抹
            if (layer.mode == Layer.MODE_REMOVE_IDLE) {
                layer.setFuncMode(Layer.MODE_REMOVE_TRACE)
            }

            //param init
            if (layer.mode == Layer.MODE_REMOVE_TRACE) {
                // Divided by allScale so the stroke keeps the same on-screen thickness at any
                // zoom. For example, 30 px at allScale 2 gives 15 in mask units.
                paint.strokeWidth =
                    (DimenUtil.dp2px(editorView.context, 10) / editorView.allScale)
            }
        }
        editorView.refresh()
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        editorView.touchX = e2.x
        mTouchX = e2.x

        editorView.touchY = e2.y
        mTouchY = e2.y

        // Pan uses absolute offsets from onDown, not per-event deltas. For example, start
        // translation 40, down at x 100, finger at 160 gives translation 100.
        if (!editorView.isEditMode) {
            // 1.平移画布
            editorView.setTranslation(mStartX + mTouchX - mTouchDownX, mStartY + mTouchY - mTouchDownY)
        } else {
            // 2.在画布中
            val layers = editorView.layers
            if (layers.isEmpty()) {
                return false
            }
            val layer = layers[0]
            if (layer !is AutoRemoveLayer) {
                return false
            }
            if (layer.isFlashing) {
                return false
            }
            // Without a mask canvas, nothing can be drawn and the event is not consumed.
            val canvas = layer.maskTraceCanvas ?: return false

            // 子模式：画笔涂抹
            if (layer.mode == Layer.MODE_REMOVE_TRACE) {
                // The inverse layer matrix, the inverse perspective and the reverse rotation are
                // applied in turn, so that a line given in view-to-layer coordinates lands on the
                // right mask pixels. save/restore stops these transforms from piling up on the
                // shared canvas.
                val tmpMatrix = Matrix()
                layer.matrix.invert(tmpMatrix)
                canvas.save()
                canvas.concat(tmpMatrix)
                updateMatrix(layer, canvas)
                canvas.rotate(360 - layer.rotateAngle, layer.locationRect.centerX(),
                        layer.locationRect.centerY())
                canvas.drawLine(editorView.toX(mLastTouchX), editorView.toY(mLastTouchY), editorView.toX(mTouchX),
                        editorView.toY(mTouchY), paint)
                canvas.restore()
            }
        }

        // Runs in pan mode too, so the last point is always current.
        mLastTouchX = mTouchX
        mLastTouchY = mTouchY
        editorView.refresh()
        return true
    }

    override fun onScrollEnd(e: MotionEvent?) {
        if (e == null) {
            return
        }
        // The end position is stored so that center() and later taps see the final point.
        mLastTouchX = mTouchX
        mLastTouchY = mTouchY
        mTouchX = e.x
        mTouchY = e.y

        // Either snaps the scale back to 1 or pulls the content back inside the view.
        center()
    }

    // Undo the layer's perspective mapping (location rect -> quadrilateral) on the canvas
    private fun updateMatrix(layer: Layer, canvas: Canvas) {
        val src = floatArrayOf(
                layer.locationRect.left, layer.locationRect.top,
                layer.locationRect.right, layer.locationRect.top,
                layer.locationRect.right, layer.locationRect.bottom,
                layer.locationRect.left, layer.locationRect.bottom)

        val dst = floatArrayOf(
                layer.quadrilateral.leftTopPoint.x, layer.quadrilateral.leftTopPoint.y,
                layer.quadrilateral.rightTopPoint.x, layer.quadrilateral.rightTopPoint.y,
                layer.quadrilateral.rightBottomPoint.x, layer.quadrilateral.rightBottomPoint.y,
                layer.quadrilateral.leftBottomPoint.x, layer.quadrilateral.leftBottomPoint.y)

        val resultMatrix = Matrix()
        val matrix = Matrix()
        matrix.setPolyToPoly(src, 0, dst, 0, src.size shr 1)
        matrix.invert(resultMatrix)
        canvas.concat(resultMatrix)
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        mLastTouchX = mTouchX
        mLastTouchY = mTouchY
        mTouchX = e.x
        mTouchY = e.y

        editorView.refresh()
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetectorApi): Boolean {
        // Clearing the last focus makes the first onScale skip panning, since there is no earlier
        // point to measure from.
        mLastFocusX = null
        mLastFocusY = null
        pendingX = 0f
        pendingY = 0f
        pendingScale = 1f
        return true
    }

    override fun onScale(detector: ScaleGestureDetectorApi?): Boolean {
        if (detector == null) {
            return false
        }
        mTouchCentreX = detector.focusX
        mTouchCentreY = detector.focusY

        mLastFocusX?.let { lastFocusX ->
            mLastFocusY?.let { lastFocusY ->
                val dx = mTouchCentreX - lastFocusX
                val dy = mTouchCentreY - lastFocusY
                // Moves of 1 px or less are stored in pendingX/Y instead of being applied. They
                // are added to the first larger move. For example, 0.5, 0.5, then 2 shifts the
                // translation by 3 at once.
                if (abs(dx) > 1f || abs(dy) > 1f) {
                    editorView.translationX = editorView.translationX + dx + pendingX
                    editorView.translationY = editorView.translationY + dy + pendingY
                    pendingY = 0f
                    pendingX = 0f
                } else {
                    pendingX += dx
                    pendingY += dy
                }
            }
        }

        // Factors within 0.005 of 1 are multiplied into pendingScale. For example, 1.003 then 1.01
        // applies scale × 1.01 × 1.003 on the second event, around the focus in layer coordinates.
        if (abs(1 - detector.scaleFactor) > 0.005f) {
            val scale = editorView.scale * detector.scaleFactor * pendingScale
            editorView.setScale(scale, editorView.toX(mTouchCentreX), editorView.toY(mTouchCentreY))
            pendingScale = 1f
        } else {
            pendingScale *= detector.scaleFactor
        }
        // The focus is saved after both steps so that the next event's dx/dy is measured from this
        // event.
        mLastFocusX = mTouchCentreX
        mLastFocusY = mTouchCentreY

        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetectorApi) {
        center()
    }

    private fun center() {
        // When zoomed out below 1, the scale is animated to 1 around the last pinch focus while
        // the translation fades to 0. Otherwise limitBound corrects the edges.
        if (editorView.scale < 1) {
            if (mScaleAnimator == null) {
                mScaleAnimator = ValueAnimator()
                mScaleAnimator!!.duration = 350
                mScaleAnimator!!.interpolator = LinearOutSlowInInterpolator()
                mScaleAnimator!!.addUpdateListener {
                    val v = it.animatedValue as Float
                    val f = it.animatedFraction
                    editorView.setScale(v, editorView.toX(mTouchCentreX),
                            editorView.toY(mTouchCentreY))
                    editorView.setTranslation(mScaleAnimTransX * (1 - f), mScaleAnimTranY * (1 - f))
                }
            }
            // Cancelled before new values are set, so a running animation does not go on from
            // stale start values.
            mScaleAnimator!!.cancel()
            mScaleAnimTransX = editorView.translationX
            mScaleAnimTranY = editorView.translationY
            mScaleAnimator!!.setFloatValues(editorView.scale, 1f)
            mScaleAnimator!!.start()
        } else {
            limitBound(true)
        }
    }

    /**
     * Handles each axis on its own. If the content bound fits the view, it is centred. Otherwise a
     * gap at one edge is closed by shifting toward it.
     */
    private fun limitBound(anim: Boolean = true) {
        val oldX = editorView.translationX
        val oldY = editorView.translationY
        val rectF = editorView.bound
        var x = editorView.translationX
        var y = editorView.translationY
        val width = editorView.centerWidth
        val height = editorView.centerHeight

        //横图居中
        if (rectF.height() <= editorView.height) {
            // For example, centerHeight 1000 and scale 1.2 gives y = (1000 − 1200) / 2 = −100.
            y = (height - editorView.scale * height).div(2)
        } else {
            val heightDiffTop = rectF.top
            // A gap at the top with the bottom past the view is closed by moving up. For example,
            // top 50 and bottom 1200 in a 1000 px view gives y −= 50.
            if (rectF.top > 0 && rectF.bottom >= editorView.height) {
                y -= heightDiffTop
            } else if (rectF.bottom < editorView.height && rectF.top <= 0) {
                // A gap at the bottom with the top at or above 0 is closed by moving down by the
                // gap.
                val heightDiffBottom = editorView.height - rectF.bottom
                y += heightDiffBottom
            }
        }

        //竖图居中
        if (rectF.width() <= editorView.width) {
            x = (width - editorView.scale * width).div(2)
        } else {
            val widthDiffLeft = rectF.left
            if (rectF.left > 0 && rectF.right >= editorView.width) {
                x -= widthDiffLeft
            } else if (rectF.right < editorView.width && rectF.left <= 0) {
                val widthDiffRight = editorView.width - rectF.right
                x += widthDiffRight
            }
        }
        // X is driven by the animator's own values. Y is interpolated by the fraction between
        // mTransAnimOldY and mTransAnimY, which must be set before start().
        if (anim) {
            if (mTranslateAnimator == null) {
                mTranslateAnimator = ValueAnimator()
                mTranslateAnimator!!.duration = 100
                mTranslateAnimator!!.interpolator = LinearInterpolator()
                mTranslateAnimator!!.addUpdateListener {
                    val v = it.animatedValue as Float
                    val f = it.animatedFraction
                    editorView.setTranslation(v, mTransAnimOldY + (mTransAnimY - mTransAnimOldY) * f)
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
     * Y endpoints for mTranslateAnimator, written in limitBound before each start.
     */
    private var mTransAnimOldY = 0f
    private var mTransAnimY = 0f
}
