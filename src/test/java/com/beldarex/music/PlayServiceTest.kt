/*
 * Drives PlayService's intent actions and its handling of unplugged headphones under Robolectric.
 * A listener set before each test and cleared after it records resume, pause and stop events with
 * the material id, so each test can compare the exact sequence. track registers a 30 s file with
 * ShadowMediaPlayer, and waitFor pumps the main looper until playback starts. The first test
 * routes the stop intent from the noisy broadcast back into onStartCommand, while the second calls
 * onStartCommand directly for each action on one service.
 */
package com.beldarex.music

import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Looper
import com.beldarex.gsonentity.MusicInfoBean
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class PlayServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty list.
     * Publish, complete and buffering callbacks are not recorded.
     */
    private val events = mutableListOf<String>()

    companion object {
        // PlayService must react to these exact strings, since the tests build their intents from
        // them and compare the broadcast's stop intent with STOP.
        const val PLAY = "com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_PLAY"
        const val PLAY_PAUSE = "com.obsavel.videoeditor.ACTION_MEDIA_PLAY_PAUSE"
        const val STOP = "com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_STOP"
        const val STOP_SERVICE = "com.obsavel.videoeditor.ACTION_MEDIA_STOP_SERVICE"
    }

    @Before
    fun listen() {
        // The listener is set on the PlayService class rather than on an instance, so without the
        // @After reset it would outlive the test.
        PlayService.setOnPlayEventListener(object : OnPlayerEventListener {
            override fun onPlayerPublish(musicInfoBean: MusicInfoBean) {}
            override fun onPlayerResume(musicInfoBean: MusicInfoBean) { events.add("resume ${musicInfoBean.materialID}") }
            override fun onPlayerPause(musicInfoBean: MusicInfoBean) { events.add("pause ${musicInfoBean.materialID}") }
            override fun onPlayerStop(musicInfoBean: MusicInfoBean) { events.add("stop ${musicInfoBean.materialID}") }
            override fun onPlayerComplete(musicInfoBean: MusicInfoBean) {}
            override fun onBufferingUpdate(mp: MediaPlayer, musicInfoBean: MusicInfoBean) {}
        })
    }

    @After
    fun unlisten() {
        PlayService.setOnPlayEventListener(null)
    }

    /** A local track of 30 s that the media player can open. */
    private fun track(id: Int): MusicInfoBean {
        val path = File(app.filesDir, "music$id.mp3").path
        // MediaInfo(30_000, 0) means a 30 000 ms duration and no preparation delay. The file
        // itself is never created, and this registration is what lets the shadow player treat the
        // path as media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(30_000, 0))
        return MusicInfoBean(id, false, path, 0, 0, 0)
    }

    /**
     * Every intent names PlayService explicitly and carries both extras, with isItemClick false
     * unless the caller asks for true.
     */
    private fun intent(action: String, track: MusicInfoBean?, isItemClick: Boolean = false) =
        Intent(action).setClass(app, PlayService::class.java)
            .putExtra("musicInfoBean", track).putExtra("isItemClick", isItemClick)

    /** Runs the main looper until done (the player is prepared on a pool thread). */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun aPreviewPlaysAndStopsWhenTheHeadphonesAreUnplugged() {
        val service = Robolectric.buildService(PlayService::class.java, intent(PLAY, track(1)))
            .create().startCommand(0, 1).get()
        waitFor("playback") { service.isPlaying }

        // Clearing earlier starts ensures that the next started service read below can only come
        // from the noisy broadcast.
        shadowOf(app).clearStartedServices()
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        // Idling the main looper delivers the broadcast to the service's registered receiver.
        shadowOf(Looper.getMainLooper()).idle()
        val stop = shadowOf(app).nextStartedService
        assertEquals(STOP, stop.action)
        assertEquals(PlayService::class.java.name, stop.component!!.className)

        // The stop intent has to be fed back by hand because Robolectric only records the start
        // request.
        service.onStartCommand(stop, 0, 2)
        assertTrue(service.isStop)
        // Exactly one event overall, so the unplug and the routed STOP together report track 1
        // stopped once.
        assertEquals(listOf("stop 1"), events)
    }

    @Test
    fun theActionsOnTheCurrentTrack() {
        // Only create() runs here, so the service gets no start intent from the controller. Each
        // action below arrives through a direct onStartCommand call with a rising start id.
        val service = Robolectric.buildService(PlayService::class.java).create().get()
        service.onStartCommand(intent(PLAY, track(1)), 0, 1)
        waitFor("playback") { service.isPlaying }

        // A tap on the row that is playing changes nothing.
        service.onStartCommand(intent(PLAY, track(1), isItemClick = true), 0, 2)
        assertTrue(service.isPlaying)

        // Play-pause pauses, then resumes.
        service.onStartCommand(intent(PLAY_PAUSE, track(1)), 0, 3)
        assertTrue(service.isPausing)
        service.onStartCommand(intent(PLAY_PAUSE, track(1)), 0, 4)
        assertTrue(service.isPlaying)

        // Playing the same track again stops it; another track replaces the current one.
        service.onStartCommand(intent(PLAY, track(1)), 0, 5)
        assertTrue(service.isStop)
        service.onStartCommand(intent(PLAY, track(2)), 0, 6)
        waitFor("the second track") { service.isPlaying }
        // Track 3 arrives while track 2 plays, which stops track 2 and makes track 3 the
        // playingMusic at once, without waiting for it to play.
        service.onStartCommand(intent(PLAY, track(3)), 0, 7)
        assertEquals(3, service.playingMusic.materialID)
        // Starting a track produces no recorded event, so the sequence holds only the pause and
        // resume of track 1, then one stop for each track that was repeated or replaced.
        assertEquals(listOf("pause 1", "resume 1", "stop 1", "stop 2"), events)

        // Stopping the service ends playback and the headphone receiver.
        service.onStartCommand(intent(STOP_SERVICE, null), 0, 8)
        assertTrue(service.isStop)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // Clearing first means any start seen after the broadcast could only come from it.
        shadowOf(app).clearStartedServices()
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedService)
    }
}
