package com.lornelio.colorpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.cardview.widget.CardView

/**
 * CardView that can round its start corners and its end corners by different radii, for the first
 * and last swatch of a row. Setting [setRadius] goes back to one radius for all four corners.
 */
class RadiusCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    // Corner radii in Path order: top-left, top-right, bottom-right, bottom-left (x, y each).
    private var cornerRadii: FloatArray? = null
    private val clipPath = Path()
    private val clipRect = RectF()

    fun setStartEndRadius(start: Float, end: Float) {
        val rtl = layoutDirection == LAYOUT_DIRECTION_RTL
        val left = if (rtl) end else start
        val right = if (rtl) start else end
        cornerRadii = floatArrayOf(left, left, right, right, right, right, left, left)
        // The card itself stays square; draw() clips the corners.
        super.setRadius(0f)
        invalidate()
    }

    override fun setRadius(radius: Float) {
        cornerRadii = null
        super.setRadius(radius)
    }

    override fun draw(canvas: Canvas) {
        val radii = cornerRadii
        if (radii == null) {
            super.draw(canvas)
            return
        }
        clipPath.reset()
        clipRect.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.addRoundRect(clipRect, radii, Path.Direction.CW)
        val save = canvas.save()
        canvas.clipPath(clipPath)
        super.draw(canvas)
        canvas.restoreToCount(save)
    }
}
