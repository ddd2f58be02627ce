/*
 * Turns touch gestures on an EditorView into either view panning and zooming or brush strokes
 * painted into the selected GraffitiLayer's own canvas. Outside edit mode, a one-finger drag moves
 * the view. In edit mode, onScrollBegin sets up the shared paint, path and pattern list for the
 * layer's brush mode, and each onScroll then draws one segment, stamp or letter from the previous
 * touch point to the current one. Pinch steps that are too small are held back and folded into the
 * next one. When a drag or pinch ends, center() either animates the view back to scale 1 or pushes
 * it against the view edges.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.gesture

import android.animation.ValueAnimator
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.animation.LinearInterpolator
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.GraffitiLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer
import com.sysalor.dazhi.mvvm.ui.view.editor.util.DimenUtil
import com.sysalor.dazhi.mvvm.ui.view.gesture.ScaleGestureDetectorApi
import com.sysalor.dazhi.mvvm.ui.view.gesture.TouchGestureDetector
import java.util.LinkedList
import kotlin.math.abs

/**
 * One instance keeps all stroke state between callbacks, so onScroll relies on the path, paint and
 * patternList that onScrollBegin prepared for the same gesture.
 */
class OnGraffitiGestureListener(private var editorView: EditorView) : TouchGestureDetector.OnTouchGestureListener() {
    /**
     * Pan offsets and a scale factor left over from onScale steps too small to apply; the next
     * applied step adds them in. pendingScale must stay 1 when nothing is pending, because it is
     * multiplied in.
     */
    private var pendingX: Float = 0f
    private var pendingY: Float = 0f
    private var pendingScale: Float = 0f

    /**
     * mBounds is scratch space for a stamp rectangle. mLastBounds keeps a hold-back area around
     * the last stamp, and a new stamp is drawn only once the touch point leaves it.
     */
    private val mBounds = Rect()
    private val mLastBounds = Rect()

    /**
     * Text brush state: the string copied from the layer at stroke start and the index of the next
     * letter. The index is wrapped with a modulo, so the text repeats along long strokes.
     */
    private var text = ""
    private var charIndex = 0
    /**
     * Index of the next drawable in patternList, wrapped into range before each use.
     */
    private var patterIndex = 0
    private val paint = Paint()
    private val path = Path()
    /**
     * Drawables built from the layer's pattern bitmaps; onScrollBegin clears and refills the list
     * for every stroke.
     */
    private var patternList = LinkedList<BitmapDrawable>()

    private var mLastTouchX: Float = 0f

    /**
     * Puts the shared paint back to a plain stroke, removing any shadow, dash, eraser transfer
     * mode or shader that an earlier mode left on it. Sizes are divided by allScale, so the brush
     * keeps the same on-screen width at any zoom: brushSize 20 at allScale 2 gives a width of 10
     * in canvas units.
     */
    private fun resetPaintConfigs(graffitiLayer: GraffitiLayer) {
        paint.strokeWidth = graffitiLayer.brushSize / editorView.allScale
        paint.textSize = graffitiLayer.brushSize / editorView.allScale
        paint.color = graffitiLayer.lineColor

        paint.clearShadowLayer()
        paint.style = Paint.Style.STROKE
        paint.pathEffect = null
        paint.xfermode = null
        paint.shader = null
    }

    private var mLastTouchY: Float = 0f
    private var mTouchX: Float = 0f
    private var mTouchY: Float = 0f
    private var mTouchDownX: Float = 0f
    private var mTouchDownY: Float = 0f
    private var mStartX: Float = 0f
    private var mStartY: Float = 0f
    private var mLastFocusX: Float? = null
    private var mLastFocusY: Float? = null
    private var mTouchCentreX: Float = 0f
    private var mTouchCentreY: Float = 0f

    private var mScaleAnimator: ValueAnimator? = null
    private var mTranslateAnimator: ValueAnimator? = null
    private var mTransAnimY: Float = 0f
    private var mTransAnimOldY: Float = 0f
    private var mScaleAnimTransX: Float = 0f
    private var mScaleAnimTranY: Float = 0f

    /**
     * Round caps let the consecutive curve segments of a stroke join without visible gaps.
     */
    init {
        paint.isDither = true
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = Color.WHITE
        paint.strokeWidth = 10f
        paint.textSize = 10f
        pendingScale = 1.0f
    }

    /**
     * Records the down point, which onScroll uses as the pan origin outside edit mode. The flag
     * and point are set before the layer check, so they are updated for every down. The method
     * returns true only when the selected layer is a GraffitiLayer.
     */
    override fun onDown(e: MotionEvent): Boolean {
        editorView.touching = true

        mTouchX = e.x
        mTouchDownX = e.x
        mTouchY = e.y
        mTouchDownY = e.y

        val selectLayer = editorView.selectedLayer ?: return false

        if (selectLayer !is GraffitiLayer) {
            return false
        }

        return true
    }

    /**
     * Clears the touching flag that onDown and onScrollBegin raise, then passes the event on to
     * the base handler.
     */
    override fun onUpOrCancel(e: MotionEvent?) {
        editorView.touching = false
        super.onUpOrCancel(e)
    }

    /**
     * Seeds both the current and the last touch point with this event, so the first onScroll
     * segment starts here. Outside edit mode it saves the view translation as the pan origin. In
     * edit mode it starts a new path at the touch point mapped through toX/toY and sets up paint
     * and patterns for the layer's mode. Modes without a branch keep the plain stroke from
     * resetPaintConfigs.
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

        if (!editorView.isEditMode) {
            mStartX = editorView.translationX
            mStartY = editorView.translationY
        } else {
            val selectLayer = editorView.selectedLayer ?: return
            if (selectLayer !is GraffitiLayer) {
                return
            }

            editorView.pickColor()
            patternList.clear()

            path.reset()
            path.moveTo(editorView.toX(mTouchX), editorView.toY(mTouchY))

            resetPaintConfigs(selectLayer)

            when (selectLayer.mode) {
                // dash line
                Layer.MODE_GRAFFITI_BRUSH_DOTS -> {
                    // Dash and gap get the same length: dp2px of half the brush size, divided by
                    // allScale like the width.
                    val length = DimenUtil.dp2px(editorView.context, selectLayer.brushSize / 2f) / editorView.allScale
                    paint.pathEffect = DashPathEffect(floatArrayOf(length, length), 0f)
                }
                // pattern drawing
                Layer.MODE_GRAFFITI_BRUSH_PATTERN -> {
                    if (selectLayer.patterns.isNotEmpty()) {
                        selectLayer.patterns.forEach {
                            patternList.add(BitmapDrawable(editorView.context.resources, it))
                        }
                    }
                }
                // blur
                Layer.MODE_GRAFFITI_BRUSH_LIGHT -> {
                    val blurSize = selectLayer.brushSize / editorView.allScale
                    // A shadow with zero offset lays a glow in shadowColor around the line; its
                    // radius grows with brush size.
                    paint.setShadowLayer(blurSize, 0f, 0f, selectLayer.shadowColor)
                }
                // eraser
                Layer.MODE_GRAFFITI_BRUSH_ERASER -> {
                    // The CLEAR transfer mode makes the stroke wipe the layer's pixels to
                    // transparent. Its width comes from eraserSize rather than brushSize.
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                    paint.strokeWidth = selectLayer.eraserSize / editorView.allScale
                }
                // text along the stroke
                Layer.MODE_GRAFFITI_BRUSH_TEXT -> {
                    // Text is filled rather than stroked and takes its own colour, shadow and
                    // typeface. The anchor for the first letter is the stroke's start point.
                    paint.style = Paint.Style.FILL
                    text = selectLayer.text
                    paint.color = selectLayer.textColor
                    paint.setShadowLayer(selectLayer.textShadowRadius, selectLayer.textShadowX, selectLayer.textShadowY, selectLayer.textShadowColor)
                    paint.typeface = selectLayer.textTypeface

                    mTextLastX = editorView.toX(mTouchX)
                    mTextLastY = editorView.toY(mTouchY)
                }
                // tinted stickers
                Layer.MODE_GRAFFITI_BRUSH_MOSAIC_0 -> {
                    if (selectLayer.patterns.isNotEmpty()) {
                        selectLayer.patterns.forEach {
                            patternList.add(BitmapDrawable(editorView.context.resources, it))
                        }
                        // Only this mode restarts the sequence each stroke. The pattern brush
                        // continues cycling from where the last stroke stopped.
                        patterIndex = 0
                    }
                }
                // mosaic
                Layer.MODE_GRAFFITI_BRUSH_MOSAIC_1 -> {
                    // Only the first pattern bitmap is used. It is tiled over the canvas as a
                    // repeating shader, so the line shows that tiled image wherever it passes.
                    if (selectLayer.patterns.isNotEmpty()) {
                        val bitmap = selectLayer.patterns[0]
                        val mosaicShader = bitmap.let {
                            BitmapShader(it,
                                    Shader.TileMode.REPEAT,
                                    Shader.TileMode.REPEAT)
                        }
                        paint.shader = mosaicShader
                    }
                }
            }
        }
        editorView.refresh()
    }

    /**
     * Anchor of the last letter the text brush drew, in the same coordinates as endX/endY.
     */
    private var mTextLastX = 0f
    private var mTextLastY = 0f

    /**
     * Moves the current touch point into the last one, records the new point and hands it to the
     * editor view. Outside edit mode the view is panned by the total movement since onDown, added
     * to the translation saved at scroll begin, so rounding does not pile up over many events. In
     * edit mode it draws from the last point to the current one.
     */
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        mLastTouchX = mTouchX
        mLastTouchY = mTouchY
        mTouchX = e2.x
        editorView.touchX = mTouchX
        mTouchY = e2.y
        editorView.touchY = mTouchY

        if (!editorView.isEditMode) {
            editorView.setTranslation(mStartX + mTouchX - mTouchDownX, mStartY + mTouchY - mTouchDownY)
        } else {
            val selectLayer = editorView.selectedLayer
            if (selectLayer == null) return false
            if (selectLayer !is GraffitiLayer) {
                return false
            }

            val startX = editorView.toX(mLastTouchX)
            val startY = editorView.toY(mLastTouchY)

            val endX = editorView.toX(mTouchX)
            val endY = editorView.toY(mTouchY)

            editorView.pickColor()

            // The canvas gets the inverse of the layer matrix, then the inverse of the
            // quadrilateral mapping, then a rotation by 360 minus rotateAngle about locationRect's
            // centre. Points computed with toX/toY pass back through these transforms before they
            // are drawn. save and restore limit them to this event, since every call builds them
            // again.
            val invertMatrix = Matrix()
            selectLayer.matrix.invert(invertMatrix)
            selectLayer.canvas.save()
            selectLayer.canvas.concat(invertMatrix)
            updateMatrix(selectLayer, selectLayer.canvas)
            selectLayer.canvas.rotate(360 - selectLayer.rotateAngle, selectLayer.locationRect.centerX(), selectLayer.locationRect.centerY())
            when (selectLayer.mode) {
                Layer.MODE_GRAFFITI_BRUSH_ERASER,
                Layer.MODE_GRAFFITI_BRUSH_LINE,
                Layer.MODE_GRAFFITI_BRUSH_DOTS,
                Layer.MODE_GRAFFITI_BRUSH_LIGHT,
                Layer.MODE_GRAFFITI_BRUSH_MOSAIC_1 -> {
                    // The previous touch point is the control point, and the curve ends halfway to
                    // the current one. Last (0,0) and now (10,4) give a curve that ends at (5,2).
                    // The whole path built since stroke start is drawn again on every event.
                    path.quadTo(startX, startY, (endX + startX) / 2, (endY + startY) / 2)
                    selectLayer.canvas.drawPath(path, paint)
                }
                Layer.MODE_GRAFFITI_BRUSH_PATTERN -> {
                    if (patternList.isNotEmpty()) {
                        try {
                            // Wraps the index: with 3 patterns, an index of 3 becomes 0.
                            if (patterIndex > patternList.size - 1) {
                                patterIndex %= patternList.size
                            }
                            // Stamps only when the point is outside the last stamp's hold-back
                            // area, so a slow drag does not pile stamps on one spot.
                            if (!mLastBounds.contains(endX.toInt(), endY.toInt())) {
                                val drawable = patternList[patterIndex]
                                // 缩放
                                val width = Math.min(drawable.intrinsicWidth, drawable.intrinsicHeight)
                                // The scale makes the drawable's shorter side equal to brushSize;
                                // that size is then doubled and divided by allScale. A 100x50
                                // drawable with brushSize 50 gives a 200x100 pattern, stamped as
                                // 100x50 at allScale 2 and centred on the touch point.
                                val scale = selectLayer.brushSize / width

                                val patternWidth = (drawable.intrinsicWidth * scale * 2).toInt()
                                val patternHeight = (drawable.intrinsicHeight * scale * 2).toInt()

                                val w = patternWidth / editorView.allScale
                                val h = patternHeight / editorView.allScale

                                val mBoundsLeft = endX - w / 2
                                val mBoundsTop = endY - h / 2

                                val mBoundsRight = mBoundsLeft + w
                                val mBoundsBottom = mBoundsTop + h

                                mBounds.set(mBoundsLeft.toInt(), mBoundsTop.toInt(), mBoundsRight.toInt(), mBoundsBottom.toInt())

                                drawable.bounds = mBounds

                                drawable.draw(selectLayer.canvas)

                                // The hold-back area reaches w past the touch point on each side.
                                // With w=100 at endX=300, the stamp covers 250..350 and the
                                // hold-back area covers 200..400.
                                val lastBMLeft = endX - w
                                val lastBMTop = endY - h

                                val lastBMRight = mBoundsLeft + w * 1.5f
                                val lastBMBottom = mBoundsTop + h * 1.5f

                                mBounds.set(lastBMLeft.toInt(), lastBMTop.toInt(), lastBMRight.toInt(), lastBMBottom.toInt())
                                mLastBounds.set(mBounds)

                                patterIndex++
                            }


                        } catch (e: Throwable) {
                            // A failure while stamping is only printed, so the stroke goes on with
                            // the next event.
                            e.printStackTrace()
                        }
                    }
                }
                Layer.MODE_GRAFFITI_BRUSH_TEXT -> {
                    if (text.isNotEmpty()) {
                        if (charIndex > text.length - 1) {
                            charIndex %= text.length
                        }
                        val s = text[charIndex].toString()

                        // Spacing is the letter's advance plus lineSpace, the latter divided by
                        // allScale like the other sizes. The test is per axis: with a spacing of
                        // 10, a diagonal move of 8 on both axes draws nothing.
                        val measureText = paint.measureText(s) + selectLayer.lineSpace / editorView.allScale

                        // A letter is emitted only after the finger moves more than one glyph
                        // advance on either axis. It is drawn along the straight segment from the
                        // last anchor, so it turns with the stroke direction. This reuses the
                        // shared path, which the text brush does not draw otherwise.
                        if (abs(endX - mTextLastX) > measureText || abs(endY - mTextLastY) > measureText) {
                            path.reset()
                            path.moveTo(mTextLastX, mTextLastY)
                            path.lineTo(endX, endY)
                            // With zero offsets, the letter starts at the last anchor and follows
                            // the segment's direction.
                            selectLayer.canvas.drawTextOnPath(s, path, 0f, 0f, paint)

                            mTextLastX = endX
                            mTextLastY = endY

                            // charIndex is not reset in onScrollBegin, so a new stroke continues
                            // the text where the last one stopped.
                            charIndex++
                        }

                    }
                }
                // Stamps like the pattern brush, but tints each stamp with the layer's pickedColor
                // and uses a smaller hold-back area.
                Layer.MODE_GRAFFITI_BRUSH_MOSAIC_0 -> {
                    if (patternList.isNotEmpty()) {
                        try {
                            if (patterIndex > patternList.size - 1) {
                                patterIndex %= patternList.size
                            }
                            if (!mLastBounds.contains(endX.toInt(), endY.toInt())) {
                                val drawable = patternList[patterIndex]
                                // 缩放
                                val width = Math.min(drawable.intrinsicWidth, drawable.intrinsicHeight)
                                val scale = selectLayer.brushSize / width

                                val patternWidth = (drawable.intrinsicWidth * scale * 2).toInt()
                                val patternHeight = (drawable.intrinsicHeight * scale * 2).toInt()

                                val w = patternWidth / editorView.allScale
                                val h = patternHeight / editorView.allScale

                                val mBoundsLeft = endX - w / 2
                                val mBoundsTop = endY - h / 2

                                val mBoundsRight = mBoundsLeft + w
                                val mBoundsBottom = mBoundsTop + h

                                mBounds.set(mBoundsLeft.toInt(), mBoundsTop.toInt(), mBoundsRight.toInt(), mBoundsBottom.toInt())

                                drawable.bounds = mBounds

                                // tint
                                val tintColor = selectLayer.pickedColor
                                // Tint is applied to the mutated drawable from patternList, so it
                                // does not reach other drawables that share its state. It is set
                                // again on every stamp, which picks up colour changes.
                                drawable.drawableTint(tintColor).draw(selectLayer.canvas)


                                // Unlike the pattern brush, the right and bottom edges here are
                                // mBoundsLeft + w = endX + w/2. The hold-back rect therefore reaches
                                // w to the left and up but only w/2 to the right and down.
                                val lastBMLeft = endX - w
                                val lastBMTop = endY - h

                                val lastBMRight = mBoundsLeft + w
                                val lastBMBottom = mBoundsTop + h

                                mBounds.set(lastBMLeft.toInt(), lastBMTop.toInt(), lastBMRight.toInt(), lastBMBottom.toInt())
                                mLastBounds.set(mBounds)

                                patterIndex++
                            }


                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            selectLayer.canvas.restore()
        }
        // The view is redrawn on every scroll event, for panning as well as drawing.
        editorView.refresh()

        return true
    }

    /**
     * 平移结束时 如果图片超出边界 则将其调整回边界内
     */
    override fun onScrollEnd(e: MotionEvent?) {
        // Records the final point and runs center(); this happens both in and outside edit mode.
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
     * Maps the four corners of locationRect onto the quadrilateral's corners, in the same order
     * (left-top, right-top, right-bottom, left-bottom), and concatenates the inverse of that
     * mapping. src.size shr 1 gives 4 point pairs from 8 floats. If the mapping cannot be
     * inverted, ims stays the identity and the canvas is left unchanged.
     */
    private fun updateMatrix(selectLayer: Layer, canvas: Canvas) {
        val src = floatArrayOf(selectLayer.locationRect.left, selectLayer.locationRect.top,
                selectLayer.locationRect.right, selectLayer.locationRect.top,
                selectLayer.locationRect.right, selectLayer.locationRect.bottom,
                selectLayer.locationRect.left, selectLayer.locationRect.bottom)

        val dst = floatArrayOf(selectLayer.quadrilateral.leftTopPoint.x, selectLayer.quadrilateral.leftTopPoint.y,
                selectLayer.quadrilateral.rightTopPoint.x, selectLayer.quadrilateral.rightTopPoint.y,
                selectLayer.quadrilateral.rightBottomPoint.x, selectLayer.quadrilateral.rightBottomPoint.y,
                selectLayer.quadrilateral.leftBottomPoint.x, selectLayer.quadrilateral.leftBottomPoint.y)
        val ims = Matrix()
        val m = Matrix()
        m.setPolyToPoly(src, 0, dst, 0, src.size shr 1)
        m.invert(ims)
        canvas.concat(ims)
    }

    /**
     * A tap draws nothing; it only moves the touch points along and redraws.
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
     * Clearing the last focus makes the first onScale only record it. The pending values start
     * neutral for the new pinch.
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
     * Pans by the movement of the pinch focus and zooms about that focus. Focus moves no larger
     * than 1 on both axes go into pendingX/Y: after three moves of 0.5, a move of 2 shifts the
     * view by 3.5.
     */
    override fun onScale(detector: ScaleGestureDetectorApi): Boolean {
        mTouchCentreX = detector.focusX
        mTouchCentreY = detector.focusY

        if (mLastFocusX == null || mLastFocusY == null) {
            // Do nothing
        } else {
            val dx = mTouchCentreX - mLastFocusX!!
            val dy = mTouchCentreY - mLastFocusY!!

            if (abs(dx) > 1 || abs(dy) > 1) {
                editorView.translationX = editorView.translationX + dx + pendingX
                editorView.translationY = editorView.translationY + dy + pendingY

                pendingY = 0f
                pendingX = 0f
            } else {
                pendingX += dx
                pendingY += dy
            }
        }

        // Scale factors within 0.005 of 1 are multiplied into pendingScale instead. Steps of
        // 1.003, 1.004 and then 1.01 give one setScale with scale times 1.01, 1.003 and 1.004.
        if (abs(1 - detector.scaleFactor) > 0.005f) {
            val newScale = editorView.scale * detector.scaleFactor * pendingScale
            editorView.setScale(newScale, editorView.toX(mTouchCentreX), editorView.toY(mTouchCentreY))
            pendingScale = 1.0f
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

    /**
     * 根据缩放比例调整图片
     * 当缩放比例小于１时　动画恢复到１并回到视图中心
     * 否则将图片限制在视图边界内
     */
    private fun center() {
        // Below scale 1, animates over 350 ms from the current scale to 1 about the last pinch
        // focus, while the starting translation shrinks to zero in step with the animation
        // fraction. Otherwise it moves the view against its edges with limitBound.
        if (editorView.scale < 1f) {
            // The animator is created once and reused. Cancelling before the start values are
            // captured keeps a running animation from applying stale values.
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
            mScaleAnimator!!.setFloatValues(editorView.scale, 1.0f)
            mScaleAnimator!!.start()
        } else {
            limitBound(true)
        }
    }

    /**
     * 使图片边界紧靠视图边界
     */
    private fun limitBound(anim: Boolean = true) {
        val oldX = editorView.translationX
        val oldY = editorView.translationY

        val bound = editorView.bound
        // 目标xy坐标
        var x = editorView.translationX
        var y = editorView.translationY

        val width = editorView.centerWidth
        val height = editorView.centerHeight

        if (bound.height() <= editorView.height) {
            y = (height - editorView.scale * height) / 2
        } else {
            if (bound.top > 0 && bound.bottom >= editorView.height) {
                y -= bound.top
            } else if (bound.bottom < editorView.height && bound.top <= 0) {
                y += (editorView.height - bound.bottom)
            }
        }

        if (bound.width() <= editorView.width) {
            x = (width - editorView.scale * width) / 2
        } else {
            if (bound.left > 0 && bound.right >= editorView.width) {
                x -= bound.left
            } else if (bound.right < editorView.width && bound.left <= 0) {
                x += (editorView.width - bound.right)
            }
        }

        // 启动动画
        if (anim) {
            if (mTranslateAnimator == null) {
                mTranslateAnimator = ValueAnimator().apply {
                    duration = 100
                    interpolator = LinearInterpolator()
                    addUpdateListener { v ->
                        val animX = v.animatedValue as Float
                        val f = v.animatedFraction
                        val animY = mTransAnimOldY + (mTransAnimY - mTransAnimOldY) * f
                        editorView.setTranslation(animX, animY)
                    }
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
     * Wraps the mutated drawable and tints it in SRC_IN mode, which keeps the drawable's alpha and
     * replaces its colours with the tint, so the stamp becomes a solid shape in that colour. If
     * anything throws, the untinted drawable is returned.
     */
    private fun Drawable.drawableTint(@ColorInt color: Int): Drawable {
        try {
            val mutate = mutate()
            val drawable = DrawableCompat.wrap(mutate)
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN)
            DrawableCompat.setTint(drawable, color)
            return drawable
        } catch (throwable: Throwable) {
            // fall back to the untinted drawable
        }
        return this
    }
}
