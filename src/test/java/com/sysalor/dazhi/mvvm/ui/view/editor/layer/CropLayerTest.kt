package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.widget.FrameLayout
import com.sysalor.dazhi.App
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The crop rectangle of a 1000x800 photo, moved and resized the way OnCropGestureListener drives
 * it (the touch index on down, then each move with the previous point).
 */
@RunWith(RobolectricTestRunner::class)
class CropLayerTest {

    @Test
    fun cropRectTakesTheRatioStaysOnThePhotoAndKeepsItsMinimumSizePerSide() {
        val app = App.app
        val photo = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888)
        val view = EditorView(app, photo, File(app.filesDir, "project/crop").path)
        FrameLayout(app).addView(view)
        view.layout(0, 0, 500, 500)
        val crop = CropLayer(view, 1000f, 800f)
        val rect = crop.mCropViewRectF

        crop.targetAspectRatio = 1f
        assertEquals(RectF(100f, 0f, 900f, 800f), rect)

        // inside, away from the corners: the whole rect moves, but not past the photo's edges
        crop.currentTouchCornerIndex = crop.getCurrentTouchIndex(500f, 400f)
        assertEquals(4, crop.currentTouchCornerIndex)
        crop.previousTouchX = 500f
        crop.previousTouchY = 400f
        crop.updateCropViewRect(550f, 400f)
        assertEquals(RectF(150f, 0f, 950f, 800f), rect)
        crop.previousTouchX = 550f
        crop.updateCropViewRect(650f, 300f)
        assertEquals(RectF(150f, 0f, 950f, 800f), rect)

        // the bottom-right corner resizes; a side below the minimum (applied on draw) is kept
        crop.freestyleCropMode = CropLayer.FREESTYLE_CROP_MODE_ENABLE
        crop.setMinCropSize(100)
        crop.draw(Canvas(photo))
        crop.currentTouchCornerIndex = crop.getCurrentTouchIndex(940f, 790f)
        assertEquals(2, crop.currentTouchCornerIndex)
        crop.updateCropViewRect(400f, 500f)
        assertEquals(RectF(150f, 0f, 400f, 500f), rect)
        crop.updateCropViewRect(300f, 60f)
        assertEquals(RectF(150f, 0f, 300f, 500f), rect)

        // aspect-locked, the top-right corner keeps the left and bottom edges and the rect square
        crop.freestyleCropMode = CropLayer.FREESTYLE_CROP_MODE_ENABLE_SCALE_UP
        crop.currentTouchCornerIndex = crop.getCurrentTouchIndex(300f, 0f)
        assertEquals(1, crop.currentTouchCornerIndex)
        crop.updateCropViewRect(400f, 0f)
        assertEquals(RectF(150f, 250f, 400f, 500f), rect)
    }
}
