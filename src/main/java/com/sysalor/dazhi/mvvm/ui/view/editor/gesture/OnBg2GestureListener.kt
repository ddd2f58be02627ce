/*
 * Handles touch gestures on the editor when its first layer is a BackgroundLayer2. Outside edit
 * mode a drag pans the view; in edit mode a drag goes to the layer's ghost, translate, scale or
 * rotate call, chosen by the layer mode and editorView.currentMode. A pinch either zooms and pans
 * the view or rotates and scales the material. Touch positions are kept in view pixels in fields
 * and converted with toX/toY before they reach the layer. After a drag or pinch ends, center
 * either animates the view back to scale 1 or shifts it so the image bound covers the view.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.gesture

import android.animation.ValueAnimator
import android.graphics.PointF
import android.view.MotionEvent
import android.view.animation.LinearInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.BackgroundLayer2
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer
import com.sysalor.dazhi.mvvm.ui.view.gesture.ScaleGestureDetectorApi
import com.sysalor.dazhi.mvvm.ui.view.gesture.TouchGestureDetector
import kotlin.math.abs

/**
 * Keeps the down point, the current and last touch points, and the pinch focus as shared state.
 * onDown must run before onScroll, because the pan is measured from mTouchDownX/Y.
 */
class OnBg2GestureListener(
    private val editorView: EditorView
) : TouchGestureDetector.OnTouchGestureListener() {

    //touch cache
    private var mStartX = 0f
    /**
     * Translation captured in onScrollBegin; a non-edit pan adds the finger's total travel to it.
     */
    private var mStartY = 0f
    /**
     * Last pinch focus in view pixels; center also uses it as the pivot when animating the scale
     * back to 1.
     */
    private var mTouchCentreX = 0f
    private var mTouchCentreY = 0f
    /**
     * Null at the start of each pinch, so the first onScale only records the focus and does not
     * pan.
     */
    private var mLastFocusX: Float? = null
    private var mLastFocusY: Float? = null

    /**
     * Focus moves of at most 1 px per axis build up here and are added to the next larger move:
     * 0.6, then 0.7, then 1.5 gives a 2.8 shift.
     */
    private var pendingX = 0f
    private var pendingY = 0f

    /**
     * touching is set and selectLayer runs before the layer checks, so they happen even when false
     * is returned for an empty layer list or a non-BackgroundLayer2 first layer.
     */
    override fun onDown(e: MotionEvent): Boolean {
        mTouchDownX = e.x
        mTouchX = mTouchDownX
        mTouchDownY = e.y
        mTouchY = mTouchDownY

        editorView.touching = true

        editorView.selectLayer(e)

        val layers = editorView.layers
        if (layers.isEmpty()) {
            return false
        }

        val layer = layers[0]
        if (layer !is BackgroundLayer2) {
            return false
        }

        when (layer.mode) {
            Layer.MODE_BG_GHOST,
            Layer.MODE_BG_BRIGHT,
            Layer.MODE_BG_FEATHER,
            Layer.MODE_BG_STROKE,
            Layer.MODE_BG_FUSION,
            Layer.MODE_BG_ADJUST -> editorView.closeIndicator(0L)
            Layer.MODE_BG_MATERIAL -> {
                editorView.openIndicator()
            }
        }
        editorView.refresh()
        return true
    }

    /**
     * Passes no delay to closeIndicator, unlike the 0L calls elsewhere.
     */
    override fun onUpOrCancel(e: MotionEvent?) {
        editorView.touching = false
        editorView.onUpOrCancel()
        editorView.closeIndicator()
        super.onUpOrCancel(e)
    }

    /**
     * Translation is snapshotted here, so onScroll pans absolutely from the down point instead of
     * adding up per-event deltas.
     */
    override fun onScrollBegin(event: MotionEvent?) {
        if (event == null) {
            return
        }
        mTouchX = event.x
        mLastTouchX = mTouchX
        mTouchY = event.y
        mLastTouchY = mTouchY

        editorView.touching = true

        mStartX = editorView.translationX
        mStartY = editorView.translationY

        editorView.refresh()
    }

    /**
     * The last point is shifted before the current one is read, so every event sees one step of
     * movement. Non-edit pan example: start 10, down x 100, now x 130 gives translationX 40.
     */
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        this.mLastTouchX = this.mTouchX
        this.mLastTouchY = this.mTouchY
        mTouchX = e2.x
        editorView.touchX = mTouchX
        mTouchY = e2.y
        editorView.touchY = mTouchY

        editorView.touching = true

        if (!editorView.isEditMode) {
            editorView.setTranslation(
                mStartX + mTouchX - mTouchDownX,
                mStartY + mTouchY - mTouchDownY
            )
        } else {
            val layers = editorView.layers
            if (layers.isEmpty()) {
                return false
            }

            val layer = layers[0]
            if (layer !is BackgroundLayer2) {
                return false
            }

            // Both ends go through the same current view transform, so the layer gets the step in
            // its own coordinates.
            val lastPointF = PointF(
                editorView.toX(this.mLastTouchX),
                editorView.toY(this.mLastTouchY)
            )
            val newPointF = PointF(
                editorView.toX(this.mTouchX),
                editorView.toY(this.mTouchY)
            )

            when (layer.mode) {
                Layer.MODE_BG_GHOST -> {
                    editorView.closeIndicator(0L)
                    layer.ghost(lastPointF, newPointF)
                }
                Layer.MODE_BG_BRIGHT,
                Layer.MODE_BG_FEATHER,
                Layer.MODE_BG_STROKE,
                Layer.MODE_BG_FUSION,
                Layer.MODE_BG_ADJUST -> editorView.closeIndicator(0L)
                Layer.MODE_BG_MATERIAL -> {
                    editorView.openIndicator()
                    // Any currentMode other than these three, including MODE_IDLE, only redraws.
                    when (editorView.currentMode) {
                        EditorView.MODE_MOVE -> {
                            val inLimitArea = layer.inLimitArea(lastPointF, newPointF)
                            if (!inLimitArea) {
                                // Leaving the limit area syncs last to current and sets
                                // currentMode to MODE_IDLE, which no branch below handles, so
                                // later moves in this drag do nothing.
                                this.mLastTouchX = this.mTouchX
                                this.mLastTouchY = this.mTouchY
                                editorView.currentMode = EditorView.MODE_IDLE
                                return false
                            }
                            // Translation happens only while inLimitArea holds for both points.
                            layer.translate(lastPointF, newPointF)
                        }
                        EditorView.MODE_ZOOM -> {
                            layer.scale(lastPointF, newPointF)
                        }
                        EditorView.MODE_ROTATE -> {
                            layer.rotate(lastPointF, newPointF)
                        }
                    }
                }
            }
        }

        editorView.refresh()
        return true
    }

    /**
     * center runs here too. If the scale is below 1, the scale-back pivots on the last pinch
     * focus, not on this touch.
     */
    override fun onScrollEnd(e: MotionEvent?) {
        if (e == null) {
            return
        }
        this.mLastTouchX = this.mTouchX
        this.mLastTouchY = this.mTouchY
        mTouchX = e.x
        mTouchY = e.y
        this.center()
    }

    /**
     * Only records the tap position and redraws; it always reports the tap as handled.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        this.mLastTouchX = this.mTouchX
        this.mLastTouchY = this.mTouchY
        mTouchX = e.x
        mTouchY = e.y

        editorView.refresh()
        return true
    }

    /**
     * Clears the per-pinch accumulators, so drift and small factors from the last pinch are not
     * applied to this one.
     */
    override fun onScaleBegin(detector: ScaleGestureDetectorApi): Boolean {
        mLastFocusX = null
        mLastFocusY = null
        pendingX = 0f
        pendingY = 0f
        pendingScale = 1f
        // A new pinch must not turn the material by the angle left from the last one.
        (editorView.layers.firstOrNull() as? BackgroundLayer2)?.materialAngle = Float.NaN
        return true
    }

    /**
     * Focus is published to editorView before the layer check, so touching stays true even when
     * this returns false.
     */
    override fun onScale(detector: ScaleGestureDetectorApi?, e: MotionEvent?): Boolean {
        if (detector == null || e == null) {
            return false
        }

        mTouchCentreX = detector.focusX
        mTouchCentreY = detector.focusY
        editorView.touchX = mTouchCentreX
        editorView.touchY = mTouchCentreY
        editorView.touching = true

        val layers = editorView.layers
        if (layers.isEmpty()) {
            return false
        }
        when (layers[0].mode) {
            Layer.MODE_BG_FEATHER, Layer.MODE_BG_STROKE, Layer.MODE_BG_GHOST,
            Layer.MODE_BG_BRIGHT, Layer.MODE_BG_FUSION, Layer.MODE_BG_ADJUST -> {
                editorView.closeIndicator(0L)

                // Pans by how far the focus moved since the last event, ignoring the first event
                // of the pinch.
                if (mLastFocusX != null && mLastFocusY != null) {
                    val offsetX = mTouchCentreX - mLastFocusX!!
                    val offsetY = mTouchCentreY - mLastFocusY!!

                    if (abs(offsetX) > 1 || abs(offsetY) > 1) {
                        editorView.translationX += offsetX + pendingX
                        editorView.translationY += offsetY + pendingY
                        pendingX = 0f
                        pendingY = 0f
                    } else {
                        pendingX += offsetX
                        pendingY += offsetY
                    }
                }

                // Factors within 0.5% of 1 are multiplied into pendingScale and applied with the
                // next larger factor. For example, 1.003 and 1.004 wait, then 1.02 gives scale ×
                // 1.02 × about 1.007. The pivot is the focus converted to layer coordinates.
                if (abs(1 - detector.scaleFactor) > 0.005f) {
                    editorView.setScale(
                        detector.scaleFactor.times(editorView.scale).times(pendingScale),
                        editorView.toX(mTouchCentreX),
                        editorView.toY(mTouchCentreY)
                    )
                    pendingScale = 1f
                } else {
                    pendingScale *= detector.scaleFactor
                }

                mLastFocusX = mTouchCentreX
                mLastFocusY = mTouchCentreY
            }
            // Gives the positions of the first two pointers, in layer coordinates, with the
            // detector's factor to rotateAndScale.
            Layer.MODE_BG_MATERIAL -> {
                editorView.closeIndicator(0L)

                val lastPointF1 = PointF(
                    editorView.toX(e.getX(0)),
                    editorView.toY(e.getY(0))
                )
                val newPointF1 = PointF(
                    editorView.toX(e.getX(1)),
                    editorView.toY(e.getY(1))
                )
                layers[0].rotateAndScale(
                    lastPointF1,
                    newPointF1,
                    detector.scaleFactor
                )
            }
        }
        editorView.refresh()
        return true
    }

    /**
     * Runs the same bound correction as the end of a drag.
     */
    override fun onScaleEnd(detector: ScaleGestureDetectorApi) {
        center()
    }

    /**
     * Created lazily on first use and reused; the update listeners read the snapshot fields below.
     */
    private var mScaleAnimator: ValueAnimator? = null
    private var mTranslateAnimator: ValueAnimator? = null

    /**
     * 缩放或位移后调用动画约束图像到不超出边界
     */
    private fun center() {
        // Below scale 1, animates the scale to 1 over 350 ms while the translation shrinks to 0.
        // Otherwise it calls limitBound.
        if (editorView.scale < 1) {
            if (mScaleAnimator == null) {
                mScaleAnimator = ValueAnimator()
                mScaleAnimator?.duration = 350
                mScaleAnimator?.interpolator = LinearOutSlowInInterpolator()
                mScaleAnimator?.addUpdateListener { animation: ValueAnimator ->
                    val scale = animation.animatedValue as Float
                    val fraction = animation.animatedFraction
                    editorView.setScale(scale, editorView.toX(mTouchCentreX), editorView.toY(mTouchCentreY))
                    // Translation goes linearly to 0: with a snapshot of 40 and a fraction of
                    // 0.25, it becomes 30.
                    val transX = mScaleAnimTransX * (1 - fraction)
                    val transY = mScaleAnimTranY * (1 - fraction)
                    editorView.setTranslation(transX, transY)
                }
            }
            // The running animation is cancelled before the snapshot, so its listener cannot
            // change translation after the new start values are read.
            mScaleAnimator?.cancel()
            mScaleAnimTransX = editorView.translationX
            mScaleAnimTranY = editorView.translationY
            mScaleAnimator?.setFloatValues(editorView.scale, 1f)
            mScaleAnimator?.start()
        } else {
            limitBound()
        }
    }

    /**
     * 在操作后进行画面的位移（如果超出边界的话）
     * @param anim 是否进行动画
     */
    private fun limitBound(anim: Boolean = true) {
        // Works per axis. If the bound fits in the view, it is centred with (size − scale × size)
        // / 2: imageH 1000 at scale 0.8 gives y 100. If a gap shows on one side, the image shifts
        // by that gap. If the bound overflows on both sides, nothing changes.
        val transX = editorView.translationX
        val transY = editorView.translationY
        val rect = editorView.bound
        var x: Float = editorView.translationX
        var y: Float = editorView.translationY
        val imageW = editorView.centerWidth
        val imageH = editorView.centerHeight
        if (rect.height() <= editorView.height) {
            y = (imageH - editorView.scale * imageH) / 2
        } else if (rect.top > 0 && rect.bottom >= editorView.height) {
            y -= rect.top //top>0，往上移
        } else if (rect.bottom < editorView.height && rect.top <= 0) {
            y += editorView.height - rect.bottom //bottom<height，往下移
        }
        //处理x
        if (rect.width() <= editorView.width) {
            x = (imageW - editorView.scale * imageW) / 2
        } else if (rect.left > 0 && rect.right >= editorView.width) {
            x -= rect.left //往左移
        } else if (rect.right < editorView.width && rect.left <= 0) {
            x += editorView.width - rect.right //往右移
        }
        // The float animator carries only x; y is interpolated by hand from mTransAnimOldY to
        // mTransAnimY with the same fraction.
        if (anim) {
            if (mTranslateAnimator == null) {
                mTranslateAnimator = ValueAnimator()
                mTranslateAnimator?.duration = 100
                mTranslateAnimator?.interpolator = LinearInterpolator()
                mTranslateAnimator?.addUpdateListener { animation: ValueAnimator ->
                    val xOffset = animation.animatedValue as Float
                    val fraction = animation.animatedFraction
                    val yOffset = mTransAnimOldY + (mTransAnimY - mTransAnimOldY) * fraction
                    editorView.setTranslation(xOffset, yOffset)
                }
            }
            // The targets are stored before start, so the first update already reads the new y
            // values.
            mTranslateAnimator?.setFloatValues(transX, x)
            mTransAnimOldY = transY
            mTransAnimY = y
            mTranslateAnimator?.start()
        } else {
            editorView.setTranslation(x, y)
        }
    }

    /**
     * Touch points in view pixels: the down point, the current point and the previous point.
     */
    private var mTouchDownX = 0f
    private var mTouchDownY = 0f
    private var mTouchX = 0f
    private var mTouchY = 0f
    private var mLastTouchX = 0f
    private var mLastTouchY = 0f
    /**
     * Translation at the start of the scale-back animation, decayed toward 0 by its listener.
     */
    private var mScaleAnimTransX = 0f
    private var mScaleAnimTranY = 0f
    /**
     * Product of the small pinch factors not yet applied; 1 means none are pending.
     */
    private var pendingScale = 1f
    /**
     * Start and target y for the 100 ms bound-correction animation.
     */
    private var mTransAnimOldY = 0f
    private var mTransAnimY = 0f
}
