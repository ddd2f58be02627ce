/*
 * Turns touches on the editor into either dragging a crop corner or panning and pinch-zooming the
 * editor view. onDown checks whether the touch hits a crop corner and stores the corner index and
 * an anchor point on the crop layer. onScroll then either moves the view by the finger's offset
 * from the down point or, in edit mode, passes clamped layer coordinates to the crop layer. Pinch
 * updates build up small focus shifts and scale factors until they cross a threshold. When a
 * scroll or pinch ends, center() either animates the scale back to 1 or pulls the content edges
 * back to the view edges.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.gesture

import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.animation.LinearInterpolator

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.CropLayer
import com.sysalor.dazhi.mvvm.ui.view.gesture.ScaleGestureDetectorApi
import com.sysalor.dazhi.mvvm.ui.view.gesture.TouchGestureDetector

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class OnCropGestureListener(private val editorView: EditorView) :
    TouchGestureDetector.OnTouchGestureListener() {
    /**
     * Read once at construction and never reassigned here, so every null-safe call below silently
     * does nothing if the editor had no crop layer then.
     */
    private var cropLayer: CropLayer? = editorView.getCropLayer()

    /**
     * Focus movement from pinch updates whose own delta was 1 px or less, carried over until a
     * larger move applies it.
     */
    private var pendingX = 0f
    private var pendingY = 0f
    private var mTouchDownX = 0f
    private var mTouchDownY = 0f
    private var mTouchX = 0f
    private var mTouchY = 0f
    private var mLastTouchX = 0f
    private var mLastTouchY = 0f
    private var mStartX = 0f
    private var mStartY = 0f
    private var mTouchCentreX = 0f
    private var mTouchCentreY = 0f
    /**
     * Null right after onScaleBegin, so the first onScale of a pinch only records the focus and
     * does not translate.
     */
    private var mLastFocusX: Float? = null
    private var mLastFocusY: Float? = null

    private var mTranslateAnimator: ValueAnimator? = null
    private var mScaleAnimator: ValueAnimator? = null

    /**
     * Translation captured when the scale-back animation starts; each frame scales it by (1 -
     * fraction), so it reaches 0 when the animation ends.
     */
    private var mScaleAnimTransX = 0f
    private var mScaleAnimTranY = 0f
    /**
     * Y endpoints for the translate animator, which animates x directly and derives y from the
     * animation fraction.
     */
    private var mTransAnimY = 0f
    private var mTransAnimOldY = 0f

    /**
     * Product of scale factors too close to 1 to apply yet; it is folded into the next applied
     * factor.
     */
    private var pendingScale = 1f

    override fun onDown(e: MotionEvent): Boolean {
        mTouchX = e.x.also { mTouchDownX = it }
        mTouchY = e.y.also { mTouchDownY = it }
        editorView.touching = true
        var isTouchDragEnable = false
        // Corner dragging is only possible with a non-empty crop rect and freestyle mode enabled
        if (cropLayer?.mCropViewRectF?.isEmpty != true && cropLayer?.freestyleCropMode != CropLayer.FREESTYLE_CROP_MODE_DISABLE) {
            isTouchDragEnable = true
            val crop_x = editorView.toX(mTouchX)
            val crop_y = editorView.toY(mTouchY)

            // Corner lookup uses layer coordinates from toX/toY; -1 means no corner was hit, which
            // disables dragging and clears the anchor.
            cropLayer?.currentTouchCornerIndex = cropLayer?.getCurrentTouchIndex(crop_x,crop_y) ?: -1
            if (cropLayer?.currentTouchCornerIndex == -1) {
                isTouchDragEnable = false
                cropLayer?.previousTouchX = -1f
                cropLayer?.previousTouchY = -1f
            } else {
                // A negative previous touch marks "no drag in progress", so the anchor is seeded
                // only then and is not moved by a repeated onDown.
                if ((cropLayer?.previousTouchX ?: 0f) < 0) {
                    cropLayer?.previousTouchX = crop_x
                    cropLayer?.previousTouchY = crop_y
                }
            }
        }
        return isTouchDragEnable
    }

    override fun onUpOrCancel(e: MotionEvent?) {
        editorView.touching = false
        super.onUpOrCancel(e)

    }

    override fun onScrollBegin(event: MotionEvent) {
        mTouchX = event.x
        mLastTouchX = mTouchX

        mTouchY = event.y
        mLastTouchY = mTouchY

        // Both branches read translationX, so the start value is the same in either mode.
        mStartX = if (!editorView.isEditMode) {
            editorView.translationX
        } else {
            editorView.translationX
        }

        mStartY = if (!editorView.isEditMode) {
            editorView.translationY
        } else {
            editorView.translationY
        }

        editorView.refresh()
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        mLastTouchX = mTouchX
        mLastTouchY = mTouchY

        mTouchX = e2.x
        mTouchY = e2.y

        val crop_x = editorView.toX(mTouchX)
        val crop_y = editorView.toY(mTouchY)
        if (!editorView.isEditMode) {
            // Pans by the total offset from the down point rather than by distanceX, e.g. start
            // 10, down at 100, finger at 130 gives translation 40.
            editorView.setTranslation(mStartX + mTouchX - mTouchDownX, mStartY + mTouchY - mTouchDownY)
        } else {
            // Keeps the point inside [0, layer width], e.g. -5 becomes 0. The 100 fallback only
            // applies when cropLayer is null, and then the update below does nothing.
            val corrected_x = min(max(crop_x, 0f), cropLayer?.width ?: 100f)
            val corrected_y = min(max(crop_y, 0f), cropLayer?.height ?: 100f)

            cropLayer?.updateCropViewRect(corrected_x, corrected_y)

            cropLayer?.previousTouchX = corrected_x
            cropLayer?.previousTouchY = corrected_y
        }
        editorView.refresh()
        return true
    }

    override fun onScrollEnd(e: MotionEvent) {
        mLastTouchX = mTouchX
        mLastTouchY = mTouchY

        mTouchX = e.x
        mTouchY = e.y

        // Clears the anchor and corner so the next onDown starts a fresh drag.
        cropLayer?.previousTouchX = -1f
        cropLayer?.previousTouchY = -1f
        cropLayer?.currentTouchCornerIndex = -1
        // Runs after every scroll, corner drags included, so the view is re-centred or re-bounded
        // whenever a finger lifts.
        center()
        editorView.refresh()
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        mLastTouchX = mTouchX
        mLastTouchY = mTouchY

        mTouchX = e.x
        mTouchY = e.y

        cropLayer?.previousTouchX = -1f
        cropLayer?.previousTouchY = -1f
        cropLayer?.currentTouchCornerIndex = -1
        editorView.refresh()
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetectorApi): Boolean {
        mLastFocusX = null
        mLastFocusY = null
        pendingX = 0f
        pendingY = 0f
        pendingScale = 1f
        return true
    }

    override fun onScale(detector: ScaleGestureDetectorApi): Boolean {
        mTouchCentreX = detector.focusX
        mTouchCentreY = detector.focusY
        val lastFocusX = this.mLastFocusX
        val lastFocusY = this.mLastFocusY
        if (lastFocusX != null && lastFocusY != null) {
            val dx = mTouchCentreX - lastFocusX
            val dy = mTouchCentreY - lastFocusY
            // Only the current delta is compared with 1 px, not delta plus pending. Three 0.5 px
            // moves leave 1.5 pending, and a following 2 px move adds 3.5 at once.
            if (abs(dx) > 1 || abs(dy) > 1) {
                editorView.translationX = editorView.translationX + dx + pendingX
                editorView.translationY = editorView.translationY + dy + pendingY
                pendingX = 0f
                pendingY = 0f
            } else {
                pendingX += dx
                pendingY += dy
            }
        }
        // A factor within 0.005 of 1 is deferred. Factors 1.003 and 1.004 pend about 1.007, then a
        // factor of 1.01 scales by 1.01 × 1.007 about the focus in layer coordinates.
        if (abs(1 - detector.scaleFactor) > 0.005f) {
            val scale = editorView.scale * detector.scaleFactor * pendingScale
            editorView.setScale(scale, editorView.toX(mTouchCentreX), editorView.toY(mTouchCentreY))
            pendingScale = 1f
        } else {
            pendingScale *= detector.scaleFactor
        }

        mLastFocusX = mTouchCentreX
        mLastFocusY = mTouchCentreY

        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetectorApi) {
        center()
    }

    private fun center() {
        if (editorView.scale < 1f) {
            // The animator is created once and reused; its listener reads fields on every frame,
            // so new start values set below take effect on each run.
            if (mScaleAnimator == null) {
                mScaleAnimator = ValueAnimator()
                mScaleAnimator?.duration = 350L
                mScaleAnimator?.interpolator = LinearOutSlowInInterpolator()
                mScaleAnimator?.addUpdateListener { animation ->
                    val scale = animation.animatedValue as Float
                    val fraction = animation.animatedFraction
                    editorView.setScale(
                        scale,
                        editorView.toX(mTouchCentreX),
                        editorView.toY(mTouchCentreY)
                    )
                    editorView.setTranslation(
                        mScaleAnimTransX * (1 - fraction),
                        mScaleAnimTranY * (1 - fraction)
                    )
                }
            }
            // Cancels a running scale-back before overwriting its captured translation and range.
            mScaleAnimator?.cancel()
            mScaleAnimTransX = editorView.translationX
            mScaleAnimTranY = editorView.translationY
            mScaleAnimator?.setFloatValues(editorView.scale, 1f)
            mScaleAnimator?.start()
        } else {
            limitBound(true)
        }
    }


    private fun limitBound(anim: Boolean) {
        val oldX = editorView.translationX
        val oldY = editorView.translationY
        val bound = editorView.bound
        var toX = editorView.translationX
        var toY = editorView.translationY

        val width = editorView.centerWidth
        val height = editorView.centerHeight
        if (bound.height() <= editorView.height) { // 图片显示范围小于屏幕
            // Offsets by half the size change, e.g. height 1000 at scale 1.2 gives -100.
            toY = (height - editorView.scale * height) / 2
        } else { // 图片显示范围大于屏幕

            val heightDiffTop = bound.top
            // Content is taller than the view: a gap at the top shifts the content up by
            // bound.top, and a gap at the bottom shifts it down by the gap. If neither edge has a
            // gap, y is left unchanged.
            if (bound.top > 0 && bound.bottom >= editorView.height) {
                toY -= heightDiffTop
            } else if (bound.bottom < editorView.height && bound.top <= 0) {
                val heightDiffBottom = editorView.height - bound.bottom
                toY += heightDiffBottom
            }
        }
        if (bound.width() <= editorView.width) { // 图片显示范围小于屏幕
            toX = (width - editorView.scale * width) / 2
        } else { // 图片显示范围大于屏幕

            val widthDiffLeft = bound.left
            if (bound.left > 0 && bound.right >= editorView.width) {
                toX -= widthDiffLeft
            } else if (bound.right < editorView.width && bound.left <= 0) {
                val widthDiffRight = editorView.width - bound.right
                toX += widthDiffRight
            }
        }
        if (anim) {
            if (null == mTranslateAnimator) {
                mTranslateAnimator = ValueAnimator()
                mTranslateAnimator?.duration = 100
                mTranslateAnimator?.interpolator = LinearInterpolator()
                mTranslateAnimator?.addUpdateListener { animation ->
                    val x = animation.animatedValue as Float
                    val fraction = animation.animatedFraction
                    // Only x comes from the animated value; y is interpolated linearly between the
                    // captured old and target values using the same fraction, over 100 ms.
                    editorView.setTranslation(x, mTransAnimOldY + (mTransAnimY - mTransAnimOldY) * fraction)
                }
            }
            // The y endpoints are set before start() so the first frame already reads the new
            // targets.
            mTranslateAnimator?.setFloatValues(oldX, toX)
            mTransAnimOldY = oldY
            mTransAnimY = toY
            mTranslateAnimator?.start()
        } else {
            editorView.setTranslation(toX, toY)
        }
    }
}
