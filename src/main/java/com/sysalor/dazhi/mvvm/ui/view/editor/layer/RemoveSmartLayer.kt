/*
 * Draws a base image and, depending on the inherited mode, a half-transparent mask, outlined and
 * optionally filled polygons, or a touch dot at a fixed screen size. Callers pass polygons in as
 * point lists through setPolygons, which turns each list into a closed Path. The point lists and
 * paths are kept as parallel lists, and selection flags match them by index. containText finds
 * which polygon holds a point by turning each path into a Region. Removal keeps the two lists in
 * step, and release recycles both bitmaps and empties both lists.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Region

import androidx.core.content.ContextCompat

import com.sysalor.dazhi.R
import com.sysalor.dazhi.analytics.isUseful
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.utils.BitmapUtil

import java.util.Collections

class RemoveSmartLayer(var editorView: EditorView, override var bitmap: Bitmap) : Layer() {
    /**
     * Mask matches the image size and starts fully transparent; it is only drawn in
     * MODE_REMOVE_OBJECT.
     */
    override var maskBitmap: Bitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    override var layerName = "RemoveLayer"
    override var layerType = TYPE_REMOVE
    /**
     * The box covers the whole bitmap from the origin, the same place drawImage and drawMask draw
     * at.
     */
    override var locationRect: RectF = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
    private val polygonBgPaint = Paint()
    private val polygonPaint = Paint()
    private val circlePaint = Paint()
    private val pointPaint = Paint()
    private val brushPaint = Paint()

    /**
     * When false, drawIndicator draws nothing in every mode.
     */
    var indicator =true
    /**
     * Index i here matches polygonPointFs[i] and selectFlags[i].
     */
    private val polygons = Collections.synchronizedList<Path>(ArrayList())
    private var polygonPointFs = Collections.synchronizedList<ArrayList<PointF>>(ArrayList())
    /**
     * This may be shorter than polygons, and drawBoxes treats a missing entry as unselected.
     */
    private var selectFlags = mutableListOf<Boolean>()
    private val icDelete: Bitmap

    init {
        editorView.layerNames.add(layerName)
        // The inherited canvas is pointed at the mask, so anything drawn through it lands in
        // maskBitmap rather than on screen.
        canvas.setBitmap(maskBitmap)
        canvas.drawColor(Color.TRANSPARENT)

        // Alpha 128 of 255 lets the image show through the mask when drawMask composites it.
        layerPaint.alpha = 128

        icDelete = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_remove_text)

        circlePaint.color = ContextCompat.getColor(editorView.context, R.color.app_accent)
        circlePaint.style = Paint.Style.STROKE
        circlePaint.isAntiAlias = true
        circlePaint.isDither = true

        pointPaint.color = ContextCompat.getColor(editorView.context, R.color.app_accent)
        pointPaint.style = Paint.Style.FILL
        pointPaint.isAntiAlias = true
        pointPaint.isDither = true

        brushPaint.color = ContextCompat.getColor(editorView.context, R.color.app_accent)
        brushPaint.style = Paint.Style.FILL
        brushPaint.isAntiAlias = true
        brushPaint.isDither = true

        polygonBgPaint.color = ContextCompat.getColor(editorView.context, R.color.app_accent)
        polygonBgPaint.isAntiAlias = true
        polygonBgPaint.isDither = true

        polygonPaint.color = ContextCompat.getColor(editorView.context, R.color.app_accent)
        polygonPaint.strokeWidth = 4f
        polygonPaint.isAntiAlias = true
        polygonPaint.isDither = true
    }

    override fun init(): RemoveSmartLayer {
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
        return this
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

    }

    /**
     * Order sets stacking: the image is drawn first, the mask and polygons go over it, and the
     * touch dot is drawn last so it stays on top.
     */
    override fun draw(canvas: Canvas) {
        drawImage(canvas)
        drawMask(canvas)
        drawAnimator(canvas)
        drawBoxes(canvas)
        drawIndicator(canvas)
    }

    private fun drawImage(canvas: Canvas) {
        canvas.drawBitmap(bitmap, 0f, 0f, null)
    }

    private fun drawMask(canvas: Canvas) {
        if (mode != MODE_REMOVE_OBJECT) {
            return
        }
        canvas.drawBitmap(maskBitmap, 0f, 0f, layerPaint)
    }

    private fun drawAnimator(canvas: Canvas) {
    }

    private fun drawBoxes(canvas: Canvas) {
        if (mode != MODE_REMOVE_SMART) {
            return
        }

        // forEach gives no index, so i tracks the position used to look up the selection flag.
        var i = 0
        polygons.forEach {
            polygonPaint.style = Paint.Style.STROKE
            polygonPaint.alpha = 255
            canvas.drawPath(it, polygonPaint)

            if (selectFlags.size > i && selectFlags[i]) {
                polygonBgPaint.style = Paint.Style.FILL
                polygonBgPaint.alpha = 128
                polygonBgPaint.pathEffect = null
                canvas.drawPath(it, polygonBgPaint)
            }
            i++
        }
    }

    private fun drawIndicator(canvas: Canvas) {
        if(!indicator){
            return
        }
        // The text and smart modes show no touch dot.
        when (mode) {
            MODE_REMOVE_TEXT, MODE_REMOVE_SMART -> {
            }

            else -> {
                editorView.toX(editorView.touchX)
                editorView.toY(editorView.touchY)
                canvas.save()
                // Undoing the editor's overall scale and translation returns the canvas to view
                // coordinates, so the dot sits at the raw touch point. With allScale 2 the radius
                // is still 12 screen pixels, not 24.
                canvas.scale(1f / editorView.allScale, 1f / editorView.allScale)
                canvas.translate(-editorView.getAllTranX(), -editorView.getAllTranY())
                canvas.drawCircle(editorView.touchX, editorView.touchY, 12f, brushPaint)
                canvas.restore()
            }
        }
    }

    /**
     * The mode decides which of the mask, the polygons or the dot appear, and refresh triggers a
     * redraw.
     */
    fun setFuncMode(mode: Int) {
        this.mode = mode
        editorView.refresh()
    }

    fun updateBitmap(bitmap: Bitmap) {
        // Bitmaps that isUseful rejects leave the current image in place.
        if (!bitmap.isUseful()) {
            return
        }

        // A mutable ARGB_8888 copy means later changes to the caller's bitmap do not reach this
        // layer.
        val bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        this.bitmap = bitmapCopy
        editorView.refresh()
    }

    /**
     * This stores the flags without a redraw, while selectAndRefresh also refreshes the view.
     */
    fun selectPolygons(list: MutableList<Boolean>) {
        selectFlags.clear()
        selectFlags.addAll(list)
    }

    fun selectAndRefresh(list: MutableList<Boolean>){
        selectFlags.clear()
        selectFlags.addAll(list)
        editorView.refresh()
    }

    /**
     * Any earlier selectFlags stay in place and apply by index to the new polygons.
     */
    fun setPolygons(list: ArrayList<ArrayList<PointF>>) {
        polygonPointFs.clear()
        polygons.clear()

        // The caller's inner lists are stored as references, not copies.
        polygonPointFs.addAll(list)

        list.forEach {
            val path = Path()
            val polygonStartPointF = PointF()
            // Points A, B, C give the path A→B→C, and the line after the loop adds C→A to close
            // it. An empty inner list leaves the start point at (0,0).
            it.forEachIndexed { index: Int, pointF: PointF ->
                if (index == 0) {
                    polygonStartPointF.set(pointF)
                    path.reset()
                    path.moveTo(pointF.x, pointF.y)
                } else {
                    path.lineTo(pointF.x, pointF.y)
                }
            }
            path.lineTo(polygonStartPointF.x, polygonStartPointF.y)

            polygons.add(path)
        }
        editorView.refresh()
    }

    /**
     * An out-of-range pos is ignored, and selectFlags is not changed.
     */
    fun removePolygon(pos: Int) {
        if (polygonPointFs.size > pos && polygons.size > pos) {
            polygonPointFs.removeAt(pos)
            polygons.removeAt(pos)
        }
    }

    fun removePolygonAll(removeIndexList: MutableList<Int>) {
        // Targets are collected first and then removed by reference, so removing one does not shift
        // the indices of the rest. Out-of-range indices are skipped.
        val deletePointFList = arrayListOf<ArrayList<PointF>>()
        val deletePathList = arrayListOf<Path>()
        removeIndexList.forEach() {
            if (polygonPointFs.size > it && polygons.size > it) {
                deletePointFList.add(polygonPointFs[it])
                deletePathList.add(polygons[it])
            }
        }
        // ArrayList equality compares contents, so === keeps a polygon with the same points as a
        // deleted one. Paths go through removeAll directly.
        polygonPointFs.removeAll { pointFs -> deletePointFList.any { it === pointFs } }
        polygons.removeAll(deletePathList)
    }

    override fun release() {
        BitmapUtil.recycle(bitmap)
        BitmapUtil.recycle(maskBitmap)
        polygonPointFs.clear()
        polygons.clear()
    }

    /**
     * Returns the index of the first polygon that holds the point, so where polygons overlap the
     * lower index wins, or -1 if none does. The coordinates are truncated, so x 10.9 is tested as
     * 10.
     */
    fun containText(x: Float, y: Float): Int {
        val size = polygons.size
        for (i in 0 until size) {
            val bounds = RectF()
            polygons[i].computeBounds(bounds, true)
            val region = Region()
            // The clip region is the path's bounds cut to integers, so the region follows the
            // polygon's own shape.
            region.setPath(
                polygons[i],
                Region(
                    bounds.left.toInt(),
                    bounds.top.toInt(),
                    bounds.right.toInt(),
                    bounds.bottom.toInt()
                )
            )
            if (region.contains(x.toInt(), y.toInt())) {
                return i
            }
        }
        return -1
    }
}
