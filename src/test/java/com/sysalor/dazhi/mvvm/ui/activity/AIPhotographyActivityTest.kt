package com.sysalor.dazhi.mvvm.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.dazhi.App
import com.sysalor.dazhi.R
import com.sysalor.dazhi.Start
import com.sysalor.dazhi.freeplan.FreePlanRepository
import com.sysalor.dazhi.freeplan.db.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * AI portrait over the servers' stand-in: the materials of the photo app server, the AI service's image to
 * image and the free plan.
 */
@RunWith(RobolectricTestRunner::class)
class AIPhotographyActivityTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val servers = Start.StandIn()
    }

    private val app = App.app

    /** Runs the main looper until [done] holds (the network and IO work run on their own threads). */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun theServersMaterialsTurnAPickedPhotoIntoAResultPictureForOneFreeUse() {
        Start.giveDeviceId(app.contentResolver)
        // the plan as after an install: from the free-plan server's record
        val used = runBlocking(Dispatchers.IO) {
            AppDatabase.getInstance(app).freePlanDao().clear()
            FreePlanRepository.getInstance().updateFreePlan()
            FreePlanRepository.getInstance().getFreePlan()!!.usedTime
        }
        val home = Start.launch()
        home.findViewById<View>(R.id.lav_portray).performClick()
        val activity = Robolectric.buildActivity(AIPhotographyActivity::class.java, shadowOf(home).nextStartedActivity)
            .setup().get()
        idleUntil { activity.materialAdapter.data.any { it.themeTitle != null } }
        assertEquals(listOf("Watercolour", "Pencil sketch", "Film still"),
            activity.materialAdapter.data.map { it.themeTitle })

        // a photo from the gallery
        val photo = File(app.cacheDir, "portrait.png")
        photo.outputStream().use {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        activity.findViewById<View>(R.id.btn_image).performClick()
        val gallery = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
            Intent().putExtra("original_path", photo.path))

        val list = activity.findViewById<RecyclerView>(R.id.rv_material_list)
        idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rl_file_layout).performClick()
        val triesLeft = activity.findViewById<TextView>(R.id.tv_freetime)
        idleUntil { triesLeft.text.toString() == app.getString(R.string.dz116, 10 - used - 1) }

        // the AI service's result is the photo it was sent, as the screen shows it
        val result = BitmapFactory.decodeFile(activity.resultPath)
        assertEquals(listOf(120, 80), listOf(result.width, result.height))
        assertTrue(activity.findViewById<View>(R.id.btn_export).isEnabled)
    }
}
