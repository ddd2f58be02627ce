/*
 * Hosts a stack of layers on a canvas of fixed pixel size, fits that canvas into the view, and
 * lets the user pan, zoom and edit it. toX/toY turn view touch points into canvas points and
 * toTouchX/toTouchY go back the other way. Touch events go to one TouchDetector per editing
 * function, chosen by currFun; its listener calls back into hit testing (selectLayer,
 * selectPerspectiveLayer), snapping (approachAnchor) and colour sampling. onDraw paints the
 * layers, then the foreground and watermark, then screen-space overlays such as the colour wheel,
 * magnifier, brush preview and guide lines. Undo and redo keep StepItem snapshots in folders under
 * projectPath and rebuild the layers from them. One of the bitmap constructors must run before any
 * touch or draw, because bitmap, foregroundLayer and the detectors are set up only there.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.lifecycle.MutableLiveData
import com.sysalor.dazhi.R
import com.sysalor.dazhi.mvvm.ui.view.editor.gesture.OnBg2GestureListener
import com.sysalor.dazhi.mvvm.ui.view.editor.gesture.OnColorGestureListener
import com.sysalor.dazhi.mvvm.ui.view.editor.gesture.OnCropGestureListener
import com.sysalor.dazhi.mvvm.ui.view.editor.gesture.OnCutoutGestureListener
import com.sysalor.dazhi.mvvm.ui.view.editor.gesture.OnGraffitiGestureListener
import com.sysalor.dazhi.mvvm.ui.view.editor.gesture.OnLocalEditGestureListener
import com.sysalor.dazhi.mvvm.ui.view.editor.gesture.OnMaskGestureListener
import com.sysalor.dazhi.mvvm.ui.view.editor.gesture.OnPerspectiveGestureListener
import com.sysalor.dazhi.mvvm.ui.view.editor.gesture.OnRemoveGestureListener
import com.sysalor.dazhi.mvvm.ui.view.editor.gesture.OnTouchGestureListener
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.BackgroundLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.CImageLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.CropLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.CutoutLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.ForegroundLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.FrameLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.GraffitiLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.WatermarkLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.BackgroundLayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.ClipboardLayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.LayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.LocalEditLayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.StickerLayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.WatermarkLayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.shape.Line
import com.sysalor.dazhi.mvvm.ui.view.editor.step.StepItem
import com.sysalor.dazhi.mvvm.ui.view.editor.util.DimenUtil
import com.sysalor.dazhi.mvvm.ui.view.gesture.ITouchDetector
import com.sysalor.dazhi.mvvm.ui.view.gesture.TouchDetector
import com.sysalor.dazhi.utils.MemoryUtil
import java.io.File
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Also a CoroutineScope on the main dispatcher with job as parent, so every launch here, including
 * the IO ones, is cancelled when the view is detached.
 */
class EditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), CoroutineScope {

    /**
     * The MODE_ values are written to currentMode by the hit-testing methods, so the gesture
     * listeners know what the current drag should do. MIN_SCALE and MAX_SCALE bound the user zoom
     * applied in setScale.
     */
    companion object {
        const val MODE_IDLE = 0
        const val MODE_MOVE = 1
        const val MODE_PERSPECTIVE = 2
        const val MODE_STRETCH = 3
        const val MODE_DELETE = 4
        const val MODE_EDIT = 5
        const val MODE_ROTATE = 6
        const val MODE_SCALE_X = 7
        const val MODE_SCALE_Y = 8
        const val MODE_COPY = 9
        const val MODE_FLIP = 10
        const val MODE_ZOOM = 13
        const val MODE_GHOST = 14
        const val MODE_EDIT_MASK = 15   // 编辑蒙版
        const val MIN_SCALE = 0.2f
        const val MAX_SCALE = 10.0f
    }

    /**
     * Source image. Only the bitmap constructors assign it. Reading it before then throws
     * UninitializedPropertyAccessException. The colour wheel, updateColor and pickColor sample
     * pixels from it.
     */
    lateinit var bitmap: Bitmap

    /**
     * Offset that centres the fitted canvas in the view, set by setUpSize. getAllTranX and
     * getAllTranY add the user pan to it.
     */
    private var centreTranX = 0f
    private var centreTranY = 0f

    /**
     * Recomputed on every event in onTouchEvent: true while fewer than two pointers are down.
     */
    var isEditMode = false
        private set

    /**
     * While true, hit testing skips every layer except selectedLayer. The setter redraws so the
     * change shows at once.
     */
    var isLocked = false
        set(value) {
            field = value
            refresh()
        }

    /**
     * Drawn after all other layers and before the watermark, both on screen and in save output.
     */
    lateinit var foregroundLayer: ForegroundLayer

    /**
     * Written by selectLayer and selectPerspectiveLayer; inLimitArea constrains movement only
     * while it equals MODE_MOVE.
     */
    var currentMode = MODE_IDLE

    /**
     * Size of the whole canvas in view pixels at user scale 1, computed in setUpSize; the bound
     * property multiplies these by scale.
     */
    var centerWidth = 0.0f
        private set
    var centerHeight = 0.0f
        private set

    private var isReady = false

    /**
     * Parent of every coroutine this view launches; cancelling it in onDetachedFromWindow stops
     * pending delays and animations.
     */
    private val job: Job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Pixel size of the editing canvas. This is the coordinate space of toX/toY, of the layers and
     * of the bitmaps from save and mergeLayer. It starts as the bitmap size and changes only
     * through updateCanvasSize.
     */
    var canvasWidth = 0
    var canvasHeight = 0

    /**
     * Defaults to a folder under the app files directory named by the current time in
     * milliseconds, so two editors opened at different times write step snapshots to different
     * folders.
     */
    private var projectPath: String =
        context.filesDir.absolutePath + "/project/" + System.currentTimeMillis()

    /**
     * The order matters: canvas size first, then foreground layer, paints and detectors. Folder
     * creation runs on the IO dispatcher and may finish after the constructor returns; addStepItem
     * and transform make their own step folders with mkdirs, so they do not wait for it.
     */
    constructor(context: Context, bitmap: Bitmap) : this(context) {
        this.bitmap = bitmap
        this.canvasWidth = bitmap.width
        this.canvasHeight = bitmap.height
        initForegroundLayer()
        initPaintsConfigs()
        initTouchDetectors()
        createProjectFolder(projectPath)
    }

    /**
     * Same set-up, but step snapshots go into the caller-supplied folder instead of a new
     * timestamped one.
     */
    constructor(context: Context, bitmap: Bitmap, projectPath: String) : this(context) {
        this.projectPath = projectPath
        this.bitmap = bitmap
        this.canvasWidth = bitmap.width
        this.canvasHeight = bitmap.height
        initForegroundLayer()
        initPaintsConfigs()
        initTouchDetectors()
        createProjectFolder(projectPath)
    }

    /**
     * Once the job is cancelled, later launch calls on this scope start already cancelled, so
     * fitCenter and closeIndicator do nothing after detach.
     */
    override fun onDetachedFromWindow() {
        job.cancel()
        super.onDetachedFromWindow()
    }

    private fun initForegroundLayer() {
        foregroundLayer = ForegroundLayer(this, null)
    }

    /**
     * Sets the paint attributes that stay fixed. The draw methods still change colour, alpha,
     * stroke width and mask filter on each frame.
     */
    private fun initPaintsConfigs() {
        wheelPaint.style = Paint.Style.STROKE
        wheelPaint.isDither = true
        wheelPaint.strokeWidth = wheelWidth
        wheelPaint.isFilterBitmap = true

        circlePaint.color = Color.WHITE
        circlePaint.setShadowLayer(1f, 0f, 0f, 0x50000000)
        circlePaint.isDither = true
        circlePaint.strokeWidth = 2f
        circlePaint.style = Paint.Style.STROKE
        circlePaint.isFilterBitmap = true

        cursorPaint.isAntiAlias = true
        cursorPaint.style = Paint.Style.STROKE
        cursorPaint.strokeJoin = Paint.Join.ROUND
        cursorPaint.strokeCap = Paint.Cap.ROUND
        cursorPaint.color = Color.BLACK
        cursorPaint.strokeWidth = 2F
        // The text size is used only for the "＋" cursor drawn in the middle of the colour wheel.
        cursorPaint.textSize = 40f

        modePaint.isAntiAlias = true
        modePaint.style = Paint.Style.FILL
        modePaint.strokeJoin = Paint.Join.ROUND
        modePaint.strokeCap = Paint.Cap.ROUND
        modePaint.color = ContextCompat.getColor(context, R.color.app_accent)

        axisPaint.isAntiAlias = true
        axisPaint.style = Paint.Style.STROKE
        axisPaint.color = Color.parseColor("#02B5FE")

        zoomerPaint.style = Paint.Style.STROKE
        zoomerPaint.isAntiAlias = true
        zoomerPaint.strokeJoin = Paint.Join.ROUND
        zoomerPaint.strokeCap = Paint.Cap.ROUND
    }

    /**
     * Editing function chosen by currFun. It picks the touch detector and decides which overlays
     * draw, and for MASK and CUTOUT toY also shifts the touch point by offsetY.
     */
    enum class Fun {
        DEFAULT,
        MASK,
        COLOR,
        PERSPECTIVE,
        CROP,
        GRAFFITI,
        CUTOUT,
        REPLACE_BG,
        LOCAL_EDIT,
        REMOVE,
    }

    /**
     * Builds one TouchDetector per function, each wrapping a listener that holds this view.
     * onTouchEvent looks up detectorMap[currFun] and uses defaultDetector when there is no entry.
     */
    private fun initTouchDetectors() {
        val defaultListener = OnTouchGestureListener(this)
        defaultDetector = TouchDetector(context, defaultListener)
        detectorMap[Fun.DEFAULT] = defaultDetector

        val maskListener = OnMaskGestureListener(this)
        maskDetector = TouchDetector(context, maskListener)
        detectorMap[Fun.MASK] = maskDetector

        val colorListener = OnColorGestureListener(this)
        colorDetector = TouchDetector(context, colorListener)
        detectorMap[Fun.COLOR] = colorDetector

        val perspectiveListener = OnPerspectiveGestureListener(this)
        perspectiveDetector = TouchDetector(context, perspectiveListener)
        detectorMap[Fun.PERSPECTIVE] = perspectiveDetector

        val cropListener = OnCropGestureListener(this)
        cropDetector = TouchDetector(context, cropListener)
        detectorMap[Fun.CROP] = cropDetector

        val graffitiListener = OnGraffitiGestureListener(this)
        graffitiDetector = TouchDetector(context, graffitiListener)
        detectorMap[Fun.GRAFFITI] = graffitiDetector

        val segmentListener = OnCutoutGestureListener(this)
        cutoutDetector = TouchDetector(context, segmentListener)
        detectorMap[Fun.CUTOUT] = cutoutDetector

        val bg2Listener = OnBg2GestureListener(this)
        cutoutDetector = TouchDetector(context, bg2Listener)
        detectorMap[Fun.REPLACE_BG] = cutoutDetector

        val localEditListener = OnLocalEditGestureListener(this)
        localEditDetector = TouchDetector(context, localEditListener)
        detectorMap[Fun.LOCAL_EDIT] = localEditDetector

        val removeListener = OnRemoveGestureListener(this)
        removeDetector = TouchDetector(context, removeListener)
        detectorMap[Fun.REMOVE] = removeDetector
    }

    /**
     * Runs on the IO dispatcher so disk access stays off the main thread. mkdirs also creates the
     * parent project directory.
     */
    private fun createProjectFolder(projectPath: String) {
        launch(Dispatchers.IO) {
            val projectFolder = File(projectPath)
            if (!projectFolder.exists()) {
                projectFolder.mkdirs()
            }
        }
    }

    /**
     * Captures the canvas size and allScale before setUpSize recomputes the fit. Each layer then
     * converts its coordinates from the old system to the new one. Here the canvas size itself
     * does not change; what differs is allScale, because centerScale depends on the view size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val oldW = this.canvasWidth.toFloat()
        val oldH = this.canvasHeight.toFloat()
        val oldS = allScale
        if (!isReady) {
            isReady = true
        }
        setUpSize()
        // 更新坐标系
        if (layers.isNotEmpty()) {
            layers.forEach {
                it.updateCoordinateSystem(oldW, oldH, oldS)
            }
        }
    }

    /**
     * Builds the four canvas border lines in view coordinates, in the order left, top, right,
     * bottom. approachAnchor pairs this list by index with its edge-midpoint list. Even indices
     * are vertical edges compared on x and odd indices are horizontal edges compared on y, so the
     * order must not change.
     */
    private fun setUpLines() {
        auxLines.clear()

        val x0 = toTouchX(0f)
        val y0 = toTouchY(0f)
        val x1 = toTouchX(canvasWidth.toFloat())
        val y1 = toTouchY(canvasHeight.toFloat())

        // 左边
        val l1 = Line(PointF(x0, y0), PointF(x0, y1))
        // 顶部
        val l2 = Line(PointF(x0, y0), PointF(x1, y0))
        // 右边
        val l3 = Line(PointF(x1, y0), PointF(x1, y1))
        // 底边
        val l4 = Line(PointF(x0, y1), PointF(x1, y1))

        auxLines.add(l1)
        auxLines.add(l2)
        auxLines.add(l3)
        auxLines.add(l4)
    }

    /**
     * Clears the user pan and zoom, then fits the canvas into the view while keeping its aspect
     * ratio. Example: a 2000x1000 canvas in a 1000x1000 view gives nw=2 and nh=1, so
     * centerScale=0.5, centerWidth=1000, centerHeight=500, centreTranX=0 and centreTranY=250.
     */
    private fun setUpSize() {
        transX = 0.0f
        transY = 0.0f
        scale = 1.0f

        val w = canvasWidth
        val h = canvasHeight
        val nw = w * 1.0f / width
        val nh = h * 1.0f / height

        // A larger ratio means width is the tighter limit, so the canvas fills the view width and
        // the height is letterboxed, or the reverse.
        if (nw > nh) {
            centerScale = 1.0f / nw
            centerWidth = width.toFloat()
            centerHeight = h * centerScale
        } else {
            centerScale = 1.0f / nh
            centerWidth = w * centerScale
            centerHeight = height.toFloat()
        }
        centreTranX = (width - centerWidth) / 2f
        centreTranY = (height - centerHeight) / 2f
        // Puts the colour-wheel position back at the view centre.
        touchX = width / 2f
        touchY = height / 2f

        // The lens radius is one sixth of the shorter view side (1/4 × 2/3); a 1080 px wide
        // portrait view gives 180 px. The circle is centred at (r, r) so it fills a square
        // starting at the origin, and drawMagnifier moves that square into place.
        zoomerRadius = width.coerceAtMost(height) * 1f / 4 * 2 / 3f
        zoomerPath.reset()
        zoomerPath.addCircle(
            zoomerRadius,
            zoomerRadius,
            zoomerRadius,
            Path.Direction.CCW
        )
        zoomerHorizonX = 0f

        setUpLines()
    }

    /**
     * Changes the canvas pixel size, refits it into the view and lets every layer convert its
     * coordinates from the old width, height and allScale.
     */
    fun updateCanvasSize(width: Int, height: Int) {
        val oldW = this.canvasWidth.toFloat()
        val oldH = this.canvasHeight.toFloat()
        val oldS = allScale
        canvasWidth = width
        canvasHeight = height
        setUpSize()
        layers.forEach {
            it.updateCoordinateSystem(oldW, oldH, oldS)
        }
        refresh()
    }

    fun getCropLayer(): CropLayer? {
        return null
    }

    /**
     * Layers are drawn first under the canvas transform. The overlays after them draw in plain
     * view coordinates, with the guide lines on top.
     */
    override fun onDraw(canvas: Canvas) {
        doDraw(canvas)
        drawColorPicker(canvas)
        drawMagnifier(canvas)
        drawPaintMode(canvas)
        drawAuxLines(canvas)
    }

    /**
     * isEditMode is set before dispatch so the listener can read it for this event. A null event
     * is not handled and returns false.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.run {
            isEditMode = event.pointerCount < 2
            detectorMap[currFun]?.let {
                return it.onTouchEvent(this)
            } ?: run {
                return defaultDetector.onTouchEvent(this)
            }
        }
        return false
    }

    /**
     * 绘制图层
     */
    private fun doDraw(canvas: Canvas, isMagnifier: Boolean = false) {
        // An empty layer list returns before anything is drawn, so the foreground and the
        // watermark are not drawn either. isMagnifier is true only when the lens redraws the
        // scene.
        if (layers.isEmpty()) {
            return
        }
        // save and restoreToCount keep the translate and scale from leaking into the overlays that
        // onDraw draws next.
        val sc = canvas.save()
        // Translate then scale puts canvas point x at x*allScale + getAllTranX(), the same mapping
        // as toTouchX.
        canvas.translate(getAllTranX(), getAllTranY())
        val s = allScale
        canvas.scale(s, s)
        var watermarkLayer: Layer? = null

        // Watermark layers are held back and drawn after the foreground so they end up on top. If
        // there are several, only the last one in the list is drawn.
        layers.forEach {
            when (it) {
                is WatermarkLayer -> {
                    watermarkLayer = it
                }
                is CutoutLayer -> {
                    // The cutout indicator is hidden inside the magnifier and shown in the main
                    // view; the flag is set on every draw.
                    it.indicator = !isMagnifier
                    it.draw(canvas)
                }
                else -> {
                    it.draw(canvas)
                }
            }
        }

        foregroundLayer.draw(canvas)

        // When showWatermark is false the watermark is left out both on screen and in save output.
        if (showWatermark) {
            watermarkLayer?.draw(canvas)
        }

        canvas.restoreToCount(sc)
    }


    /**
     * 辅助线
     */
    private val auxLines = LinkedList<Line>()

    /**
     * Guide lines that approachAnchor snapped to during the current drag, already in view
     * coordinates; clearSignal empties the list.
     */
    private val auxSignal = LinkedList<Line>()

    /**
     * Draws only while a touch is in progress, enableAuxLine is set and approachAnchor has
     * recorded at least one line.
     */
    private fun drawAuxLines(canvas: Canvas) {
        if (!auxSignal.isEmpty() && touching && enableAuxLine) {
            axisPaint.strokeWidth = DimenUtil.dp2px(context, 1) / allScale
            for (line in auxSignal) {
                canvas.drawLine(
                    line.startPoint.x,
                    line.startPoint.y,
                    line.endPoint.x,
                    line.endPoint.y,
                    axisPaint
                )
            }
        }
    }

    /**
     * These start values are replaced by dp-based sizes each time the colour wheel is drawn.
     */
    private var wheelRadius = 45f
    private var wheelWidth = 15f

    private val circlePaint = Paint()
    private val wheelPaint = Paint()
    private val cursorPaint = Paint()
    private val axisPaint = Paint()
    /**
     * Reused on every frame so drawing the wheel allocates no rectangle.
     */
    private val wheelRectF = RectF()

    /**
     * 绘制调色盘
     */
    private fun drawColorPicker(canvas: Canvas) {
        // Maps the touch point to the canvas and samples the source bitmap there. It then draws a
        // ring in that colour round the finger, with white edges and a centred "＋".
        if (currFun != Fun.COLOR) {
            return
        }
        wheelRadius = DimenUtil.dp2px(context, 60)
        wheelWidth = DimenUtil.dp2px(context, 20)
        wheelPaint.strokeWidth = wheelWidth
        val x = toX(touchX)
        val y = toY(touchY)
        // Touch points outside the bitmap show a white ring.
        if (x < 0 || y < 0 || x > bitmap.width || y > bitmap.height) {
            wheelPaint.color = Color.WHITE
        } else {
            // The unedited source bitmap is sampled, not the rendered layers, so the ring shows
            // the original image colour.
            val color = bitmap.getPixel(x.toInt(), y.toInt())
            val alpha = Color.alpha(color)
            val red = Color.red(color)
            val green = Color.green(color)
            val blue = Color.blue(color)
            wheelPaint.setARGB(alpha, red, green, blue)
        }
        canvas.save()
        wheelRectF.set(
            touchX - wheelRadius,
            touchY - wheelRadius,
            touchX + wheelRadius,
            touchY + wheelRadius
        )
        // The paint is stroke only, so this oval is a ring from wheelRadius - wheelWidth/2 to
        // wheelRadius + wheelWidth/2. With 60 dp and 20 dp that is 50 dp to 70 dp, and the two
        // white circles trace those edges.
        canvas.drawOval(wheelRectF, wheelPaint)
        canvas.drawCircle(touchX, touchY, wheelRadius + wheelWidth * 0.5f, circlePaint)
        canvas.drawCircle(touchX, touchY, wheelRadius - wheelWidth * 0.5f, circlePaint)

        val text = "＋"
        // The x offset centres the glyph horizontally. The baseline at touchY + (descent -
        // ascent)/2 - descent puts the glyph's vertical middle on the touch point.
        canvas.drawText(
            text,
            touchX - cursorPaint.measureText(text) / 2,
            touchY + ((cursorPaint.fontMetrics.descent - cursorPaint.fontMetrics.ascent) / 2 - cursorPaint.fontMetrics.descent),
            cursorPaint
        )
        canvas.restore()
    }

    /**
     * 放大镜
     */
    private var lastZoomerY = 0f
    /**
     * Circular clip for the lens, built in setUpSize at the local origin.
     */
    private val zoomerPath = Path()
    private var zoomerRadius = 0f
    /**
     * Left edge of the lens; drawMagnifier switches it between the left side and the right side of
     * the view.
     */
    private var zoomerHorizonX = 0f
    /**
     * Zoom of the lens content relative to the view.
     */
    private var zoomerScale = 1.5f
    private val zoomerPaint = Paint()

    /**
     * 绘制放大镜
     */
    private fun drawMagnifier(canvas: Canvas) {
        // The lens shows only while a finger is down in CUTOUT, COLOR or LOCAL_EDIT.
        if ((currFun == Fun.CUTOUT || currFun == Fun.COLOR || currFun == Fun.LOCAL_EDIT) && touching) {
            canvas.save()

            // s is 1 dp divided by centerScale; it sets the size of the marker rings drawn at the
            // touched point.
            val s = DimenUtil.dp2px(context, 1) / centerScale

            val strokeWidth = 40 * s
            // Keeps the lens away from the finger. Entering the top-left lens square (its height
            // extended by offsetY) moves the lens to the right, and entering the top-right square
            // moves it back to the left. Example: width 1080, radius 180, finger at (100, 200)
            // with offsetY 0: 200 <= 360 and 100 <= 360, so the lens moves to x=720.
            if (touchY <= (zoomerRadius * 2 + offsetY) && touchX <= zoomerRadius * 2) {
                zoomerHorizonX = width.toFloat() - zoomerRadius * 2
            } else if (touchX >= width - zoomerRadius * 2 && touchY <= zoomerRadius * 2) {
                zoomerHorizonX = 0f
            }

            canvas.translate(
                zoomerHorizonX,
                lastZoomerY
            )
            // From here to the matching restore, everything is clipped to the lens circle.
            canvas.clipPath(zoomerPath)
            canvas.drawColor(Color.TRANSPARENT)
            canvas.save()
            // Scale, then translate by (-touchX + r/z, -touchY + r/z + offsetY). This puts view
            // point (touchX, touchY - offsetY) at the lens centre (r, r), the same point that toY
            // reads in MASK and CUTOUT.
            canvas.scale(zoomerScale, zoomerScale)
            // 归画布到触摸点上
            canvas.translate(
                -this.touchX + zoomerRadius / zoomerScale,
                -this.touchY + zoomerRadius / zoomerScale + offsetY
            )
            // 绘制图层
            doDraw(canvas, true)

            // 绘制指示小圆点
            val sc1 = canvas.save()
            // Re-applies the canvas transform on top of the lens transform so the marker can be
            // placed at the touched canvas point.
            canvas.translate(
                getAllTranX(),
                getAllTranY()
            )
            canvas.scale(
                allScale,
                allScale
            )

            zoomerPaint.strokeWidth = s / 2f

            // The outer radius is 20s - s/2 = 19.5s and the inner one is 19s, before the division
            // by allScale. If the outer radius would be 1 or less, both radii are pinned small and
            // the stroke widens to fill the dot.
            var outRadius: Float = strokeWidth / 2f - s / 2f
            var inRadius = outRadius - s / 2f

            if (outRadius <= 1f) {
                outRadius = 1f
                inRadius = outRadius / 2f
                zoomerPaint.strokeWidth = strokeWidth
            }

            zoomerPaint.color = 0xaa000000.toInt()
            canvas.drawCircle(
                toX(touchX),
                toY(touchY),
                outRadius / allScale,
                zoomerPaint
            )

            zoomerPaint.color = 0xaaffffff.toInt()
            canvas.drawCircle(
                toX(touchX),
                toY(touchY),
                inRadius / allScale,
                zoomerPaint
            )

            canvas.restoreToCount(sc1)

            // Pops the zoom and content offset. The lens outline below is drawn in lens
            // coordinates, and the last restore also removes the lens translate and clip.
            canvas.restore()

            // The 10 dp border ring uses whatever colour was last set on zoomerPaint.
            zoomerPaint.strokeWidth = DimenUtil.dp2px(context, 10)
            canvas.drawCircle(
                zoomerRadius,
                zoomerRadius,
                zoomerRadius,
                zoomerPaint
            )

            canvas.restore()
        }
    }

    /**
     * 蒙版笔刷参数
     */
    var maskEraserAlpha = 255f
    /**
     * The alpha values are cast to Int and used as paint alpha, so 0 to 255 is the useful range.
     * The size values are added to 40 to get the preview diameter.
     */
    var maskRestoreAlpha = 255f
    var maskEraserSize = 0f
    var maskRestoreSize = 0f

    /**
     * Non-positive values become 1 because BlurMaskFilter rejects a radius of zero or less.
     */
    var maskEraserFeather = 20f
        set(value) {
            field = if (value <= 0) {
                1f
            } else {
                value
            }
        }

    var maskRestoreFeather = 20f
        set(value) {
            field = if (value <= 0) {
                1f
            } else {
                value
            }
        }

    /**
     * When true, a preview of the current brush is drawn at the centre of the view.
     */
    var isShowMode = false
    private val modePaint = Paint()

    /**
     * 绘制笔刷模式
     */
    private fun drawPaintMode(canvas: Canvas) {
        // Draws a disc at the view centre sized for the selected layer's brush mode, then a 3 px
        // white outline of the same radius. Example: maskEraserSize 60 gives a 100 px disc of
        // radius 50.
        if (!isShowMode) {
            return
        }
        val layer = selectedLayer ?: return
        modePaint.style = Paint.Style.FILL
        modePaint.color = ContextCompat.getColor(context, R.color.app_accent)
        modePaint.alpha = 255
        // The graffiti cases cast the selected layer to GraffitiLayer and keep the full alpha set
        // just above. Other modes use a plain 40 px disc.
        val size = when (layer.mode) {
            Layer.MODE_MASK_ERASER -> {
                modePaint.alpha = maskEraserAlpha.toInt()
                if (maskEraserFeather != 0f) {
                    modePaint.maskFilter = BlurMaskFilter(maskEraserFeather, BlurMaskFilter.Blur.NORMAL)
                }
                maskEraserSize + 40f
            }
            Layer.MODE_MASK_RESTORE -> {
                modePaint.alpha = maskRestoreAlpha.toInt()
                if (maskRestoreFeather != 0f) {
                    modePaint.maskFilter = BlurMaskFilter(maskRestoreFeather, BlurMaskFilter.Blur.NORMAL)
                }
                maskRestoreSize + 40f
            }
            Layer.MODE_GRAFFITI_BRUSH_LINE, Layer.MODE_GRAFFITI_BRUSH_DOTS, Layer.MODE_GRAFFITI_BRUSH_PATTERN,
            Layer.MODE_GRAFFITI_BRUSH_LIGHT, Layer.MODE_GRAFFITI_BRUSH_MOSAIC_0, Layer.MODE_GRAFFITI_BRUSH_MOSAIC_1 -> {
                (layer as GraffitiLayer).brushSize
            }
            Layer.MODE_GRAFFITI_BRUSH_ERASER -> {
                (layer as GraffitiLayer).eraserSize
            }
            else -> {
                modePaint.maskFilter = null
                modePaint.alpha = 255
                40f
            }
        }

        canvas.drawCircle(width / 2f, height / 2f, size / 2f, modePaint)
        // The blur is cleared so the outline stays sharp and the next frame starts with no filter.
        modePaint.maskFilter = null
        modePaint.color = Color.WHITE
        modePaint.style = Paint.Style.STROKE
        modePaint.strokeWidth = 3f
        canvas.drawCircle(width / 2f, height / 2f, size / 2, modePaint)
    }

    private fun drawBackground(canvas: Canvas) {
        if (layers.isEmpty()) {
            return
        }

        val background = layers[0] as BackgroundLayer
        val bg = background.sourceBitmap

        if (canvasWidth != bg.width || canvasHeight != bg.height) {
            canvasWidth = bg.width
            canvasHeight = bg.height
            setUpSize()
        }

        background.draw(canvas)
    }

    /**
     * Puts the layer on top and makes it the selection, clearing the markers of the previous
     * selection. It neither redraws nor calls any listener.
     */
    fun addLayer(layer: Layer) {
        selectedLayer?.isShowLocation = false
        selectedLayer?.isShowQuadrilateral = false
        selectedLayer?.isSelect = false
        layers.add(layer)
        selectedLayer = layer
        selectedLayer?.isShowLocation = true
        selectedLayer?.isShowQuadrilateral = true
        selectedLayer?.isSelect = true
    }

    /**
     * Does nothing if the layer is absent. Otherwise it clears the whole selection, even when the
     * removed layer was not the selected one.
     */
    fun removeLayer(layer: Layer) {
        if (layers.contains(layer)) {
            layer.isShowLocation = false
            layer.isShowQuadrilateral = false
            layer.isSelect = false
            layers.remove(layer)
            selectedLayer = null
        }
    }

    /**
     * The listener is told before the layer enters its own edit state.
     */
    private fun editLayer(layer: Layer) {
        onLayerEditListener?.invoke(layer)
        layer.edit()
    }

    private fun editMask(layer: Layer) {
        layer.editMask()
    }

    private fun flipLayer(layer: Layer) {
        layer.flip()
    }

    /**
     * The copy is added on top as the new selection, and then onLayerAddListener is told.
     */
    fun copyLayer(layer: Layer): Layer {
        val newLayer = layer.copy(layer)
        addLayer(newLayer)
        onLayerAddListener?.invoke(newLayer)
        return newLayer
    }

    /**
     * Both layers are removed first, which also turns off their location and quadrilateral
     * markers, so the flattened bitmap holds only content. The bitmap takes
     * canvasWidth*canvasHeight*4 bytes; 4000x3000 needs 48,000,000 bytes. The result becomes the
     * selected top layer.
     */
    fun mergeLayer(base: Layer, overlay: Layer): Layer {
        removeLayer(base)
        removeLayer(overlay)
        val merge = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(merge)
        val sc = canvas.save()
        base.draw(canvas)
        overlay.draw(canvas)
        canvas.restoreToCount(sc)
        val newLayer = CImageLayer(this, merge).init()
        addLayer(newLayer)
        return newLayer
    }


    /**
     * An index at or past the end is ignored.
     */
    fun removeLayer(index: Int) {
        if (layers.size > index) {
            val layer = layers[index]
            removeLayer(layer)
        }
    }

    /**
     * Snapshots in order; the last entry is the current state. The first entry is a baseline that
     * undo never removes, since undo needs more than one entry. Both LiveData objects wrap these
     * same list instances and are re-posted after each change.
     */
    val undoStack = Collections.synchronizedList<StepItem>(mutableListOf())
    var undoStackLiveData = MutableLiveData<List<StepItem>>(undoStack)

    val redoStack = Collections.synchronizedList<StepItem>(mutableListOf())
    var redoStackLiveData = MutableLiveData<List<StepItem>>(redoStack)

    /**
     * True once a step has been added after the baseline, or while something can be redone.
     */
    val isModified: Boolean
        get() = undoStack.size > 1 || redoStack.size > 0

    var isAdsorption = true

    /**
     * Controls the watermark both on screen and in save and saveWithFrame.
     */
    var showWatermark = true

    var enableZoom = true

    /**
     * Turns the snapping guide lines in drawAuxLines on or off.
     */
    var enableAuxLine = true

    var enableOnlyShowOriginal = true

    /**
     * 状态刷新
     */
    fun refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate()
        } else {
            postInvalidate()
        }
    }

    /**
     * Draw order is bottom to top. Several methods treat index 0 as the background:
     * release(keep0), unSelectAll, save(ignoreBg) and update3DBitmap, which casts it to
     * BackgroundLayer.
     */
    val layers = ArrayList<Layer>()
    /**
     * Read by selectLayer(index) to find a layer by name; the methods shown here never add names
     * to it.
     */
    val layerNames = ArrayList<String>()
    var layerIndex = -1

    private val detectorMap = HashMap<Fun, ITouchDetector>()

    private lateinit var cropDetector: ITouchDetector
    private lateinit var graffitiDetector: ITouchDetector
    private lateinit var perspectiveDetector: ITouchDetector
    private lateinit var maskDetector: ITouchDetector
    private lateinit var colorDetector: ITouchDetector
    private lateinit var defaultDetector: ITouchDetector
    private lateinit var cutoutDetector: ITouchDetector
    private lateinit var localEditDetector: ITouchDetector
    private lateinit var removeDetector: ITouchDetector

    /**
     * 居中时的缩放比例
     */
    private var centerScale = 1.0f

    /**
     * 缩放比例
     */
    var scale = 1.0f
        private set

    /**
     * X平移方向
     */
    private var transX = 0.0f

    /**
     * Y平移方向
     */
    private var transY = 0.0f

    var prevFun = Fun.DEFAULT
    /**
     * Selects the touch detector, the overlays that onDraw adds and the offsetY handling in toY.
     */
    var currFun = Fun.DEFAULT
    /**
     * Last touch point in view pixels. The colour wheel, the magnifier and the colour-sampling
     * methods read it.
     */
    var touchX = 0.0f
    var touchY = 0.0f
    /**
     * Cleared before save and saveWithFrame render and not restored. openIndicator and
     * closeIndicator toggle it.
     */
    var indicator = false

    /**
     * Scratch objects reused by bound and approachAnchor. bound hands back the shared bounds
     * instance, so a caller that keeps it must copy it.
     */
    private val tempPoint = PointF()
    private val bounds = RectF()
    private val rect = RectF()

    /**
     * Total scale from canvas pixels to view pixels: the fit scale times the user zoom.
     */
    val allScale: Float
        get() = centerScale * scale

    fun getAllTranX(): Float {
        return centreTranX + transX
    }

    fun getAllTranY(): Float {
        return centreTranY + transY
    }

    /**
     * Clamps the zoom, then recomputes the pan so the canvas point (pivotX, pivotY) stays under
     * the same screen pixel. Example: centerScale 0.5, centre offset (0, 250), pan 0, pivot (1000,
     * 500) sits at screen (500, 500). At scale 2, allScale is 1, transX = -1000 + 500 - 0 = -500
     * and transY = -500 + 500 - 250 = -250, and the pivot still maps to (500, 500).
     */
    fun setScale(scale: Float, pivotX: Float, pivotY: Float) {
        val ns = if (scale < MIN_SCALE) {
            MIN_SCALE
        } else if (scale > MAX_SCALE) {
            MAX_SCALE
        } else {
            scale
        }

        // 手势中心点转到触摸点
        val mtx = this.toTouchX(pivotX)
        val mty = this.toTouchY(pivotY)

        this.scale = ns
        this.transX = this.toTransX(mtx, pivotX)
        this.transY = this.toTransY(mty, pivotY)
        this.refresh()
    }

    /**
     * Overrides the View translation property to pan the content; the view itself is never moved,
     * and the getters below return the pan as well.
     */
    override fun setTranslationX(transX: Float) {
        this.transX = transX
        this.refresh()
    }

    override fun setTranslationY(transY: Float) {
        this.transY = transY
        this.refresh()
    }

    override fun getTranslationX(): Float {
        return transX
    }

    override fun getTranslationY(): Float {
        return transY
    }

    fun setTranslation(transX: Float, transY: Float) {
        this.transX = transX
        this.transY = transY
        this.refresh()
    }

    /**
     * Inverse of toTouchX. Example: allScale 0.5 and offset 0 turn touch x=500 into canvas x=1000.
     */
    fun toX(touchX: Float): Float {
        return (touchX - getAllTranX()) / allScale
    }

    /**
     * In MASK and CUTOUT the point read is offsetY view pixels above the finger. toTouchY has no
     * such offset, so there toTouchY(toY(y)) gives y - offsetY.
     */
    fun toY(touchY: Float): Float {
        return if (currFun == Fun.MASK || currFun == Fun.CUTOUT) {
            (touchY - getAllTranY() - offsetY) / allScale
        } else {
            (touchY - getAllTranY()) / allScale
        }
    }

    fun toTouchX(x: Float): Float {
        return allScale * x + getAllTranX()
    }

    fun toTouchY(y: Float): Float {
        return allScale * y + getAllTranY()
    }

    /**
     * Solves touchX = allScale*x + centreTranX + transX for transX, so that canvas x lands at
     * touchX.
     */
    private fun toTransX(touchX: Float, x: Float): Float {
        return -allScale * x + touchX - centreTranX
    }

    private fun toTransY(touchY: Float, y: Float): Float {
        return -allScale * y + touchY - centreTranY
    }

    /**
     * View-space rectangle of the canvas at the current pan and zoom. The 0-degree rotation leaves
     * the top-left corner unchanged.
     */
    val bound: RectF get() {
        val w = centerWidth * scale
        val h = centerHeight * scale
        tempPoint.x = toTouchX(0.0f)
        tempPoint.y = toTouchY(0.0f)
        rotatePoint(
            tempPoint,
            0f,
            tempPoint.x,
            tempPoint.y,
            (width / 2).toFloat(),
            (height / 2).toFloat()
        )
        bounds.set(tempPoint.x, tempPoint.y, tempPoint.x + w, tempPoint.y + h)
        return bounds
    }

    /**
     * Rotates (x, y) by degree degrees about (px, py), writes the result into coords and returns
     * coords. Multiples of 360 copy the point and skip the trigonometry. In view space, where y
     * points down, a positive angle turns clockwise on screen: (1, 0) about the origin by 90 gives
     * about (0, 1).
     */
    fun rotatePoint(
        coords: PointF,
        degree: Float,
        x: Float,
        y: Float,
        px: Float,
        py: Float
    ): PointF {

        if (degree % 360 == 0f) {
            coords.x = x
            coords.y = y
            return coords
        }

        val radian = (degree * Math.PI / 180).toFloat().toDouble()
        val sin = sin(radian)
        val cos = cos(radian)

        coords.x = ((x - px) * cos - (y - py) * sin + px).toFloat()
        coords.y = ((x - px) * sin + (y - py) * cos + py).toFloat()

        return coords
    }

    /**
     * Public touch state for gesture handlers; none of the m-prefixed fields is read or written by
     * this class's own methods.
     */
    var mTouchDownX = 0f
    var mTouchDownY = 0f

    var mLastTouchX = 0f
    var mLastTouchY = 0f

    var mTouchX = 0f
    var mTouchY = 0f

    var mStartX = 0f
    var mStartY = 0f

    var mTouchCentreX = 0f
    var mTouchCentreY = 0f

    var mLastFocusX: Float? = null
    var mLastFocusY: Float? = null

    /**
     * Controls the magnifier and the guide lines.
     */
    var touching = false

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Asks the parent not to intercept, so scrolling containers cannot take over a drag on the
        // canvas.
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Edges are included: (canvasWidth, canvasHeight) counts as inside.
     */
    fun inDrawable(x: Float, y: Float): Boolean {
        return !(x < 0 || y < 0 || x > canvasWidth || y > canvasHeight)
    }

    /**
     * Limits moves only in MODE_MOVE. A drag is refused if it would put the centre of the layer's
     * locationRect on or past a canvas edge. Example: width 1000, centre x 990, diffX 10 gives
     * 1000 >= 1000, so the move is refused.
     */
    fun inLimitArea(layer: Layer, start: PointF, end: PointF): Boolean {
        if (currentMode != MODE_MOVE) {
            return true
        }
        // 检测目标区域不超出边界
        val rect = layer.locationRect
        val diffX = end.x - start.x
        val diffY = end.y - start.y

        return !(rect.centerX() + diffX <= 0 || rect.centerX() + diffX >= canvasWidth
                || rect.centerY() + diffY <= 0 || rect.centerY() + diffY >= canvasHeight)
    }

    /**
     * Vertical distance between the finger and the point read by toY in MASK and CUTOUT, and by
     * the magnifier.
     */
    var offsetY = 0f

    /**
     * Snapping for a drag from start to end in canvas coordinates. Each edge midpoint of the
     * layer, rotated about its centre, is tested against every canvas edge midpoint, within 3 dp
     * in canvas units. The rotated layer centre is tested against the canvas centre within half
     * that. second minus first is the drag when nothing snaps, or otherwise the exact offset that
     * puts the point on the guide. Example: p.x=5, diffX=-3, tolerance 9 gives |2| <= 9, so the
     * move becomes -5 and that point lands on x=0.
     */
    fun approachAnchor(
        layer: Layer,
        start: PointF,
        end: PointF,
        isShape: Boolean = false
    ): Pair<PointF, PointF> {
        auxSignal.clear()
        val diffX = end.x - start.x
        val diffY = end.y - start.y

        if (isShape) {
            rect.set(layer.shapeRect)
        } else {
            // Shrinks locationRect by TOOL_BOX_PADDING dp, turned into canvas units by dividing by
            // allScale, so snapping uses the inner rectangle.
            val padding = DimenUtil.dp2px(context, layer.TOOL_BOX_PADDING) / allScale
            rect.set(layer.locationRect)
            rect.set(
                rect.left + padding,
                rect.top + padding,
                rect.right - padding,
                rect.bottom - padding
            )
        }

        // The order left, top, right, bottom, centre fixes the pairs in pointsDst: indices 0 to 7
        // are the edge midpoints and 8 and 9 are the centre.
        val r1 = PointF(rect.left, rect.top + rect.height() / 2)
        val r2 = PointF(rect.left + rect.width() / 2, rect.top + 0)
        val r3 = PointF(rect.left + rect.width(), rect.top + rect.height() / 2)
        val r4 = PointF(rect.left + rect.width() / 2, rect.top + rect.height())
        val r5 = PointF(rect.left + rect.width() / 2, rect.top + rect.height() / 2)

        val pointsSrc =
            floatArrayOf(r1.x, r1.y, r2.x, r2.y, r3.x, r3.y, r4.x, r4.y, r5.x, r5.y)
        val pointsDst = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)

        val matrix = Matrix()
        if (isShape) {
            matrix.setRotate(
                layer.shapeRotateAngle,
                rect.centerX(),
                rect.centerY()
            )
        } else {
            matrix.setRotate(
                layer.rotateAngle,
                rect.centerX(),
                rect.centerY()
            )
        }
        matrix.mapPoints(pointsDst, pointsSrc)

        val pointList = LinkedList<PointF>()

        pointList.add(PointF(pointsDst[0], pointsDst[1]))
        pointList.add(PointF(pointsDst[2], pointsDst[3]))
        pointList.add(PointF(pointsDst[4], pointsDst[5]))
        pointList.add(PointF(pointsDst[6], pointsDst[7]))

        val p1 = PointF(0f, canvasHeight / 2f)
        val p2 = PointF(canvasWidth / 2f, 0f)
        val p3 = PointF(canvasWidth.toFloat(), canvasHeight / 2f)
        val p4 = PointF(canvasWidth / 2f, canvasHeight.toFloat())
        val p5 = PointF(canvasWidth / 2f, canvasHeight / 2f)

        val auxPointList = LinkedList<PointF>()
        auxPointList.add(p1)
        auxPointList.add(p2)
        auxPointList.add(p3)
        auxPointList.add(p4)

        val first = PointF(start.x, start.y)
        val second = PointF(end.x, end.y)

        val delta = DimenUtil.dp2px(context, 3) / allScale

        // The border lines are stored in view coordinates, so they are rebuilt for the current pan
        // and zoom before being added to auxSignal.
        setUpLines()
        for (p in pointList) {
            for (indexL in auxLines.indices) {
                val lp = auxLines[indexL]
                val ap = auxPointList[indexL]
                // Vertical borders match on x and horizontal borders on y. break keeps each layer
                // point to its first matching guide, and a later point can still override the same
                // axis.
                if (indexL % 2 == 0) {
                    if ((abs(p.x + diffX - ap.x)) <= delta) {
                        first.x = end.x
                        second.x = end.x - (p.x - ap.x)
                        auxSignal.add(lp)
                        break
                    }

                } else {
                    if ((abs(p.y + diffY - ap.y)) <= delta) {
                        first.y = end.y
                        second.y = end.y - (p.y - ap.y)
                        auxSignal.add(lp)
                        break
                    }
                }
            }
        }

        // The centre uses half the tolerance and adds a full-height guide through the canvas
        // centre, built in view coordinates.
        if ((abs(pointsDst[8] + diffX - p5.x)) <= delta / 2) {
            first.x = end.x
            second.x = end.x - (pointsDst[8] - p5.x)
            // 绘制辅助线 垂直
            val x = toTouchX(canvasWidth / 2f)
            val y0 = toTouchY(0f)
            val y1 = toTouchY(canvasHeight.toFloat())
            val sp = PointF(x, y0)
            val ep = PointF(x, y1)

            val line = Line(sp, ep)

            auxSignal.add(line)
        }

        if ((abs(pointsDst[9] + diffY - p5.y)) <= delta / 2) {
            first.y = end.y
            second.y = end.y - (pointsDst[9] - p5.y)
            // 绘制辅助线 水平
            val x0 = toTouchX(0f)
            val x1 = toTouchX(canvasWidth.toFloat())
            val y = toTouchY(canvasHeight / 2F)
            val sp = PointF(x0, y)
            val ep = PointF(x1, y)
            val line = Line(sp, ep)
            auxSignal.add(line)
        }

        return Pair(first, second)
    }

    /**
     * Clears the guides and redraws so they vanish at once.
     */
    fun clearSignal() {
        auxSignal.clear()
        refresh()
    }

    /**
     * Same bounds test as inLimitArea but on shapeRect, and it applies in every mode.
     */
    fun shapeInLimitArea(layer: Layer, start: PointF, end: PointF): Boolean {
        // 检测目标区域不超出边界
        val rect = layer.shapeRect
        val diffX = end.x - start.x
        val diffY = end.y - start.y

        return !(rect.centerX() + diffX <= 0 || rect.centerX() + diffX >= canvasWidth
                || rect.centerY() + diffY <= 0 || rect.centerY() + diffY >= canvasHeight)
    }

    /**
     * Positions come from layers.indexOf, so they can be -1; for example, selectLayer(null)
     * reports -1.
     */
    var onLayerSelectListener: ((position: Int) -> Unit)? = null
    var onLayerAddListener: ((layer: Layer) -> Unit)? = null
    var onLayerRemoveListener: ((position: Int) -> Unit)? = null

    /**
     * Returning false vetoes a copy in selectLayer; with no listener set, copying is allowed.
     */
    var onLayerCopyListener: ((() -> Boolean))? = null

    var onLayerEditListener: ((Layer) -> Unit)? = null
    var onWatermarkClickListener: (() -> Unit)? = null
    var onLayerDoubleTapListener: ((position: Int) -> Unit)? = null

    /**
     * Runs single-tap hit testing first, which can edit, flip, delete or copy. Afterwards, if the
     * point is inside the selected layer's double-click area, that layer's index is reported.
     */
    fun doubleTabLayer(event: MotionEvent): Int {
        val layerType = selectLayer(event, true)
        selectedLayer?.run {
            val x = toX(event.x)
            val y = toY(event.y)
            if (detectInDoubleClickRect(x, y)) {
                onLayerDoubleTapListener?.invoke(layers.indexOf(this))
            }
        }
        return layerType
    }

    /**
     * Hit-tests layers from top to bottom. It returns the hit layer's type, or
     * Layer.TYPE_BACKGROUND when nothing was hit, the list is empty, or a copy was refused. When
     * locked, only the selected layer can be hit.
     */
    fun selectLayer(event: MotionEvent, isSingleTap: Boolean = false): Int {
        // In MODE_GHOST no hit testing happens and the current selection's type is returned.
        if (currentMode == MODE_GHOST) {
            return selectedLayer?.layerType ?: Layer.TYPE_BACKGROUND
        }
        if (layers.isEmpty()) {
            return Layer.TYPE_BACKGROUND
        }

        var layerType = Layer.TYPE_BACKGROUND
        val x = toX(event.x)
        val y = toY(event.y)
        // Goes from the top layer down, so the topmost hit wins.
        for (i in layers.size - 1 downTo 0) {
            val layer = layers[i]
            if (isLocked && selectedLayer != layer) {
                continue
            }
            if (isSingleTap) {
                // The order of these checks decides which control wins where areas overlap. For an
                // unlocked miss, else sets idle and goes on to lower layers. When locked, the only
                // layer visited is the selected one, so its frame is shown and the scan stops.
                when {
                    layer.detectInEditRect(x, y) -> {
                        moveLayerToTop(layer)
                        editLayer(layer)
                        currentMode = MODE_EDIT
                        layerType = layer.layerType
                        break
                    }
                    layer.detectInEditMaskRect(x, y) -> {
                        moveLayerToTop(layer)
                        editMask(layer)
                        currentMode = MODE_EDIT_MASK
                        layerType = layer.layerType
                        break
                    }
                    layer.detectInFlipRect(x, y) -> {
                        moveLayerToTop(layer)
                        flipLayer(layer)
                        currentMode = MODE_FLIP
                        onLayerSelectListener?.invoke(layers.indexOf(layer))
                        layerType = layer.layerType
                        break
                    }
                    // A watermark tap only calls the listener; the mode and the returned type stay
                    // as they are.
                    layer.detectInDeleteWatermarkRect(x, y) -> {
                        onWatermarkClickListener?.invoke()
                        break
                    }
                    layer.detectInLocationRect(x, y) -> {
                        moveLayerToTop(layer)
                        selectLayer(layer)
                        currentMode = MODE_MOVE
                        onLayerSelectListener?.invoke(layers.indexOf(layer))
                        layerType = layer.layerType
                        break
                    }
                    // The listener gets the index before removal, and afterwards index 0 is
                    // reported. If the layer cannot be deleted, break ends the scan with no change
                    // to the mode.
                    layer.detectInDeleteRect(x, y) -> {
                        if (!layer.enableDelete) {
                            break
                        }
                        onLayerRemoveListener?.invoke(layers.indexOf(layer))
                        removeLayer(layer)
                        currentMode = MODE_DELETE
                        onLayerSelectListener?.invoke(0)
                        layerType = layer.layerType
                        break
                    }
                    layer.detectInCopyRect(x, y) -> {
                        if (!layer.enableCopy) {
                            break
                        }
                        // Under low memory the copy is refused, no mode is set and TYPE_BACKGROUND
                        // is returned.
                        if (MemoryUtil.isLowMemory(context)) {
                            break
                        }

                        onLayerCopyListener?.invoke()?.let { result ->
                            if (!result) {
                                return layerType
                            }
                        }

                        // copyLayer already adds and selects the copy on top. The returned type is
                        // the original layer's.
                        val newLayer = copyLayer(layer)
                        moveLayerToTop(newLayer)
                        currentMode = MODE_COPY
                        layerType = layer.layerType
                        break
                    }
                    else -> {
                        if (!isLocked) {
                            currentMode = MODE_IDLE
                        } else {
                            layer.isShowLocation = true
                            currentMode = MODE_IDLE
                            break
                        }
                    }
                }
            } else {
                // Drag branch: handles are checked in the order scale-x, scale-y, zoom, rotate,
                // stretch. Each hit calls detectInTouchRect for its effect on the layer, ignores
                // its result, raises and selects the layer and sets the mode.
                if (layer.detectInScaleXHandle(x, y)) {
                    layer.detectInTouchRect(x, y)
                    moveLayerToTop(layer)
                    selectLayer(layer)
                    currentMode = MODE_SCALE_X
                    onLayerSelectListener?.invoke(layers.indexOf(layer))
                    layerType = layer.layerType
                    break
                } else if (layer.detectInScaleYHandle(x, y)) {
                    layer.detectInTouchRect(x, y)
                    moveLayerToTop(layer)
                    selectLayer(layer)
                    currentMode = MODE_SCALE_Y
                    onLayerSelectListener?.invoke(layers.indexOf(layer))
                    layerType = layer.layerType
                    break
                } else if (layer.detectInZoomRect(x, y)) {
                    layer.detectInTouchRect(x, y)
                    moveLayerToTop(layer)
                    selectLayer(layer)
                    currentMode = MODE_ZOOM
                    onLayerSelectListener?.invoke(layers.indexOf(layer))
                    layerType = layer.layerType
                    break
                } else if (layer.detectInRotateRect(x, y)) {
                    layer.detectInTouchRect(x, y)
                    moveLayerToTop(layer)
                    selectLayer(layer)
                    currentMode = MODE_ROTATE
                    onLayerSelectListener?.invoke(layers.indexOf(layer))
                    layerType = layer.layerType
                    break
                } else if (layer.detectInStretchHandle(x, y)) {
                    layer.detectInTouchRect(x, y)
                    moveLayerToTop(layer)
                    selectLayer(layer)
                    currentMode = MODE_STRETCH
                    onLayerSelectListener?.invoke(layers.indexOf(layer))
                    layerType = layer.layerType
                    break
                } else if (layer !is FrameLayer && layer.isShowLocation) {
                    layer.detectInTouchRect(x, y)
                    selectLayer(layer)
                    currentMode = MODE_MOVE
                    onLayerSelectListener?.invoke(layers.indexOf(layer))
                    layerType = layer.layerType
                    break
                } else if (layer is FrameLayer && layer.detectInLocationRect(x, y)) {
                    layer.detectInTouchRect(x, y)
                    moveLayerToTop(layer)
                    selectLayer(layer)
                    currentMode = MODE_MOVE
                    onLayerSelectListener?.invoke(layers.indexOf(layer))
                    layerType = layer.layerType
                    break
                }
            }
        }

        return layerType
    }

    /**
     * Resets every layer's touchIndex to -1 and lets frame layers end their gesture, then redraws.
     */
    fun onUpOrCancel() {
        layers.forEach { layer ->
            layer.touchIndex = -1
            if (layer is FrameLayer) {
                layer.onUpOrCancel()
            }
        }
        refresh()
    }


    /**
     * Hit testing for perspective editing. detectInControlPoint returning 0 means no control point
     * was hit. The first touch on an unselected layer only selects it (MODE_IDLE); moving or
     * warping starts with a later gesture on the selected layer.
     */
    fun selectPerspectiveLayer(event: MotionEvent) {
        if (layers.isEmpty()) {
            return
        }
        val x = toX(event.x)
        val y = toY(event.y)

        for (i in layers.size - 1 downTo 0) {
            val layer = layers[i]
            if (isLocked && selectedLayer != layer) {
                continue
            }
            when (layer.detectInControlPoint(x, y)) {
                0 -> {
                    if (layer.detectInQuadrilateral(x, y)) {
                        if (selectedLayer == layer) {
                            currentMode = MODE_MOVE
                        } else {
                            currentMode = MODE_IDLE
                        }

                        selectLayer(layer)
                        onLayerSelectListener?.invoke(layers.indexOf(layer))
                        break
                    } else {
                        if (!isLocked) {
                            currentMode = MODE_IDLE
                        } else {
                            layer.isShowLocation = true
                            currentMode = MODE_IDLE
                            break
                        }
                    }
                }
                else -> {
                    if (selectedLayer == layer) {
                        currentMode = MODE_PERSPECTIVE
                    } else {
                        currentMode = MODE_IDLE
                    }
                    selectLayer(layer)
                    onLayerSelectListener?.invoke(layers.indexOf(layer))
                    break
                }
            }
        }
    }

    /**
     * Only changed through this class's methods: the selectLayer overloads, addLayer, removeLayer
     * and unSelectAll.
     */
    var selectedLayer: Layer? = null
        private set

    /**
     * Clears the current selection. It then takes the name at index in layerNames and calls
     * select() on the first layer with that name. An index at or past layers.size is ignored, and
     * with duplicate names the lowest matching layer wins.
     */
    fun selectLayer(index: Int) {
        selectedLayer?.isShowLocation = false
        selectedLayer?.isShowQuadrilateral = false
        selectedLayer = null

        if (layers.size >= index + 1) {
            val name = layerNames[index]
            for (i in 0 until layers.size) {
                if (name == layers[i].layerName) {
                    layers[i].select()
                    break
                }
            }
        }

        refresh()
    }

    /**
     * Moves all three marker flags from the old selection to the new one and reports its index.
     * Passing null clears the selection and reports -1.
     */
    fun selectLayer(layer: Layer?) {
        selectedLayer?.isShowLocation = false
        selectedLayer?.isShowQuadrilateral = false
        selectedLayer?.isSelect = false
        selectedLayer = layer
        selectedLayer?.isShowLocation = true
        selectedLayer?.isShowQuadrilateral = true
        selectedLayer?.isSelect = true
        onLayerSelectListener?.invoke(layers.indexOf(layer))
        refresh()
    }

    /**
     * Changes only the reference; the isShowLocation, isShowQuadrilateral and isSelect flags stay
     * as they are.
     */
    fun selectLayer(layer: Layer, callBack: Boolean) {
        selectedLayer = layer
        if (callBack) {
            onLayerSelectListener?.invoke(layers.indexOf(layer))
        }
    }

    /**
     * An index out of range gives null instead of an exception.
     */
    fun getLayer(index: Int): Layer? {
        return try {
            layers[index]
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * 提升层级到最顶层
     */
    fun moveLayerToTop(layer: Layer) {
        // Background layers and layers with sorting turned off keep their place. Re-adding goes
        // through addLayer, so raising a layer also selects it.
        if (layer is BackgroundLayer) {
            return
        }

        if (!layer.enableSort) {
            return
        }

        if (layers.isNotEmpty() && layers.contains(layer)) {
            layers.remove(layer)
            addLayer(layer)
        }
    }

    /**
     * Hardware or software drawing for the whole view.
     */
    fun openHardwareAcc(open: Boolean) {
        if (open) {
            setLayerType(LAYER_TYPE_HARDWARE, null)
        } else {
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        }
    }

    /**
     * onColorChangeListener receives the sampled ARGB value; onColorSelectListener also receives
     * the action passed to updateColor.
     */
    var onColorChangeListener: ((Int) -> Unit)? = null

    var onColorSelectListener: ((Int, Int) -> Unit)? = null

    var onLongPressListener: (() -> Unit)? = null

    var onUpOrCancelListener: (() -> Unit)? = null

    var onDownListener: (() -> Unit)? = null

    var onScrollListener: ((Float, Float) -> Unit)? = null

    var onSingeTapListener: ((Float, Float) -> Unit)? = null

    /**
     * Samples the source bitmap at the canvas point under touchX/touchY, stores the colour on the
     * selected layer and notifies the listener. If sampling fails, for instance when getPixel is
     * given a point outside the bitmap, white is used. Nothing happens when no layer is selected.
     */
    fun updateColor() {
        if (selectedLayer != null) {
            try {
                val x = toX(touchX)
                val y = toY(touchY)
                val color = bitmap.getPixel(x.toInt(), y.toInt())
                val alpha = Color.alpha(color)
                val red = Color.red(color)
                val green = Color.green(color)
                val blue = Color.blue(color)
                val argb = Color.argb(
                    alpha,
                    red,
                    green,
                    blue
                )
                selectedLayer?.pickedColor = argb
                onColorChangeListener?.invoke(argb)
            } catch (e: Throwable) {
                selectedLayer?.pickedColor = Color.WHITE
                onColorChangeListener?.invoke(Color.WHITE)
            }
        }
    }

    /**
     * Same sampling as updateColor(), and the action is also passed on to onColorSelectListener
     * along with the colour.
     */
    fun updateColor(action: Int) {
        if (selectedLayer != null) {
            try {
                val x = toX(touchX)
                val y = toY(touchY)
                val color = bitmap.getPixel(x.toInt(), y.toInt())
                val alpha = Color.alpha(color)
                val red = Color.red(color)
                val green = Color.green(color)
                val blue = Color.blue(color)
                val argb = Color.argb(
                    alpha,
                    red,
                    green,
                    blue
                )
                selectedLayer?.pickedColor = argb
                onColorChangeListener?.invoke(argb)
                onColorSelectListener?.invoke(action, argb)
            } catch (e: Throwable) {
                selectedLayer?.pickedColor = Color.WHITE
                onColorChangeListener?.invoke(Color.WHITE)
                onColorSelectListener?.invoke(action, Color.WHITE)
            }
        }
    }

    /**
     * Same sampling, but it only stores the colour on the selected layer and calls no listener.
     */
    fun pickColor() {
        if (selectedLayer != null) {
            try {
                val x = toX(touchX)
                val y = toY(touchY)
                val color = bitmap.getPixel(x.toInt(), y.toInt())
                val alpha = Color.alpha(color)
                val red = Color.red(color)
                val green = Color.green(color)
                val blue = Color.blue(color)
                val argb = Color.argb(
                    alpha,
                    red,
                    green,
                    blue
                )
                selectedLayer?.pickedColor = argb
            } catch (e: Throwable) {
                selectedLayer?.pickedColor = Color.WHITE
            }
        }
    }

    /**
     * from is an index before removal and to is an index after it. Example: [A, B, C] with from 0
     * and to 2 gives [B, C, A].
     */
    fun moveLayerPos(from: Int, to: Int) {
        val layer = layers[from]
        layers.remove(layer)
        layers.add(to, layer)
        refresh()
    }

    /**
     * Compares by layerName, so layers that share the selected layer's name stay visible too. With
     * no selection, every layer whose name is not null is hidden.
     */
    fun hideUnSelectLayer() {
        layers.forEach {
            it.isHide = it.layerName != selectedLayer?.layerName
        }
        refresh()
    }

    fun showUnSelectLayer() {
        layers.forEach {
            it.isHide = false
        }
        refresh()
    }

    fun updateFgBitmap(foregroundBitmap: Bitmap?) {
        foregroundLayer.fBitmap = foregroundBitmap
        refresh()
    }

    /**
     * Expects a BackgroundLayer at index 0; any other type there throws ClassCastException.
     */
    fun update3DBitmap(backgroundBitmap: Bitmap, foregroundBitmap: Bitmap) {
        if (layers.isEmpty()) {
            return
        }
        val background = layers[0] as BackgroundLayer
        background.updateSourceBitmap(backgroundBitmap)
        foregroundLayer.updateSourceBitmap(foregroundBitmap)
        refresh()
    }

    /**
     * Both foreground bitmaps are recycled, so anything else holding them must not draw them
     * afterwards.
     */
    fun removeForeground() {
        foregroundLayer.fSourceBitmap?.recycle()
        foregroundLayer.fSourceBitmap = null

        foregroundLayer.fBitmap?.recycle()
        foregroundLayer.fBitmap = null

        refresh()
    }

    /**
     * Renders at full canvas resolution. Each layer's location, quadrilateral and delete markers
     * are turned off while it draws and then restored, and the watermark is drawn last. ignoreBg
     * skips index 0. Any Throwable, OutOfMemoryError included, gives null.
     */
    fun save(ignoreBg: Boolean = false): Bitmap? {
        try {
            val bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            indicator = false

            canvas.drawColor(Color.TRANSPARENT)

            var watermarkLayer: WatermarkLayer? = null
            for (i in 0 until layers.size) {
                val layer = layers[i]
                if (ignoreBg && i == 0) {
                    continue
                }
                if (layer is WatermarkLayer) {
                    watermarkLayer = layer
                } else {
                    val isShowDelete = layer.enableDelete
                    val isShowLocation = layer.isShowLocation
                    val isShowQuadrilateral = layer.isShowQuadrilateral
                    layer.isShowLocation = false
                    layer.isShowQuadrilateral = false
                    layer.enableDelete = false
                    layer.draw(canvas)
                    layer.enableDelete = isShowDelete
                    layer.isShowLocation = isShowLocation
                    layer.isShowQuadrilateral = isShowQuadrilateral
                }
            }
            foregroundLayer.draw(canvas)

            if (showWatermark) {
                // With no watermark layer the fallbacks are never used, because every ?. call
                // below does nothing.
                val isShowDelete = watermarkLayer?.enableDelete ?: true
                val isShowLocation = watermarkLayer?.isShowLocation ?: false
                watermarkLayer?.enableDelete = false
                watermarkLayer?.isShowLocation = false
                watermarkLayer?.draw(canvas)
                watermarkLayer?.enableDelete = isShowDelete
                watermarkLayer?.isShowLocation = isShowLocation
            }

            return bitmap
        } catch (e: Throwable) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Produces the image through the same steps as save; only the order in which the flags are
     * saved and cleared differs.
     */
    fun saveWithFrame(ignoreBg: Boolean = false): Bitmap? {
        try {
            val bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.TRANSPARENT)

            indicator = false

            var watermarkLayer: WatermarkLayer? = null
            for (i in 0 until layers.size) {
                val layer = layers[i]
                if (ignoreBg && i == 0) {
                    continue
                }
                if (layer is WatermarkLayer) {
                    watermarkLayer = layer
                } else {
                    val isShowLocation = layer.isShowLocation
                    val isShowQuadrilateral = layer.isShowQuadrilateral
                    val isShowDelete = layer.enableDelete
                    layer.enableDelete = false
                    layer.isShowLocation = false
                    layer.isShowQuadrilateral = false
                    layer.draw(canvas)
                    layer.enableDelete = isShowDelete
                    layer.isShowLocation = isShowLocation
                    layer.isShowQuadrilateral = isShowQuadrilateral
                }
            }
            foregroundLayer.draw(canvas)

            if (showWatermark) {
                val isShowDelete = watermarkLayer?.enableDelete ?: true
                val isShowLocation = watermarkLayer?.isShowLocation ?: false
                watermarkLayer?.enableDelete = false
                watermarkLayer?.isShowLocation = false
                watermarkLayer?.draw(canvas)
                watermarkLayer?.enableDelete = isShowDelete
                watermarkLayer?.isShowLocation = isShowLocation
            }

            return bitmap
        } catch (e: Throwable) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Selects the bottom layer as the "nothing chosen" state and reports index 0. An empty layer
     * list throws.
     */
    fun unSelectAll() {
        selectedLayer?.isShowLocation = false
        selectedLayer?.isShowQuadrilateral = false
        selectedLayer?.isSelect = false
        selectedLayer = layers[0]
        selectedLayer?.isShowLocation = true
        selectedLayer?.isShowQuadrilateral = true
        selectedLayer?.isSelect = true
        onLayerSelectListener?.invoke(0)
        refresh()
    }

    /**
     * Same as unSelectAll() but without calling onLayerSelectListener; flag is only there to pick
     * this overload.
     */
    fun unSelectAll(flag: Int) {
        selectedLayer?.isShowLocation = false
        selectedLayer?.isShowQuadrilateral = false
        selectedLayer?.isSelect = false
        selectedLayer = layers[0]
        selectedLayer?.isShowLocation = true
        selectedLayer?.isShowQuadrilateral = true
        selectedLayer?.isSelect = true
        refresh()
    }

    /**
     * 居中显示
     */
    private var mScaleAnimator: ValueAnimator? = null
    private var mScaleAnimTransX = 0f
    private var mScaleAnimTranY = 0f

    /**
     * Over 50 ms, animates the zoom back to 1 while the pan decays toward 0. The animator is
     * created once and reused, and cancel stops any run in progress. Launching on the main scope
     * gives the animator a Looper thread.
     */
    fun fitCenter() {
        launch {
            if (mScaleAnimator == null) {
                mScaleAnimator = ValueAnimator()
                mScaleAnimator?.duration = 50
                mScaleAnimator?.interpolator = LinearOutSlowInInterpolator()
                mScaleAnimator?.addUpdateListener { animation ->
                    val curScale = animation.animatedValue as Float
                    val ff = animation.animatedFraction
                    setScale(
                        curScale,
                        toX(width / 2f),
                        toY(height / 2f)
                    )
                    // Runs after setScale and replaces the pan that setScale computed, so on the
                    // last frame (fraction 1) the pan is 0 and the layout matches setUpSize.
                    setTranslation(
                        mScaleAnimTransX * (1f - ff),
                        mScaleAnimTranY * (1f - ff)
                    )
                }
            }

            mScaleAnimator?.cancel()
            mScaleAnimTransX = translationX
            mScaleAnimTranY = translationY
            mScaleAnimator?.setFloatValues(scale, 1.0f)
            mScaleAnimator?.start()
        }
    }

    /**
     * Returns 1 when the previous snapshot was restored and 0 when only the baseline is left. It
     * returns -1 when the snapshot's image files fail isBitmapEnable or an error is thrown.
     */
    fun undo(): Int {
        try {
            if (undoStack.size > 1) {
                val remove = undoStack[undoStack.lastIndex]
                undoStack.remove(remove)
                redoStack.add(remove)

                if (undoStack.isNotEmpty()) {
                    val last = undoStack[undoStack.lastIndex]
                    if (!isBitmapEnable(last)) {
                        return -1
                    } else {
                        // The layers are rebuilt from the new top snapshot, each LayerData turning
                        // itself back into a Layer for this view.
                        layers.clear()
                        last.layersData.forEach { data ->
                            layers.add(data.transform(this))
                        }
                        // postValue can be called from any thread; it re-sends the same list
                        // instances so observers see the change.
                        undoStackLiveData.postValue(undoStack)
                        redoStackLiveData.postValue(redoStack)
                        refresh()
                        return 1
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            return -1
        }
        return 0
    }

    /**
     * Mirror of undo: moves the newest redo entry back onto the undo stack and rebuilds the layers
     * from it, with the same return codes.
     */
    fun redo(): Int {
        try {
            if (redoStack.isNotEmpty()) {
                val remove = redoStack[redoStack.lastIndex]
                redoStack.remove(remove)
                undoStack.add(remove)

                if (undoStack.isNotEmpty()) {
                    val last = undoStack[undoStack.lastIndex]
                    if (!isBitmapEnable(last)) {
                        return -1
                    } else {
                        layers.clear()
                        last.layersData.forEach { data ->
                            layers.add(data.transform(this))
                        }
                        undoStackLiveData.postValue(undoStack)
                        redoStackLiveData.postValue(redoStack)
                        refresh()
                        return 1
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        }
        return 0
    }

    /**
     * Increased for every snapshot folder made by addStepItem or transform, so folder names
     * step-1, step-2 and so on are not reused in this view.
     */
    private var stepItemIndex = 0

    /**
     * Writes a snapshot of the given layers into a new step folder and pushes it. The first
     * snapshot is always kept as the baseline. With compare, a snapshot equal to the current top
     * is dropped, although its folder was already made. Any push clears redo: undo [S1, S2] and
     * redo [S3] plus a new S4 give undo [S1, S2, S4] and an empty redo.
     */
    fun addStepItem(
        slayers: java.util.ArrayList<Layer>,
        compare: Boolean
    ) {
        if (slayers.isEmpty()) {
            return
        }
        // Copies the caller's list so the snapshot works on a fixed set of layers even if the
        // caller's list changes later.
        val layers = CopyOnWriteArrayList(slayers)
        val stepPath =
            projectPath + File.separator + "step-${++stepItemIndex}"
        val stepItemFolder = File(stepPath)
        if (!stepItemFolder.exists()) {
            stepItemFolder.mkdirs()
        }

        val stepItemData = StepItem(stepPath, this)
        stepItemData.transform(layers)

        if (undoStack.size == 0) {
            undoStack.add(stepItemData)
            redoStack.clear()
        } else {
            if (compare) {
                val equals = stepItemData.equals(undoStack[undoStack.lastIndex])
                if (!equals) {
                    try {
                        undoStack.add(stepItemData)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    redoStack.clear()
                }
            } else {
                try {
                    undoStack.add(stepItemData)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                redoStack.clear()
            }
        }
        undoStackLiveData.postValue(undoStack)
        redoStackLiveData.postValue(redoStack)
    }

    /**
     * Writes a single layer into a fresh step folder and returns its LayerData; a null layer gives
     * null.
     */
    fun transform(layer: Layer?): LayerData? {
        layer?.run {
            val stepPath =
                projectPath + File.separator + "step-${++stepItemIndex}"
            val stepItemFolder = File(stepPath)
            if (!stepItemFolder.exists()) {
                stepItemFolder.mkdirs()
            }
            val stepItemData = StepItem(stepPath, this@EditorView)
            return stepItemData.transform(this)
        }
        return null
    }

    /**
     * False if any background, local-edit, sticker, clipboard or watermark data is missing an
     * image file or has a saved flag unset. continue skips only the remaining checks of that one
     * entry, and other data types are not checked.
     */
    private fun isBitmapEnable(stepItem: StepItem): Boolean {
        var result = true
        for (data in stepItem.layersData) {
            if (data is BackgroundLayerData) {
                if (!File(data.bitmap).exists() || !data.bitmapSaved) {
                    result = false
                    continue
                }

                if (!File(data.sourceBitmap).exists() || !data.sourceSaved) {
                    result = false
                    continue
                }
            } else if (data is LocalEditLayerData) {
                if (!File(data.bitmap).exists() || !data.bitmapSaved) {
                    result = false
                    continue
                }

                if (!File(data.sourceBitmap).exists() || !data.sourceSaved) {
                    result = false
                    continue
                }

                if (!File(data.maskBitmap).exists() || !data.maskSaved) {
                    result = false
                    continue
                }
            } else if (data is StickerLayerData) {
                if (!File(data.bitmap).exists() || !data.bitmapSaved) {
                    result = false
                    continue
                }
                if (!File(data.maskBitmap).exists() || !data.maskSaved) {
                    result = false
                    continue
                }
            } else if (data is ClipboardLayerData) {
                if (!File(data.bitmap).exists() || !data.bitmapSaved) {
                    result = false
                }
            } else if (data is WatermarkLayerData) {
                if (!File(data.bitmap).exists() || !data.bitmapSaved) {
                    result = false
                }
            }
        }
        return result
    }

    fun openIndicator() {
        indicator = true
    }

    /**
     * After the delay the indicator is cleared and a redraw is requested; refresh uses
     * postInvalidate because this runs on the IO dispatcher. Each call schedules its own reset,
     * and detaching cancels them.
     */
    fun closeIndicator(delayTime: Long = 3000L) {
        launch(Dispatchers.IO) {
            delay(delayTime)
            indicator = false
            refresh()
        }
    }

    /**
     * Empties both stacks without re-posting the LiveData and without deleting step folders.
     */
    fun clearProject() {
        try {
            undoStack.clear()
            redoStack.clear()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Calls release on every layer and empties the list. With keep0, the bottom layer is taken out
     * first, is not released and ends up as the only layer.
     */
    fun release(keep0: Boolean = true) {
        if (layers.isEmpty()) {
            return
        }

        val keptBottomLayer = if (keep0) {
            layers.removeAt(0)
        } else {
            null
        }

        layers.forEach {
            it.release()
        }
        layers.clear()

        if (keptBottomLayer != null) {
            layers.add(keptBottomLayer)
        }
    }

    /**
     * Screen density from the display metrics of this view's resources.
     */
    fun getDensityDpi(): Int {
        return context.resources.displayMetrics.densityDpi
    }
}
