package com.sysalor.dazhi.mvvm.ui.view.editor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Color
import android.graphics.RectF
import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import com.sysalor.dazhi.App
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.AutoRemoveLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.BackgroundLayer2
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.CImageLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.ImageLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import kotlin.math.cos
import kotlin.math.sin

/**
 * The editor view in a 500x500 frame: pinches and drags through its gesture listeners (the
 * eraser's and the default one), and its undo/redo steps as the eraser screen records them.
 */
@RunWith(RobolectricTestRunner::class)
class EditorViewTest {

    private val app = App.app
    private val downTime = SystemClock.uptimeMillis()
    private var time = downTime

    private fun photo(w: Int, h: Int, color: Int) =
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    private fun editor(w: Int, h: Int): EditorView {
        val view = EditorView(app, photo(w, h, Color.RED), File(app.filesDir, "project/test").path)
        FrameLayout(app).addView(view)
        view.layout(0, 0, 500, 500)
        return view
    }

    /** An editor as the eraser screen sets it up: its layer in idle mode, REMOVE gestures. */
    private fun eraser(w: Int, h: Int) = editor(w, h).apply {
        currFun = EditorView.Fun.REMOVE
        addLayer(AutoRemoveLayer(this, bitmap).init().apply { setFuncMode(Layer.MODE_REMOVE_IDLE) })
    }

    /** One touch event; [xy] holds each finger's x and y. */
    private fun EditorView.touch(action: Int, vararg xy: Float) {
        val props = Array(xy.size / 2) {
            MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER }
        }
        val coords = Array(xy.size / 2) {
            MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1]; pressure = 1f; size = 1f }
        }
        time += 16
        dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, props.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    private val secondDown = MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
    private val secondUp = MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)

    /** Two fingers at height y: down at the first x pair, moved through the others, lifted. */
    private fun EditorView.pinch(y: Float, vararg xs: Pair<Float, Float>, beforeLift: () -> Unit) {
        touch(MotionEvent.ACTION_DOWN, xs[0].first, y)
        touch(secondDown, xs[0].first, y, xs[0].second, y)
        for ((a, b) in xs.drop(1)) touch(MotionEvent.ACTION_MOVE, a, y, b, y)
        beforeLift()
        val (a, b) = xs.last()
        touch(secondUp, a, y, b, y)
        touch(MotionEvent.ACTION_UP, a, y)
    }

    private fun settle() = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun eraserPinchZoomsAboutTheFingersUpToTenTimesThenClosesTheGapAtTheEdge() {
        // 1000x500 fits the frame at 0.5, shown from y 125 to 375
        val view = eraser(1000, 500)
        val pivotX = view.toX(250f)
        val pivotY = view.toY(130f)
        view.pinch(130f, 200f to 300f, 190f to 310f, 130f to 370f, -4550f to 5050f) {
            assertEquals(EditorView.MAX_SCALE, view.scale, 1e-4f)
            assertEquals(pivotX, view.toX(250f), 1e-2f)
            assertEquals(pivotY, view.toY(130f), 1e-2f)
            // the photo's top edge is left 80px below the frame's top
            assertEquals(80f, view.bound.top, 1e-2f)
        }
        settle()
        assertEquals(0f, view.bound.top, 1e-2f)
        assertEquals(EditorView.MAX_SCALE, view.scale, 1e-4f)
    }

    @Test
    fun eraserPinchBelowTheFitSpringsBackToTheFit() {
        val view = eraser(1000, 500)
        view.pinch(250f, 150f to 350f, 140f to 360f, 195f to 305f) {
            assertEquals(0.5f, view.scale, 1e-4f)
        }
        settle()
        assertEquals(1f, view.scale, 1e-4f)
        assertEquals(RectF(0f, 125f, 500f, 375f), view.bound)
    }

    /** A 1000x1000 editor (shown at 0.5) with a selected image layer centred at (500, 500). */
    private fun editorWithImageLayer(): Pair<EditorView, CImageLayer> {
        val view = editor(1000, 1000)
        val layer = CImageLayer(view, photo(300, 300, Color.BLUE)).init()
        view.addLayer(layer)
        return view to layer
    }

    @Test
    fun dragMovesTheSelectedLayerWithTheFingerButNotItsCentreOffTheCanvas() {
        val (view, layer) = editorWithImageLayer()
        val width = layer.locationRect.width()
        view.touch(MotionEvent.ACTION_DOWN, 250f, 250f)
        view.touch(MotionEvent.ACTION_MOVE, 270f, 250f)
        view.touch(MotionEvent.ACTION_MOVE, 370f, 250f)
        // 100px on screen is 200 on the canvas
        assertEquals(700f, layer.locationRect.centerX(), 1e-2f)
        view.touch(MotionEvent.ACTION_MOVE, 520f, 250f)
        view.touch(MotionEvent.ACTION_UP, 520f, 250f)
        assertEquals(700f, layer.locationRect.centerX(), 1e-2f)
        assertEquals(500f, layer.locationRect.centerY(), 1e-2f)
        assertEquals(width, layer.locationRect.width(), 1e-2f)
    }

    @Test
    fun pinchOnTheSelectedLayerScalesItAboutItsCentreButNotUnder80ScreenPixels() {
        val (view, layer) = editorWithImageLayer()
        val width = layer.locationRect.width()
        view.pinch(250f, 230f to 270f, 225f to 275f, 200f to 300f) {
            assertEquals(2 * width, layer.locationRect.width(), 1e-2f)
            // to a tenth: 57 canvas units, under 80 screen pixels (160 on the canvas)
            view.touch(MotionEvent.ACTION_MOVE, 245f, 250f, 255f, 250f)
        }
        assertEquals(2 * width, layer.locationRect.width(), 1e-2f)
        assertEquals(500f, layer.locationRect.centerX(), 1e-2f)
        assertEquals(1f, view.scale, 1e-4f)
    }

    /** Waits for the steps' pictures, which are written on IO threads. */
    private fun EditorView.awaitSteps() {
        val end = System.currentTimeMillis() + 10_000
        while (!undoStack.all { step -> step.layersData.all { it.bitmapSaved && it.sourceSaved } }) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    private fun EditorView.shownColor() = (layers.single() as AutoRemoveLayer).bitmap.getPixel(0, 0)

    @Test
    fun undoAndRedoWalkTheErasersStepsAndANewStepDropsTheRedos() {
        val view = eraser(40, 30)
        view.addStepItem(view.layers, false)
        assertEquals(0, view.undo())
        assertFalse(view.isModified)

        // a removal: the result replaces the picture and is recorded
        (view.layers.single() as AutoRemoveLayer).updateBitmap(photo(40, 30, Color.BLUE))
        view.addStepItem(view.layers, false)
        view.awaitSteps()
        assertTrue(view.isModified)

        assertEquals(1, view.undo())
        assertEquals(Color.RED, view.shownColor())
        assertEquals(1 to 1, view.undoStack.size to view.redoStack.size)
        assertEquals(1, view.redo())
        assertEquals(Color.BLUE, view.shownColor())
        assertEquals(0, view.redo())

        view.undo()
        // an unchanged step is not recorded when compared, and the redo stays
        view.addStepItem(view.layers, true)
        assertEquals(1 to 1, view.undoStack.size to view.redoStack.size)
        view.addStepItem(view.layers, false)
        assertEquals(2 to 0, view.undoStack.size to view.redoStack.size)

        // a step whose saved picture is gone still restores its layer
        view.awaitSteps()
        File(view.undoStack.first().layersData.single().bitmap).delete()
        view.undo()
        assertEquals(1, view.layers.size)
    }

    @Test
    fun anImageLayerShowsItsBackgroundColourThroughAClearPicture() {
        val view = editor(1000, 1000)
        val layer = ImageLayer(view, photo(300, 300, Color.TRANSPARENT)).init().apply { bgColor = Color.BLUE }
        val drawn = Bitmap.createBitmap(view.canvasWidth, view.canvasHeight, Bitmap.Config.ARGB_8888)
        layer.draw(Canvas(drawn))
        assertEquals(Color.BLUE, drawn.getPixel(layer.imageRect.centerX().toInt(), layer.imageRect.centerY().toInt()))
    }

    /** Two fingers about (250, 250), each step giving their distance from it and their angle in degrees. */
    private fun EditorView.turn(vararg steps: Pair<Float, Double>) {
        fun at(step: Pair<Float, Double>): FloatArray {
            val (r, degrees) = step
            val dx = (r * cos(Math.toRadians(degrees))).toFloat()
            val dy = (r * sin(Math.toRadians(degrees))).toFloat()
            return floatArrayOf(250 - dx, 250 - dy, 250 + dx, 250 + dy)
        }
        val first = at(steps.first())
        touch(MotionEvent.ACTION_DOWN, first[0], first[1])
        touch(secondDown, *first)
        for (step in steps.drop(1)) touch(MotionEvent.ACTION_MOVE, *at(step))
        val last = at(steps.last())
        touch(secondUp, *last)
        touch(MotionEvent.ACTION_UP, last[0], last[1])
    }

    @Test
    fun aNewPinchTurnsTheBackgroundOnlyAsFarAsTheFingersTurn() {
        val view = editor(500, 500).apply { currFun = EditorView.Fun.REPLACE_BG }
        val layer = BackgroundLayer2(view, view.bitmap).init()
        view.addLayer(layer)
        // no subject cut out: the background shows everywhere; red on the left, green on the right
        layer.updateMask(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888))
        layer.setMaterial(photo(500, 500, Color.RED).apply { Canvas(this).drawRect(250f, 0f, 500f, 500f, Paint().apply { color = Color.GREEN }) })
        layer.setFuncMode(Layer.MODE_BG_MATERIAL)

        // the fingers turn clockwise while they spread, then a new pinch starts level and only spreads
        view.turn(*Array(7) { 100f + 5 * it to 5.0 * it })
        view.turn(*Array(5) { 100f + 10 * it to 0.0 })
        // the edge through the centre stays turned: above the centre, just right of it, is red
        val drawn = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)
        layer.draw(Canvas(drawn))
        assertEquals(Color.RED, drawn.getPixel(260, 190))
    }
}
