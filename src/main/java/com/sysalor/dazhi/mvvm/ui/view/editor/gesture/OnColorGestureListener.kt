/*
 * Turns touch gestures on an EditorView into color updates, panning and pinch-zoom. A press
 * records the down point and updates the color. A scroll then either updates the color again (edit
 * mode) or drags the view by the finger's offset from the press, added to the translation captured
 * at scroll start. A pinch pans by focus motion and zooms about the focus, and the end of a scroll
 * or pinch calls center, which animates a zoomed-out view back to scale 1. Lifting the finger or
 * tapping schedules a coroutine that clears the touch state a second later, and the next press
 * cancels it.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.gesture

import android.animation.ValueAnimator
import android.graphics.RectF
import android.view.MotionEvent
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.gesture.ScaleGestureDetectorApi
import com.sysalor.dazhi.mvvm.ui.view.gesture.TouchGestureDetector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs

class OnColorGestureListener(private val editorView: EditorView) : TouchGestureDetector.OnTouchGestureListener() {

    /**
     * Translation captured when the scale-back animation starts; each frame multiplies it by one
     * minus the animated fraction, so it reaches zero at the end.
     */
    private var mScaleAnimTransX = 0f
    private var mScaleAnimTranY = 0f
    /**
     * Start and target Y for the translation animation in limitBound; X comes from the animator's
     * own float values.
     */
    private var mTransAnimOldY = 0f
    private var mTransAnimY = 0f

    /**
     * View translation at scroll start; a drag adds the finger's offset from the down point to
     * these.
     */
    private var mStartX = 0F
    private var mStartY = 0F

    private var mScaleAnimator: ValueAnimator? = null
    private var mTranslateAnimator: ValueAnimator? = null

    /**
     * Focus of the latest pinch event in screen coordinates; center zooms about it, so a
     * scale-back after a plain scroll uses the last pinch focus, or 0,0 if there was none.
     */
    private var mTouchCentreX = 0F
    private var mTouchCentreY = 0F

    /**
     * Focus from the previous onScale; null right after onScaleBegin, so the first event of a
     * pinch pans nothing.
     */
    private var mLastFocusX: Float? = null
    private var mLastFocusY: Float? = null

    /**
     * Focus movement held back because a single event moved 1 pixel or less on both axes; it is
     * added to the next larger move.
     */
    private var pendingX = 0f
    private var pendingY = 0f

    /**
     * Product of scale factors too close to 1 to apply; it is multiplied into the next scale that
     * is applied.
     */
    private var pendingScale = 1f

    private var mTouchDownX: Float = 0f
    private var mTouchDownY: Float = 0f

    private var mTouchX: Float = 0f
    private var mTouchY: Float = 0f

    private var mLastTouchX: Float = 0f
    private var mLastTouchY: Float = 0f

    /**
     * Delayed reset from onUpOrCancel or onSingleTapUp; held so onDown can cancel it.
     */
    private var funSwitchJob: Job? = null

    /**
     * The down point seeds all three coordinate pairs, so the drag offset in onScroll is measured
     * from here.
     */
    override fun onDown(e: MotionEvent): Boolean {
        funSwitchJob?.cancel()
        editorView.touching = true
        mTouchDownX = e.x
        mTouchX = mTouchDownX
        mLastTouchX = mTouchDownX
        mTouchDownY = e.y
        mTouchY = mTouchDownY
        mLastTouchY = mTouchDownY

        editorView.updateColor()
        editorView.refresh()
        return true
    }

    override fun onScrollBegin(event: MotionEvent?) {
        event?.let {
            mTouchX = it.x
            mLastTouchX = mTouchX
            mTouchY = it.y
            mLastTouchY = mTouchY
            editorView.touching = true
            // The translation snapshot is taken here, not in onDown, so a drag continues from
            // wherever an earlier pinch or animation left the view.
            mStartX = editorView.translationX
            mStartY = editorView.translationY
        }
    }

    override fun onScrollEnd(e: MotionEvent?) {
        e?.let {
            mTouchX = e.x
            mLastTouchX = mTouchX
            mTouchY = e.y
            mLastTouchY = mTouchY
            // Edit mode passes 1 to updateColor here, unlike the argument-less call made while
            // moving.
            if (editorView.isEditMode) editorView.updateColor(1)
            center()
        }
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        mTouchX = e2.x
        editorView.touchX = mTouchX
        mTouchY = e2.y
        editorView.touchY = mTouchY
        editorView.touching = true

        // The point is converted with toX/toY before the inDrawable test; outside it, the method
        // returns false before refreshing and leaves the last-touch fields unchanged.
        val x = editorView.toX(mTouchX)
        val y = editorView.toY(mTouchY)
        val inDrawable = editorView.inDrawable(x, y)
        if (!inDrawable) {
            return false
        }
        if (editorView.isEditMode) {
            editorView.updateColor()
        } else {
            // Example: start translation (10, 0), down at (100, 200), finger now at (130, 180)
            // gives translation (40, -20); measuring from the down point, not the previous event,
            // keeps rounding from adding up.
            editorView.setTranslation(
                    mStartX + mTouchX - mTouchDownX,
                    mStartY + mTouchY - mTouchDownY
            )
        }
        editorView.refresh()

        mLastTouchX = mTouchX
        mLastTouchY = mTouchY
        return true
    }

    override fun onUpOrCancel(e: MotionEvent?) {
        // One second after the finger lifts, the touch state is cleared and the function before
        // the switch is restored, unless a tap already scheduled its own reset. A new onDown
        // within that second cancels this.
        if (funSwitchJob?.isActive != true) funSwitchJob = editorView.launch(Dispatchers.IO) {
            delay(1000L)
            editorView.touching = false
            editorView.currFun = editorView.prevFun
            editorView.currentMode = EditorView.MODE_IDLE
            editorView.refresh()
        }
        super.onUpOrCancel(e)
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        mTouchX = e.x
        mLastTouchX = mTouchX
        mTouchY = e.y
        mLastTouchY = mTouchY

        // Unlike onUpOrCancel, this sets currFun to DEFAULT instead of prevFun and replaces the
        // job reference without checking whether one is active.
        funSwitchJob = editorView.launch(Dispatchers.IO) {
            delay(1000L)
            editorView.touching = false
            editorView.currFun = EditorView.Fun.DEFAULT
            editorView.currentMode = EditorView.MODE_IDLE
            editorView.refresh()
        }
        return true
    }

    /**
     * Clearing the remainders and last focus makes each pinch start without pan or scale carried
     * over from the previous one.
     */
    override fun onScaleBegin(detector: ScaleGestureDetectorApi): Boolean {
        mLastFocusX = null
        mLastFocusY = null
        pendingX = 0f
        pendingY = 0f
        pendingScale = 1f
        editorView.touching = true
        return true
    }

    override fun onScale(detector: ScaleGestureDetectorApi): Boolean {
        mTouchCentreX = detector.focusX
        mTouchCentreY = detector.focusY
        editorView.touching = true
        editorView.touchX = mTouchCentreX
        editorView.touchY = mTouchCentreY
        // Focus and touching are updated before this check, so the touch point keeps tracking the
        // fingers even with zoom disabled.
        if (editorView.enableZoom.not())
            return false
        if (mLastFocusX != null && mLastFocusY != null) {
            val dx = mTouchCentreX - mLastFocusX!!
            val dy = mTouchCentreY - mLastFocusY!!
            // The threshold applies to this event's move, not the running total. Example: moves of
            // 0.4 and 0.5 are held back, then a move of 2 shifts the view by 2.9.
            if (abs(dx) > 1.0 || abs(dy) > 1.0) {
                editorView.translationX = editorView.translationX + dx + pendingX
                editorView.translationY = editorView.translationY + dy + pendingY
                pendingX = 0f
                pendingY = 0f
            } else {
                pendingX += dx
                pendingY += dy
            }
        }
        // Example: factors 1.003 and 1.004 are held back (pendingScale about 1.007), then a factor
        // of 1.01 applies scale × 1.01 × 1.007, pivoting on the focus converted with toX/toY.
        if (abs(1 - detector.scaleFactor) > 0.005f) {
            val scale = editorView.scale * detector.scaleFactor * pendingScale
            editorView.setScale(scale, editorView.toX(mTouchCentreX), editorView.toY(mTouchCentreY))
            pendingScale = 1f
        } else
            pendingScale *= detector.scaleFactor
        // Stored after use so the next event's dx and dy are per-event deltas.
        mLastFocusX = mTouchCentreX
        mLastFocusY = mTouchCentreY
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetectorApi) {
        center()
    }

    /**
     * Acts only when zoomed out below 1; the animator is built once and reused. Cancelling before
     * reading the translation snapshots the position where any running animation stopped. Example:
     * from scale 0.5 and translation (40, -20), the frame at fraction 0.5 sets translation (20,
     * -10) while scale moves toward 1.
     */
    private fun center() {
        if (editorView.scale < 1f) {
            if (mScaleAnimator == null) {
                mScaleAnimator = ValueAnimator().apply {
                    duration = 350
                    interpolator = LinearOutSlowInInterpolator()
                    addUpdateListener { animation ->
                        val scale = animation.animatedValue as Float
                        val fraction = animation.animatedFraction
                        editorView.setScale(scale, editorView.toX(mTouchCentreX), editorView.toY(mTouchCentreY))
                        editorView.setTranslation(mScaleAnimTransX * (1 - fraction), mScaleAnimTranY * (1 - fraction))
                    }
                }
            }
            mScaleAnimator!!.cancel()
            mScaleAnimTransX = editorView.translationX
            mScaleAnimTranY = editorView.translationY
            mScaleAnimator!!.setFloatValues(editorView.scale, 1f)
            mScaleAnimator!!.start()
        }
    }

    /**
     * Moves the view so its content bound stays near the screen. If the bound lies wholly past the
     * center in one quadrant, the nearest corner is moved onto the center. Example: a 1000 by 2000
     * view with bound left 600 and top 1200 gives newX = oldX - 100 and newY = oldY - 200.
     */
    private fun limitBound(anim: Boolean) {
        val oldX = editorView.translationX
        val oldY = editorView.translationY
        val bound: RectF = editorView.bound
        var newX: Float = editorView.translationX
        var newY: Float = editorView.translationY
        val cwidth: Float = editorView.centerWidth
        val cheight: Float = editorView.centerHeight
        val cx: Float = editorView.width / 2.0f
        val cy: Float = editorView.height / 2.0f

        val leftTopQuarterX = (editorView.width * 1.0f / 4)
        val leftTopQuarterY = (editorView.height * 1.0f / 4)
        val rightTopQuarterX = (editorView.width * 3.0f / 4)
        val rightTopQuarterY = (editorView.height * 1.0f / 4)
        val leftBottomQuarterX = (editorView.width * 1.0f / 4)
        val leftBottomQuarterY = (editorView.height * 3.0f / 4)
        val rightBottomQuarterX = (editorView.width * 3.0f / 4)
        val rightBottomQuarterY = (editorView.height * 3.0f / 4)
        if (bound.left >= cx && bound.top >= cy) {  // 右下角
            newX = cx - bound.left + oldX
            newY = cy - bound.top + oldY
        } else if (bound.left >= cx && bound.bottom <= cy) { // 右上角
            newX = cx - bound.left + oldX
            newY = cy - bound.bottom + oldY
        } else if (bound.right <= cx && bound.bottom <= cy) { // 左上角
            newX = cx - bound.right + oldX
            newY = cy - bound.bottom + oldY
        } else if (bound.right <= cx && bound.top >= cy) { // 左下角
            newX = cx - bound.right + oldX
            newY = cy - bound.top + oldY
        } else if (
                (leftTopQuarterX <= bound.left && bound.left <= cx)
                &&
                (bound.top >= leftTopQuarterY && bound.top <= cy)
        ) {
            newX = leftTopQuarterX - bound.left + oldX
            newY = leftTopQuarterY - bound.top + oldY
        } else if (
                (cx <= bound.right && bound.right <= rightTopQuarterX)
                &&
                (bound.top >= rightTopQuarterY && bound.top <= cy)
        ) {
            newX = rightTopQuarterX - bound.right + oldX
            newY = rightTopQuarterY - bound.top + oldY
        } else if (
                (leftBottomQuarterX <= bound.left && bound.left <= cx)
                &&
                (bound.bottom >= cy && bound.bottom <= leftBottomQuarterY)
        ) {
            newX = leftBottomQuarterX - bound.left + oldX
            newY = leftBottomQuarterY - bound.bottom + oldY
        } else if (
                (cx <= bound.right && bound.right <= rightBottomQuarterX)
                &&
                (bound.bottom >= cy && bound.bottom <= rightBottomQuarterY)
        ) {
            newX = rightBottomQuarterX - bound.right + oldX
            newY = rightBottomQuarterY - bound.bottom + oldY
        } else {
            // Otherwise each axis is handled alone. If the bound fits, the offset comes from the
            // center size: cheight 1000 at scale 0.8 gives newY = 100. If it is larger, a gap at
            // one edge is closed by shifting that edge to the screen edge.
            if (bound.height() <= editorView.height) {
                newY = (cheight - editorView.scale * cheight) / 2
            } else {
                val heightDiffTop = bound.top
                if (bound.top > 0 && bound.bottom >= editorView.height) {
                    newY -= heightDiffTop
                } else if (bound.bottom < editorView.height && bound.top <= 0) {
                    val heightDiffBottom: Float = editorView.height - bound.bottom
                    newY += heightDiffBottom
                }
            }

            if (bound.width() <= editorView.width) {
                newX = (cwidth - editorView.scale * cwidth) / 2
            } else {
                val widthDiffLeft: Float = bound.left
                if (bound.left > 0 && bound.right >= editorView.width) {
                    newX -= widthDiffLeft
                } else if (bound.right < editorView.width && bound.left <= 0) {
                    val widthDiffRight: Float = editorView.width - bound.right
                    newX += widthDiffRight
                }
            }
        }
        // X is animated through the animator's values and Y is interpolated by fraction between
        // the stored fields; those fields are set before start so the first frame uses the new
        // target.
        if (anim) {
            if (mTranslateAnimator == null) {
                mTranslateAnimator = ValueAnimator().apply {
                    interpolator = LinearOutSlowInInterpolator()
                    duration = 350
                    addUpdateListener { animation ->
                        val x = animation.animatedValue as Float
                        val fraction = animation.animatedFraction
                        editorView.setTranslation(x, mTransAnimOldY + (mTransAnimY - mTransAnimOldY) * fraction)
                    }
                }
            }
            mTranslateAnimator!!.setFloatValues(oldX, newX)
            mTransAnimOldY = oldY
            mTransAnimY = newY
            mTranslateAnimator!!.start()
        } else {
            editorView.setTranslation(newX, newY)
        }
    }

}
