/*
 * Turns touch gestures on an editor view into panning, zooming, mask painting and shape editing. A
 * drag pans the whole view outside edit mode. In edit mode the selected layer's mode decides what
 * happens: the drag paints eraser or restore strokes onto its mask, or moves, zooms, rotates or
 * stretches its shape mask. onDown records where the touch started, onScrollBegin sets up the
 * shared stroke paint, onScroll draws or transforms, and onUpOrCancel wipes the trace canvas and
 * notifies the layer. Pinches pan and zoom the view, holding back very small changes, and both
 * scroll end and scale end call center() to settle scale and translation with an animation.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.gesture

import android.animation.ValueAnimator
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent
import android.view.animation.LinearInterpolator

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer
import com.sysalor.dazhi.mvvm.ui.view.gesture.ScaleGestureDetectorApi
import com.sysalor.dazhi.mvvm.ui.view.gesture.TouchGestureDetector

import kotlin.math.abs

/**
 * Every visible effect goes through editorView; the listener itself keeps only touch positions,
 * pending pinch deltas, two lazily created animators and the stroke paint.
 */
class OnMaskGestureListener(private val editorView: EditorView) : TouchGestureDetector.OnTouchGestureListener() {
    /**
     * View translation captured in onScrollBegin outside edit mode; onScroll adds the finger's
     * displacement from the down point to it.
     */
    private var mStartX = 0f
    private var mStartY = 0f
    private var mTouchDownX: Float = 0f
    private var mTouchDownY: Float = 0f
    /**
     * Current finger position in view coordinates; onScroll moves it into mLastTouchX/Y first, so
     * each stroke segment runs from the previous point to the current one.
     */
    private var mTouchX: Float = 0f
    private var mTouchY: Float = 0f
    private var mLastTouchX: Float = 0f
    private var mLastTouchY: Float = 0f
    /**
     * Translation at the moment the zoom-out animation starts, faded linearly to zero as the
     * animation runs.
     */
    private var mScaleAnimTransX: Float = 0f
    private var mScaleAnimTranY: Float = 0f
    /**
     * Start and target y for the translate animator, which animates x as its value and
     * interpolates y from these by the animated fraction.
     */
    private var mTransAnimOldY: Float = 0f
    private var mTransAnimY: Float = 0f
    private var mTouchCentreX: Float = 0f // pinch focus x
    private var mTouchCentreY: Float = 0f // pinch focus y

    /**
     * Null marks the first onScale of a pinch, which then applies no pan because there is no
     * earlier focus to compare against.
     */
    private var mLastFocusX: Float? = null
    private var mLastFocusY: Float? = null
    private var mScaleAnimator: ValueAnimator? = null
    private var mTranslateAnimator: ValueAnimator? = null

    /**
     * Pan and scale changes too small to apply yet, carried into the next larger change;
     * onScaleBegin resets them for each pinch.
     */
    private var pendingX: Float = 0f
    private var pendingY: Float = 0f
    private var pendingScale = 1f


    /**
     * Single stroke paint shared by every mask stroke; onScrollBegin reconfigures it for each
     * drag, and onScroll uses it for both the layer canvas and the trace canvas.
     */
    private val paint = Paint().apply {
        isDither = true
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = Color.RED
    }

    override fun onDown(e: MotionEvent): Boolean {
        editorView.touching = true
        // The down point is stored as both the drag origin and the current point, so the first
        // scroll delta is measured from here.
        mTouchDownX = e.x.also { mTouchX = it }
        mTouchDownY = e.y.also { mTouchY = it }
        val selectLayer = editorView.selectedLayer
        // With no layer selected, this defaults to eraser mode, so no shape selection is attempted.
        val mode = selectLayer?.mode ?: Layer.MODE_MASK_ERASER
        // The mask eraser and restore modes paint the mask; the others select a shape mask
        if (mode != Layer.MODE_MASK_ERASER && mode != Layer.MODE_MASK_RESTORE) {
            // The touch point is converted with toX/toY before it is passed to selectShapeMask.
            val x = editorView.toX(e.x)
            val y = editorView.toY(e.y)
            selectLayer?.selectShapeMask(x, y)
        }

        editorView.refresh()
        return true
    }


    /**
     * touching is cleared and the view notified even when no layer is selected. Clearing the trace
     * canvas means it holds only the strokes of one gesture, and the mask listener then runs once
     * per gesture rather than once per segment.
     */
    override fun onUpOrCancel(e: MotionEvent) {
        editorView.touching = false
        editorView.onUpOrCancel()
        val selectedLayer = editorView.selectedLayer ?: return
        selectedLayer.maskTraceCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        selectedLayer.onMaskChangedListener?.invoke()
        super.onUpOrCancel(e)
    }

    override fun onScrollBegin(event: MotionEvent?) {
        event ?: return
        mLastTouchX = event.x.also { mTouchX = it }
        mLastTouchY = event.y.also { mTouchY = it }

        if (!editorView.isEditMode) {
            mStartX = editorView.translationX
            mStartY = editorView.translationY
        } else {
            val selectedLayer = editorView.selectedLayer ?: return
            when (selectedLayer.mode) {
                Layer.MODE_MASK_ERASER -> {
                    paint.xfermode = null
                    // The brush is 40 units wider than the configured size, then divided by
                    // allScale so it keeps the same on-screen width at any zoom; for example size
                    // 20 at allScale 2 gives a stroke width of 30.
                    val maskEraserBrushSize = editorView.maskEraserSize + 40F
                    paint.strokeWidth = maskEraserBrushSize / editorView.allScale
                    paint.alpha = editorView.maskEraserAlpha.toInt()
                    // A zero feather turns blurring off instead of creating a filter; any other
                    // feather is divided by allScale, just like the width.
                    if (editorView.maskEraserFeather == 0F) {
                        paint.maskFilter = null
                    } else {
                        paint.maskFilter = BlurMaskFilter(
                            editorView.maskEraserFeather / editorView.allScale,
                            BlurMaskFilter.Blur.NORMAL
                        )
                    }
                }
                Layer.MODE_MASK_RESTORE -> {
                    // DST_OUT removes existing mask pixels along the stroke, with paint alpha
                    // setting how much is removed; the eraser uses the default xfermode instead.
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                    val maskRestoreBrushSize = editorView.maskRestoreSize + 40F
                    paint.strokeWidth = maskRestoreBrushSize / editorView.allScale
                    paint.alpha = editorView.maskRestoreAlpha.toInt()
                    if (editorView.maskRestoreFeather == 0F) {
                        paint.maskFilter = null
                    } else {
                        paint.maskFilter = BlurMaskFilter(
                            editorView.maskRestoreFeather / editorView.allScale,
                            BlurMaskFilter.Blur.NORMAL
                        )
                    }
                }
                else -> {
                    // Shape modes never draw with the paint in onScroll, so only the filter and
                    // xfermode are reset; width and alpha keep their last values.
                    paint.maskFilter = null
                    paint.xfermode = null
                }
            }
        }

        editorView.refresh()
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        mLastTouchX = mTouchX
        mLastTouchY = mTouchY
        mTouchX = e2.x
        mTouchY = e2.y

        if (!editorView.isEditMode) {
            // Translation is computed from the total displacement since onDown, not from
            // distanceX/Y; for example start 10, down at 100 and finger now at 130 gives 40.
            editorView.setTranslation((mStartX + mTouchX - mTouchDownX), (mStartY + mTouchY - mTouchDownY))
        } else {
            // With no selected layer the drag is ignored and no refresh happens.
            val selectedLayer = editorView.selectedLayer ?: return false

            // The segment from the previous to the current finger position, in converted
            // coordinates, feeds the limit check and every shape operation.
            val start = PointF(editorView.toX(mLastTouchX), editorView.toY(mLastTouchY))
            val end = PointF(editorView.toX(mTouchX), editorView.toY(mTouchY))

            // A shape move drag that leaves the limit area is refused without a refresh, so the
            // shape stays where it was.
            if (!editorView.shapeInLimitArea(selectedLayer, start, end)
                && selectedLayer.mode == Layer.MODE_SHAPE_MOVE ) return false

            when (selectedLayer.mode) {
                Layer.MODE_MASK_ERASER, Layer.MODE_MASK_RESTORE -> {
                    // The canvas gets the inverse layer matrix, then the inverse quadrilateral
                    // warp, then a rotation by 360 minus rotateAngle about the location centre.
                    // Each concat acts on drawn coordinates before the earlier ones, so the
                    // endpoints are rotated, then un-warped, then mapped through the inverse layer
                    // matrix. save and restore stop these transforms building up across calls.
                    val invertMatrix = Matrix()
                    selectedLayer.matrix.invert(invertMatrix)
                    selectedLayer.canvas.save()
                    selectedLayer.canvas.concat(invertMatrix)
                    updateMatrix(selectedLayer, selectedLayer.canvas)
                    selectedLayer.canvas.rotate(
                        360F - selectedLayer.rotateAngle,
                        selectedLayer.locationRect.centerX(),
                        selectedLayer.locationRect.centerY()
                    )
                    selectedLayer.canvas.drawLine(editorView.toX(mLastTouchX), editorView.toY(mLastTouchY), editorView.toX(mTouchX), editorView.toY(mTouchY), paint)
                    selectedLayer.canvas.restore()

                    // The trace canvas gets the same stroke under the same transforms; it is
                    // optional and is wiped in onUpOrCancel.
                    val traceCanvas = selectedLayer.maskTraceCanvas
                    if (traceCanvas != null) {
                        traceCanvas.save()
                        traceCanvas.concat(invertMatrix)
                        updateMatrix(selectedLayer, traceCanvas)
                        traceCanvas.rotate(
                            360F - selectedLayer.rotateAngle,
                            selectedLayer.locationRect.centerX(),
                            selectedLayer.locationRect.centerY()
                        )
                        traceCanvas.drawLine(
                            editorView.toX(mLastTouchX),
                            editorView.toY(mLastTouchY),
                            editorView.toX(mTouchX),
                            editorView.toY(mTouchY),
                            paint
                        )
                        traceCanvas.restore()
                    }
                }
                Layer.MODE_SHAPE_MOVE -> {
                    @Suppress("SENSELESS_COMPARISON")
                    if (selectedLayer.shapeBitmap != null) {
                        // The endpoints returned by approachAnchor replace start and end in place
                        // before the shape is translated.
                        val (newStart, newEnd) = editorView.approachAnchor(selectedLayer, start, end, true)
                        start.set(newStart)
                        end.set(newEnd)
                        selectedLayer.translateShape(start, end)
                    }
                }
                Layer.MODE_SHAPE_ZOOM -> {
                    selectedLayer.scaleShape(start, end)
                }
                Layer.MODE_SHAPE_ROTATE -> {
                    selectedLayer.rotateAndScaleShape(start, end)
                }
                // true selects horizontal stretching and false vertical, matching the SCALE_X and
                // SCALE_Y modes.
                Layer.MODE_SHAPE_SCALE_X -> {
                    selectedLayer.scaleShape(start, end, true)
                }
                Layer.MODE_SHAPE_SCALE_Y -> {
                    selectedLayer.scaleShape(start, end, false)
                }
            }
        }
        editorView.refresh()
        return true
    }

    /**
     * The final finger position is recorded before center() settles the view, the same settling
     * that follows a pinch.
     */
    override fun onScrollEnd(e: MotionEvent?) {
        e ?: return
        mLastTouchX = mTouchX
        mLastTouchY = mTouchY
        mTouchX = e.x
        mTouchY = e.y

        center()
    }

    /**
     * Builds the perspective matrix that maps the corners of locationRect onto the layer's
     * quadrilateral in the order left-top, right-top, right-bottom, left-bottom. It then concats
     * its inverse, so coordinates drawn in warped space land in the rectangle's space. Because it
     * changes the canvas directly, callers wrap it in save and restore.
     */
    private fun updateMatrix(layer: Layer, canvas: Canvas) {
        val src = floatArrayOf(
            layer.locationRect.left,
            layer.locationRect.top,
            layer.locationRect.right,
            layer.locationRect.top,
            layer.locationRect.right,
            layer.locationRect.bottom,
            layer.locationRect.left,
            layer.locationRect.bottom
        )
        val dst = floatArrayOf(
            layer.quadrilateral.leftTopPoint.x,
            layer.quadrilateral.leftTopPoint.y,
            layer.quadrilateral.rightTopPoint.x,
            layer.quadrilateral.rightTopPoint.y,
            layer.quadrilateral.rightBottomPoint.x,
            layer.quadrilateral.rightBottomPoint.y,
            layer.quadrilateral.leftBottomPoint.x,
            layer.quadrilateral.leftBottomPoint.y
        )
        val invertMatrix = Matrix()
        val matrix = Matrix()
        // src.size shr 1 is 8 / 2 = 4 point pairs, the most setPolyToPoly accepts, which gives a
        // full perspective mapping.
        matrix.setPolyToPoly(src, 0, dst, 0, src.size shr 1)
        matrix.invert(invertMatrix)
        canvas.concat(invertMatrix)
    }

    /**
     * A tap only updates the tracked positions and refreshes; it draws nothing on the mask.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        mLastTouchX = mTouchX
        mLastTouchY = mTouchY
        mTouchX = e.x
        mTouchY = e.y
        editorView.refresh()
        return true
    }

    /**
     * Each pinch starts with no previous focus and no pending pan or scale.
     */
    override fun onScaleBegin(detector: ScaleGestureDetectorApi?): Boolean {
        detector ?: return false
        mLastFocusX = null
        mLastFocusY = null
        pendingX = 0f
        pendingY = 0f
        pendingScale = 1f
        return true
    }

    /**
     * On scale callback
     * @param detector ScaleGestureDetector
     * @return true if the event is consumed, false if the event should be passed to subsequent handlers
     */
    override fun onScale(detector: ScaleGestureDetectorApi?): Boolean {
        detector ?: return false

        val scale: Float
        val dx: Float
        val dy: Float

        mTouchCentreX = detector.focusX
        mTouchCentreY = detector.focusY

        // The view pans by how far the pinch focus moved since the last call. For example, focus
        // moves of 0.5, 0.5 and then 3 px apply nothing, nothing, and then 3 + 1.0 = 4 px. A move
        // is held back only when both axes moved at most 1 px.
        if (mLastFocusX != null && mLastFocusY != null) {
            dx = mTouchCentreX - mLastFocusX!!
            dy = mTouchCentreY - mLastFocusY!!
            // Small focus movements are accumulated and applied together later
            if (abs(dx) <= 1 && abs(dy) <= 1) {
                pendingX += dx
                pendingY += dy
            } else {
                editorView.translationX += dx + pendingX
                editorView.translationY += dy + pendingY
                pendingY = 0f
                pendingX = 0f
            }
        }

        // Factors within 0.5% of 1 are multiplied into pendingScale. For example, factors 1.003
        // and 1.004 are held back; a following 1.01 sets the scale to current × 1.01 × 1.007012,
        // pivoting about the converted focus.
        if (abs(1 - detector.scaleFactor) > .005f) {
            scale = editorView.scale * detector.scaleFactor * pendingScale
            editorView.setScale(scale, editorView.toX(mTouchCentreX), editorView.toY(mTouchCentreY))
            pendingScale = 1f
        } else {
            pendingScale *= detector.scaleFactor
        }

        // Stored so the next onScale can measure the focus movement.
        mLastFocusX = mTouchCentreX
        mLastFocusY = mTouchCentreY

        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetectorApi?) {
        detector ?: return
        center()
    }

    /**
     * Below scale 1 the view animates back to scale 1 over 350 ms about the last pinch focus, with
     * its translation fading to zero; at scale 1 or above only the translation is pulled back into
     * bounds. After a plain drag the pivot is still the focus of the last pinch.
     */
    private fun center() {
        if (editorView.scale < 1f) {
            // The animator is created once and reused; its listener reads the fields on every
            // frame, so the values set just before start() take effect.
            if (mScaleAnimator == null) {
                mScaleAnimator = ValueAnimator().apply {
                    duration = 350
                    interpolator = LinearOutSlowInInterpolator()
                    addUpdateListener {
                        val value = it.animatedValue as Float
                        val fraction = it.animatedFraction
                        editorView.setScale(value, editorView.toX(mTouchCentreX), editorView.toY(mTouchCentreY))
                        editorView.setTranslation(mScaleAnimTransX * (1 - fraction), mScaleAnimTranY * (1 - fraction))
                    }
                }
            }

            // Cancelling first lets a running zoom-out restart from the current scale and
            // translation.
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
     * Works out a target translation for each axis. If the content bound fits inside the view, the
     * content is centred with (size - scale × size) / 2; for example a centre height of 1000 at
     * scale 1.2 gives -100. Otherwise a gap at the top while the bottom reaches the edge shifts
     * the content up by bound.top, and a gap at the bottom while the top is at or above the edge
     * shifts it down by that gap; a bound from 50 to 1300 in a view 1000 high gives y - 50.
     */
    private fun limitBound(anim: Boolean) {
        val oldX = editorView.translationX
        val oldY = editorView.translationY
        val bound = editorView.bound
        var x = editorView.translationX
        var y = editorView.translationY
        val width = editorView.centerWidth
        val height = editorView.centerHeight
        if (bound.height() <= editorView.height) y = (height - editorView.scale * height) / 2f
        else {
            val diff = bound.top
            if (bound.top > 0 && bound.bottom >= editorView.height)
                y -= diff
            else if (bound.bottom < editorView.height && bound.top <= 0)
                y += editorView.height - bound.bottom
        }
        if (bound.width() <= editorView.width) x = (width - editorView.scale * width) / 2f
        else {
            val diff = bound.left
            if (bound.left > 0 && bound.right >= editorView.width)
                x -= diff
            else if (bound.right < editorView.width && bound.left <= 0)
                x += editorView.width - bound.right
        }

        // The animator's value drives x, while y is interpolated from mTransAnimOldY to
        // mTransAnimY by the same fraction over 100 ms at a linear rate.
        if (anim) {
            if (mTranslateAnimator == null) {
                mTranslateAnimator = ValueAnimator().apply {
                    duration = 100
                    interpolator = LinearInterpolator()
                    addUpdateListener {
                        val value = it.animatedValue as Float
                        val fraction = it.animatedFraction
                        editorView.setTranslation(value, mTransAnimOldY + (mTransAnimY - mTransAnimOldY) * fraction)
                    }
                }
            }
            mTranslateAnimator!!.setFloatValues(oldX, x)
            mTransAnimOldY = oldY
            mTransAnimY = y
            mTranslateAnimator!!.start()
        } else
            editorView.setTranslation(x, y)
    }
}
