package com.beldarex.activity

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.beldarex.db.MusicHistoryHelper
import com.beldarex.fragment.MyMusicFragment
import com.beldarex.gsonentity.MusicInf
import com.beldarex.view.MusicRangeSeekBar
import com.lornelio.colorpicker.R
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MusicActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val project = MediaDatabase()

    @Before
    fun offline() {
        // The online categories come from the zone server, a fixed remote host: no network here.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    }

    /** Opens the picker with the extras the editor passes. */
    private fun openPicker(): MusicActivity {
        val intent = Intent(app, MusicActivity::class.java)
            .putExtra("serializableMediaData", project)
            .putExtra("REQUEST_CODE", 4)
            .putExtra("RESULT_CODE", 4)
            .putExtra("editor_mode", "editor_mode_pro")
            .putExtra("from_music", true)
            .putExtra("isCamera", false)
            .putExtra("isfromclickeditorvideo", true)
        val activity = Robolectric.buildActivity(MusicActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun offlineThePickerShowsMyMusicOnly() {
        val activity = openPicker()

        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.layout_container) is MyMusicFragment)
    }

    @Test
    fun aDownloadedSongGoesBackToTheEditorWithItsProject() {
        val activity = openPicker()
        shadowOf(activity).clickMenuItem(R.id.download)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MusicDownLoadActivity::class.java.name, started.intent.component!!.className)
        assertEquals(4, started.intent.getIntExtra("REQUEST_CODE", 0))

        val song = SoundEntity()
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("item", song))

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertSame(project, shadowOf(activity).resultIntent.getSerializableExtra("serializableMediaData"))
        assertSame(song, MusicCompanion.resultSoundEntity)
    }

    /** Runs the main looper until [done] holds (the player works on its own thread). */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun aSongFromTheHistoryPlaysInThePreviewPanelAndStartsOverAtItsEnd() {
        // a song of 0.5 s used before
        val song = File(app.filesDir, "tone.m4a")
        javaClass.getResourceAsStream("/video/tone.m4a")!!.use { input -> song.outputStream().use { input.copyTo(it) } }
        MusicHistoryHelper(app).insertData(MusicInf().apply { path = song.path; name = "Tone"; time = "00:00"; duration = 500 })

        val activity = openPicker()
        activity.findViewById<View>(R.id.tv_history_music).performClick()
        waitFor("the history") { activity.findViewById<View>(R.id.tv_music_name) != null }
        var row: View = activity.findViewById(R.id.tv_music_name)
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()

        // the preview panel's play mark follows the player's position, and the preview loops
        val panel = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views.last()
        val mark = panel.findViewById<MusicRangeSeekBar<Number>>(R.id.music_rangeseekbar)
        waitFor("the second half") { mark.progress > 0.5f }
        waitFor("the start again") { mark.progress < 0.3f }
    }
}
