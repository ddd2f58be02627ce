/*
 * Turns touch gestures into edits on an EditorView. Taps and double taps pick a layer. One-finger
 * drags either pan the whole canvas or edit the selected layer in the editor's current mode, and
 * pinches either rotate and scale that layer or zoom and pan the canvas. The down, tap and scroll
 * callbacks share the touch coordinate fields, and mLayerType, set on down or tap, decides which
 * path later drags and pinches take. When a drag or pinch ends, center() animates the canvas back
 * to scale 1 if it is zoomed out, or otherwise slides it so its bounds fit the view.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.gesture

import android.animation.ValueAnimator
import android.graphics.PointF
import android.view.MotionEvent

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.StickerLayer
import com.sysalor.dazhi.mvvm.ui.view.gesture.ScaleGestureDetectorApi
import com.sysalor.dazhi.mvvm.ui.view.gesture.TouchGestureDetector

import kotlin.math.abs

class OnTouchGestureListener(private val editorView: EditorView) :
    TouchGestureDetector.OnTouchGestureListener() {
    /**
     * Both animators are built lazily by center() and limitBound() and then reused; their update
     * listeners read the snapshot fields declared below.
     */
    private var mScaleAnimator: ValueAnimator? = null
    private var mTranslateAnimator: ValueAnimator? = null

    /**
     * Pinch focus from the previous onScale call; null right after onScaleBegin, so the first
     * scale step applies no pan.
     */
    private var mLastFocusX: Float? = null
    private var mLastFocusY: Float? = null

    /**
     * Current pinch focus in view coordinates, also used as the pivot of the scale-back animation
     * in center().
     */
    private var mTouchCentreX: Float = 0f
    private var mTouchCentreY: Float = 0f
    private var mTouchX: Float = 0f
    private var mTouchY: Float = 0f
    private var mLastTouchX: Float = 0f
    private var mLastTouchY: Float = 0f
    /**
     * Finger position at down or tap; a canvas drag is measured from here, not from the previous
     * move.
     */
    private var mTouchDownX: Float = 0f
    private var mTouchDownY: Float = 0f

    /**
     * Canvas translation captured in onScrollBegin; onScroll adds the total finger offset to it.
     */
    private var mStartX: Float = 0f
    private var mStartY: Float = 0f
    /**
     * Translation when the scale-back animation starts; it shrinks to zero as the animation
     * fraction goes from 0 to 1.
     */
    private var mScaleAnimTransX = 0f
    private var mScaleAnimTranY = 0f
    /**
     * Start and target Y of the bound animation; X is animated by the animator's own value, and Y
     * is interpolated from these two by the fraction.
     */
    private var mTransAnimOldY = 0f
    private var mTransAnimY = 0f

    /**
     * Layer type returned by the last selectLayer or doubleTabLayer call; background means drags
     * and pinches act on the canvas.
     */
    private var mLayerType = Layer.TYPE_BACKGROUND

    /**
     * Pinch pan and scale steps too small to apply yet, carried over until a larger step arrives;
     * reset in onScaleBegin.
     */
    private var pendingX = 0f
    private var pendingY = 0f
    private var pendingScale = 1f

    /**
     * Milliseconds from System.currentTimeMillis; mUpTime is set on release and checked by onDown
     * and onSingleTapConfirmed.
     */
    private var mDownTime = 0L
    private var mUpTime = 0L

    /**
     * Resets every touch coordinate to the tap point so a following drag starts from here, then
     * stores the layer type from doubleTabLayer.
     */
    override fun onDoubleTap(e: MotionEvent): Boolean {
        mTouchDownX = e.x
        mTouchX = e.x
        mLastTouchX = e.x
        mTouchDownY = e.y
        mTouchY = e.y
        mLastTouchY = e.y

        editorView.openIndicator()

        mLayerType = editorView.doubleTabLayer(e)
        editorView.refresh()
        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        mDownTime = System.currentTimeMillis()
        // A tap confirmed within 150 ms of the last release is ignored: an up at 1000 and a
        // confirmation at 1100 give 100, so it returns false before any layer is selected.
        if (mDownTime - mUpTime < 150) {
            return false
        }

        mTouchDownX = e.x
        mTouchX = e.x
        mLastTouchX = e.x
        mTouchDownY = e.y
        mTouchY = e.y
        mLastTouchY = e.y

        editorView.openIndicator()

        // Selection passes true as the second argument here, unlike onDown; the listener receives
        // the tap converted by toX and toY.
        mLayerType = editorView.selectLayer(e, true)

        editorView.onSingeTapListener?.invoke(
            editorView.toX(mTouchX),
            editorView.toY(mTouchY)
        )

        editorView.refresh()

        return true
    }

    override fun onDown(e: MotionEvent): Boolean {
        mDownTime = System.currentTimeMillis()
        // Same guard as for taps but with a wider window: a down 200 ms after the last up returns
        // false, so touching, the coordinates and mLayerType keep their old values.
        if (mDownTime - mUpTime < 300) {
            return false
        }

        editorView.touching = true

        mTouchDownX = e.x
        mTouchX = e.x
        mLastTouchX = e.x
        mTouchDownY = e.y
        mTouchY = e.y
        mLastTouchY = e.y

        editorView.openIndicator()

        mLayerType = editorView.selectLayer(e)

        editorView.onDownListener?.invoke()

        editorView.refresh()
        return true
    }

    override fun onUpOrCancel(e: MotionEvent?) {
        // Listeners and the view are notified first, then mUpTime is stamped, which opens the 300
        // ms and 150 ms windows checked in onDown and onSingleTapConfirmed.
        editorView.onUpOrCancelListener?.invoke()
        editorView.touching = false
        editorView.onUpOrCancel()
        editorView.closeIndicator()
        mUpTime = System.currentTimeMillis()
        editorView.clearSignal()
        val mode = editorView.currentMode
        // Any mode other than MODE_IDLE or MODE_MOVE falls back to MODE_MOVE once the finger lifts.
        if (mode != EditorView.MODE_MOVE && mode != EditorView.MODE_IDLE) {
            editorView.currentMode = EditorView.MODE_MOVE
        }
        super.onUpOrCancel(e)
    }

    override fun onScrollBegin(event: MotionEvent?) {
        event?.let {
            mTouchX = event.x
            mLastTouchX = mTouchX
            mTouchY = event.y
            mLastTouchY = mTouchY

            editorView.touching = true

            editorView.openIndicator()

            // Snapshot of the canvas translation; onScroll sets an absolute position from it
            // rather than adding a delta on each step.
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

            // Runs even when the drag edited a layer, so the canvas may also slide after a layer
            // move.
            center()

            editorView.refresh()
        }
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        mTouchX = e2.x
        mTouchY = e2.y

        editorView.touchX = e2.x
        editorView.touchY = e2.y

        editorView.touching = true

        editorView.openIndicator()

        // Outside edit mode, or when the down landed on the background, the drag pans the canvas:
        // start 20, down at 100 and finger at 160 give translationX 20 + 160 - 100 = 80.
        if (!editorView.isEditMode || mLayerType == Layer.TYPE_BACKGROUND) {
            if (!editorView.enableZoom) return false
            editorView.setTranslation(
                mStartX + mTouchX - mTouchDownX,
                mStartY + mTouchY - mTouchDownY
            )
            editorView.refresh()
        } else {
            // Layer edits use the segment from the previous finger point to the current one, both
            // converted by toX and toY, so each call applies only the latest step.
            val selectedLayer = editorView.selectedLayer ?: return false
            val startPoint = PointF(editorView.toX(mLastTouchX), editorView.toY(mLastTouchY))
            val endPoint = PointF(editorView.toX(mTouchX), editorView.toY(mTouchY))
            if (selectedLayer is StickerLayer) {
                // A rejected segment still advances the last point, so it is dropped rather than
                // applied later. A sticker also drops back to MODE_IDLE.
                if (!selectedLayer.inLimitArea(startPoint, endPoint)) {
                    mLastTouchX = mTouchX
                    mLastTouchY = mTouchY
                    editorView.currentMode = EditorView.MODE_IDLE
                    return false
                }
            } else {
                if (!editorView.inLimitArea(selectedLayer, startPoint, endPoint)) {
                    mLastTouchX = mTouchX
                    mLastTouchY = mTouchY
                    return false
                }
            }

            // Adsorption applies only in move mode; approachAnchor may replace both points before
            // translate uses them.
            if (editorView.currentMode == EditorView.MODE_MOVE && editorView.isAdsorption) {
                val adsValues = editorView.approachAnchor(selectedLayer, startPoint, endPoint)
                startPoint.set(adsValues.first)
                endPoint.set(adsValues.second)
            }

            // At most one layer operation runs, chosen by currentMode; a mode with no branch here
            // still advances the last point below.
            if (editorView.currentMode == EditorView.MODE_GHOST) {
                selectedLayer.ghost(startPoint, endPoint)
                editorView.refresh()
            } else if (editorView.currentMode == EditorView.MODE_SCALE_X) {
                selectedLayer.scale(startPoint, endPoint, true)
                editorView.refresh()
            } else if (editorView.currentMode == EditorView.MODE_SCALE_Y) {
                selectedLayer.scale(startPoint, endPoint, false)
                editorView.refresh()
            } else if (editorView.currentMode == EditorView.MODE_ROTATE) {
                selectedLayer.rotateAndScale(startPoint, endPoint)
                editorView.refresh()
            } else if (editorView.currentMode == EditorView.MODE_ZOOM) {
                selectedLayer.scale(startPoint, endPoint)
                editorView.refresh()
            } else if (editorView.currentMode == EditorView.MODE_MOVE) {
                selectedLayer.translate(startPoint, endPoint)
                editorView.refresh()
            } else if (editorView.currentMode == EditorView.MODE_STRETCH) {
                selectedLayer.stretch(startPoint, endPoint)
                editorView.refresh()
            }
        }
        // Advanced after every handled step so the next call measures from this point.
        mLastTouchX = mTouchX
        mLastTouchY = mTouchY
        return true
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        mTouchX = e.x
        mLastTouchX = mTouchX
        mTouchY = e.y
        mLastTouchY = mTouchY

        // Only resets the coordinates and clears touching; no layer is selected here.
        editorView.touching = false
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetectorApi?): Boolean {
        // Clearing the last focus makes the first onScale skip panning, and the pending values
        // start empty.
        mLastFocusX = null
        mLastFocusY = null
        pendingX = 0f
        pendingY = 0f
        pendingScale = 1f
        editorView.touching = true
        editorView.openIndicator()
        return true
    }

    override fun onScale(detector: ScaleGestureDetectorApi?, e: MotionEvent?): Boolean {
        detector ?: return true

        mTouchCentreX = detector.focusX
        mTouchCentreY = detector.focusY

        editorView.touching = true
        editorView.openIndicator()

        editorView.touchX = mTouchCentreX
        editorView.touchY = mTouchCentreY

        // In move mode with a layer type other than the five listed, the pinch rotates and scales
        // the selected layer using the first two pointers; otherwise it zooms and pans the canvas.
        if (editorView.currentMode == EditorView.MODE_MOVE && mLayerType != Layer.TYPE_BACKGROUND
            && mLayerType != Layer.TYPE_ADD && mLayerType != Layer.TYPE_FUSION
            && mLayerType != Layer.TYPE_REMOVE && mLayerType != Layer.TYPE_LOCAL_EDIT) {
            // 旋转缩放
            // 多点触摸
            val selectedLayer = editorView.selectedLayer ?: return false
            e?.let {
                val startPoint = PointF(editorView.toX(e.getX(0)), editorView.toY(e.getY(0)))
                val endPoint = PointF(editorView.toX(e.getX(1)), editorView.toY(e.getY(1)))
                selectedLayer.rotateAndScale(startPoint, endPoint, detector.scaleFactor)
            }
            editorView.refresh()
        } else {
            if (!editorView.enableZoom) {
                return false
            }

            mLastFocusX?.let { lastFocusX ->
                mLastFocusY?.let { lastFocusY ->
                    val dx =
                        (if (mTouchCentreX > lastFocusX) 1 else if (mTouchCentreX < lastFocusX) -1 else 0) *
                                Math.abs(mTouchCentreX - lastFocusX)
                    val dy =
                        (if (mTouchCentreY > lastFocusY) 1 else if (mTouchCentreY < lastFocusY) -1 else 0) *
                                Math.abs(mTouchCentreY - lastFocusY)

                    // Moves of at most 1 px on both axes are saved as pending and added to the
                    // next larger move: steps of 0.4, 0.4 and then 1.5 shift translationX by 1.5 +
                    // 0.8 = 2.3.
                    if (abs(dx) > 1f || abs(dy) > 1f) {
                        editorView.translationX += dx + pendingX
                        editorView.translationY += dy + pendingY
                        pendingX = 0f
                        pendingY = 0f
                    } else {
                        pendingX += dx
                        pendingY += dy
                    }
                }
            }
            // Factors within 0.005 of 1 are multiplied into pendingScale: 1.003 followed by 1.01
            // sets the scale to scale * 1.01 * 1.003, pivoting at the focus converted by toX and
            // toY.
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
        }

        // Stored in both branches, so a switch between layer and canvas pinching still leaves a
        // valid previous focus.
        mLastFocusX = mTouchCentreX
        mLastFocusY = mTouchCentreY

        return true
    }

    /**
     * Pinch end goes through the same snap-back as scroll end.
     */
    override fun onScaleEnd(detector: ScaleGestureDetectorApi?) {
        center()
    }

    private fun center() {
        // A zoomed-out canvas animates over 350 ms from its current scale to 1 while its
        // translation shrinks to zero, pivoting at the last pinch focus.
        if (editorView.scale < 1f) {
            if (mScaleAnimator == null) {
                mScaleAnimator = ValueAnimator()
                mScaleAnimator!!.duration = 350
                mScaleAnimator!!.interpolator = LinearOutSlowInInterpolator()
                mScaleAnimator!!.addUpdateListener { animation ->
                    val value = animation.animatedValue as Float
                    val fraction = animation.animatedFraction
                    editorView.setScale(value, editorView.toX(mTouchCentreX), editorView.toY(mTouchCentreY))
                    editorView.setTranslation(
                        mScaleAnimTransX * (1 - fraction),
                        mScaleAnimTranY * (1 - fraction)
                    )
                }
            }
            // Cancelling first lets a new gesture restart the animation from the current scale and
            // translation instead of finishing the old run.
            mScaleAnimator!!.cancel()
            mScaleAnimTransX = editorView.translationX
            mScaleAnimTranY = editorView.translationY
            mScaleAnimator!!.setFloatValues(editorView.scale, 1f)
            mScaleAnimator!!.start()
        } else {
            limitBound(anim = true)
        }
    }

    private fun limitBound(anim: Boolean) {
        val oldLeft = editorView.translationX
        val oldTop = editorView.translationY
        var newLeft: Float
        var newTop: Float

        // bound is compared against the view's width and height, so it is treated as the scaled
        // content rectangle in view pixels.
        val rect = editorView.bound

        newLeft = editorView.translationX
        newTop = editorView.translationY
        val centerWidth = editorView.centerWidth
        val centerHeight = editorView.centerHeight

        // Vertical
        if (rect.height() <= editorView.height) {
            // Content that fits gets an offset derived from the scale: centerHeight 1000 at scale
            // 1.5 gives newTop (1000 - 1500) / 2 = -250.
            newTop = (centerHeight - centerHeight * (editorView.scale)) / 2
        } else {

            val topDiff: Float = rect.top
            // Taller content is shifted only when it leaves a gap: a gap above moves it up by top,
            // and a gap below moves it down by height - bottom; with top 40 and bottom past the
            // view height, newTop drops by 40.
            if (rect.top > 0f && rect.bottom >= editorView.height) {
                newTop -= topDiff

            } else {
                val bottomDiff: Float = editorView.height - rect.bottom
                if (rect.bottom < editorView.height && rect.top <= 0) {
                    newTop += bottomDiff
                }
            }
        }
        // Horizontal
        if (rect.width() <= editorView.width) {
            // The horizontal axis follows the same rules as the vertical one, using left, right
            // and width.
            newLeft = (centerWidth - centerWidth * (editorView.scale)) / 2
        } else {
            val leftDiff = rect.left
            if (rect.left > 0 && rect.right >= editorView.width) {
                newLeft -= leftDiff
            } else {
                val rightDiff: Float = editorView.width - rect.right
                if (rect.right < editorView.width && rect.left <= 0) {
                    newLeft += rightDiff
                }
            }
        }
        if (anim) {
            if (mTranslateAnimator == null) {
                mTranslateAnimator = ValueAnimator()
                mTranslateAnimator!!.interpolator = LinearOutSlowInInterpolator()
                mTranslateAnimator!!.duration = 350
                mTranslateAnimator!!.addUpdateListener { animation ->
                    val value = animation.animatedValue as Float
                    val fraction = animation.animatedFraction
                    editorView.setTranslation(
                        value,
                        mTransAnimOldY + (mTransAnimY - mTransAnimOldY) * fraction
                    )
                }
            }
            // X runs through the animator values from the old to the new left, while the listener
            // builds Y from the two fields set here, so they must be set before start().
            mTranslateAnimator!!.setFloatValues(oldLeft, newLeft)
            mTransAnimOldY = oldTop
            mTransAnimY = newTop
            mTranslateAnimator!!.start()
        } else {
            editorView.setTranslation(newLeft, newTop)
        }
    }

    override fun onLongPress(e: MotionEvent) {
        // A long press reaches the listener only when enableOnlyShowOriginal is set; otherwise it
        // does nothing.
        if (editorView.enableOnlyShowOriginal) {
            editorView.onLongPressListener?.invoke()
        }
    }
}
