package com.sysalor.dazhi.mvvm.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.dazhi.App
import com.sysalor.dazhi.R
import com.sysalor.dazhi.freeplan.db.AppDatabase
import com.sysalor.dazhi.freeplan.db.entity.FreePlanInfo
import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryImage
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.AutoRemoveLayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The AI photo screens start from the Intent the home screen's entries send and do their work on
 * a picked photo (the on-device engines are the stand-ins of stubs/engine).
 */
@RunWith(RobolectricTestRunner::class)
class PhotoScreensTest {

    private val app = App.app

    /** The Intent the home screen's entry [entry] sends. */
    private fun started(entry: Int): Intent {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<View>(entry).performClick()
        return shadowOf(home).nextStartedActivity
    }

    /** Runs the main looper until [done] holds (IO work in between runs on its own threads). */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Picks a green photo, with what [draw] adds, through the screen's gallery button, answering as
     * the gallery does.
     */
    private fun pickPhoto(activity: Activity, button: Int, draw: Bitmap.() -> Unit = {}): Bitmap {
        val photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN); draw() }
        val file = File(app.cacheDir, "photo.png")
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        pick(activity, button, file)
        return photo
    }

    /** Picks [file] through the screen's gallery button, answering as the gallery does. */
    private fun pick(activity: Activity, button: Int, file: File) {
        activity.findViewById<View>(button).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(
            request.intent, Activity.RESULT_OK,
            Intent().putExtra("gallery_info", GalleryImage(Uri.fromFile(file), path = file.path) as android.os.Parcelable)
        )
    }

    /** A picked file that is no picture, after which the screen's editor stays as it was. */
    private fun pickNoPicture(activity: Activity) {
        // a second tap on the same button within a second is taken as a double tap and ignored
        Thread.sleep(1_000)
        pick(activity, R.id.iv_gallery, File(app.cacheDir, "notes.txt").apply { writeText("not a picture") })
        val end = System.currentTimeMillis() + 1_000
        idleUntil { System.currentTimeMillis() > end && activity.findViewById<View>(R.id.cl_process_loading).visibility == View.GONE }
    }

    private fun editorIn(activity: Activity): EditorView? =
        activity.findViewById<FrameLayout>(R.id.fl_container).let { if (it.childCount > 0) it.getChildAt(0) as EditorView else null }

    /** A finger stroke from canvas point (x0, y) to (x1, y) on the editor, as the user draws it. */
    private fun stroke(editor: EditorView, x0: Float, x1: Float, y: Float) {
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float) = editor.dispatchTouchEvent(
            MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, editor.toTouchX(x), editor.toTouchY(y), 0)
        )
        touch(MotionEvent.ACTION_DOWN, x0)
        for (i in 1..10) touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10)
        touch(MotionEvent.ACTION_UP, x1)
    }

    @Test
    fun eraserRemovesAStrokedSpotAndSavesThePicture() {
        val intent = started(R.id.lav_remove)
        val activity = Robolectric.buildActivity(RemoveActivity::class.java, intent).setup().get()
        idleUntil { activity.findViewById<View>(R.id.cl_process_loading).visibility == View.GONE }

        // a red spot on the green photo, under the stroke
        pickPhoto(activity, R.id.iv_gallery) { setPixel(60, 40, Color.RED); setPixel(61, 40, Color.RED) }
        idleUntil { editorIn(activity)?.let { it.undoStack.isNotEmpty() && it.width > 0 } == true }
        val editor = editorIn(activity)!!
        val layer = editor.layers.single() as AutoRemoveLayer
        assertEquals(Color.RED, layer.bitmap.getPixel(60, 40))

        stroke(editor, 20f, 100f, 40f)
        // the removal is recorded as a step that can be undone
        idleUntil { activity.findViewById<View>(R.id.iv_undo).isSelected }
        assertEquals(Color.GREEN, layer.bitmap.getPixel(60, 40))
        assertEquals(Color.GREEN, layer.bitmap.getPixel(61, 40))

        activity.findViewById<View>(R.id.iv_export).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.a243) }
        val saved = shadowOf(app.contentResolver).insertStatements.single().contentValues
        assertEquals("DCIM/remove", saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))

        pickNoPicture(activity)
        assertSame(editor, editorIn(activity))
    }

    @Test
    fun backgroundScreenCutsThePersonOutOverTheChosenBackground() {
        val intent = started(R.id.lav_replace)
        val activity = Robolectric.buildActivity(ReplaceActivity::class.java, intent).setup().get()
        // the built-in backgrounds are listed (and the default one tried) before a photo is picked
        val backgrounds = activity.findViewById<RecyclerView>(R.id.rv_materials)
        idleUntil {
            activity.findViewById<View>(R.id.cl_process_loading).visibility == View.GONE && backgrounds.adapter!!.itemCount > 0
        }

        // a blue person in the middle of the green photo, then a yellow background from the gallery
        pickPhoto(activity, R.id.iv_gallery) { Canvas(this).drawRect(Rect(40, 20, 80, 60), Paint().apply { color = Color.BLUE }) }
        idleUntil { editorIn(activity) != null && activity.findViewById<View>(R.id.cl_process_loading).visibility == View.GONE }
        pickPhoto(activity, R.id.cl_material_gallery) { eraseColor(Color.YELLOW) }
        idleUntil { editorIn(activity)!!.save()!!.getPixel(2, 2) == Color.YELLOW }

        val result = editorIn(activity)!!.save()!!
        assertEquals(Color.BLUE, result.getPixel(60, 40))
        assertEquals(Color.YELLOW, result.getPixel(117, 77))

        val editor = editorIn(activity)
        pickNoPicture(activity)
        assertSame(editor, editorIn(activity))
    }

    @Test
    fun theTutorialKeepsItsTextsWhenTheScreenIsRecreated() {
        val controller = Robolectric.buildActivity(RemoveActivity::class.java, started(R.id.lav_remove)).setup()
        controller.get().findViewById<View>(R.id.iv_tutorial).performClick()
        shadowOf(getMainLooper()).idle()
        controller.recreate()
        shadowOf(getMainLooper()).idle()
        val tutorial = controller.get().supportFragmentManager.findFragmentByTag("Tutorial")!!
        assertEquals(app.getString(R.string.eraser), tutorial.requireView().findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun portraitScreenShowsTheWeeklyTriesLeftAndRetryWithoutNetwork() {
        runBlocking {
            val dao = AppDatabase.getInstance(app).freePlanDao()
            withContext(Dispatchers.IO) {
                dao.clear()
                dao.insert(FreePlanInfo().apply { isWeek = true; freeTimes = 5; usedTime = 2 })
            }
        }
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

        val intent = started(R.id.lav_portray)
        val activity = Robolectric.buildActivity(AIPhotographyActivity::class.java, intent).setup().get()
        val triesLeft = activity.findViewById<TextView>(R.id.tv_freetime)
        idleUntil { triesLeft.text.isNotEmpty() && activity.findViewById<View>(R.id.ll_failed).visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.dz117, 3), triesLeft.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rv_material_list).visibility)
        assertFalse(activity.findViewById<View>(R.id.btn_export).isEnabled)
    }
}
