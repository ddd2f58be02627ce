package com.sysalor.dazhi.editor

import com.beldarex.manager.VidFileManager
import com.obsavel.libenjoyvideoeditor.EnVideoExportAETheme
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.sysalor.dazhi.App
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * VideoExportTools.getExportVideo: the clip plus the audio as its music, exported with the AE-theme
 * exporter into the finished-video dir. The video engine is stood in (natives answer 0), so the
 * export starts but never reports.
 */
@RunWith(RobolectricTestRunner::class)
class VideoExportToolsTest {

    private val answers = LinkedBlockingQueue<Any>()
    private val result = object : MethodChannel.Result {
        override fun success(result: Any?) {
            answers += result
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = throw AssertionError(errorCode)
        override fun notImplemented() = throw AssertionError("notImplemented")
    }

    private fun copy(name: String) = File(App.app.cacheDir, name).apply {
        VideoExportToolsTest::class.java.getResourceAsStream("/video/$name")!!.use { input -> outputStream().use { input.copyTo(it) } }
    }.path

    private fun <T> field(owner: Any, name: String): T =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

    @Test
    fun exportStartsWithTheClipAndTheAudioAsItsMusic() {
        val video = copy("clip.mp4")
        val audio = copy("tone.m4a")

        VideoExportTools.getExportVideo(video, audio, result)

        val end = System.currentTimeMillis() + 10_000
        var exporter: EnVideoExportAETheme? = null
        while (exporter == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            exporter = field(VideoExportTools, "exportAETheme")
        }
        val db: MediaDatabase = field(exporter!!, "mMediaDB")
        assertEquals(listOf(video), db.clipList.map { it.path })
        // the render size is the clip's; the audio is not placed: the stood-in probe gives the clip no duration
        val clip = db.clipList[0]
        assertEquals(clip.video_w_real to clip.video_h_real, field<Int>(exporter, "glViewWidth") to field<Int>(exporter, "glViewHeight"))
        assertEquals(File(VidFileManager.getFinishedVideoPath()), File(field<String>(exporter, "outPutPath")).parentFile)
        // the stood-in engine never finishes, so the caller is not answered yet
        assertTrue(answers.isEmpty())
        VideoExportTools.stopExportVideo()
    }

    @Test
    fun aClipThatCannotBeAddedAnswersAnEmptyPath() {
        VideoExportTools.getExportVideo(File(App.app.cacheDir, "notes.txt").path, copy("tone.m4a"), result)
        assertEquals("", answers.poll(10, TimeUnit.SECONDS))
    }
}
