/*
 * Defines the contract every editor layer fulfils. A layer owns a set of shared paints, a canvas,
 * its geometry (quadrilateral, locationRect, shapeRect and three angles) and two display flags.
 * Hit tests take a touch coordinate and report whether it falls in a given region. Gesture methods
 * take a start and an end point and change the layer's geometry between them.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF

interface ILayer {

    /**
     * The paints are mutable shared state. For example, GraffitiLayer reassigns maskPaint's
     * xfermode on every draw, so whatever was set last persists on the paint.
     */
    var maskPaint: Paint
    var locationPaint: Paint
    var shapePaint: Paint
    var shapeMaskPaint: Paint
    var tonePaint: Paint
    var blendPaint: Paint
    var layerPaint: Paint

    /**
     * Implementations bind this canvas to one of their own bitmaps. GraffitiLayer binds it to its
     * paint bitmap and LocalEditLayer to its mask, so drawing through it edits that bitmap.
     */
    var canvas: Canvas

    var blendMode: Int


    /**
     * In both layers shown, init() fills this from locationRect.
     */
    var quadrilateral: Quadrilateral
    var locationRect: RectF
    var shapeRect: RectF

    /**
     * GraffitiLayer's detectInLocationRect rotates touch points by the negative of this angle
     * about locationRect's centre before testing them.
     */
    var rotateAngle: Float
    var shapeRotateAngle: Float
    var lastAngle: Float
    /**
     * Both layers shown override this flag and isShowQuadrilateral to false.
     */
    var isShowLocation: Boolean
    var isShowQuadrilateral: Boolean

    /**
     * Both layers shown implement this as an empty method.
     */
    fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)

    /**
     * The layers shown draw their bitmaps at 0,0 of the canvas they are given, so any placement
     * comes from that canvas's current transform.
     */
    fun draw(canvas: Canvas)

    /**
     * 检测是否在位置区域内
     */
    fun detectInLocationRect(x: Float, y: Float): Boolean

    /**
     * 检测是否在图层内容区域内
     */
    fun detectInQuadrilateral(x: Float, y: Float): Boolean

    /**
     * Unlike the other hit tests, this returns an Int rather than a Boolean.
     */
    fun detectInControlPoint(x: Float, y: Float): Int

    /**
     * 检测是否在形状拖动区域内
     */
    fun detectInShapeRect(x: Float, y: Float): Boolean

    /**
     * 检测是否在位置内翻转区域内
     */
    fun detectInFlipRect(x: Float, y: Float): Boolean

    /**
     * 检测是否在位置内缩放区域内
     */
    fun detectInZoomRect(x: Float, y: Float): Boolean

    /**
     * 检测是否在位置内删除区域内
     */
    fun detectInDeleteRect(x: Float, y: Float): Boolean

    /**
     * 检测是否在位置内拷贝区域内
     */
    fun detectInCopyRect(x: Float, y: Float): Boolean

    /**
     * 检测是否在位置内旋转区域内
     */
    fun detectInRotateRect(x: Float, y: Float): Boolean

    /**
     * 检测是否在位置内编辑区域内
     */
    fun detectInEditRect(x: Float, y: Float): Boolean

    /**
     * 检测是否在位置内双击区域内
     */
    fun detectInDoubleClickRect(x: Float, y: Float): Boolean

    /**
     * 检测是否在缩放Y把手内
     */
    fun detectInScaleYHandle(x: Float, y: Float): Boolean

    /**
     * 检测是否在缩放X把手内
     */
    fun detectInScaleXHandle(x: Float, y: Float): Boolean

    /**
     * 检测是否在缩放把手内
     */
    fun detectInScaleHandle(x: Float, y: Float): Boolean

    /**
     * 检测是否在拉伸把手内
     */
    fun detectInStretchHandle(x: Float, y: Float): Boolean


    /**
     * 检测是否在形状缩放X把手内
     */
    fun detectInShapeScaleXHandle(x: Float, y: Float): Boolean

    /**
     * 检测是否在形状缩放Y把手内
     */
    fun detectInShapeScaleYHandle(x: Float, y: Float): Boolean

    /**
     * 检测是否在位置内删除区域内
     */
    fun detectInShapeDeleteRect(x: Float, y: Float): Boolean

    /**
     * 检测是否在位置内旋转区域内
     */
    fun detectInShapeRotateRect(x: Float, y: Float): Boolean

    /**
     * 检测是否在位置内反向区域内
     */
    fun detectInShapeReverse(x: Float, y: Float): Boolean

    /**
     * 检测是否在位置内Zoom区域内
     */
    fun detectInShapeZoomRect(x: Float, y: Float): Boolean

    /**
     * 检测是否在位置内编辑蒙版区域内
     */
    fun detectInEditMaskRect(x: Float, y: Float): Boolean

    /**
     * 检测是否在位置内翻转ToolBox区域内
     */
    fun detectInToolBoxFlip(x: Float, y: Float): Boolean

    /**
     * 检测是否在位置内拷贝ToolBox区域内
     */
    fun detectInToolBoxCopy(x: Float, y: Float): Boolean

    /**
     * 检测是否在位置内去水印区域内
     */
    fun detectInDeleteWatermarkRect(x: Float, y: Float): Boolean

    /**
     * 检测是否在触控区域内
     */
    fun detectInTouchRect(x: Float, y: Float)

    /**
     * 检测是否在触控限定区域内
     */
    fun inLimitArea(start: PointF, end: PointF): Boolean

    /**
     * GraffitiLayer implements this as an empty method.
     */
    fun select()

    fun edit()

    fun flip()

    fun delete()

    fun deleteShape()

    fun editMask()

    fun auto(bitmap: Bitmap)

    fun rotateAndScale(start: PointF, end: PointF)

    /**
     * This overload adds an explicit scale factor to the two-point version above.
     */
    fun rotateAndScale(start: PointF, end: PointF, scale: Float)

    fun stretch(start: PointF, end: PointF)

    fun rotate(start: PointF, end: PointF)

    fun translate(start: PointF, end: PointF)

    fun translateShape(start: PointF, end: PointF)

    fun changePerspective(start: PointF, end: PointF)

    /**
     * 透视前移
     */
    fun ghost(start: PointF, end: PointF)

    /**
     * Pairs with the overloads that take an isX flag. The flag selects a single axis, as the
     * comment on that overload states.
     */
    fun scale(start: PointF, end: PointF)
    fun scaleShape(start: PointF, end: PointF)

    /**
     * 支持X\Y轴分别缩放
     */
    fun scale(start: PointF, end: PointF, isX: Boolean)
    /**
     * This is the shape counterpart of the per-axis scale above. It applies to shapeRect rather
     * than to the layer itself.
     */
    fun scaleShape(start: PointF, end: PointF, isX: Boolean)

    fun rotateAndScaleShape(start: PointF, end: PointF)
}
