/*
 * Handles touch gestures for an editor view whose first layer is a cutout layer: dragging,
 * pinch-zooming and drawing cutout strokes. Outside edit mode a drag moves the whole view. In edit
 * mode, onScrollBegin sets up the paint and paths for the layer's mode, and onScroll extends them
 * onto the layer's canvas or trace canvas. The touch positions, the shared paint and paths, and
 * two lazily built animators are shared between callbacks, so onScrollBegin must run before
 * onScroll. After a scroll or pinch ends, center() animates the view back to scale 1 or back
 * inside its bounds.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.gesture

import android.animation.ValueAnimator
import android.graphics.BitmapShader
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.view.MotionEvent
import android.view.animation.LinearInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.CutoutLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer
import com.sysalor.dazhi.mvvm.ui.view.gesture.ScaleGestureDetectorApi
import com.sysalor.dazhi.mvvm.ui.view.gesture.TouchGestureDetector

class OnCutoutGestureListener(private var editorView: EditorView) : TouchGestureDetector.OnTouchGestureListener() {
    /**
     * Screen position recorded in onDown; in non-edit mode onScroll uses it as the origin of the
     * drag displacement.
     */
    private var mTouchDownX = 0f
    private var mTouchDownY = 0f
    /**
     * The current and previous screen touch points; the eraser draws the segment between the two.
     */
    private var mTouchX = 0f
    private var mLastTouchX = 0f
    private var mTouchY = 0f
    private var mLastTouchY = 0f
    /**
     * Latest pinch focus in screen coordinates, also reused as the pivot when center() animates
     * the scale back to 1.
     */
    private var mTouchCentreX = 0f
    private var mTouchCentreY = 0f
    /**
     * Null means this pinch has no earlier focus yet, so the first onScale applies no translation.
     */
    private var mLastFocusX: Float? = null
    private var mLastFocusY: Float? = null

    /**
     * View translation captured at scroll begin outside edit mode, as the base for the drag.
     */
    private var mStartX = 0f
    private var mStartY = 0f

    private var mScaleAnimator: ValueAnimator? = null
    /**
     * Translation at the start of the scale animation, which the animator shrinks toward zero.
     */
    private var mScaleAnimTransX = 0f
    private var mScaleAnimTranY = 0f

    private var mTranslateAnimator: ValueAnimator? = null
    /**
     * The translate animator runs X through its own values, while Y is interpolated by fraction
     * from mTransAnimOldY to mTransAnimY.
     */
    private var mTransAnimOldY = 0f
    private var mTransAnimY = 0f

    /**
     * Stroke paint that onScrollBegin reconfigures for each mode; dottedPaint draws the dashed
     * lasso outline.
     */
    private val paint = Paint()
    private val dottedPaint = Paint()
    private val dottedPath = Path()
    private val linePath = Path()

    init {
        paint.isDither = true
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = Color.parseColor("#BFFFA602")

        dottedPaint.isDither = true
        dottedPaint.isAntiAlias = true
        dottedPaint.style = Paint.Style.STROKE
        dottedPaint.color = Color.WHITE
    }

    /**
     * Records the down point and sets touching even when it returns false; the gesture is claimed
     * only when the selected layer is a CutoutLayer.
     */
    override fun onDown(e: MotionEvent): Boolean {
        editorView.touching = true
        mTouchDownX = e.x
        mTouchX = e.x
        mTouchDownY = e.y
        mTouchY = e.y

        val layer = editorView.selectedLayer ?: return false
        if (layer is CutoutLayer) {
        } else {
            return false
        }
        return true
    }

    /**
     * Always clears touching; the up listener and super run only when the first layer is a
     * CutoutLayer.
     */
    override fun onUpOrCancel(e: MotionEvent?) {
        editorView.touching = false

        if (editorView.layers.isEmpty()) return

        val layer = editorView.layers[0]
        if (layer is CutoutLayer) {
        } else {
            return
        }

        editorView.onUpOrCancelListener?.invoke()

        super.onUpOrCancel(e)
    }

    /**
     * Sub-pixel pinch focus drift not yet applied to the translation; reset in onScaleBegin.
     */
    private var pendingX = 0f
    private var pendingY = 0f

    override fun onScrollBegin(event: MotionEvent?) {
        event ?: return
        mTouchX = event.x
        mLastTouchX = mTouchX
        mTouchY = event.y
        mLastTouchY = mTouchY

        editorView.touching = true

        // Outside edit mode only the base translation is captured, and no path or paint is
        // prepared.
        if (!editorView.isEditMode) {
            mStartX = editorView.translationX
            mStartY = editorView.translationY
        } else {
            val layers = editorView.layers
            if (layers.isEmpty()) return
            val layer = layers[0]
            if (layer is CutoutLayer) {
            } else {
                return
            }

            // A new stroke starts at the touch point converted by toX/toY into layer coordinates.
            linePath.reset()
            linePath.moveTo(
                editorView.toX(mTouchX),
                editorView.toY(mTouchY)
            )

            when (layer.mode) {
                Layer.MODE_CUTOUT_LASSO -> {
                    // The lasso strokes with the XOR transfer mode and no shader or blur. The
                    // width is divided by allScale, so lassoSize 40 at allScale 2 gives a paint
                    // width of 20.
                    paint.shader = null
                    paint.maskFilter = null
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                    paint.strokeWidth = (layer.lassoSize) / editorView.allScale

                    dottedPath.reset()
                    dottedPath.moveTo(
                        editorView.toX(mTouchX),
                        editorView.toY(mTouchY)
                    )

                    // The dashes are 20 on and 20 off at allScale 1, and each scales by the same
                    // rule as the stroke width.
                    val strokeWidth = 4f / editorView.allScale
                    val dashLength = 20f / editorView.allScale
                    dottedPaint.strokeWidth = strokeWidth
                    dottedPaint.pathEffect = DashPathEffect(floatArrayOf(dashLength, dashLength), 0f)
                }
                Layer.MODE_CUTOUT_ERASER -> {
                    paint.shader = null
                    // DST_OUT removes the destination wherever the stroke covers it. A feather of
                    // 0 gives a hard edge; otherwise the blur radius is the feather divided by
                    // allScale.
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                    paint.strokeWidth = (layer.eraserSize) / editorView.allScale
                    if (layer.eraserFeather == 0f) {
                        paint.maskFilter = null
                    } else {
                        paint.maskFilter =
                            BlurMaskFilter(
                                layer.eraserFeather / editorView.allScale,
                                BlurMaskFilter.Blur.NORMAL
                            )
                    }
                }
                Layer.MODE_CUTOUT_RESTORE -> {
                    layer.maskTraceCanvas

                    // The shader paints the source bitmap's pixels back along the stroke, and
                    // CLAMP repeats edge pixels beyond the bitmap.
                    paint.shader = BitmapShader(layer.sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                    paint.xfermode = null
                    paint.maskFilter = null
                    paint.strokeWidth = (layer.restoreSize) / editorView.allScale
                }
            }
        }

        editorView.refresh()
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        // Shifts current to previous before reading the new point and publishes it on the editor
        // view.
        mLastTouchX = mTouchX
        mLastTouchY = mTouchY
        mTouchX = e2.x
        editorView.touchX = mTouchX
        mTouchY = e2.y
        editorView.touchY = mTouchY

        if (!editorView.isEditMode) {
            // Translation is the start translation plus the displacement since the down point:
            // start 10, down 100, now 130 gives 40.
            editorView.setTranslation(
                mStartX + mTouchX - mTouchDownX,
                mStartY + mTouchY - mTouchDownY
            )
        } else {
            if (editorView.layers.isEmpty()) return false
            val layer = editorView.layers[0]
            if (layer is CutoutLayer) {
            } else {
                return false
            }

            val x = editorView.toX(mTouchX)
            val y = editorView.toY(mTouchY)

            when (layer.mode) {
                Layer.MODE_CUTOUT_LASSO -> {
                    // The whole accumulated path is redrawn on each event. A null trace canvas
                    // makes each draw a no-op, though the paths still grow.
                    val traceCanvas = layer.maskTraceCanvas
                    traceCanvas?.save()

                    linePath.lineTo(
                        editorView.toX(mTouchX),
                        editorView.toY(mTouchY)
                    )
                    traceCanvas?.drawPath(linePath, paint)

                    dottedPath.lineTo(
                        editorView.toX(mTouchX),
                        editorView.toY(mTouchY)
                    )
                    traceCanvas?.drawPath(dottedPath, dottedPaint)

                    traceCanvas?.restore()
                }
                Layer.MODE_CUTOUT_SMART_ERASER -> {
                    // Smart erasing is delegated to the listener with layer coordinates;
                    // onScrollBegin prepares no paint for this mode.
                    editorView.onScrollListener?.invoke(x, y)
                }
                Layer.MODE_CUTOUT_ERASER -> {
                    // Only the newest segment is drawn, so each event erases an increment from the
                    // previous point to the current one.
                    layer.canvas.save()
                    layer.canvas.drawLine(
                        editorView.toX(mLastTouchX),
                        editorView.toY(mLastTouchY),
                        editorView.toX(mTouchX),
                        editorView.toY(mTouchY),
                        paint
                    )
                    layer.canvas.restore()
                }
                Layer.MODE_CUTOUT_RESTORE -> {
                    layer.canvas.save()

                    // The restore path grows and is redrawn in full with the bitmap shader on
                    // every event.
                    linePath.lineTo(
                        editorView.toX(mTouchX),
                        editorView.toY(mTouchY)
                    )
                    layer.canvas.drawPath(linePath, paint)

                    layer.canvas.restore()
                }
            }
        }
        editorView.refresh()
        return true
    }

    override fun onScrollEnd(e: MotionEvent?) {
        // A null event skips center(), so the view is not snapped back.
        e ?: return
        mLastTouchX = mTouchX
        mLastTouchY = mTouchY
        mTouchX = e.x
        mTouchY = e.y

        center()
    }

    /**
     * Builds a perspective map from the four locationRect corners to the quadrilateral (8 floats
     * shr 1 = 4 point pairs) and concatenates its inverse, mapping the quad back onto the
     * rectangle. If the map cannot be inverted, rMatrix stays identity.
     */
    private fun updateMatrix(layer: Layer, canvas: Canvas) {
        val from = floatArrayOf(
            layer.locationRect.left, layer.locationRect.top,
            layer.locationRect.right, layer.locationRect.top,
            layer.locationRect.right, layer.locationRect.bottom,
            layer.locationRect.left, layer.locationRect.bottom
        )

        val to = floatArrayOf(
            layer.quadrilateral.leftTopPoint.x, layer.quadrilateral.leftTopPoint.y,
            layer.quadrilateral.rightTopPoint.x, layer.quadrilateral.rightTopPoint.y,
            layer.quadrilateral.rightBottomPoint.x, layer.quadrilateral.rightBottomPoint.y,
            layer.quadrilateral.leftBottomPoint.x, layer.quadrilateral.leftBottomPoint.y
        )
        val rMatrix = Matrix()
        val matrix = Matrix()
        matrix.setPolyToPoly(from, 0, to, 0, from.size shr 1)
        matrix.invert(rMatrix)
        canvas.concat(rMatrix)
    }

    /**
     * A tap only records the point and refreshes; nothing is drawn.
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
     * Clears the accumulators from any earlier pinch so drift does not carry over.
     */
    override fun onScaleBegin(detector: ScaleGestureDetectorApi): Boolean {
        mLastFocusX = null
        mLastFocusY = null
        pendingX = 0f
        pendingY = 0f
        pendingScale = 1f
        return true
    }

    /**
     * Product of scale factors too small to apply on their own.
     */
    private var pendingScale = 1f
    override fun onScale(detector: ScaleGestureDetectorApi?): Boolean {
        detector ?: return false
        mTouchCentreX = detector.focusX
        mTouchCentreY = detector.focusY

        if (mLastFocusX != null && mLastFocusY != null) {
            val dx = mTouchCentreX - mLastFocusX!!
            val dy = mTouchCentreY - mLastFocusY!!

            // Small focus shifts are accumulated and applied together once a larger move occurs
            if (Math.abs(dx) > 1f || Math.abs(dy) > 1f) {
                // Drift of 0.5 then 0.4 is held as 0.9; a following move of 2 then applies 2.9 in
                // one step.
                editorView.translationX = editorView.translationX + dx + pendingX
                editorView.translationY = editorView.translationY + dy + pendingY
                pendingX = 0f
                pendingY = 0f
            } else {
                pendingX += dx
                pendingY += dy
            }
        }

        // Factors within 0.005 of 1 are multiplied into pendingScale. For example, 1.003 and then
        // 1.004 are both held, and a following 1.01 applies scale × 1.01 × 1.003 × 1.004 around
        // the focus in layer coordinates.
        if (Math.abs(1 - detector.scaleFactor) > 0.005f) {
            editorView.setScale(
                editorView.scale * detector.scaleFactor * pendingScale,
                editorView.toX(mTouchCentreX),
                editorView.toY(mTouchCentreY)
            )
            pendingScale = 1f
        } else {
            pendingScale *= detector.scaleFactor
        }

        // Stored so the next onScale measures focus movement from this point.
        mLastFocusX = mTouchCentreX
        mLastFocusY = mTouchCentreY
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetectorApi) {
        center()
    }

    /**
     * Below scale 1, animates back to 1 over 350 ms around the last pinch focus while the
     * translation decays to zero by the animated fraction. At scale 1 or more it only corrects the
     * translation.
     */
    private fun center() {
        if (editorView.scale < 1f) {
            if (mScaleAnimator == null) {
                mScaleAnimator = ValueAnimator()
                mScaleAnimator!!.duration = 350
                mScaleAnimator!!.interpolator = LinearOutSlowInInterpolator()
                mScaleAnimator!!.addUpdateListener { animation ->
                    val s = animation.animatedValue as Float
                    val d = animation.animatedFraction
                    editorView.setScale(s, editorView.toX(mTouchCentreX), editorView.toY(mTouchCentreY))
                    editorView.setTranslation(
                        mScaleAnimTransX * (1 - d),
                        mScaleAnimTranY * (1 - d)
                    )
                }
            }
            // Cancels any run in progress before capturing the current translation and scale as
            // the new start values.
            mScaleAnimator!!.cancel()
            mScaleAnimTransX = editorView.translationX
            mScaleAnimTranY = editorView.translationY
            mScaleAnimator!!.setFloatValues(editorView.scale, 1f)
            mScaleAnimator!!.start()
        } else {
            limitBound()
        }
    }

    /**
     * Computes a target translation for each axis. Content no taller than the view is centred with
     * y = (h − h·scale)/2, so centerHeight 1000 at scale 1.2 gives −100. Taller content closes a
     * gap at the top by subtracting bound.top, or a gap at the bottom by adding it, but only while
     * the opposite edge still reaches past the view.
     */
    private fun limitBound(anim: Boolean = true) {
        val oldX = editorView.translationX
        val oldY = editorView.translationY
        val bound: RectF = editorView.bound
        var x = editorView.translationX
        var y = editorView.translationY

        val width = editorView.centerWidth
        val height = editorView.centerHeight

        if (bound.height() <= editorView.height) {
            y = (height - height * editorView.scale) / 2
        } else {
            if (bound.top > 0) {
                if (bound.bottom >= editorView.height) {
                    y -= bound.top
                }
            } else if (bound.bottom < editorView.height) {
                if (bound.top <= 0) {
                    y += editorView.height - bound.bottom
                }
            }
        }

        if (bound.width() <= editorView.width) {
            x = (width - width * editorView.scale) / 2
        } else {
            if (bound.left > 0) {
                if (bound.right >= editorView.width) {
                    x -= bound.left
                }
            } else if (bound.right < editorView.width) {
                if (bound.left <= 0) {
                    x += editorView.width - bound.right
                }
            }
        }

        // Animates over 100 ms with linear timing, with X taken from the animator's values and Y
        // from its fraction; without anim it jumps straight to the target.
        if (anim) {
            if (mTranslateAnimator == null) {
                mTranslateAnimator = ValueAnimator()
                mTranslateAnimator!!.duration = 100
                mTranslateAnimator!!.interpolator = LinearInterpolator()
                mTranslateAnimator!!.addUpdateListener { animation ->
                    val tx = animation.animatedValue as Float
                    val d = animation.animatedFraction
                    editorView.setTranslation(
                        tx,
                        mTransAnimOldY + (mTransAnimY - mTransAnimOldY) * d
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
}
