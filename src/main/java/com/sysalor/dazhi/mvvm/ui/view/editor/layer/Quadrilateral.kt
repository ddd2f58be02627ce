/*
 * Models an editable four-cornered frame whose corners start on the corners of a base rectangle
 * and can then be moved one by one, shifted together, or fitted to a new rectangle. Callers place
 * it with `set` or the indexed `set`, draw it on a canvas with `draw`, and hit-test touches with
 * the `in*` methods. A drag uses `inControlPoint` to find a corner, passes that number to
 * `selectControlPoint`, then calls `updateSelectControlPoint` with each move delta. `baseRect` and
 * the four points are the shared state that every method reads or writes. The paints, margins and
 * selection are transient, so Java serialization stores only the geometry and `isInit`.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import com.sysalor.dazhi.App
import com.sysalor.dazhi.mvvm.ui.view.editor.util.DimenUtil
import com.sysalor.dazhi.mvvm.ui.view.editor.util.EditorUtil
import java.io.Serializable
import kotlin.math.abs

/**
 * Corner numbers 1 to 4 (left-top, right-top, left-bottom, right-bottom) are used the same way by
 * `inControlPoint`, `selectControlPoint` and `updateSelectControlPoint`.
 */
class Quadrilateral : Serializable {
    /**
     * 四边形四个控制点
     */
    var leftTopPoint = PointF()
    var rightTopPoint = PointF()
    var leftBottomPoint = PointF()
    var rightBottomPoint = PointF()

    @Transient
    private lateinit var edgePaint: Paint

    @Transient
    private lateinit var pointPaint: Paint

    @Transient
    private lateinit var debugPaint: Paint

    /**
     * 初始化框
     */
    var baseRect = RectF()
        set(value) {
            // Copies the values into the existing `RectF`, so the caller's object is never kept,
            // then snaps all four corners back onto the rectangle.
            field.set(value)
            leftTopPoint.set(value.left, value.top)
            rightTopPoint.set(value.right, value.top)
            leftBottomPoint.set(value.left, value.bottom)
            rightBottomPoint.set(value.right, value.bottom)
        }

    /**
     * Hit tolerance in canvas units, used around edges and added to `radius` around corners.
     */
    @Transient
    private val extra = 20f

    /**
     * Tolerance for `isUsed`, so a corner off its base position by 1.3 units or less still counts
     * as unmoved.
     */
    @Transient
    private val difference = 1.3f

    /**
     * Radius of the drawn corner dots, also used as the outer margin in hit tests.
     */
    @Transient
    private val radius = 20F

    /**
     * Corner chosen by `selectControlPoint`; 0 or any value outside 1 to 4 makes
     * `updateSelectControlPoint` do nothing.
     */
    @Transient
    private var selectPosition = 0
    /**
     * Not transient, so it survives serialization and the next `set(RectF)` after a restore scales
     * instead of re-initializing.
     */
    private var isInit = false

    /**
     * Counts calls to the indexed `set`.
     */
    @Transient
    private var count = 0

    init {
        edgePaint = Paint()
        edgePaint.isAntiAlias = true
        edgePaint.color = Color.WHITE
        edgePaint.style = Paint.Style.STROKE
        pointPaint = Paint()
        pointPaint.isAntiAlias = true
        pointPaint.color = Color.WHITE
        pointPaint.style = Paint.Style.FILL
        debugPaint = Paint()
        debugPaint.isAntiAlias = true
        debugPaint.color = Color.RED
        debugPaint.style = Paint.Style.FILL
    }

    /**
     * Flag 0 snaps the corners to `rectF`, and flags 1 to 4 build a preset trapezoid on it; any
     * other flag goes to `set(RectF)`. Cases 0 to 4 write `baseRect` through `RectF.set`, which
     * skips the property setter, so each one places the corners itself. Example: with rect
     * (0,0,200,100), flag 4 gives left-top (-100,0), right-top (300,0), left-bottom (0,100) and
     * right-bottom (200,100).
     */
    operator fun set(flag: Int, rectF: RectF) {
        when (flag) {
            0 -> {
                baseRect.set(rectF)
                reset()
            }
            1 -> {
                baseRect.set(rectF)
                updateLeft()
            }
            2 -> {
                baseRect.set(rectF)
                updateRight()
            }
            3 -> {
                baseRect.set(rectF)
                updateBottom()
            }
            4 -> {
                baseRect.set(rectF)
                updateTop()
            }
            else -> {
                set(rectF)
            }
        }
        count++
    }

    /**
     * The first call only adopts the rectangle. Later calls move the current corners so the shape
     * keeps its distortion relative to the new rectangle. The steps shift by the centre
     * difference, move the new centre to the origin, scale by the width and height ratios, and
     * shift back. Example: base (0,0,100,100) to (50,50,250,250): the shift by (100,100), then
     * (-150,-150), then ×2, then (150,150) puts the corners at (50,50) to (250,250).
     */
    fun set(rectF: RectF) {
        if (!isInit) {
            baseRect = rectF
            isInit = true
        } else {
            offset(rectF.centerX() - baseRect.centerX(), rectF.centerY() - baseRect.centerY())
            val dx = -rectF.centerX()
            val dy = -rectF.centerY()
            offset(dx, dy)
            scale(rectF)
            offset(-dx, -dy)
            baseRect.set(rectF)
        }
    }

    /**
     * Copies values into this object's own points and rectangle rather than sharing the other
     * object's instances.
     */
    fun set(quadrilateral: Quadrilateral) {
        isInit = quadrilateral.isInit
        leftTopPoint.set(quadrilateral.leftTopPoint)
        rightTopPoint.set(quadrilateral.rightTopPoint)
        leftBottomPoint.set(quadrilateral.leftBottomPoint)
        rightBottomPoint.set(quadrilateral.rightBottomPoint)
        baseRect.set(quadrilateral.baseRect)
    }

    /**
     * Widths and sizes are divided by `allScale`. For example, `allScale` 2 gives a 0.5 stroke and
     * dots of radius 10, so the frame shrinks in canvas units as the scale grows.
     */
    fun draw(canvas: Canvas, allScale: Float) {
        edgePaint.strokeWidth = 1f / allScale
        canvas.run {
            drawLine(leftTopPoint.x, leftTopPoint.y, rightTopPoint.x, rightTopPoint.y, edgePaint)
            drawLine(rightBottomPoint.x, rightBottomPoint.y, leftBottomPoint.x, leftBottomPoint.y, edgePaint)
            drawLine(leftTopPoint.x, leftTopPoint.y, leftBottomPoint.x, leftBottomPoint.y, edgePaint)
            drawLine(rightBottomPoint.x, rightBottomPoint.y, rightTopPoint.x, rightTopPoint.y, edgePaint)
            // The shadow blur follows the dot radius, but its 5,2 offset is not divided by
            // `allScale`.
            pointPaint.setShadowLayer(radius / allScale, 5f, 2f, Color.GRAY)
            drawCircle(leftTopPoint.x, leftTopPoint.y, radius / allScale, pointPaint)
            drawCircle(rightTopPoint.x, rightTopPoint.y, radius / allScale, pointPaint)
            drawCircle(leftBottomPoint.x, leftBottomPoint.y, radius / allScale, pointPaint)
            drawCircle(rightBottomPoint.x, rightBottomPoint.y, radius / allScale, pointPaint)
        }
    }

    fun offset(h: Float, v: Float) {
        leftTopPoint.x += h
        leftTopPoint.y += v
        rightTopPoint.x += h
        rightTopPoint.y += v
        leftBottomPoint.x += h
        leftBottomPoint.y += v
        rightBottomPoint.x += h
        rightBottomPoint.y += v
    }

    /**
     * Ratio of the target size to the current base size. It is used by `set(RectF)` after the
     * points have been moved so the new centre is at the origin.
     */
    private fun scale(rectF: RectF) {
        val scaleX = rectF.width() / baseRect.width()
        val scaleY = rectF.height() / baseRect.height()
        scale(scaleX, scaleY)
    }

    private fun scale(sacleX: Float, sacleY: Float) {
        leftTopPoint.x *= sacleX
        leftTopPoint.y *= sacleY
        rightTopPoint.x *= sacleX
        rightTopPoint.y *= sacleY
        leftBottomPoint.x *= sacleX
        leftBottomPoint.y *= sacleY
        rightBottomPoint.x *= sacleX
        rightBottomPoint.y *= sacleY
    }

    /**
     * Drops all corner edits and puts the corners back on `baseRect`.
     */
    fun reset() {
        leftTopPoint.set(baseRect.left, baseRect.top)
        rightTopPoint.set(baseRect.right, baseRect.top)
        leftBottomPoint.set(baseRect.left, baseRect.bottom)
        rightBottomPoint.set(baseRect.right, baseRect.bottom)
    }

    /**
     * 判断x, y在四边形框内
     */
    fun inQuadrilateral(x: Float, y: Float): Boolean {
        // Finds where the left and right edges cross the horizontal line at `y`, and where the top
        // and bottom edges cross the vertical line at `x`. The branches below then order each
        // pair, since a dragged corner can swap them, and accept points up to `radius` outside.
        // Example: for square (0,0,100,100) the bounds are 0,100 and 0,100, so (110,50) is inside
        // because 110 < 120.
        val minX = getMinX(y)
        val maxX = getMaxX(y)
        val minY = getMinY(x)
        val maxY = getMaxY(x)
        if (minX < maxX && minY < maxY) {
            return x > minX - radius && x < maxX + radius && y > minY - radius && y < maxY + radius
        } else if (minX > maxX && minY < maxY) {
            return x > maxX - radius && x < minX + radius && y > minY - radius && y < maxY + radius
        } else if (minX < maxX && minY > maxY) {
            return x > minX - radius && x < maxX + radius && y > maxY - radius && y < minY + radius
        }
        return x > maxX - radius && x < minX + radius && y > maxY - radius && y < minY + radius
    }

    /**
     * 判断x, y在右边调整框内
     */
    fun inStretchHandleArea(x: Float, y: Float): Boolean {
        // Distance to the segment from the right-top to the right-bottom corner, accepted within
        // `extra` (20 units).
        val dis = EditorUtil.pointToLine(x, y, rightTopPoint.x, rightTopPoint.y, rightBottomPoint.x, rightBottomPoint.y)
        return dis <= extra
    }

    fun inStretchHandleArea(x: Float, y: Float, allScale: Float): Boolean {
        // Here the target line is shifted right by 4 dp and runs from 20 dp plus 4 dp above the
        // right-top corner down to 4 dp below the right-bottom corner. All sizes are divided by
        // `allScale` and the tolerance is 10 dp.
        val reference = DimenUtil.dp2px(App.app, 20) / allScale
        val space = DimenUtil.dp2px(App.app, 4) / allScale
        val dis = EditorUtil.pointToLine(x,
                y,
                rightTopPoint.x + space,
                rightTopPoint.y - reference - space,
                rightBottomPoint.x + space,
                rightBottomPoint.y + space)
        val extra = DimenUtil.dp2px(App.app, 10) / allScale
        return dis <= extra
    }

    /**
     * 判断坐标在左边框线操作区域
     */
    fun inScaleXHandleArea(x: Float, y: Float): Boolean {
        // Distance to the left edge, accepted within `extra`.
        val dis = EditorUtil.pointToLine(x, y, leftTopPoint.x, leftTopPoint.y, leftBottomPoint.x, leftBottomPoint.y)
        return dis <= extra
    }

    fun inScaleXHandleArea(x: Float, y: Float, allScale: Float): Boolean {
        // Same left-edge test, with a 10 dp tolerance divided by `allScale` in place of `extra`.
        val dis = EditorUtil.pointToLine(x, y, leftTopPoint.x, leftTopPoint.y, leftBottomPoint.x, leftBottomPoint.y)
        val extra = DimenUtil.dp2px(App.app, 10) / allScale
        return dis <= extra
    }

    /**
     * 判断坐标在上边框线操作区域
     */
    fun inScaleYHandleArea(x: Float, y: Float): Boolean {
        // Distance to the top edge, accepted within `extra`.
        val dis = EditorUtil.pointToLine(x, y, leftTopPoint.x, leftTopPoint.y, rightTopPoint.x, rightTopPoint.y)
        return dis <= extra
    }

    fun inScaleYHandleArea(x: Float, y: Float, allScale: Float): Boolean {
        // Same top-edge test, with a 10 dp tolerance divided by `allScale`.
        val dis = EditorUtil.pointToLine(x, y, leftTopPoint.x, leftTopPoint.y, rightTopPoint.x, rightTopPoint.y)
        val extra = DimenUtil.dp2px(App.app, 10) / allScale
        return dis <= extra
    }

    /**
     * 返回命中的控制点：1左上 2右上 3左下 4右下，0未命中
     */
    fun inControlPoint(x: Float, y: Float): Int {
        // Each corner has a square hit box with a half side of `radius` + `extra`, which is 40
        // units. Corners are tested in the order 1 to 4, so where boxes overlap the lower number
        // wins.
        if (x > leftTopPoint.x - (radius + extra)
                && x < leftTopPoint.x + (radius + extra)
                && y > leftTopPoint.y - (radius + extra)
                && y < leftTopPoint.y + (radius + extra)) {
            return 1
        }
        if (x > rightTopPoint.x - (radius + extra)
                && x < rightTopPoint.x + (radius + extra)
                && y > rightTopPoint.y - (radius + extra)
                && y < rightTopPoint.y + (radius + extra)) {
            return 2
        }
        if (x > leftBottomPoint.x - (radius + extra)
                && x < leftBottomPoint.x + (radius + extra)
                && y > leftBottomPoint.y - (radius + extra)
                && y < leftBottomPoint.y + (radius + extra)) {
            return 3
        }
        if (x > rightBottomPoint.x - (radius + extra)
                && x < rightBottomPoint.x + (radius + extra)
                && y > rightBottomPoint.y - (radius + extra)
                && y < rightBottomPoint.y + (radius + extra)) {
            return 4
        }
        return 0
    }

    fun inControlPoint(x: Float, y: Float, allScale: Float): Int {
        // Only the margin is scaled. `radius` stays 20 canvas units, so the half side is 20 plus
        // 10 dp divided by `allScale`.
        val extra = DimenUtil.dp2px(App.app, 10) / allScale
        if (x > leftTopPoint.x - (radius + extra)
                && x < leftTopPoint.x + (radius + extra)
                && y > leftTopPoint.y - (radius + extra)
                && y < leftTopPoint.y + (radius + extra)) {
            return 1
        }
        if (x > rightTopPoint.x - (radius + extra)
                && x < rightTopPoint.x + (radius + extra)
                && y > rightTopPoint.y - (radius + extra)
                && y < rightTopPoint.y + (radius + extra)) {
            return 2
        }
        if (x > leftBottomPoint.x - (radius + extra)
                && x < leftBottomPoint.x + (radius + extra)
                && y > leftBottomPoint.y - (radius + extra)
                && y < leftBottomPoint.y + (radius + extra)) {
            return 3
        }
        if (x > rightBottomPoint.x - (radius + extra)
                && x < rightBottomPoint.x + (radius + extra)
                && y > rightBottomPoint.y - (radius + extra)
                && y < rightBottomPoint.y + (radius + extra)) {
            return 4
        }
        return 0
    }

    /**
     * Evaluates the top edge as the line y = kx + b at `x`. If both top corners share an x, it
     * returns the left-top y.
     */
    private fun getMinY(x: Float): Float {
        val k: Float
        val b: Float
        val y: Float
        if (leftTopPoint.x - rightTopPoint.x == 0f) {
            y = leftTopPoint.y
        } else {
            k = (leftTopPoint.y - rightTopPoint.y) / (leftTopPoint.x - rightTopPoint.x)
            b = leftTopPoint.y - k * leftTopPoint.x
            y = k * x + b
        }
        return y
    }

    /**
     * Evaluates the bottom edge as the line y = kx + b at `x`. If both bottom corners share an x,
     * it returns the left-bottom y.
     */
    private fun getMaxY(x: Float): Float {
        val k: Float
        val b: Float
        val y: Float
        if (leftBottomPoint.x - rightBottomPoint.x == 0f) {
            y = leftBottomPoint.y
        }else{
            k = (leftBottomPoint.y - rightBottomPoint.y) / (leftBottomPoint.x - rightBottomPoint.x)
            b = leftBottomPoint.y - k * leftBottomPoint.x
            y = k * x + b
        }
        return y
    }

    /**
     * Solves the left-edge line for x at height `y`, as x = (y - b) / k. A vertical edge returns
     * its x directly.
     */
    private fun getMinX(y: Float): Float {
        val k: Float
        val b: Float
        val x: Float
        if (leftTopPoint.x - leftBottomPoint.x == 0f) {
            x = leftTopPoint.x
        } else {
            k = (leftTopPoint.y - leftBottomPoint.y) / (leftTopPoint.x - leftBottomPoint.x)
            b = leftTopPoint.y - k * leftTopPoint.x
            x = (y - b) / k
        }
        return x
    }

    /**
     * Solves the right-edge line for x at height `y`. A vertical edge returns its x directly.
     */
    private fun getMaxX(y: Float): Float {
        val k: Float
        val b: Float
        val x: Float
        if (rightTopPoint.x - rightBottomPoint.x == 0f) {
            x = rightTopPoint.x
        } else {
            k = (rightTopPoint.y - rightBottomPoint.y) / (rightTopPoint.x - rightBottomPoint.x)
            b = rightTopPoint.y - k * rightTopPoint.x
            x = (y - b) / k
        }
        return x
    }

    fun selectControlPoint(position: Int) {
        selectPosition = position
    }

    /**
     * Moves only the corner chosen by the last `selectControlPoint`; `h` and `v` are deltas, not
     * positions.
     */
    fun updateSelectControlPoint(h: Float, v: Float) {
        when (selectPosition) {
            1 -> {
                leftTopPoint.x += h
                leftTopPoint.y += v
            }
            2 -> {
                rightTopPoint.x += h
                rightTopPoint.y += v
            }
            3 -> {
                leftBottomPoint.x += h
                leftBottomPoint.y += v
            }
            4 -> {
                rightBottomPoint.x += h
                rightBottomPoint.y += v
            }
        }
    }

    /**
     * Widens the top edge by 100 units on each side, making a trapezoid that is wider at the top.
     */
    private fun updateTop() {
        leftTopPoint.set(baseRect.left - 100F, baseRect.top)
        rightTopPoint.set(baseRect.right + 100F, baseRect.top)
        leftBottomPoint.set(baseRect.left, baseRect.bottom)
        rightBottomPoint.set(baseRect.right, baseRect.bottom)
    }

    /**
     * Widens the bottom edge by 100 units on each side.
     */
    private fun updateBottom() {
        leftTopPoint.set(baseRect.left, baseRect.top)
        rightTopPoint.set(baseRect.right, baseRect.top)
        leftBottomPoint.set(baseRect.left - 100F, baseRect.bottom)
        rightBottomPoint.set(baseRect.right + 100F, baseRect.bottom)
    }

    /**
     * Stretches the left edge 100 units up and 100 units down.
     */
    private fun updateLeft() {
        leftTopPoint.set(baseRect.left, baseRect.top - 100F)
        rightTopPoint.set(baseRect.right, baseRect.top)
        leftBottomPoint.set(baseRect.left, baseRect.bottom + 100F)
        rightBottomPoint.set(baseRect.right, baseRect.bottom)
    }

    /**
     * Stretches the right edge 100 units up and 100 units down.
     */
    private fun updateRight() {
        leftTopPoint.set(baseRect.left, baseRect.top)
        rightTopPoint.set(baseRect.right, baseRect.top - 100F)
        leftBottomPoint.set(baseRect.left, baseRect.bottom)
        rightBottomPoint.set(baseRect.right, baseRect.bottom + 100F)
    }

    /**
     * True once any corner coordinate is more than `difference` away from the matching `baseRect`
     * side, meaning the shape has been edited.
     */
    private fun isUsed(): Boolean {
        if (abs(baseRect.left - leftTopPoint.x) > difference) return true
        if (abs(baseRect.left - leftBottomPoint.x) > difference) return true
        if (abs(baseRect.top - leftTopPoint.y) > difference) return true
        if (abs(baseRect.top - rightTopPoint.y) > difference) return true
        if (abs(baseRect.right - rightTopPoint.x) > difference) return true
        if (abs(baseRect.right - rightBottomPoint.x) > difference) return true
        if (abs(baseRect.bottom - leftBottomPoint.y) > difference) return true
        if (abs(baseRect.bottom - rightBottomPoint.y) > difference) return true
        return false
    }

    override fun toString(): String {
        return "lt[$leftTopPoint] rt[$rightTopPoint] lb[$leftBottomPoint] rb[$rightBottomPoint]"
    }

    /**
     * Two frames match when every base side and every corner coordinate is within 30 units of the
     * other. For example, left-top x values of 10 and 35 still match.
     */
    override fun equals(other: Any?): Boolean {
        if (javaClass != other?.javaClass) return false
        other as Quadrilateral

        if (abs(baseRect.left - other.baseRect.left) > 30f) return false
        if (abs(baseRect.top - other.baseRect.top) > 30f) return false
        if (abs(baseRect.right - other.baseRect.right) > 30f) return false
        if (abs(baseRect.bottom - other.baseRect.bottom) > 30f) return false
        if (abs(leftTopPoint.x - other.leftTopPoint.x) > 30f) return false
        if (abs(leftTopPoint.y - other.leftTopPoint.y) > 30f) return false
        if (abs(rightTopPoint.x - other.rightTopPoint.x) > 30f) return false
        if (abs(rightTopPoint.y - other.rightTopPoint.y) > 30f) return false
        if (abs(leftBottomPoint.x - other.leftBottomPoint.x) > 30f) return false
        if (abs(leftBottomPoint.y - other.leftBottomPoint.y) > 30f) return false
        if (abs(rightBottomPoint.x - other.rightBottomPoint.x) > 30f) return false
        if (abs(rightBottomPoint.y - other.rightBottomPoint.y) > 30f) return false
        return true
    }

    /**
     * Mixes the four corners and the base rectangle with the usual multiply-by-31 chain.
     */
    override fun hashCode(): Int {
        var result = leftTopPoint.hashCode()
        result = 31 * result + rightTopPoint.hashCode()
        result = 31 * result + leftBottomPoint.hashCode()
        result = 31 * result + rightBottomPoint.hashCode()
        result = 31 * result + baseRect.hashCode()
        return result
    }
}
