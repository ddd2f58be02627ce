package com.sysalor.dazhi.editor

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Looper
import com.beldarex.manager.VidFileManager
import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.EnVideoExportAETheme
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.sysalor.dazhi.App
import hl.productor.PowerHelper
import hl.productor.aveditor.ffmpeg.FFMuxer
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * VideoExportTools.getExportVideo: the clip, with the audio offered as its music over the clip's
 * length, exported with the AE-theme exporter into the finished-video dir, and the caller answered
 * the file's path. The video
 * engine is the stand-in of stubs/engine: it probes the clip and runs the export to its end, but
 * renders nothing.
 */
@RunWith(RobolectricTestRunner::class)
class VideoExportToolsTest {

    private val answers = LinkedBlockingQueue<Any>()
    /** For each answer, whether it came on the main looper's thread (Flutter takes answers only there). */
    private val onMainThread = LinkedBlockingQueue<Boolean>()
    private val result = object : MethodChannel.Result {
        override fun success(result: Any?) {
            onMainThread += Thread.currentThread() == Looper.getMainLooper().thread
            answers += result
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = throw AssertionError(errorCode)
        override fun notImplemented() = throw AssertionError("notImplemented")
    }

    private fun copy(name: String) = File(App.app.cacheDir, name).apply {
        VideoExportToolsTest::class.java.getResourceAsStream("/video/$name")!!.use { input -> outputStream().use { input.copyTo(it) } }
    }.path

    private fun <T> field(owner: Any, name: String): T? =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T?

    @Test
    fun exportOfTheClipWithItsAudioAnswersTheWrittenFile() {
        val voice = copy("voice.wav")
        VideoExportTools.getExportVideo(copy("clip.mp4"), voice, result)

        // while it exports (its end reaches the exporter on the main thread, idled below): the
        // sound on the export's music track over the clip's half second
        var exporter: EnVideoExportAETheme? = null
        var controller: EnMediaController? = null
        val deadline = System.currentTimeMillis() + 10_000
        while (controller == null && System.currentTimeMillis() < deadline) {
            exporter = field(VideoExportTools, "exportAETheme")
            controller = exporter?.let { field(it, "mediaController") }
            Thread.sleep(20)
        }
        val sound = field<MediaDatabase>(exporter!!, "mMediaDB")!!.soundList.single()
        assertEquals(voice, sound.path)
        assertEquals(1, controller!!.musicAudioTrack.clipCount)
        val clip = controller.enEffectManager.getMusicEffectById(sound.uuid)
        assertEquals(0L to 500_000L, clip.trackClipInExcludeTransition to clip.trackClipOutExcludeTransition)

        // the export's events reach the exporter on the main thread
        val end = System.currentTimeMillis() + 10_000
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val path = File(answers.single() as String)
        assertEquals(File(VidFileManager.getFinishedVideoPath()), path.parentFile)
        assertTrue(path.length() > 0)
    }

    @Test
    fun aClipThatCannotBeAddedAnswersAnEmptyPath() {
        VideoExportTools.getExportVideo(File(App.app.cacheDir, "notes.txt").path, copy("tone.m4a"), result)
        // the answer is posted on the main thread
        val end = System.currentTimeMillis() + 10_000
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("", answers.poll())
        assertEquals("answered on the main thread", true, onMainThread.poll())
    }

    @Test
    fun theMuxerTakesTracksWhoseExtradataCameBeforeTheirFormat() {
        val muxer = FFMuxer(File(App.app.cacheDir, "out.mp4").path)
        val sample = MediaCodec.BufferInfo().apply { set(0, 4, 0, 0) }
        muxer.addAudioExtraData(ByteBuffer.allocateDirect(2))
        muxer.addAudioTrack(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44_100, 2)
            .apply { setInteger(MediaFormat.KEY_BIT_RATE, 128_000) })
        muxer.addVideoExtraData(ByteBuffer.allocateDirect(8))
        muxer.addVideoTrack(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16)
            .apply { setInteger(MediaFormat.KEY_FRAME_RATE, 25); setInteger(MediaFormat.KEY_BIT_RATE, 1_000_000) })
        // a track left unregistered would refuse its samples
        muxer.writeSampleData(FFMuxer.TRACK_AUDIO, ByteBuffer.allocateDirect(4), sample)
        muxer.writeSampleData(FFMuxer.TRACK_VIDEO, ByteBuffer.allocateDirect(4), sample)
    }

    @Test
    fun aWakeLockTakenTwiceForAnExportIsStillReleased() {
        val power = PowerHelper().obtainWakeLock(App.app, "Tools::VideoExport20")
        val first = ShadowPowerManager.getLatestWakeLock()
        power.obtainWakeLock(App.app, "Tools::VideoExport20").releaseWakeLock()
        assertFalse(first.isHeld)
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }
}
