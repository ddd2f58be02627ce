package com.beldarex.activity

import android.app.Activity
import android.content.Intent
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.EditorApp
import com.hfopen.sdk.manager.HFOpenApi
import com.sun.net.httpserver.HttpServer
import com.beldarex.db.MusicHistoryHelper
import com.beldarex.fragment.MusicFragment
import com.beldarex.fragment.MyMusicFragment
import com.beldarex.gsonentity.MusicInf
import com.beldarex.gsonentity.MusicInfoBean
import com.beldarex.manager.VidFileManager
import com.beldarex.materialdownload.FileDownloaderService
import com.beldarex.materialdownload.ServiceUtils
import com.beldarex.music.PlayService
import com.beldarex.tool.music.HFMusicControl
import com.beldarex.view.MusicRangeSeekBar
import com.lornelio.colorpicker.R
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.sysalor.dazhi.Start
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MusicActivityTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val servers = Start.StandIn()
    }

    private val app = RuntimeEnvironment.getApplication()
    private val project = MediaDatabase()

    /** Opens the picker with the extras the editor passes; offline, the zone server's categories are not asked for. */
    private fun openPicker(online: Boolean): MusicActivity {
        if (!online) {
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        }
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

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The next service the picker started of [service]'s class (others, such as stop requests, are passed over). */
    private fun started(service: Class<*>): Intent {
        var intent: Intent? = null
        waitFor(service.simpleName) {
            intent = shadowOf(app).nextStartedService?.takeIf { it.component?.className == service.name }
            intent != null
        }
        return intent!!
    }

    @Test
    fun offlineThePickerShowsMyMusicOnly() {
        val activity = openPicker(online = false)

        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.layout_container) is MyMusicFragment)
    }

    @Test
    fun aDownloadedSongGoesBackToTheEditorWithItsProject() {
        val activity = openPicker(online = false)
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

    @Test
    fun aSongFromTheHistoryPlaysInThePreviewPanelAndStartsOverAtItsEnd() {
        // a song of 0.5 s used before
        val song = File(app.filesDir, "tone.m4a")
        javaClass.getResourceAsStream("/video/tone.m4a")!!.use { input -> song.outputStream().use { input.copyTo(it) } }
        // what a device's extractor finds in it: one AAC track
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.path),
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), ByteArray(0))
        MusicHistoryHelper(app).insertData(MusicInf().apply { path = song.path; name = "Tone"; time = "00:00"; duration = 500 })

        val activity = openPicker(online = false)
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

        // the volume bar pressed at 30% (the videos' share), then OK: the song keeps the music's 70%
        val volume = panel.findViewById<SeekBar>(R.id.voice_seekbar)
        val x = volume.paddingLeft + (volume.width - volume.paddingLeft - volume.paddingRight) * 0.3f
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
            .forEach { volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, volume.height / 2f, 0)) }
        panel.findViewById<View>(R.id.bt_dialog_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(70, MusicCompanion.resultSoundEntity!!.volume)
    }

    @Test
    fun onlineThePickerListsTheServersMusicPreviewsATrackAndDownloadsOneOfEachSource() {
        // what a caller and a device give: the device's id, the HIFIVE SDK registered, storage with free space
        Start.giveDeviceId(app.contentResolver)
        HFMusicControl.initMusicSDK(app)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        listOf(Environment.getExternalStorageDirectory(), Environment.getDataDirectory())
            .forEach { ShadowStatFs.registerStats(it, 100_000, 100_000, 100_000) }
        val activity = openPicker(online = true)
        val categories = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the categories") { categories.findViewHolderForAdapterPosition(2) != null }
        assertEquals(3, categories.adapter!!.itemCount)
        categories.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.card_view).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // all of the category's tracks, page by page
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<MusicFragment>().single()
        val tracks = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        fun row(position: Int) = tracks.findViewHolderForAdapterPosition(position)!!.itemView
        waitFor("the tracks") { tracks.adapter!!.itemCount == 3 && tracks.findViewHolderForAdapterPosition(2) != null }
        assertEquals(listOf("Morning tone", "Open air", "Slow steps"),
            (0..2).map { row(it).findViewById<TextView>(R.id.tv_music_name).text.toString() })

        // the HIFIVE track's preview plays its trial link
        row(1).findViewById<View>(R.id.tv_music_name).performClick()
        val preview = started(PlayService::class.java).getSerializableExtra("musicInfoBean") as MusicInfoBean
        assertEquals(servers.server.url() + "files/music/tone.m4a", preview.music_path)

        // the zone track's ZIP is unpacked into the music folder, the HIFIVE track saved where it plays from
        val tone = File("stubs/server/data/music/tone.m4a").readBytes()
        row(0).findViewById<View>(R.id.iv_download).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        Robolectric.buildService(FileDownloaderService::class.java, started(FileDownloaderService::class.java))
            .create().startCommand(0, 1)
        waitFor("the zone track") { EditorApp.app.materialMap["101"] == ServiceUtils.STATE_DOWNLOADED }
        assertArrayEquals(tone, File(VidFileManager.getMusicMaterialPath(), "101material/music.m4a").readBytes())

        row(1).findViewById<View>(R.id.iv_download).performClick()
        val hifive = File(VidFileManager.getKaDianMusicPath("102"))
        waitFor("the HIFIVE track") { hifive.isFile }
        assertArrayEquals(tone, hifive.readBytes())
    }

    @Test
    fun theHifiveSdkIsRegisteredWithTheDevicesOwnId() {
        Start.giveDeviceId(app.contentResolver)
        // a gateway that notes the client id each call names
        val clientIds = LinkedBlockingQueue<String>()
        val gateway = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        gateway.createContext("/") { exchange ->
            clientIds += exchange.requestHeaders.getFirst("X-HF-ClientId")
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
        }
        gateway.start()
        val base = System.getProperty(HFOpenApi.BASE_URL_PROPERTY)
        try {
            System.setProperty(HFOpenApi.BASE_URL_PROPERTY, "http://localhost:${gateway.address.port}/")
            HFMusicControl.initMusicSDK(app)
            HFMusicControl.reportHFDataUtil("102", 1000)
            assertEquals(Start.DEVICE_ID, clientIds.poll(10, TimeUnit.SECONDS))
        } finally {
            System.setProperty(HFOpenApi.BASE_URL_PROPERTY, base)
            gateway.stop(0)
        }
    }
}
