/*
 * Base class for editor layers: it holds the state layers share (type, mode and blend constants,
 * matrices, rectangles, paints, bitmaps, listeners) and gives each gesture, hit-test and action
 * hook of ILayer a do-nothing default for subclasses to override. The real work here is masking
 * and handle detection. shapeToMask maps the pending shape bitmap back through the layer's matrix,
 * perspective and rotations onto the layer canvas, using the four-corner mapping from locationRect
 * to quadrilateral that updateMatrix builds. selectShapeMask picks a shape mode from the detect
 * hooks in a fixed priority, and detectInTouchRect stores in touchIndex the handle under a touch.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import com.sysalor.dazhi.analytics.isUseful
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.LayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.util.BlendUtil
import com.sysalor.dazhi.mvvm.ui.view.editor.util.EditorUtil

/**图层基类*/
open class Layer : ILayer {
    /**
     * Four groups of integer codes live here: TYPE_ values for layerType (zero and positive for
     * canvas, image and text, negative for the rest), MODE_ values for mode, TOUCH_INDEX_ values
     * written to touchIndex, and Mode_ values handed to BlendUtil.intToXfermode.
     */
    companion object {
        //********************************************************************************
        // 常量
        //********************************************************************************

        // DEFAULT
        const val TYPE_CANVAS = 0

        const val TYPE_IMAGE = 1

        const val TYPE_TEXT = 2

        // 负数
        const val TYPE_CROP = -1

        const val TYPE_STICKER = -2

        const val TYPE_BACKGROUND = -3

        const val TYPE_ADD = -4

        const val TYPE_CLIPBOARD = -5

        const val TYPE_SHAPE = -6

        const val TYPE_ATMOSPHERE = -7

        const val TYPE_FRAME = -8

        const val TYPE_PUZZLE = -9

        const val TYPE_WATERMARK = -10

        const val TYPE_NINEPATCH = -11

        const val TYPE_GRAFFITI = -12

        const val TYPE_FOREGROUND = -13

        const val TYPE_ID_PHOTO_BASE_LINE = -14

        const val TYPE_FUSION = -15

        const val TYPE_FORMAL_WEAR = -16

        const val TYPE_EGL_MASK = -17

        const val TYPE_CUTOUT = -18

        const val TYPE_TEXT_2 = -19

        const val TYPE_REPLACE_BG = -20

        const val TYPE_REMOVE = -21

        const val TYPE_LOCAL_EDIT = -22

        const val TYPE_AUTO_REMOVE = -23


        /**
         * MODE_ codes are stored in mode; that field starts at MODE_MASK_ERASER, not at
         * MODE_DEFAULT, and selectShapeMask writes only MODE_SHAPE_ codes into it.
         */
        const val MODE_DEFAULT = -1

        const val MODE_MASK_ERASER = 3

        const val MODE_MASK_RESTORE = 4

        const val MODE_SHAPE_MOVE = 5

        const val MODE_SHAPE_ZOOM = 6

        const val MODE_SHAPE_ROTATE = 7

        const val MODE_SHAPE_DELETE = 8

        const val MODE_GRAFFITI_BRUSH_LINE = 9

        const val MODE_GRAFFITI_BRUSH_DOTS = 10

        const val MODE_GRAFFITI_BRUSH_PATTERN = 11

        const val MODE_GRAFFITI_BRUSH_LIGHT = 12

        const val MODE_GRAFFITI_BRUSH_ERASER = 13

        const val MODE_GRAFFITI_BRUSH_TEXT = 14

        const val MODE_GRAFFITI_BRUSH_MOSAIC_0 = 15

        const val MODE_GRAFFITI_BRUSH_MOSAIC_1 = 16

        const val MODE_SHAPE_SCALE_X = 17

        const val MODE_SHAPE_SCALE_Y = 18

        const val MODE_SHAPE_REVERSE = 19

        const val MODE_CUTOUT_LASSO = 20

        const val MODE_CUTOUT_SMART_ERASER = 21

        const val MODE_CUTOUT_ERASER = 22

        const val MODE_CUTOUT_RESTORE = 23

        const val MODE_BG_GHOST = 24

        const val MODE_BG_BRIGHT = 25

        const val MODE_BG_FEATHER = 26

        const val MODE_BG_STROKE = 27

        const val MODE_BG_MATERIAL = 28

        const val MODE_BG_FUSION = 29

        const val MODE_BG_BLUR = 30

        const val MODE_REMOVE_OBJECT = 31

        const val MODE_REMOVE_BLEMISH = 32

        const val MODE_REMOVE_TEXT = 33

        const val MODE_BG_ADJUST = 34

        // 画笔绘制
        const val MODE_LOCAL_EDIT_DRAW = 35

        // 橡皮擦
        const val MODE_LOCAL_EDIT_ERASER = 36

        /**
         * 智能擦除
         */
        const val MODE_REMOVE_SMART = 37

        /**
         * 自动擦除
         */
        const val MODE_REMOVE_TRACE = 39

        /**
         * 擦除Mask
         */
        const val MODE_REMOVE_MASK = 40


        /**
         * NONE
         */
        const val MODE_REMOVE_IDLE = 41

        /**
         * 消除动漫水印
         */
        const val MODE_REMOVE_ANIME = 42

        /**
         * Codes 1 to 8 are set by the four-argument detectInTouchRect for handles on locationRect;
         * -1 in touchIndex means no handle.
         */
        const val TOUCH_INDEX_LEFT = 1

        const val TOUCH_INDEX_TOP = 2

        const val TOUCH_INDEX_RIGHT = 3

        const val TOUCH_INDEX_BOTTOM = 4

        const val TOUCH_INDEX_LEFT_TOP = 5

        const val TOUCH_INDEX_LEFT_BOTTOM = 6

        const val TOUCH_INDEX_RIGHT_TOP = 7

        const val TOUCH_INDEX_RIGHT_BOTTOM = 8

        /**
         * Codes 9 to 16 are set instead while shapeBitmap is non-null, for handles on shapeRect.
         */
        const val TOUCH_INDEX_SHAPE_LEFT = 9

        const val TOUCH_INDEX_SHAPE_TOP = 10

        const val TOUCH_INDEX_SHAPE_RIGHT = 11

        const val TOUCH_INDEX_SHAPE_BOTTOM = 12

        const val TOUCH_INDEX_SHAPE_LEFT_TOP = 13

        const val TOUCH_INDEX_SHAPE_LEFT_BOTTOM = 14

        const val TOUCH_INDEX_SHAPE_RIGHT_TOP = 15

        const val TOUCH_INDEX_SHAPE_RIGHT_BOTTOM = 16

        /**
         * The init block passes these codes to BlendUtil.intToXfermode to obtain the paints'
         * transfer modes.
         */
        const val Mode_CLEAR = 0

        const val Mode_SRC = 1

        const val Mode_DST = 2

        const val Mode_SRC_OVER = 3

        const val Mode_DST_OVER = 4

        const val Mode_SRC_IN = 5

        const val Mode_DST_IN = 6

        const val Mode_SRC_OUT = 7

        const val Mode_DST_OUT = 8

        const val Mode_SRC_ATOP = 9

        const val Mode_DST_ATOP = 10

        const val Mode_XOR = 11

        const val Mode_ADD = 12

        const val Mode_MULTIPLY = 13

        const val Mode_SCREEN = 14

        const val Mode_OVERLAY = 15

        const val Mode_DARKEN = 16

        const val Mode_LIGHTEN = 17
    }


    //********************************************************************************
    // 图层基本属性
    //********************************************************************************

    /**
     * 图层最小的缩放比
     */
    open var MIN_SCALE = 0.8f

    open var TOOL_BOX_PADDING = 0

    open var layerName: String = ""

    open var layerType: Int = 0

    /**
     * Layer transform; shapeToMask concatenates its inverse onto canvas before drawing the shape.
     */
    open var matrix: Matrix = Matrix()

    /**
     * Placement of shapeBitmap and shapeMaskBitmap, applied by shapeToMask when it draws them.
     */
    open var shapeMatrix: Matrix = Matrix()

    /**
     * 当前图层是否被选中
     */
    open var isSelect: Boolean = false

    /**
     * 图层是否隐藏
     */
    open var isHide = false

    /**
     * 图层是否可用
     */
    open var enable: Boolean = true

    /**
     * 图层是否可删除
     */
    open var enableDelete: Boolean = true

    /**
     * 背景层是否可复制
     */
    open var enableCopy: Boolean = true

    open var flipScale = floatArrayOf(1f, 1f)

    open var mode = MODE_MASK_ERASER

    /**
     * 蒙版是否已反转
     * */
    open var isReverse = false

    /**
     * 是否逆向套索
     * */
    open var isShapeReverse = false

    /**
     * 透视纠正Mode
     */
    open var perspectiveFlag = -1

    /**
     * 图层是否可排序
     */
    open var enableSort = true

    /**
     * 原始背景比例
     */
    override var locationRect: RectF = RectF()

    /**
     * Rectangle of the shape selection; its centre is the pivot for shapeRotateAngle, and
     * detectInTouchRect builds the shape handles from it.
     */
    override var shapeRect: RectF = RectF()

    /**
     * 图像四边坐标
     */
    override var quadrilateral: Quadrilateral = Quadrilateral()


    /**
     * 图层旋转角度
     */
    override var rotateAngle = 0f

    /**
     * 选区旋转角度
     */
    override var shapeRotateAngle = 0f

    /**
     * 图层最后一次旋转角度
     * */
    override var lastAngle = 0f

    //********************************************************************************
    // 绘图属性
    //********************************************************************************

    open var shapeBitmap: Bitmap? = null

    /**
     * Drawn first into shapeToMask's offscreen layer, as the destination that shapeBitmap is
     * composited against; set back to null afterwards.
     */
    open var shapeMaskBitmap: Bitmap? = null

    open var maskTraceBitmap: Bitmap? = null

    open var maskTraceCanvas: Canvas? = null

    open var onModeChangedListener: ((mode: Int) -> (Unit))? = null

    open var onShapeDeleteListener: (() -> (Unit))? = null

    open var onMaskChangedListener: (() -> (Unit))? = null

    open var pickedColor = 0

    open var toneColor: Int = 0

    open var toneValue = 0f

    override var blendMode = -1

    override var blendPaint: Paint = Paint()

    /**
     * 图层画布
     */
    final override var canvas: Canvas = Canvas()

    /**
     * 擦除画笔
     */
    final override var maskPaint = Paint()

    final override var tonePaint = Paint()

    final override var locationPaint = Paint()

    final override var shapePaint = Paint()

    /**
     * Paint used for shapeBitmap in shapeToMask; its transfer mode decides whether the shape keeps
     * or cuts the mask, and reverseShape swaps it.
     */
    final override var shapeMaskPaint = Paint()

    final override var layerPaint = Paint()

    override var isShowLocation = false

    override var isShowQuadrilateral = false

    //********************************************************************************
    // 绘图方法
    //********************************************************************************

    open lateinit var bitmap: Bitmap

    open lateinit var sourceBitmap: Bitmap

    open lateinit var maskBitmap: Bitmap

    init {
        // tonePaint starts fully transparent, so it adds nothing to a drawing until its alpha is
        // raised.
        tonePaint.alpha = (0)
        tonePaint.isDither = true
        tonePaint.isAntiAlias = true

        maskPaint.isDither = true
        maskPaint.isAntiAlias = true
        // maskPaint and shapePaint take the transfer mode BlendUtil maps from Mode_DST_OUT,
        // shapeMaskPaint the one for Mode_SRC_IN; reverseShape later replaces shapeMaskPaint's
        // with a PorterDuffXfermode it builds directly.
        maskPaint.xfermode = BlendUtil.intToXfermode(Mode_DST_OUT)

        shapePaint.isDither = true
        shapePaint.isAntiAlias = true
        shapePaint.xfermode = BlendUtil.intToXfermode(Mode_DST_OUT)

        shapeMaskPaint.isDither = true
        shapeMaskPaint.isAntiAlias = true
        shapeMaskPaint.xfermode = BlendUtil.intToXfermode(Mode_SRC_IN)

        locationPaint.isDither = true
        locationPaint.isAntiAlias = true
        locationPaint.color = Color.parseColor("#0095D2")
        // STROKE style makes locationPaint outline a rectangle rather than fill it.
        locationPaint.style = Paint.Style.STROKE

        layerPaint.isDither = true
        layerPaint.isAntiAlias = true
    }

    /**
     * 图像绘制
     */
    override fun draw(canvas: Canvas) {}

    /**
     * The base layer places no limit on where a gesture may go, so every start and end pair is
     * accepted.
     */
    override fun inLimitArea(start: PointF, end: PointF): Boolean {
        return true
    }


    /**
     * 拖动图层
     * 只允许图层跟随触点平移
     */
    override fun translate(start: PointF, end: PointF) {

    }


    /**
     * 拖动图片
     * 只允许图层跟随触点平移
     */
    override fun translateShape(start: PointF, end: PointF) {

    }

    /**
     * 改变透视角度
     * 允许超出图层范围改变位置
     */
    override fun changePerspective(start: PointF, end: PointF) {

    }

    /**
     * 旋转图像
     * 只允许图层跟随触点旋转
     */
    override fun rotate(start: PointF, end: PointF) {

    }

    /**
     * 缩放图像
     * 只允许图层跟随触点缩放
     */
    override fun scale(start: PointF, end: PointF) {

    }

    override fun scale(start: PointF, end: PointF, isX: Boolean) {

    }

    override fun scaleShape(start: PointF, end: PointF) {

    }

    override fun scaleShape(start: PointF, end: PointF, isX: Boolean) {

    }


    /**
     * 旋转并缩放图像
     * 只允许图层跟随触点旋转缩放
     */
    override fun rotateAndScale(start: PointF, end: PointF, scale: Float) {

    }

    override fun rotateAndScaleShape(start: PointF, end: PointF) {

    }

    /**
     * 1.旋转并缩放图像
     * 2.只允许图层跟随触点旋转缩放
     */
    override fun rotateAndScale(start: PointF, end: PointF) {

    }

    /**
     * 拉伸图像
     * 只允许图层跟随触点拉伸
     */
    override fun stretch(start: PointF, end: PointF) {

    }

    override fun ghost(start: PointF, end: PointF) {

    }

    /**
     * 触点监测
     */
    override fun detectInTouchRect(x: Float, y: Float) {

    }

    //********************************************************************************
    // 矩形监听
    //********************************************************************************

    override fun detectInDoubleClickRect(x: Float, y: Float): Boolean {
        // All detect hooks in the base class report a miss, so a plain Layer claims no handle or
        // button and selectShapeMask on it always ends in MODE_SHAPE_MOVE.
        return false
    }

    /**
     * 判断是否落在删除矩形范围内
     */
    override fun detectInDeleteRect(x: Float, y: Float): Boolean {
        return false
    }

    /**
     * 判断是否落在删除矩形范围内
     */
    override fun detectInShapeDeleteRect(x: Float, y: Float): Boolean {
        return false
    }

    /**
     * 判断是否落在复制矩形范围内
     */
    override fun detectInCopyRect(x: Float, y: Float): Boolean {
        return false
    }

    /**
     * 判断是否落在编辑矩形范围
     */
    override fun detectInEditRect(x: Float, y: Float): Boolean {
        return false
    }

    /**
     * 判断是否落在编辑蒙版矩形范围
     */
    override fun detectInEditMaskRect(x: Float, y: Float): Boolean {
        return false
    }

    /**
     * 判断是否落在翻转矩形范围内
     */
    override fun detectInFlipRect(x: Float, y: Float): Boolean {
        return false
    }

    /**
     * 判断是否落在旋转矩形范围内
     */
    override fun detectInRotateRect(x: Float, y: Float): Boolean {
        return false
    }


    /**
     * 判断是否落在旋转矩形范围内
     */
    override fun detectInShapeRotateRect(x: Float, y: Float): Boolean {
        return false
    }

    /**
     * 判断是否落在缩放矩形范围内
     */
    override fun detectInZoomRect(x: Float, y: Float): Boolean {
        return false
    }


    /**
     * 判断是否落在缩放矩形范围内
     */
    override fun detectInShapeZoomRect(x: Float, y: Float): Boolean {
        return false
    }


    /**
     * 判断是否落在位置矩形范围内
     */
    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        return false
    }

    override fun detectInShapeRect(x: Float, y: Float): Boolean {
        return false
    }

    /**
     * 判断是否落在图像边角
     */
    override fun detectInStretchHandle(x: Float, y: Float): Boolean {
        return false
    }

    override fun detectInControlPoint(x: Float, y: Float): Int {
        return 0
    }

    override fun detectInQuadrilateral(x: Float, y: Float): Boolean {
        return false
    }

    override fun detectInScaleHandle(x: Float, y: Float): Boolean {
        return false
    }

    override fun detectInScaleXHandle(x: Float, y: Float): Boolean {
        return false
    }


    override fun detectInShapeScaleXHandle(x: Float, y: Float): Boolean {
        return false
    }

    override fun detectInScaleYHandle(x: Float, y: Float): Boolean {
        return false
    }


    override fun detectInShapeScaleYHandle(x: Float, y: Float): Boolean {
        return false
    }

    override fun detectInToolBoxCopy(x: Float, y: Float): Boolean {
        return false
    }

    override fun detectInToolBoxFlip(x: Float, y: Float): Boolean {
        return false
    }

    override fun detectInDeleteWatermarkRect(x: Float, y: Float): Boolean {
        return false
    }

    override fun detectInShapeReverse(x: Float, y: Float): Boolean {
        return false
    }

    //********************************************************************************
    // 数据监听
    //********************************************************************************

    /**
     * View大小变化
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

    }

    /**
     * 坐标系变化
     */
    open fun updateCoordinateSystem(oldW: Float, oldH: Float, oldS: Float) {

    }


    //********************************************************************************
    // 图层操作
    //********************************************************************************

    /**
     * 自动识别
     */
    override fun auto(bitmap: Bitmap) {

    }

    /**
     * 翻转
     */
    override fun flip() {

    }

    /**
     * 编辑
     */
    override fun edit() {

    }

    /**
     * 删除
     */
    override fun delete() {

    }

    override fun deleteShape() {

    }

    /**
     * 选中图层
     */
    override fun select() {

    }

    override fun editMask() {

    }

    /**
     * 释放资源
     */
    open fun release() {}

    /**
     * Returns the same instance so a new layer can be set up and used in one expression.
     */
    open fun init(): Layer {
        return this
    }


    /**
     * The base copy reads nothing from layer and returns a new default Layer.
     */
    open fun copy(layer: Layer): Layer {
        return Layer()
    }


    //********************************************************************************
    // 矩阵转换
    //********************************************************************************

    open fun setShapeMask(bitmap: Bitmap?) {

    }

    /**
     * Painting an opaque colour with XOR inverts the alpha of every pixel on canvas: result alpha
     * is 1 + a − 2a = 1 − a, so a pixel at 0.25 ends at 0.75, an opaque pixel turns clear and a
     * clear one turns opaque red. A second call restores the coverage (not the colours), and
     * isReverse tracks which state is current.
     */
    open fun reverseMask() {
        canvas.drawColor(Color.RED, PorterDuff.Mode.XOR)
        isReverse = !isReverse
    }

    open fun reverseShape() {
        // Reads isShapeReverse before toggling it: when false the paint switches to DST_OUT, so in
        // shapeToMask shapeMaskBitmap survives only outside the shape; when true it returns to
        // SRC_IN, so shapeBitmap survives only where shapeMaskBitmap has coverage.
        shapeMaskPaint.xfermode = if (isShapeReverse) {
            PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        } else {
            PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        }
        isShapeReverse = !isShapeReverse
    }

    /**
     * Bakes the pending shape into the layer canvas and then drops it; afterwards shapeBitmap is
     * null, so detectInTouchRect tests the location handles again.
     */
    fun shapeToMask() {
        if (!shapeBitmap.isUseful()) {
            return
        }
        // The steps undo the layer transform, then the perspective, then the layer rotation, and
        // finally apply the shape rotation, so shapeMatrix draws in the shape's own frame; if
        // this.matrix is singular, invert leaves this new matrix at identity and nothing is
        // undone.
        val matrix = Matrix()
        this.matrix.invert(matrix)
        canvas.save()
        canvas.concat(matrix)
        updateMatrix(this, canvas)
        // Rotating by 360 − rotateAngle is the same turn as −rotateAngle about the location
        // centre: a layer at 30° is turned 330°, that is, back by 30°.
        canvas.rotate(360 - rotateAngle, locationRect.centerX(), locationRect.centerY())
        canvas.rotate(shapeRotateAngle, shapeRect.centerX(), shapeRect.centerY())
        // saveLayer gives an empty offscreen buffer, so shapeMaskPaint's transfer mode combines
        // the shape only with shapeMaskBitmap, not with pixels already on canvas; restoreToCount
        // then blends the result onto canvas normally.
        val count = canvas.saveLayer(null, null)
        // With shapeMaskBitmap null the buffer stays empty, and under SRC_IN or DST_OUT drawing
        // shapeBitmap over empty pixels leaves them empty, so nothing reaches canvas.
        shapeMaskBitmap?.let {
            canvas.drawBitmap(it, shapeMatrix, null)
        }
        canvas.drawBitmap(shapeBitmap!!, shapeMatrix, shapeMaskPaint)
        canvas.restoreToCount(count)
        canvas.restore()
        // Clearing both bitmaps ends the shape session; from here touches go to the location
        // handles.
        shapeBitmap = null
        shapeMaskBitmap = null
    }

    /**
     * Applies the perspective mapping to canvas and keeps its inverse in perspectiveMatrix. Both
     * arrays list corners left-top, right-top, right-bottom, left-bottom, so each locationRect
     * corner pairs with the matching quadrilateral corner.
     */
    fun updateMatrix(canvas: Canvas) {
        /* 原始矩形区域与新位置生成矩阵，为了计算映射矩阵 */
        val src = floatArrayOf(
            locationRect.left,
            locationRect.top,
            locationRect.right,
            locationRect.top,
            locationRect.right,
            locationRect.bottom,
            locationRect.left,
            locationRect.bottom
        )
        val dst = floatArrayOf(
            quadrilateral.leftTopPoint.x,
            quadrilateral.leftTopPoint.y,
            quadrilateral.rightTopPoint.x,
            quadrilateral.rightTopPoint.y,
            quadrilateral.rightBottomPoint.x,
            quadrilateral.rightBottomPoint.y,
            quadrilateral.leftBottomPoint.x,
            quadrilateral.leftBottomPoint.y
        )

        // 生成映射矩阵
        val matrix = Matrix()
        // src.size shr 1 is 8 / 2 = 4 point pairs, the count at which setPolyToPoly can give a
        // full perspective mapping rather than only an affine one; if the quadrilateral equals
        // locationRect the result is the identity.
        matrix.setPolyToPoly(src, 0, dst, 0, src.size shr 1)
        // Reset before invert: Matrix.invert leaves its target untouched when the mapping is
        // singular, so perspectiveMatrix then stays identity instead of keeping an old inverse.
        perspectiveMatrix.reset()
        matrix.invert(perspectiveMatrix)

        // 透视效果
        canvas.concat(matrix)
    }

    /**
     * Same corner pairing as updateMatrix(Canvas), but concatenates the inverse, which removes the
     * perspective from canvas; shapeToMask uses it, and it leaves perspectiveMatrix unchanged.
     */
    private fun updateMatrix(layer: Layer, canvas: Canvas) {
        /* 原始矩形区域与新位置生成矩阵，为了计算映射矩阵 */
        val src = floatArrayOf(
            layer.locationRect.left,
            layer.locationRect.top,
            layer.locationRect.right,
            layer.locationRect.top,
            layer.locationRect.right,
            layer.locationRect.bottom,
            layer.locationRect.left,
            layer.locationRect.bottom
        )
        val dst = floatArrayOf(
            layer.quadrilateral.leftTopPoint.x,
            layer.quadrilateral.leftTopPoint.y,
            layer.quadrilateral.rightTopPoint.x,
            layer.quadrilateral.rightTopPoint.y,
            layer.quadrilateral.rightBottomPoint.x,
            layer.quadrilateral.rightBottomPoint.y,
            layer.quadrilateral.leftBottomPoint.x,
            layer.quadrilateral.leftBottomPoint.y
        )

        // 生成映射矩阵的逆矩阵
        val matrix = Matrix()
        val matrix2 = Matrix()
        matrix2.setPolyToPoly(src, 0, dst, 0, src.size shr 1)
        // If matrix2 cannot be inverted, matrix stays identity and the concat below changes
        // nothing.
        matrix2.invert(matrix)

        // 撤销透视效果
        canvas.concat(matrix)
    }

    /**
     * Chooses the shape gesture for a touch by asking the detect hooks in a fixed order, and the
     * first hit wins: a touch on the scale-X handle beats one that also lies in the shape
     * rectangle, and the reverse button is only reached when detectInShapeRect misses. Each branch
     * calls the two-argument detectInTouchRect hook, which subclasses override, before mode is
     * set.
     */
    fun selectShapeMask(x: Float, y: Float) {
        if (detectInShapeScaleXHandle(x, y)) {
            detectInTouchRect(x, y)
            mode = MODE_SHAPE_SCALE_X
        } else if (detectInShapeScaleYHandle(x, y)) {
            detectInTouchRect(x, y)
            mode = MODE_SHAPE_SCALE_Y
        } else if (detectInShapeDeleteRect(x, y)) {
            detectInTouchRect(x, y)
            // Delete acts at once; mode reads MODE_SHAPE_DELETE while deleteShape runs and is
            // MODE_SHAPE_MOVE when this method returns.
            mode = MODE_SHAPE_DELETE
            deleteShape()
            mode = MODE_SHAPE_MOVE
        } else if (detectInShapeRotateRect(x, y)) {
            detectInTouchRect(x, y)
            mode = MODE_SHAPE_ROTATE
        } else if (detectInShapeZoomRect(x, y)) {
            detectInTouchRect(x, y)
            mode = MODE_SHAPE_ZOOM
        } else if (detectInShapeRect(x, y)) {
            detectInTouchRect(x, y)
            mode = MODE_SHAPE_MOVE
        } else if (detectInShapeReverse(x, y)) {
            detectInTouchRect(x, y)
            // Reverse also acts at once, flipping shapeMaskPaint through reverseShape; a second
            // tap flips it back.
            mode = MODE_SHAPE_REVERSE
            reverseShape()
        } else {
            // A touch that no hook claims falls back to moving the shape.
            detectInTouchRect(x, y)
            mode = MODE_SHAPE_MOVE
        }
    }

    open fun transform(): LayerData {
        return LayerData()
    }


    //********************************************************************************
    // 触点检测
    //********************************************************************************
    private val touchPoint: PointF = PointF()

    /**
     * Handle under the last touch tested by the four-argument detectInTouchRect: TOUCH_INDEX_ 1 to
     * 8 for locationRect, 9 to 16 for shapeRect, -1 for none.
     */
    var touchIndex = -1

    /**
     * Inverse of the last perspective mapping made by updateMatrix(Canvas); identity until then,
     * and when that mapping is singular.
     */
    var perspectiveMatrix: Matrix = Matrix()

    /**
     * Hit-tests eight square handles, each 2 × area wide, centred on the corners and edge
     * midpoints of the target rectangle grown by margin on every side. Example: shapeRect (100,
     * 100, 300, 200), margin 10, area 20 gives a top handle centred at (200, 90) spanning (180,
     * 70, 220, 110), so a touch at (195, 95) sets TOUCH_INDEX_SHAPE_TOP.
     */
    fun detectInTouchRect(x: Float, y: Float, area: Float, margin: Float) {
        // touchPoint is a shared scratch point, overwritten and rotated on each call, so its value
        // means something only inside this method.
        touchPoint.set(x, y)
        // The shape handles take precedence whenever shapeBitmap is set, even while isShowLocation
        // is true.
        val isShape = (shapeBitmap != null)
        if (isShape) {
            // The handle squares are built axis-aligned from shapeRect, so the touch is first
            // passed through EditorUtil.rotatePoint by the negated shapeRotateAngle about the rect
            // centre before it is compared with them.
            EditorUtil.rotatePoint(touchPoint, shapeRect.centerX(), shapeRect.centerY(), -shapeRotateAngle)
            val sL = shapeRect.left - margin
            val sT = shapeRect.top - margin
            val sR = shapeRect.right + margin
            val sB = shapeRect.bottom + margin
            val sPlt = PointF(sL, sT)
            val sPrt = PointF(sR, sT)
            val sPlb = PointF(sL, sB)
            val sPrb = PointF(sR, sB)

            val sPt = PointF((sR - sL) / 2 + sL, sT)
            val sPb = PointF((sR - sL) / 2 + sL, sB)

            val sPl = PointF(sL, (sB - sT) / 2 + sT)
            val sPr = PointF(sR, (sB - sT) / 2 + sT)

            val sRectLt = RectF(sPlt.x - area, sPlt.y - area, sPlt.x + area, sPlt.y + area)
            val sRectRt = RectF(sPrt.x - area, sPrt.y - area, sPrt.x + area, sPrt.y + area)
            val sRectLb = RectF(sPlb.x - area, sPlb.y - area, sPlb.x + area, sPlb.y + area)
            val sRectRb = RectF(sPrb.x - area, sPrb.y - area, sPrb.x + area, sPrb.y + area)
            val sRectT = RectF(sPt.x - area, sPt.y - area, sPt.x + area, sPt.y + area)
            val sRectB = RectF(sPb.x - area, sPb.y - area, sPb.x + area, sPb.y + area)
            val sRectL = RectF(sPl.x - area, sPl.y - area, sPl.x + area, sPl.y + area)
            val sRectR = RectF(sPr.x - area, sPr.y - area, sPr.x + area, sPr.y + area)

            // Edge handles are tested before corners, so where squares overlap (when 2 × area
            // exceeds half the grown width or height) an edge code wins. RectF.contains counts the
            // right and bottom edges as outside, and an area of 0 makes every square empty, giving
            // -1.
            if (sRectL.contains(touchPoint.x, touchPoint.y)) {
                touchIndex = TOUCH_INDEX_SHAPE_LEFT
            } else if (sRectT.contains(touchPoint.x, touchPoint.y)) {
                touchIndex = TOUCH_INDEX_SHAPE_TOP
            } else if (sRectR.contains(touchPoint.x, touchPoint.y)) {
                touchIndex = TOUCH_INDEX_SHAPE_RIGHT
            } else if (sRectB.contains(touchPoint.x, touchPoint.y)) {
                touchIndex = TOUCH_INDEX_SHAPE_BOTTOM
            } else if (sRectLt.contains(touchPoint.x, touchPoint.y)) {
                touchIndex = TOUCH_INDEX_SHAPE_LEFT_TOP
            } else if (sRectRt.contains(touchPoint.x, touchPoint.y)) {
                touchIndex = TOUCH_INDEX_SHAPE_RIGHT_TOP
            } else if (sRectLb.contains(touchPoint.x, touchPoint.y)) {
                touchIndex = TOUCH_INDEX_SHAPE_LEFT_BOTTOM
            } else if (sRectRb.contains(touchPoint.x, touchPoint.y)) {
                touchIndex = TOUCH_INDEX_SHAPE_RIGHT_BOTTOM
            } else {
                touchIndex = -1
            }
        } else {
            // Without shapeBitmap, handles exist only while the location frame is shown; otherwise
            // the touch is rejected before any rotation.
            if (!isShowLocation) {
                touchIndex = -1
                return
            }
            // Same procedure as the shape branch, around locationRect and rotateAngle, yielding
            // codes 1 to 8.
            EditorUtil.rotatePoint(touchPoint, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
            val l = locationRect.left - margin
            val t = locationRect.top - margin
            val r = locationRect.right + margin
            val b = locationRect.bottom + margin
            val plt = PointF(l, t)
            val prt = PointF(r, t)
            val plb = PointF(l, b)
            val prb = PointF(r, b)

            val pt = PointF((r - l) / 2 + l, t)
            val pb = PointF((r - l) / 2 + l, b)

            val pl = PointF(l, (b - t) / 2 + t)
            val pr = PointF(r, (b - t) / 2 + t)

            val rectLt = RectF(plt.x - area, plt.y - area, plt.x + area, plt.y + area)
            val rectRt = RectF(prt.x - area, prt.y - area, prt.x + area, prt.y + area)
            val rectLb = RectF(plb.x - area, plb.y - area, plb.x + area, plb.y + area)
            val rectRb = RectF(prb.x - area, prb.y - area, prb.x + area, prb.y + area)
            val rectT = RectF(pt.x - area, pt.y - area, pt.x + area, pt.y + area)
            val rectB = RectF(pb.x - area, pb.y - area, pb.x + area, pb.y + area)
            val rectL = RectF(pl.x - area, pl.y - area, pl.x + area, pl.y + area)
            val rectR = RectF(pr.x - area, pr.y - area, pr.x + area, pr.y + area)
            if (rectL.contains(touchPoint.x, touchPoint.y)) {
                touchIndex = TOUCH_INDEX_LEFT
            } else if (rectT.contains(touchPoint.x, touchPoint.y)) {
                touchIndex = TOUCH_INDEX_TOP
            } else if (rectR.contains(touchPoint.x, touchPoint.y)) {
                touchIndex = TOUCH_INDEX_RIGHT
            } else if (rectB.contains(touchPoint.x, touchPoint.y)) {
                touchIndex = TOUCH_INDEX_BOTTOM
            } else if (rectLt.contains(touchPoint.x, touchPoint.y)) {
                touchIndex = TOUCH_INDEX_LEFT_TOP
            } else if (rectRt.contains(touchPoint.x, touchPoint.y)) {
                touchIndex = TOUCH_INDEX_RIGHT_TOP
            } else if (rectLb.contains(touchPoint.x, touchPoint.y)) {
                touchIndex = TOUCH_INDEX_LEFT_BOTTOM
            } else if (rectRb.contains(touchPoint.x, touchPoint.y)) {
                touchIndex = TOUCH_INDEX_RIGHT_BOTTOM
            } else {
                touchIndex = -1
            }
        }
    }
}
