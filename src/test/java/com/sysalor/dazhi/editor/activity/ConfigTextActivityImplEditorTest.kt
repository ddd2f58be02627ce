package com.sysalor.dazhi.editor.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.sysalor.dazhi.App
import com.sysalor.dazhi.R
import com.sysalor.dazhi.mvvm.ui.activity.FlutterActivity
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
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
 * The video text editor as Dart opens it (video_editor_plugin.videoEditor): the editor screen over
 * the clip, its export screen and the answer back to Dart. The video engine is stood in (its
 * natives answer 0), so the clip's size and duration are 0 and no text fits on its timeline.
 */
@RunWith(RobolectricTestRunner::class)
class ConfigTextActivityImplEditorTest {

    /** A real 160x120 clip (its size and duration come from the engine's probe, 0 here). */
    private fun clip(): String {
        val file = File(App.app.cacheDir, "clip.mp4")
        javaClass.getResourceAsStream("/video/clip.mp4")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.path
    }

    @Test
    fun videoEditorFromDartOpensTheClipExportsItAndAnswersThePath() {
        val host = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
        val messenger = host.flutterEngine!!.dartExecutor.binaryMessenger as DartMessenger
        val answers = ArrayList<Any?>()
        val path = clip()
        val args = mapOf("videoPath" to path, "times" to 1, "text" to "Hello")
        messenger.sendFromDart("video_editor_plugin", MethodCall("videoEditor", args), object : MethodChannel.Result {
            override fun success(result: Any?) {
                answers += result
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = throw AssertionError(errorCode)
            override fun notImplemented() = throw AssertionError("notImplemented")
        })

        val opened = shadowOf(host).nextStartedActivityForResult
        assertEquals(ConfigTextActivityImplEditor::class.java.name, opened.intent.component!!.className)
        val editor = Robolectric.buildActivity(ConfigTextActivityImplEditor::class.java, opened.intent).setup().get()
        assertFalse(editor.isFinishing)
        assertEquals(listOf(path), editor.mMediaDB!!.clipList.map { it.path })

        editor.findViewById<View>(R.id.bt_export).performClick()
        val export = shadowOf(editor).nextStartedActivityForResult
        assertEquals(FullScreenExportActivityImpl::class.java.name, export.intent.component!!.className)
        val exported = export.intent.getSerializableExtra("serializableMediaData") as MediaDatabase
        assertEquals(listOf(path), exported.clipList.map { it.path })
        // the render size is the clip's
        val clip = exported.clipList[0]
        assertEquals(clip.video_w_real to clip.video_h_real, export.intent.getIntExtra("glViewWidth", -1) to export.intent.getIntExtra("glViewHeight", -1))
        // times > 0: a free export without the watermark is used
        assertTrue(export.intent.getBooleanExtra("isConsume", false))

        // the export screen answers its file; the editor hands it to the host, which answers Dart
        shadowOf(editor).receiveResult(export.intent, Activity.RESULT_OK, Intent().putExtra("outPutPath", "/out/v.mp4"))
        assertTrue(editor.isFinishing)
        shadowOf(host).receiveResult(opened.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        assertEquals(listOf(mapOf("outPutPath" to "/out/v.mp4", "isConsume" to true)), answers)
    }

    @Test
    fun aVideoThatCannotBeAddedClosesTheEditor() {
        val intent = Intent(App.app, ConfigTextActivityImplEditor::class.java).putExtra("videoPath", File(App.app.cacheDir, "notes.txt").path)
        val editor = Robolectric.buildActivity(ConfigTextActivityImplEditor::class.java, intent).create().get()
        assertTrue(editor.isFinishing)
    }

    @Test
    fun exportAddsTheWatermarkUnlessAFreeExportIsUsedOrTheUserIsVip() {
        fun watermarks(isConsume: Boolean): Int {
            val db = MediaDatabase().apply { assertEquals(0, addClip(clip())) }
            val intent = Intent(App.app, FullScreenExportActivityImpl::class.java)
                .putExtra("serializableMediaData", db)
                .putExtra("glViewWidth", 720)
                .putExtra("glViewHeight", 1280)
                .putExtra("isConsume", isConsume)
            val screen = Robolectric.buildActivity(FullScreenExportActivityImpl::class.java, intent).create().get()
            return screen.mMediaDB.mMediaCollection.waterMarkStickerList.count { it.resId == R.drawable.did_watermaker }
        }
        assertEquals(1, watermarks(isConsume = false))
        assertEquals(0, watermarks(isConsume = true))
        App.app.isVip = true
        assertEquals(0, watermarks(isConsume = false))
    }
}
