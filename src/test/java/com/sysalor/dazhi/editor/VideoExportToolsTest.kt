package com.sysalor.dazhi.editor

import android.os.Looper
import com.beldarex.manager.VidFileManager
import com.sysalor.dazhi.App
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * VideoExportTools.getExportVideo: the clip, with the audio offered as its music, exported with the
 * AE-theme exporter into the finished-video dir, and the caller answered the file's path. The video
 * engine is the stand-in of stubs/engine: it probes the clip and runs the export to its end, but
 * renders nothing.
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

    @Test
    fun exportOfTheClipWithItsAudioAnswersTheWrittenFile() {
        VideoExportTools.getExportVideo(copy("clip.mp4"), copy("tone.m4a"), result)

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
        assertEquals("", answers.poll(10, TimeUnit.SECONDS))
    }
}
