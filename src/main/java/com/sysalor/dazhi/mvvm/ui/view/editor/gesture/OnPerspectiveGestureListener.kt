/*
 * Turns touch gestures into edits on an EditorView. One-finger drags move or reshape the selected
 * layer in edit mode, or pan the whole canvas otherwise. Two-finger gestures rotate and scale the
 * layer in move mode, or zoom the canvas around the pinch focus. onDown returns false for a down
 * within 350 ms of the last up or cancel, and then leaves the view state alone. Scroll callbacks
 * share the down and last touch positions, scale callbacks share the last focus and pending
 * deltas, and both scroll end and scale end call center.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.gesture

import android.animation.ValueAnimator
import android.graphics.PointF
import android.view.MotionEvent

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.gesture.ScaleGestureDetectorApi
import com.sysalor.dazhi.mvvm.ui.view.gesture.TouchGestureDetector

import java.util.Calendar

import kotlin.math.abs

class OnPerspectiveGestureListener(private val editorView: EditorView) : TouchGestureDetector.OnTouchGestureListener() {
    /**
     * Down position in view pixels; canvas panning in onScroll measures the whole finger offset
     * from here.
     */
    private var mTouchDownX = 0f
    private var mTouchDownY = 0f
    private var mTouchX = 0f
    private var mTouchY = 0f
    /**
     * Previous finger position; layer edits use the step from here to the current point.
     */
    private var mLastTouchX = 0f
    private var mLastTouchY = 0f
    /**
     * Canvas translation captured at scroll begin, the base that the pan offset is added to.
     */
    private var mStartX = 0f
    private var mStartY = 0f
    /**
     * Pinch focus in view pixels; also the pivot that center's animator scales around.
     */
    private var mTouchCentreX = 0f
    private var mTouchCentreY = 0f
    private var mScaleAnimator: ValueAnimator? = null
    private var mTranslateAnimator: ValueAnimator? = null
    /**
     * Start and target Y for limitBound's animator, which animates only X directly.
     */
    private var mTransAnimY = 0f
    private var mTransAnimOldY = 0f
    /**
     * Translation captured when center starts, shrunk to zero over the animation.
     */
    private var mScaleAnimTranY = 0f
    private var mScaleAnimTransX = 0f
    /**
     * Wall-clock times of the last down and up, used to refuse quick repeat downs.
     */
    private var mDownTime : Long = 0
    private var mUpTime : Long = 0
    override fun onDown(e: MotionEvent): Boolean {
        mDownTime = Calendar.getInstance().timeInMillis
        // Example: up at 1000 ms and down at 1200 ms gives 200 < 350, so the down is refused and
        // touching stays false.
        if (mDownTime - mUpTime < 350) {
            return false
        }
        editorView.touching = true
        mLastTouchX = e.x
        mTouchDownX = mLastTouchX
        mTouchX = mTouchDownX
        mLastTouchY = e.y
        mTouchDownY = mLastTouchY
        mTouchY = mTouchDownY
        // The layer is picked from this event before the redraw, so the following scroll edits the
        // layer under the finger.
        editorView.selectPerspectiveLayer(e)
        editorView.refresh()
        return true
    }

    override fun onUpOrCancel(e: MotionEvent?) {
        editorView.touching = false
        // Recorded here so the next onDown can measure the gap since this release.
        mUpTime = Calendar.getInstance().timeInMillis
        super.onUpOrCancel(e)
    }

    override fun onScrollBegin(event: MotionEvent?) {
        event?.let {
            mTouchX = event.x
            mLastTouchX = mTouchX
            mTouchY = event.y
            mLastTouchY = mTouchY
            // Panning in onScroll is absolute (start translation plus total finger offset), so
            // rounding does not drift across events.
            mStartX = editorView.getTranslationX()
            mStartY = editorView.getTranslationY()
        }
    }

    override fun onScrollEnd(e: MotionEvent?) {
        e?.let {
            mTouchX = e.x
            mLastTouchX = mTouchX
            mTouchY = e.y
            mLastTouchY = mTouchY
            // The edit mode goes back to MODE_IDLE at every scroll end, so each translate or
            // perspective drag needs its mode set again.
            editorView.currentMode = EditorView.MODE_IDLE
            // A drag that left the canvas zoomed below 1 is animated back to scale 1.
            center()
            editorView.refresh()
        }
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        mTouchX = e2.x
        mTouchY = e2.y
        if (editorView.isEditMode) {
            val layer = editorView.selectedLayer ?: return false
            // Both points go through toX/toY, so layer operations get the per-event step in editor
            // coordinates rather than screen pixels.
            val startPoint = PointF(editorView.toX(mLastTouchX), editorView.toY(mLastTouchY))
            val endPoint = PointF(editorView.toX(mTouchX), editorView.toY(mTouchY))
            // Leaving the limit area only stops translation (MODE_MOVE); perspective drags
            // (MODE_PERSPECTIVE) still apply.
            if (!editorView.inLimitArea(layer, startPoint, endPoint)) {
                if (editorView.currentMode == EditorView.MODE_MOVE) {
                    return false
                }
            }
            if (editorView.currentMode == EditorView.MODE_MOVE) {
                layer.translate(startPoint, endPoint)
                editorView.refresh()
            } else if (editorView.currentMode == EditorView.MODE_PERSPECTIVE) {
                layer.changePerspective(startPoint, endPoint)
                editorView.refresh()
            }
        } else {
            if (!editorView.enableZoom) {
                return false
            }
            //把图片按照距离移动
            editorView.setTranslation(mStartX + mTouchX - mTouchDownX, mStartY + mTouchY - mTouchDownY)
            editorView.refresh()
        }
        //记录上一次手指位置
        mLastTouchX = mTouchX
        mLastTouchY = mTouchY
        return true
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        // A tap resets the last position so a later scroll does not start from a stale point.
        mTouchX = e.x
        mLastTouchX = mTouchX
        mTouchY = e.y
        mLastTouchY = mTouchY
        return true
    }


    override fun onScaleBegin(detector: ScaleGestureDetectorApi?): Boolean {
        // Clearing the focus makes the first onScale event skip panning, since there is no
        // previous focus to diff against.
        this.mLastFocusX = null
        this.mLastFocusY = null
        pendingX = 0f
        pendingY = 0f
        pendingScale = 1f
        return true
    }

    private var mLastFocusX: Float? = null
    private var mLastFocusY: Float? = null

    private var pendingX = 0f
    private var pendingY = 0f
    private var pendingScale = 1f
    override fun onScale(detector: ScaleGestureDetectorApi?, e: MotionEvent?): Boolean {
        detector?.let {
            mTouchCentreX = detector.focusX
            mTouchCentreY = detector.focusY
            if (editorView.currentMode == EditorView.MODE_MOVE) {
                val layer = editorView.selectedLayer ?: return false
                e?.let {
                    // Pointers 0 and 1 define the rotation line, so the event needs two pointers;
                    // with a null event only the refresh runs.
                    val startPoint = PointF(editorView.toX(e.getX(0)), editorView.toY(e.getY(0)))
                    val endPoint = PointF(editorView.toX(e.getX(1)), editorView.toY(e.getY(1)))
                    layer.rotateAndScale(startPoint, endPoint, detector.scaleFactor)
                }
                editorView.refresh()
            } else {
                if (!editorView.enableZoom) {
                    return false
                }
                // Pan by the focus movement since previous event; small moves are accumulated
                if (this.mLastFocusX != null && this.mLastFocusY != null) {
                    val dx = mTouchCentreX - this.mLastFocusX!!
                    val dy = mTouchCentreY - this.mLastFocusY!!
                    // Steps of 1 px or less are banked. Example: dx 0.4 then 0.3 leaves pendingX
                    // 0.7; a later dx of 2 moves the canvas by 2.7 and clears it.
                    if (abs(dx).toDouble() > 1 || abs(dy).toDouble() > 1) {
                        editorView.setTranslationX(editorView.getTranslationX() + dx + pendingX)
                        editorView.setTranslationY(editorView.getTranslationY() + dy + pendingY)
                        pendingX = 0F
                        pendingY = 0F
                    } else {
                        pendingX += dx
                        pendingY += dy
                    }
                }

                // Scale change since previous event
                if (abs((1 - detector.scaleFactor)) > 0.005f) {
                    val scaleBy: Float = editorView.scale * detector.scaleFactor * pendingScale
                    editorView.setScale(scaleBy, editorView.toX(mTouchCentreX), editorView.toY(mTouchCentreY))
                    pendingScale = 1F
                } else {
                    pendingScale *= detector.scaleFactor
                }
            }
            // Remember the focus for the next event
            mLastFocusX = mTouchCentreX
            mLastFocusY = mTouchCentreY
        }
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetectorApi?) {
        center()
    }

    /**
     * Acts only when the canvas is zoomed out below 1. The animator is built once; its listener
     * reads fields, so later runs reuse it after the start translation is captured again.
     */
    private fun center() {
        if (editorView.scale < 1) {
            if (mScaleAnimator == null) {
                mScaleAnimator = ValueAnimator()
                mScaleAnimator!!.duration = 350
                mScaleAnimator!!.interpolator = LinearOutSlowInInterpolator()
                mScaleAnimator!!.addUpdateListener {
                    val newScale = it.animatedValue as Float
                    val progress = it.animatedFraction
                    editorView.setScale(newScale, editorView.toX(mTouchCentreX), editorView.toY(mTouchCentreY))
                    // Translation falls linearly with the interpolated fraction. Example: start X
                    // 80 at fraction 0.5 gives 40.
                    editorView.setTranslation(mScaleAnimTransX * (1F - progress), mScaleAnimTranY * (1F - progress))
                }
            }
            // Cancelled before the fields are overwritten, so a running animation does not jump to
            // the new start values.
            mScaleAnimator!!.cancel()
            mScaleAnimTransX = editorView.getTranslationX()
            mScaleAnimTranY = editorView.getTranslationY()
            mScaleAnimator!!.setFloatValues(editorView.scale, 1F)
            mScaleAnimator!!.start()
        }
    }

    /**
     * Computes a translation that pulls the content bound back toward the view: a bound lying
     * wholly past the centre moves its nearest corner to the centre, and one ending between a
     * quarter line and the centre moves that corner to the quarter line. Otherwise each axis is
     * centred or edge-aligned. anim picks an animated or an immediate move.
     */
    private fun limitBound(anim: Boolean) {
        //先设置初始X Y
        val oldX = editorView.getTranslationX()
        val oldY = editorView.getTranslationY()
        //目标X Y
        var targetX = oldX
        var targetY = oldY
        val bound = editorView.bound

        //没缩放时的 宽高
        val centerWidth = editorView.centerWidth
        val centerHeight = editorView.centerHeight

        val cx = editorView.width / 2f
        val cy = editorView.height / 2f
        val lt1_4x = 1F * editorView.width / 4f
        val lt1_4y = 1F * editorView.height / 4f
        val rt1_4x = 3F * editorView.width / 4f
        val rt1_4y = 1F * editorView.height / 4f
        val lb1_4x = 1F * editorView.width / 4f
        val lb1_4y = 3F * editorView.height / 4f
        val rb1_4x = 3F * editorView.width / 4f
        val rb1_4y = 3F * editorView.height / 4f

        if (bound.left >= cx && bound.top >= cy) {
            //第一象限，移动到中心点
            targetX = (cx - bound.left + oldX)
            targetY = (cy - bound.top + oldY)
        } else if (bound.left >= cx && bound.bottom <= cy) {
            //第四象限
            targetX = (cx - bound.left + oldX)
            targetY = (cy - bound.bottom + oldY)
        } else if (bound.right <= cx && bound.bottom <= cy) {
            //第三象限
            targetX = (cx - bound.right + oldX)
            targetY = (cy - bound.bottom + oldY)
        } else if (bound.right <= cx && bound.top >= cy) {
            //第二象限
            targetX = (cx - bound.right + oldX)
            targetY = (cy - bound.top + oldY)
        } else if (lt1_4x <= bound.left && bound.left <= cx && bound.top >= lt1_4y && bound.top <= cy) {
            //左上1/4，移动到1/4位置
            targetX = (lt1_4x - bound.left + oldX)
            targetY = (lt1_4y - bound.top + oldY)
        } else if (cx <= bound.right && bound.right <= rt1_4x && bound.top >= rt1_4y && bound.top <= cy) {
            //右上1/4，移动到1/4位置
            targetX = (rt1_4x - bound.right + oldX)
            targetY = (rt1_4y - bound.top + oldY)
        } else if (lb1_4x <= bound.left && bound.left <= cx && bound.bottom >= cy && bound.bottom <= lb1_4y) {
            //左下1/4，移动到1/4位置
            targetX = (lb1_4x - bound.left + oldX)
            targetY = (lb1_4y - bound.bottom + oldY)
        } else if (cx <= bound.right && bound.right <= rb1_4x && bound.bottom >= cy && bound.bottom <= rb1_4y) {
            //右下1/4，移动到1/4位置
            targetX = (rb1_4x - bound.right + oldX)
            targetY = (rb1_4y - bound.bottom + oldY)
        } else {
            if (bound.height() <= editorView.height) {
                //图片高度小于屏幕则居中
                targetY = (centerHeight - (editorView.scale * centerHeight)) / 2
            } else {
                val heightDiffTop = bound.top
                // A gap above while the bottom still reaches the view edge: shift up by that gap
                // so the top meets 0.
                if (bound.top > 0 && bound.bottom >= editorView.height) {
                    targetY -= heightDiffTop
                } else if (bound.bottom < editorView.height && bound.top <= 0) {
                    val heightDiffBottom = editorView.height - bound.bottom
                    targetY += heightDiffBottom
                }
            }
            if (bound.width() <= editorView.width) {
                //图片宽度小于屏幕则居中
                targetX = (centerWidth - (editorView.scale * centerWidth)) / 2
            } else {
                val widthDiffLeft = bound.left
                // Mirrors the vertical case: a gap on the left is closed, a gap on the right is
                // filled by the right-side shortfall.
                if (bound.left > 0 && bound.right >= editorView.width) {
                    targetX -= widthDiffLeft
                } else if (bound.right < editorView.width && bound.left <= 0) {
                    val widthDiffRight = editorView.width - bound.right
                    targetX += widthDiffRight
                }
            }
        }
        if (anim) {
            if (mTranslateAnimator == null) {
                mTranslateAnimator = ValueAnimator()
                mTranslateAnimator!!.interpolator = LinearOutSlowInInterpolator()
                mTranslateAnimator!!.duration = 350
                mTranslateAnimator!!.addUpdateListener {
                    val newX = it.animatedValue as Float
                    val progress = it.animatedFraction
                    // X follows the animated value, while Y is interpolated by hand from the
                    // stored old and target Y with the same fraction.
                    editorView.setTranslation(newX, mTransAnimOldY + (mTransAnimY - mTransAnimOldY) * progress)
                }
            }
            mTranslateAnimator!!.setFloatValues(oldX, targetX)
            // Set before start so the first update frame already reads this run's Y range.
            mTransAnimOldY = oldY
            mTransAnimY = targetY
            mTranslateAnimator!!.start()
        } else {
            editorView.setTranslation(targetX, targetY)
        }
    }
}
