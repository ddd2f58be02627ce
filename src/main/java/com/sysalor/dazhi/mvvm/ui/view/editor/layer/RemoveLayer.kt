/*
 * RemoveLayer draws a source bitmap and, depending on mode, adds one of these: a half-transparent
 * mask in object-removal mode, highlighted polygons with a centred delete icon in text-removal
 * mode, or a brush dot at the touch point. Each polygon is held twice, as a point list in
 * polygonPointFs and as a closed Path in polygons, at the same index. setPolygons rebuilds both
 * lists and removePolygon trims both. containText hit-tests the Paths and returns an index that is
 * valid in both lists. Stroke dashes and icon sizes are divided by editorView.allScale.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region

import androidx.core.content.ContextCompat

import com.sysalor.dazhi.R
import com.sysalor.dazhi.analytics.isUseful
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.util.DimenUtil
import com.sysalor.dazhi.mvvm.ui.view.editor.util.EditorUtil
import com.sysalor.dazhi.utils.BitmapUtil

import java.util.Collections

class RemoveLayer(var editorView: EditorView, override var bitmap: Bitmap) : Layer() {
    /**
     * Blank ARGB_8888 bitmap the same size as the image; the init block binds the layer canvas to
     * it, so mask strokes land here rather than on the image.
     */
    override var maskBitmap: Bitmap = Bitmap.createBitmap(
        bitmap.width,
        bitmap.height,
        Bitmap.Config.ARGB_8888
    )
    override var layerName: String = "RemoveLayer"
    override var layerType: Int = TYPE_REMOVE
    override var locationRect: RectF = RectF(
        0f,
        0f,
        bitmap.width.toFloat(),
        bitmap.height.toFloat()
    )

    private val polygonBgPaint: Paint = Paint()
    private val polygonPaint: Paint = Paint()
    private var circlePaint: Paint = Paint()
    private var pointPaint: Paint = Paint()
    private var brushPaint: Paint = Paint()
    private val dstRectDelete: Rect = Rect()
    var indicator = true //是否显示画笔轨迹

    /**
     * Must stay index-aligned with polygonPointFs, because drawPolygons reads
     * polygonPointFs[index] for each Path it draws.
     */
    private val polygons: MutableList<Path> = Collections.synchronizedList(
        mutableListOf()
    )
    var polygonPointFs = Collections.synchronizedList(
        mutableListOf<ArrayList<PointF>>()
    )

    private var icDelete: Bitmap

    override fun init(): RemoveLayer {
        // Loads locationRect into quadrilateral under the current perspectiveFlag, then resets the
        // flag to -1.
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
        return this
    }
    init {
        editorView.layerNames.add(layerName)
        canvas.setBitmap(maskBitmap)
        canvas.drawColor(Color.TRANSPARENT)
        // Alpha 128 makes drawMask blend the mask at half opacity over the image.
        layerPaint.alpha = 128

        icDelete = BitmapFactory.decodeResource(
            editorView.context.resources,
            R.mipmap.e_ic_layer_remove_text
        )

        circlePaint.color =
            ContextCompat.getColor(editorView.context, R.color.app_accent)
        circlePaint.style = Paint.Style.STROKE
        circlePaint.isAntiAlias = true
        circlePaint.isDither = true

        pointPaint.color =
            ContextCompat.getColor(editorView.context, R.color.app_accent)
        pointPaint.style = Paint.Style.FILL
        pointPaint.isAntiAlias = true
        pointPaint.isDither = true

        brushPaint.color =
            ContextCompat.getColor(editorView.context, R.color.app_accent)
        brushPaint.style = Paint.Style.FILL
        brushPaint.isAntiAlias = true
        brushPaint.isDither = true

        polygonBgPaint.color = ContextCompat.getColor(
            editorView.context,
            R.color.app_accent
        )
        polygonBgPaint.isAntiAlias = true
        polygonBgPaint.isDither = true

        polygonPaint.color = ContextCompat.getColor(
            editorView.context,
            R.color.app_accent
        )
        polygonPaint.strokeWidth = 4f
        polygonPaint.isAntiAlias = true
        polygonPaint.isDither = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

    }

    override fun draw(canvas: Canvas) {
        // Order matters: the image goes first, then the overlays, with the brush indicator last so
        // it sits on top.
        drawImage(canvas)
        drawMask(canvas)
        drawAnimator(canvas)
        drawPolygons(canvas)

        drawIndicator(canvas) //画笔轨迹
    }

    private fun drawImage(canvas: Canvas) {
        canvas.drawBitmap(bitmap, 0f, 0f, null)
    }

    private fun drawMask(canvas: Canvas) {
        if(mode != MODE_REMOVE_OBJECT) return
        canvas.drawBitmap(maskBitmap, 0f, 0f, layerPaint)
    }

    private fun drawAnimator(canvas: Canvas) {
    }

    private fun drawPolygons(canvas: Canvas) {
        if(mode != MODE_REMOVE_TEXT) return
        polygons.forEachIndexed { index, path ->

            polygonBgPaint.style = Paint.Style.FILL
            polygonBgPaint.alpha = 128
            polygonBgPaint.pathEffect = null
            canvas.drawPath(path, polygonBgPaint)

            polygonPaint.style = Paint.Style.STROKE
            // Dash and gap are 15 divided by allScale; at allScale 2 they are 7.5 layer units, so
            // they keep the same on-screen length at any zoom.
            polygonPaint.pathEffect =
                DashPathEffect(floatArrayOf(
                    15f / editorView.allScale,
                    15f / editorView.allScale
                ), 0f)
            polygonPaint.alpha = 255
            canvas.drawPath(path, polygonPaint)

            //删除图标
            val pp: ArrayList<PointF> = polygonPointFs[index]
            //四边形中心点
            val ppc: PointF = EditorUtil.ppCenterPoint(pp[0].x, pp[0].y, pp[2].x, pp[2].y)
            val width: Float = EditorUtil.pointToPoint(pp[0].x, pp[0].y, pp[1].x, pp[1].y)
            val high: Float = EditorUtil.pointToPoint(pp[0].x, pp[0].y, pp[3].x, pp[3].y)
            //图标固定长度
            val fLen: Float = DimenUtil.dp2px(editorView.context, 8)
            //图标长度不能超过矩形的宽高一半
            val len: Float = Math.min(Math.min(width, high) / 2, fLen)
            //计算缩放图标缩放后大小
            val len2: Float = len / editorView.allScale

            // Kotlin's indexed-set form of Rect.set(left, top, right, bottom), centred on ppc with
            // each coordinate truncated to Int.
            dstRectDelete[(ppc.x - len2).toInt(), (ppc.y - len2).toInt(), (ppc.x + len2).toInt()] =
                (ppc.y + len2).toInt()

            canvas.drawBitmap(
                icDelete,
                null,
                dstRectDelete, //缩放图片大小
                null
            )
        }
    }

    private fun drawIndicator(canvas: Canvas) {
        if(!indicator) return
        // Only the brush modes show the dot; text and smart removal skip it.
        if(mode == MODE_REMOVE_TEXT || mode == MODE_REMOVE_SMART) return

        editorView.toX(editorView.touchX)
        editorView.toY(editorView.touchY)
        // The scale and translate run between save and restore, so they affect only this 12-radius
        // dot and not later draws.
        canvas.save()
        canvas.scale(1 / editorView.allScale, 1 / editorView.allScale)
        canvas.translate(-editorView.getAllTranX(), -editorView.getAllTranY())

        canvas.drawCircle(
            editorView.touchX,
            editorView.touchY,
            12f,
            brushPaint
        )
        canvas.restore()
    }

    fun setFuncMode(mode: Int) {
        this.mode = mode
        editorView.refresh()
    }

    fun updateBitmap(bitmap: Bitmap) {
        if (!bitmap.isUseful()) {
            return
        }
        // Stores a mutable ARGB_8888 copy rather than the caller's bitmap, so later edits or
        // recycling of either bitmap do not touch the other.
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        editorView.refresh()
    }

    fun setPolygons(list: ArrayList<ArrayList<PointF>>) {
        // Both lists are cleared and then refilled together, which keeps their indices aligned.
        this.polygonPointFs.clear()
        this.polygons.clear()
        this.polygonPointFs.addAll(list)
        list.forEach { item ->
            val path = Path()
            val start = PointF()
            // Each point list becomes one closed path: moveTo the first point, lineTo every later
            // point, then lineTo back to the first point.
            item.forEachIndexed { index, pointF ->
                if (index == 0) {
                    start.set(pointF)
                    path.reset()
                    path.moveTo(pointF.x, pointF.y)
                } else {
                    path.lineTo(pointF.x, pointF.y)
                }
            }
            path.lineTo(start.x, start.y)

            polygons.add(path)
        }
        editorView.refresh()
    }

    fun removePolygon(pos: Int) {
        // Removes only when pos is below both sizes, so both lists lose the same entry or neither
        // does.
        if (polygonPointFs.size > pos && polygons.size > pos) {
            polygonPointFs.removeAt(pos)
            polygons.removeAt(pos)
        }
    }

    override fun release() {
        // Recycles both bitmaps, so the layer must not be drawn after release.
        BitmapUtil.recycle(bitmap)
        BitmapUtil.recycle(maskBitmap)
        polygonPointFs.clear()
        polygons.clear()
    }

    /**
     * 返回包含点(x, y)的多边形下标，没有则返回-1
     */
    fun containText(x: Float, y: Float): Int {
        val size: Int = polygons.size
        for (i in 0 until size) {
            val bounds = RectF()
            // The region is clipped to the path bounds truncated to Int; both the bounds and the
            // point (x, y) lose their fractions, so x = 10.9 is tested as 10.
            polygons[i].computeBounds(bounds, true)
            val region = Region()
            region.setPath(
                polygons[i],
                Region(
                    bounds.left.toInt(), bounds.top.toInt(),
                    bounds.right.toInt(), bounds.bottom.toInt()
                )
            )
            if (region.contains(x.toInt(), y.toInt())) {
                // The first match wins, so where polygons overlap, the lower index is returned.
                return i
            }
        }
        return -1
    }
}
