/*
 * Places a bitmap as a square in the bottom-right corner of the editor canvas and draws it rotated
 * about the centre of its location box. When deletion is enabled, a close icon is drawn on the
 * rotated top-right corner. init rebuilds the placement matrix, the location box and the
 * quadrilateral, and runs again on resize and on coordinate changes. Touch tests rotate the point
 * back by the layer's angle and check it against quadrilateral. The quadrilateral and delete tests
 * return false whenever the editor is not showing watermarks.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.Rect

import com.sysalor.dazhi.R
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.LayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.WatermarkLayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.util.DimenUtil
import com.sysalor.dazhi.mvvm.ui.view.editor.util.EditorUtil
import com.sysalor.dazhi.utils.BitmapUtil

class WatermarkLayer(var editorView: EditorView, override var bitmap: Bitmap) : Layer() {
    override var layerName: String
    override var layerType = -10
    private val dstRectDelete = Rect()
    private val icDelete: Bitmap
    private val pointF = PointF(0f, 0f)

    init {
        // The index goes up before the name is built, so the first watermark after index 0 is
        // named WatermarkLayer-1.
        editorView.layerIndex++
        layerName = "WatermarkLayer-${editorView.layerIndex}"
        editorView.layerNames.add(layerName)
        icDelete = BitmapFactory.decodeResource(editorView.context.resources, R.drawable.ic_close)
    }

    override fun init(): WatermarkLayer {
        // Resetting first stops repeated init calls from stacking translations.
        matrix.reset()
        val canvasWidth = editorView.canvasWidth.toFloat()
        val canvasHeight = editorView.canvasHeight.toFloat()
        // square watermark, one seventh of the canvas width
        val scaleW = canvasWidth / 7f
        val scaleH = scaleW

        // Dividing by allScale keeps the margin at 10dp on screen at any zoom.
        val paddingDP = DimenUtil.dp2px(editorView.context, 10) / editorView.allScale

        // For a 700-wide canvas, scaleW is 100, and with a padding of 20, transX = 700 − 100 − 20
        // = 580.
        val transX = canvasWidth - scaleW - paddingDP
        val transY = canvasHeight - scaleH - paddingDP

        matrix.postTranslate(transX, transY)
        // Scaling about (transX, transY) keeps the top-left corner fixed while the bitmap shrinks
        // to scaleW. A 500-pixel-wide bitmap gets a factor of 0.2.
        matrix.postScale(scaleW / bitmap.width, scaleH / bitmap.height, transX, transY)
        val padding = DimenUtil.dp2px(editorView.context, TOOL_BOX_PADDING) / editorView.allScale
        // The box reaches TOOL_BOX_PADDING dp beyond the image on every side.
        locationRect.set(
            transX - padding,
            transY - padding,
            transX + scaleW + padding,
            transY + scaleH + padding
        )
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
        return this
    }

    /**
     * The matrix and location box go back to the corner placement, but rotateAngle is kept.
     */
    override fun updateCoordinateSystem(oldW: Float, oldH: Float, oldS: Float) {
        init()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        init()
    }

    /**
     * 1、绘图之前的准备工作
     * 2、绘制图片
     * 3、绘制框
     */
    override fun draw(canvas: Canvas) {
        if (isHide) {
            return
        }
        // 绘图之前的准备工作
        drawPrepare()
        // 绘制图片
        drawImage(canvas)
        // 绘制框
        drawFrame(canvas)
    }

    /**
     * 绘图之前的准备工作
     */
    private fun drawPrepare() {
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
    }

    /**
     * 绘制图片
     */
    private fun drawImage(canvas: Canvas) {
        try {
            // The clip keeps the watermark inside the canvas, and restoreToCount undoes the clip,
            // the rotation and the matrix update together.
            val sc = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
            canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
            canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
            updateMatrix(canvas)
            canvas.drawBitmap(bitmap, matrix, null)
            canvas.restoreToCount(sc)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * 1、设置边框画笔宽度
     * 2、绘制删除按钮
     */
    private fun drawFrame(canvas: Canvas) {
        if (!enableDelete) {
            return
        }

        val sc2 = canvas.save()
        canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())

        updateMatrix(canvas)

        // Only the 1dp stroke width outlives this block, because the rotation and matrix update
        // are undone on the next line.
        locationPaint.strokeWidth = DimenUtil.dp2px(editorView.context, 1f) / editorView.allScale
        canvas.restoreToCount(sc2)

        val sc3 = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
        //删除按钮是以图片旋转之后的右上点来移动的
        canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
        // The icon is 20dp on screen. At allScale 2, where 20dp is 60px, it spans 30 canvas units.
        val width = (DimenUtil.dp2px(editorView.context, 20) / editorView.allScale).toInt()
        val height = (DimenUtil.dp2px(editorView.context, 20) / editorView.allScale).toInt()
        // This is Rect.set(0, 0, width, height) in operator form.
        dstRectDelete[0, 0, width] = height
        // The icon is centred on the quadrilateral's top-right point inside the rotation, so it
        // follows the rotated corner.
        dstRectDelete.offsetTo(
            (quadrilateral.rightTopPoint
                .x - width / 2).toInt(),
            (quadrilateral.rightTopPoint
                .y - height / 2).toInt()
        )
        canvas.drawBitmap(icDelete, null, dstRectDelete, null)
        canvas.restoreToCount(sc3)
    }

    /**
     * 检测x、y是否在locationRect矩形内
     */
    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        // Rotating by −rotateAngle undoes the drawn rotation, so the point can be tested against
        // the unrotated quadrilateral.
        pointF[x] = y
        EditorUtil.rotatePoint(
            pointF,
            locationRect.centerX(),
            locationRect.centerY(),
            -rotateAngle
        )
        return quadrilateral.inQuadrilateral(pointF.x, pointF.y)
    }

    /**
     * 检测x、y是否在矩形内
     */
    override fun detectInQuadrilateral(x: Float, y: Float): Boolean {
        if (!editorView.showWatermark) {
            return false
        }
        pointF[x] = y
        EditorUtil.rotatePoint(
            pointF,
            locationRect.centerX(),
            locationRect.centerY(),
            -rotateAngle
        )
        return quadrilateral.inQuadrilateral(pointF.x, pointF.y)
    }

    /**
     * 检测x、y是否在删除显示区域
     */
    override fun detectInDeleteWatermarkRect(x: Float, y: Float): Boolean {
        // This tests the same quadrilateral as detectInQuadrilateral.
        if (!editorView.showWatermark) {
            return false
        }
        pointF[x] = y
        EditorUtil.rotatePoint(
            pointF,
            locationRect.centerX(),
            locationRect.centerY(),
            -rotateAngle
        )
        return quadrilateral.inQuadrilateral(pointF.x, pointF.y)
    }

    override fun select() {
        // Moving the layer to the top makes it draw above the others, and isShowLocation is then
        // set.
        editorView.moveLayerToTop(this)
        isShowLocation = true
    }

    override fun transform(): LayerData {
        // Only the name, the type and the delete flag are exported, and position and rotation are
        // not carried over.
        val layerData = WatermarkLayerData()
        layerData.layerName = layerName
        layerData.layerType = layerType
        layerData.isShowDelete = enableDelete
        return layerData
    }

    override fun release() {
        // Only the watermark bitmap is recycled here, and icDelete is left as is.
        BitmapUtil.recycle(bitmap)
    }

}
