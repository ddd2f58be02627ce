/*
 * Draws a frame over the editor canvas in one of three modes chosen by frameType: a plain bitmap
 * stretched into locationRect, a bitmap blended with SCREEN, or a template where puzzle layers are
 * composited under a mask bitmap. When the layer is selected, a rounded location outline is drawn
 * on top. The detect methods search puzzleLayers from last to first and keep the hit as
 * selectPuzzle. The later translate, rotate and scale calls act only on that puzzle, so a detect
 * call must come before the gesture calls. Construction registers a numbered name with the
 * EditorView.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.AddLayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.LayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.model.MaskData
import com.sysalor.dazhi.mvvm.ui.view.editor.util.EditorUtil
import com.sysalor.dazhi.utils.BitmapUtil
import com.sysalor.editor.view.editor.util.MatrixUtil

/**
 * 边框图层
 * */
class FrameLayer(var editorView: EditorView) : Layer() {
    override var layerName = ""
    override var layerType = 0

    /**
     * Serves both as the normal frame image and as the template mask, since updateFrame and
     * updateMask both set it.
     */
    private var frameBitmap: Bitmap? = null
    private var colorfulBitmap: Bitmap? = null

    private val colorfulPaint = Paint()
    private val puzzlePaint = Paint()
    var frameType = FRAME_TYPE_NONE
    private var frameRect = RectF()
    /**
     * Starts as the whole canvas; normal and colorful frames are stretched into it and the outline
     * is drawn around it.
     */
    override var locationRect = RectF()
    val puzzleLayers = ArrayList<PuzzleLayer>()
    /**
     * Holds the result of the last detect call; while null, the gesture methods only refresh.
     */
    private var selectPuzzle: PuzzleLayer? = null
    /**
     * A reused scratch point, so hit tests allocate nothing per touch.
     */
    private val pointF = PointF()

    init {
        // The shared counter rises before the name is built, so a counter at 2 gives
        // "FrameLayer-3".
        editorView.layerIndex++
        layerName = "FrameLayer-" + editorView.layerIndex
        layerType = TYPE_FRAME
        this.locationRect = RectF(0F, 0F, editorView.canvasWidth.toFloat(), editorView.canvasHeight.toFloat())
        editorView.layerNames.add(layerName)

        colorfulPaint.isDither = true
        colorfulPaint.isAntiAlias = true
        // SCREEN brightens: each channel becomes 1-(1-src)(1-dst), so 0.5 over 0.5 gives 0.75, and
        // black in the colorful bitmap leaves the canvas unchanged.
        colorfulPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
    }

    override fun select() {
        editorView.moveLayerToTop(this)
        isShowLocation = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    }

    override fun draw(canvas: Canvas) {
        if (isHide) {
            return
        }

        when (frameType) {
            FRAME_TYPE_NORMAL -> {
                drawNormalFrame(canvas)
            }
            FRAME_TYPE_TEMPLATE -> {
                drawTemplateFrame(canvas)
            }
            FRAME_TYPE_COLORFUL -> {
                drawColorfulFrame(canvas)
            }
        }
        // Drawn after any frame so the outline stays on top; with FRAME_TYPE_NONE or any other
        // value, only the outline can appear.
        drawFrame(canvas)
    }

    private fun drawNormalFrame(canvas: Canvas) {
        frameBitmap?.let {
            canvas.drawBitmap(it, null, locationRect, null)
        }
    }

    private fun drawColorfulFrame(canvas: Canvas) {
        colorfulBitmap?.let {
            canvas.drawBitmap(it, null, locationRect, colorfulPaint)
        }
    }

    private fun drawTemplateFrame(canvas: Canvas) {
        // The outer layer takes blendPaint and the inner one takes layerPaint, so the white fill
        // and the puzzle-plus-mask group are blended as separate passes.
        val count = canvas.saveLayer(null, blendPaint, Canvas.ALL_SAVE_FLAG)
        drawWhite(canvas)
        val saveLayer = canvas.saveLayer(null, layerPaint, Canvas.ALL_SAVE_FLAG)
        drawPuzzle(canvas)
        // Drawn after the puzzles in the same layer so the mask covers them; puzzlePaint sets no
        // xfermode.
        drawMask(canvas)
        canvas.restoreToCount(saveLayer)
        canvas.restoreToCount(count)
    }

    private fun drawPuzzle(canvas: Canvas) {
        if (puzzleLayers.isNotEmpty()) {
            for (puzzle in puzzleLayers) {
                puzzle.draw(canvas)
            }
        }

    }

    private fun drawMask(canvas: Canvas) {
        if (frameBitmap != null) {
            // While the indicator is on and a finger is down, the mask drops to half opacity (128
            // of 255) so the puzzles show through.
            puzzlePaint.alpha = if (editorView.indicator && editorView.touching) 128 else 255
            canvas.drawBitmap(frameBitmap!!, null, frameRect, puzzlePaint)
        }
    }

    private fun drawFrame(canvas: Canvas) {
        if (isShowLocation) {
            val save = canvas.save()
            canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
            updateMatrix(canvas)
            // Dividing by allScale keeps the outline thin as allScale grows; at allScale 2 the
            // width is 0.5.
            locationPaint.strokeWidth = 1F / editorView.allScale
            canvas.drawRoundRect(locationRect, 10F, 10F, locationPaint)
            canvas.restoreToCount(save)
        }
    }

    private fun drawWhite(canvas: Canvas) {
        if (blendMode == Mode_MULTIPLY) {  //这个蒙层在画板区域画一个白色矩形
            val saveLayer = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
            // 限制 canvas 范围
            canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
            updateMatrix(canvas)

            //这里把画布涂白
            canvas.drawColor(Color.WHITE)
            canvas.restoreToCount(saveLayer)
        }
    }

    override fun transform(): LayerData {
        val data = AddLayerData()
        data.layerName = layerName
        data.layerType = layerType
        data.pickedColor = pickedColor
        // The snapshot stores the outline and quadrilateral flags as false, so a restored layer
        // starts unselected.
        data.isShowLocation = false
        data.isShowQuadrilateral = false
        data.blendMode = blendMode
        data.rotateAngle = rotateAngle
        data.lastAngle = lastAngle
        data.perspectiveFlag = perspectiveFlag
        data.matrix = MatrixUtil.matrixToArray(matrix) //矩阵单独转成float数组保存
        data.locationRect.set(locationRect)
        data.quadrilateral.set(quadrilateral)
        return data
    }

    override fun translate(start: PointF, end: PointF) {
        // Only the selected puzzle moves, never the frame; the refresh runs even when nothing is
        // selected.
        selectPuzzle?.translate(start, end)
        editorView.refresh()
    }

    override fun rotateAndScale(start: PointF, end: PointF, scale: Float) {
        selectPuzzle?.rotateAndScale(start, end, scale)
        editorView.refresh()
    }

    override fun rotateAndScale(start: PointF, end: PointF) {
        selectPuzzle?.rotateAndScale(start, end)
        editorView.refresh()
    }

    override fun scale(start: PointF, end: PointF) {
        selectPuzzle?.scale(start, end)
        editorView.refresh()
    }

    /**
     * 设置圖層翻转
     */
    override fun flip() {
        /**
         * 翻转的实现是通过矩阵,而非原始的bitmap
         */
        flipScale[0] *= -1F
        // Mirrors horizontally about the centre of locationRect; the flipScale sign changes on
        // each call, so two calls cancel out.
        matrix.postScale(-1F, 1F, locationRect.centerX(), locationRect.centerY())
        editorView.refresh()
    }

    fun addPuzzle(puzzleLayer: PuzzleLayer) {
        this.puzzleLayers.add(puzzleLayer)
    }

    fun updateMask(maskData: MaskData?) {
        frameBitmap = maskData?.maskBitmap
        maskData?.frameRect?.let {
            frameRect.set(it)
            // locationRect follows the mask area so the outline matches it.
            locationRect.set(it)
        }
    }

    fun updateFrame(bitmap: Bitmap?) {
        frameBitmap = bitmap
    }

    fun notifyLocationRectUpdate() {
        // Back to the full canvas size, as set in the constructor.
        locationRect.set(0F, 0F, editorView.canvasWidth.toFloat(), editorView.canvasHeight.toFloat())
    }

    fun updateColorfulFrame(bitmap: Bitmap?) {
        colorfulBitmap = bitmap
    }

    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        selectPuzzle = null
        // Later entries are drawn on top, so searching from the end picks the topmost hit.
        for (i in puzzleLayers.size - 1 downTo 0) {
            val puzzle = puzzleLayers[i]
            if (puzzle.detectInLocationRect(x, y)) {
                selectPuzzle = puzzle
                break
            }
        }

        selectPuzzle?.let {
            // Only a hit in the location area reorders the list; rotate and zoom hits keep the
            // order.
            movePuzzleToTop(it)
        }

        return selectPuzzle != null
    }

    /**
     * 将拼图移动到集合的最后一个
     */
    private fun movePuzzleToTop(puzzle: PuzzleLayer) {
        // Has no effect for a puzzle not in the list; otherwise it is removed and appended so it
        // draws last.
        if (puzzleLayers.isNotEmpty() && puzzleLayers.contains(puzzle)) {
            puzzleLayers.remove(puzzle)
            addPuzzle(puzzle)
        }
    }

    override fun detectInRotateRect(x: Float, y: Float): Boolean {
        // Cleared first, so a miss also drops any earlier selection.
        selectPuzzle = null
        for (i in puzzleLayers.size - 1 downTo 0) {
            val puzzle = puzzleLayers[i]
            if (puzzle.detectInRotateRect(x, y)) {
                selectPuzzle = puzzle
                break
            }
        }

        return selectPuzzle != null
    }

    override fun detectInZoomRect(x: Float, y: Float): Boolean {
        selectPuzzle = null
        for (i in puzzleLayers.size - 1 downTo 0) {
            val puzzle = puzzleLayers[i]
            if (puzzle.detectInZoomRect(x, y)) {
                selectPuzzle = puzzle
                break
            }
        }

        return selectPuzzle != null
    }

    override fun detectInTouchRect(x: Float, y: Float) {
        selectPuzzle?.detectInTouchRect(x, y)
    }

    fun onUpOrCancel() {
        // Ending a gesture resets the selected puzzle's touch index to -1.
        selectPuzzle?.touchIndex = -1
    }

    override fun detectInQuadrilateral(x: Float, y: Float): Boolean {
        pointF.set(x, y)
        // Rotating the touch back by -rotateAngle about the centre lets it be tested against the
        // unrotated quadrilateral.
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return quadrilateral.inQuadrilateral(pointF.x, pointF.y)
    }

    override fun detectInControlPoint(x: Float, y: Float): Int {
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        // The returned index is also selected, so a later changePerspective moves that control
        // point.
        return quadrilateral.inControlPoint(pointF.x, pointF.y, editorView.allScale).also {
            quadrilateral.selectControlPoint(it)
        }
    }

    override fun changePerspective(start: PointF, end: PointF) {
        //坐标旋转到不旋转的状态
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        // start and end are rotated in place, so the caller's points change.
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)

        // The delta is taken in unrotated space: a start of (10,10) and an end of (15,12) move the
        // point by (5,2).
        quadrilateral.updateSelectControlPoint(end.x - start.x, end.y - start.y)
    }

    fun resetFrame() {
        frameType = FRAME_TYPE_NONE
        frameRect = RectF()
        puzzleLayers.clear()
        // Bitmaps handed in through updateFrame or updateMask are recycled here, so callers must
        // not draw them afterwards.
        frameBitmap?.recycle()
        frameBitmap = null
        colorfulBitmap?.recycle()
        colorfulBitmap = null
    }

    override fun release() {
        // Frees the bitmaps but leaves puzzleLayers and the references as they are.
        BitmapUtil.recycle(frameBitmap)
        BitmapUtil.recycle(colorfulBitmap)
    }

    companion object {
        /**
         * Values stored in frameType; draw picks a branch for the last three.
         */
        const val FRAME_TYPE_NONE = 10 //无边框
        const val FRAME_TYPE_NORMAL = 11 //有普通边框
        const val FRAME_TYPE_TEMPLATE = 35 //有拼图边框
        const val FRAME_TYPE_COLORFUL = 36
    }
}
