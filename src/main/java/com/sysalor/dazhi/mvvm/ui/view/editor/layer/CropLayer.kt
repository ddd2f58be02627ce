/*
 * Keeps a crop rectangle in layer coordinates, draws a dimmed overlay outside it with an optional
 * grid, frame and corner marks, and reshapes it from touch input. Setting targetAspectRatio
 * centres the largest rect of that ratio in width by height and stores it as both the current and
 * the source bounds. updateGridPoints then recaches the corners, the circle path and the grid.
 * Before each move, a caller picks a corner with getCurrentTouchIndex, stores the result in
 * currentTouchCornerIndex and sets previousTouchX/Y; updateCropViewRect never updates those fields
 * itself. draw reapplies configPaint on every frame, so stroke widths and thresholds follow
 * editorView.allScale.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.util.CropUtil
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * width and height are the layer bounds that setupCropBounds centres within; the move case of
 * updateCropViewRect keeps the rect inside them.
 */
class CropLayer(
    var editorView: EditorView,
    var width: Float,
    var height: Float,
) : Layer() {

    override var layerName: String = "CropLayer"
    override var layerType: Int = TYPE_CROP
    override var isShowLocation: Boolean = false
    override var isShowQuadrilateral: Boolean = false
    override var locationRect: RectF = RectF(0f, 0f, editorView.canvasWidth.toFloat(), editorView.canvasHeight.toFloat())

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class FreestyleMode

    companion object {
        /**
         * Disabled state.
         */
        const val FREESTYLE_CROP_MODE_DISABLE = 0

        /**
         * Any mode other than DISABLE makes drawCropGrid draw the corner marks, but only
         * ENABLE_SCALE_UP changes how updateCropViewRect handles corner drags.
         */
        const val FREESTYLE_CROP_MODE_ENABLE = 1

        const val FREESTYLE_CROP_MODE_ENABLE_WITH_PASS_THROUGH = 2

        /**
         * Corner drags keep the target aspect ratio.
         */
        const val FREESTYLE_CROP_MODE_ENABLE_SCALE_UP = 4

        const val DEFAULT_FREESTYLE_CROP_MODE = FREESTYLE_CROP_MODE_DISABLE

        const val SOURCE_IMAGE_ASPECT_RATIO = 0f

        const val DEFAULT_CROP_GRID_ROW_COUNT = 2

        const val DEFAULT_CROP_GRID_COLUMN_COUNT = 2
    }

    /**
     * Assigning this rebuilds the crop rect right away only when width is positive; otherwise it
     * just raises mShouldSetupCropBounds.
     */
    var targetAspectRatio = 0f
        set(value) {
            field = value
            // after ratio changed we need to set up new crop bounds
            if (width > 0) {
                setupCropBounds()
                editorView.refresh()
            } else {
                mShouldSetupCropBounds = true
            }
        }

    /**
     * The initial crop bounds.
     */
    val mSourceCropRectF: RectF = RectF()

    /**
     * The current crop bounds.
     */
    val mCropViewRectF: RectF = RectF()

    @FreestyleMode
    var freestyleCropMode = DEFAULT_FREESTYLE_CROP_MODE
    /**
     * Coordinates of the previous touch, used for moving the crop rect
     */
    var previousTouchX = -1f
    var previousTouchY = -1f

    /**
     * Index of the touched corner (0-3), 4 when touching inside the crop rect, -1 otherwise.
     */
    var currentTouchCornerIndex = -1

    private val mTempRectF = RectF()
    private var mGridPoints: FloatArray? = null
    var mShowCropFrame = false
    var mShowCropGrid = false
    private var mCropGridRowCount = DEFAULT_CROP_GRID_ROW_COUNT
    private var mCropGridColumnCount = DEFAULT_CROP_GRID_COLUMN_COUNT

    /**
     * Center of the current crop rect.
     */
    private var mCropGridCenter: FloatArray? = null

    /**
     * Corners of the current crop rect.
     */
    private var mCropGridCorners: FloatArray? = null

    /**
     * These Paint's used for cropping.
     */
    private val mCropFramePaint: Paint = Paint()
    private val mCropFrameCornersPaint: Paint = Paint()
    private val mCropGridPaint: Paint = Paint()
    private val mCircularPath = Path()
    private val mDimmedStrokePaint: Paint = Paint()
    private var mDimmedColor = 0

    /**
     * Max distance from a corner for a touch to select that corner.
     */
    private var mTouchPointThreshold = 0f
    private var customMinSize = 0
    private var mCropRectMinSize = 50
    private var mCropRectCornerTouchAreaLineLength = 0f
    var mCircleDimmedLayer = false

    /**
     * Set when the crop bounds could not be set up yet because the width is not known.
     */
    var mShouldSetupCropBounds = false
    var scaleListener: ((scaleX: Float, scaleY: Float) -> Unit)? = null

    init {
        configPaint()
    }

    /**
     * Every size below is divided by allScale. At scale 2, for example, the 200 touch
     * threshold becomes 100 layer units.
     */
    private fun configPaint() {
        // Runs from init and again on every draw, so a change to allScale or to customMinSize
        // takes effect on the next frame. mCropRectMinSize takes customMinSize unscaled, which
        // replaces the initial 50 with 0 until setMinCropSize is called.
        mTouchPointThreshold = (200 / editorView.allScale)
        mCropRectMinSize = customMinSize
        mCropRectCornerTouchAreaLineLength = (60 / editorView.allScale)
        mDimmedColor = Color.parseColor("#8c000000")
        mDimmedStrokePaint.color = mDimmedColor
        mDimmedStrokePaint.style = Paint.Style.STROKE
        mDimmedStrokePaint.strokeWidth = (1 / editorView.allScale)
        mCropFramePaint.strokeWidth = (2f / editorView.allScale)
        mCropFramePaint.color = Color.WHITE
        mCropFramePaint.style = Paint.Style.STROKE
        mCropFrameCornersPaint.strokeWidth = (16f / editorView.allScale)
        mCropFrameCornersPaint.color = Color.WHITE
        mCropFrameCornersPaint.style = Paint.Style.STROKE
        mCropGridPaint.strokeWidth = (4f / editorView.allScale)
        mCropGridPaint.color = Color.parseColor("#80FFFFFF")
    }

    private fun drawCropGrid(
        canvas: Canvas,
    ) {
        if (mShowCropGrid) {
            // The grid is built lazily and cached until updateGridPoints clears it. Each line
            // takes four floats (x0, y0, x1, y1). With 2 rows and 2 columns the array holds 16
            // floats, and the rows sit at 1/3 and 2/3 of the height.
            if (mGridPoints == null && !mCropViewRectF.isEmpty) {
                mGridPoints = FloatArray(mCropGridRowCount * 4 + mCropGridColumnCount * 4)
                var index = 0
                for (i in 0 until mCropGridRowCount) {
                    mGridPoints!![index++] = (mCropViewRectF!!.left)
                    mGridPoints!![index++] = (mCropViewRectF!!.height() * ((i + 1.0f) / (mCropGridRowCount + 1)) + mCropViewRectF!!.top)
                    mGridPoints!![index++] = (mCropViewRectF!!.right)
                    mGridPoints!![index++] = (mCropViewRectF!!.height() * ((i + 1.0f) / (mCropGridRowCount + 1)) + mCropViewRectF!!.top)
                }
                for (i in 0 until mCropGridColumnCount) {
                    mGridPoints!![index++] = (mCropViewRectF!!.width() * ((i + 1.0f) / (mCropGridColumnCount + 1)) + mCropViewRectF!!.left)
                    mGridPoints!![index++] = mCropViewRectF!!.top
                    mGridPoints!![index++] = (mCropViewRectF!!.width() * ((i + 1.0f) / (mCropGridColumnCount + 1)) + mCropViewRectF!!.left)
                    mGridPoints!![index++] = mCropViewRectF!!.bottom
                }
            }
            if (mGridPoints != null) {
                canvas.drawLines(mGridPoints!!, mCropGridPaint)
            }
        }
        if (mShowCropFrame) {
            canvas.drawRect(mCropViewRectF, mCropFramePaint)
        }
        // The two DIFFERENCE clips cut away a horizontal and a vertical band through the middle of
        // the rect. The thick stroke then survives only within mCropRectCornerTouchAreaLineLength
        // of each corner, which leaves four L-shaped marks.
        if (freestyleCropMode != FREESTYLE_CROP_MODE_DISABLE) {
            canvas.save()
            mTempRectF.set(mCropViewRectF)
            mTempRectF.inset(mCropRectCornerTouchAreaLineLength, -mCropRectCornerTouchAreaLineLength)
            canvas.clipRect(mTempRectF, Region.Op.DIFFERENCE)
            mTempRectF.set(mCropViewRectF)
            mTempRectF.inset(-mCropRectCornerTouchAreaLineLength, mCropRectCornerTouchAreaLineLength)
            canvas.clipRect(mTempRectF, Region.Op.DIFFERENCE)
            canvas.drawRect(mCropViewRectF, mCropFrameCornersPaint)
            canvas.restore()
        }
    }

    override fun select() {
    }

    override fun draw(canvas: Canvas) {
        configPaint()

        // restoreToCount undoes any save the helpers leave open, so the clip state never leaks
        // into later layers.
        val save = canvas.save()

        drawDimmedLayer(canvas)
        drawCropGrid(canvas)
        canvas.restoreToCount(save)
    }

    /**
     * This method draws dimmed area over the unselected part of an image.
     * If flag `mCircleDimmedLayer` is set then it will draw an oval area in the center of cropping bounds
     * to leave unselected part in circle form.
     */
    private fun drawDimmedLayer(canvas: Canvas) {
        // mCircularPath is filled only by updateGridPoints. Until the bounds are set up, the path
        // is empty, the clip removes nothing and the whole canvas is dimmed.
        canvas.save()
        if (mCircleDimmedLayer) {
            canvas.clipPath(mCircularPath, Region.Op.DIFFERENCE)
        } else {
            canvas.clipRect(mCropViewRectF, Region.Op.DIFFERENCE)
        }
        canvas.drawColor(mDimmedColor)
        canvas.restore()
        if (mCircleDimmedLayer) { // Draw 1px stroke to fight aliasing
            // The radius is half the shorter side, the same circle that updateGridPoints adds to
            // mCircularPath.
            canvas.drawCircle(
                mCropViewRectF.centerX(),
                mCropViewRectF.centerY(),
                mCropViewRectF.width().coerceAtMost(mCropViewRectF.height()) / 2.0f,
                mDimmedStrokePaint,
            )
        }
    }

    /**
     * Method checks if point with coordinates x-y is near one of the crop rect corners.
     * It returns the corner index, 4 if the point is inside the crop rect, or -1 otherwise.
     *
     * @param touchX - x point of touch
     * @param touchY - y point of touch
     */
    fun getCurrentTouchIndex(touchX: Float, touchY: Float): Int {
        // mCropGridCorners must already be set by updateGridPoints, or the !! below throws. Only
        // corners closer than 200/allScale count. At scale 1, a touch 150 away from a corner
        // selects it, and one 250 away does not.
        var closestPointIndex = -1
        var closestPointDistance = mTouchPointThreshold.toDouble()
        var i = 0
        
        while (i < 8) {
            val pow: Double = (touchX.toDouble() - mCropGridCorners!![i]).pow(2.0)
            val distanceToCorner: Double = sqrt(pow + (touchY.toDouble() - mCropGridCorners!![i + 1]).pow(2.0))
            if (distanceToCorner < closestPointDistance) {
                closestPointDistance = distanceToCorner
                // Corners are stored as x,y pairs, so i/2 turns the float offset into a corner
                // number; i = 4 gives corner 2. updateCropViewRect treats 0 as top-left, 1 as
                // top-right, 2 as bottom-right and 3 as bottom-left.
                closestPointIndex = i / 2
            }
            i += 2
        }
        
        // A corner hit takes priority; being inside the rect counts only when no corner is near
        // enough.
        if (closestPointIndex < 0 && mCropViewRectF.contains(touchX, touchY)) {
            return 4
        }
        
        return closestPointIndex
    }

    /**
     * Centers a crop rect of the target aspect ratio inside the layer bounds.
     */
    private fun setupCropBounds() {
        // With bounds 1000×800 and ratio 1, the computed height of 1000 exceeds 800, so the width
        // becomes 800 and the rect is [100,0,900,800]. With ratio 2, the height is 500, so the
        // rect is [0,150,1000,650].
        val height = (width / targetAspectRatio).toInt()
        if (height > this.height) {
            val width = (this.height * targetAspectRatio)
                .toInt()
            val halfDiffX = (this.width - width) / 2
            mCropViewRectF[halfDiffX, 0.0f, width + halfDiffX] =
                this.height
        } else {
            val halfDiffY = (this.height - height) / 2
            mCropViewRectF[0.0f, halfDiffY, this.width] =
                height + halfDiffY
        }
        // The source rect is the vertical limit that scale-up corner drags in updateCropViewRect
        // may not cross.
        mSourceCropRectF.set(mCropViewRectF)

        updateGridPoints()
        scaleListener?.invoke(mCropViewRectF.width(),mCropViewRectF.height())
    }

    /**
     * Recomputes the corners, center and circular path of the crop rect and resets the grid lines.
     */
    private fun updateGridPoints() {
        mCropGridCorners = CropUtil.getCornersFromRect(mCropViewRectF)
        mCropGridCenter = CropUtil.getCenterFromRect(mCropViewRectF)
        // Clearing the cached grid forces drawCropGrid to rebuild it from the new bounds.
        mGridPoints = null
        mCircularPath.reset()
        mCircularPath.addCircle(
            mCropViewRectF.centerX(),
            mCropViewRectF.centerY(),
            min(mCropViewRectF.width(), mCropViewRectF.height()) / 2.0f,
            Path.Direction.CW,
        )
    }

    /**
     * This method changes crop bounds by connected side coordinates (use it for touch handling).
     *
     * @param touchXP - point x
     * @param touchYP - point y
     */
    fun updateCropViewRect(touchXP: Float, touchYP: Float) {
        var touchX = touchXP
        var touchY = touchYP
        // Edits go into mTempRectF first, so the minimum-size check below can reject one axis and
        // keep the old edges on that axis.
        mTempRectF.set(mCropViewRectF)
        when(currentTouchCornerIndex){
            0 -> {
                // In scale-up mode the vertical edge is derived from the horizontal drag so the
                // ratio holds. With rect [100,100,500,300], ratio 2 and touchX 50, the new width
                // is 450, the new height is 225 and touchY becomes 75. The drag is dropped if 75
                // lies above mSourceCropRectF.top.
                if (freestyleCropMode == FREESTYLE_CROP_MODE_ENABLE_SCALE_UP) {

                    val newWidth: Float = (mTempRectF.right - touchX)
                    val newHeight: Float = newWidth / targetAspectRatio

                    touchX = (mTempRectF.right - newWidth)
                    touchY = (mCropViewRectF.bottom - newHeight)

                    if (touchY < mSourceCropRectF.top) return
                }

                mTempRectF[touchX, touchY, mCropViewRectF.right] = mCropViewRectF.bottom
            }
            1 -> {
                if (freestyleCropMode == FREESTYLE_CROP_MODE_ENABLE_SCALE_UP) {
                    val newWidth: Float = (touchX - mTempRectF.left)
                    val newHeight: Float = newWidth / targetAspectRatio

                    touchX = (mCropViewRectF.left + newWidth)
                    touchY = (mCropViewRectF.bottom - newHeight)

                    if (touchY < mSourceCropRectF.top) return
                }

                mTempRectF[mCropViewRectF.left, touchY, touchX] = mCropViewRectF.bottom
            }
            2 -> {
                if (freestyleCropMode == FREESTYLE_CROP_MODE_ENABLE_SCALE_UP) {
                    // This corner keeps touchX as given and derives only the bottom from the new
                    // width.
                    val newHeight: Float = (touchX - mCropViewRectF.left) / targetAspectRatio
                    touchY = (mCropViewRectF.top + newHeight)

                    if (touchY > mSourceCropRectF.bottom) return
                }

                mTempRectF[mCropViewRectF.left, mCropViewRectF.top, touchX] = touchY
            }
            3 -> {
                if (freestyleCropMode == FREESTYLE_CROP_MODE_ENABLE_SCALE_UP) {
                    val newWidth: Float = (mCropViewRectF.right - touchX)
                    val newHeight: Float = newWidth / targetAspectRatio

                    touchX = (mCropViewRectF.right - newWidth)
                    touchY = (mCropViewRectF.top + newHeight)

                    if (touchY > mSourceCropRectF.bottom) return
                }

                mTempRectF[touchX, mCropViewRectF.top, mCropViewRectF.right] = touchY
            }
            4 -> {
                // The deltas depend on previousTouchX/Y, which the caller has to refresh after
                // each move.
                val dx: Float = touchX - previousTouchX
                val dy: Float = touchY - previousTouchY

                // Each axis moves only if the whole rect stays within 0 to width (or height), so a
                // drag into a border still slides along the other axis.
                if (mTempRectF.left + dx >= 0 && mTempRectF.right + dx < width) {
                    mTempRectF.offset(dx, 0f)
                }

                if (mTempRectF.top + dy >= 0 && mTempRectF.bottom + dy < height) {
                    mTempRectF.offset(0f, dy)
                }

                mCropViewRectF.set(mTempRectF)

                updateGridPoints()

                editorView.refresh()
                // A move keeps the size, so this path returns without calling scaleListener.
                return
            }
            else -> {}
        }

        // The height limit is the minimum size divided by the ratio. With a minimum of 50 and a
        // ratio of 2, the height must stay at least 25 and the width at least 50.
        val changeHeight = mTempRectF.height() >= (mCropRectMinSize / targetAspectRatio)
        val changeWidth = mTempRectF.width() >= mCropRectMinSize
        mCropViewRectF.set(
            if (changeWidth) mTempRectF.left else mCropViewRectF.left,
            if (changeHeight) mTempRectF.top else mCropViewRectF.top,
            if (changeWidth) mTempRectF.right else mCropViewRectF.right,
            if (changeHeight) mTempRectF.bottom else mCropViewRectF.bottom
        )

        // For index -1, mTempRectF is still a copy of the current rect, so the bounds stay the
        // same. scaleListener is still called below.
        if (changeHeight || changeWidth) {
            updateGridPoints()
            editorView.refresh()
        }
        scaleListener?.invoke(mCropViewRectF.width(),mCropViewRectF.height())
    }

    fun setMinCropSize(minSize: Int) {
        // Only stored here; configPaint copies it into mCropRectMinSize during the draw that this
        // refresh triggers.
        customMinSize = minSize
        editorView.refresh()
    }

    fun getCropRectSize(): Array<Float> {
        // Returns the current crop size as [width, height] in layer units.
        return arrayOf(mCropViewRectF.width(), mCropViewRectF.height())
    }
}
