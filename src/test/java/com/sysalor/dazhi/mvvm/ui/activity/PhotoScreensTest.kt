package com.sysalor.dazhi.mvvm.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The AI photo screens start from the Intent the home screen's entries send and show their main
 * views.
 * The eraser's and the background screen's on-device models (retouch/sam/segment .onnx) are not
 * in the assets and can't be had here: these tests set the screens' "models loaded" flags.
 */
@RunWith(RobolectricTestRunner::class)
class PhotoScreensTest {

    private val app = App.app

    @After
    fun tearDown() {
        RemoveActivity.isInit = false
        ReplaceActivity.isInit = false
    }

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

    /** Picks a photo through the screen's gallery button, answering as the gallery does. */
    private fun pickPhoto(activity: Activity, button: Int): Bitmap {
        val photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        val file = File(app.cacheDir, "photo.png")
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        activity.findViewById<View>(button).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(
            request.intent, Activity.RESULT_OK,
            Intent().putExtra("gallery_info", GalleryImage(Uri.fromFile(file), path = file.path) as android.os.Parcelable)
        )
        return photo
    }

    private fun editorIn(activity: Activity): EditorView? =
        activity.findViewById<FrameLayout>(R.id.fl_container).let { if (it.childCount > 0) it.getChildAt(0) as EditorView else null }

    @Test
    fun eraserStartsAndEditsThePickedPhoto() {
        RemoveActivity.isInit = true
        val intent = started(R.id.lav_remove)
        val activity = Robolectric.buildActivity(RemoveActivity::class.java, intent).setup().get()
        idleUntil { activity.findViewById<View>(R.id.cl_process_loading).visibility == View.GONE }

        pickPhoto(activity, R.id.iv_gallery)
        idleUntil { editorIn(activity)?.undoStack?.isNotEmpty() == true }
        val editor = editorIn(activity)!!
        assertEquals(EditorView.Fun.REMOVE, editor.currFun)
        val layer = editor.layers.single() as AutoRemoveLayer
        assertEquals(120, layer.bitmap.width)
        assertEquals(41, layer.mode)
        // only the baseline step: nothing to undo yet
        assertFalse(activity.findViewById<View>(R.id.iv_undo).isSelected)
    }

    /**
     * Only the start: after a photo is picked its cut-out runs the on-device matting engine,
     * whose stand-in answers null (no segment.onnx), and the screen's coroutine fails.
     */
    @Test
    fun backgroundScreenStartsWithItsMaterialListAndMaskButton() {
        ReplaceActivity.isInit = true
        val intent = started(R.id.lav_replace)
        val activity = Robolectric.buildActivity(ReplaceActivity::class.java, intent).setup().get()
        idleUntil { activity.findViewById<View>(R.id.cl_process_loading).visibility == View.GONE }
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fl_material)!!.isVisible)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_mask).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cl_options).visibility)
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
