package com.sysalor.dazhi.editor.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import com.beldarex.adapter.RecyclerViewHorizontalFxAdapter
import com.beldarex.gsonentity.FxTypeReMaterial
import com.obsavel.libenjoyvideoeditor.EnVideoExport
import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.manager.EnEffectManager
import com.sysalor.dazhi.App
import com.sysalor.dazhi.R
import com.sysalor.dazhi.Start
import com.sysalor.dazhi.mvvm.ui.activity.FlutterActivity
import hl.productor.aveditor.AmVideoStickerMgr
import hl.productor.aveditor.Vec3
import hl.productor.aveditor.effect.VideoTransformEffect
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
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The video text editor as Dart opens it (video_editor_plugin.videoEditor): the editor screen over
 * the clip, a text added on its timeline, its export screen and the answer back to Dart. The video
 * engine is the stand-in of stubs/engine: it probes the clip's file and keeps the timeline, but
 * renders nothing (the export's file is the clip's).
 */
@RunWith(RobolectricTestRunner::class)
class ConfigTextActivityImplEditorTest {

    /** A real 160x120 clip of half a second. */
    private fun clip(): String {
        val file = File(App.app.cacheDir, "clip.mp4")
        javaClass.getResourceAsStream("/video/clip.mp4")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.path
    }

    /** Runs the main thread's posted work until [done] or ten seconds have passed. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    private fun <T> field(owner: Any, name: String): T =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

    /** The export screen run to its end: it answers the file it wrote. */
    private fun export(intent: Intent): FullScreenExportActivityImpl {
        val screen = Robolectric.buildActivity(FullScreenExportActivityImpl::class.java, intent).setup().windowFocusChanged(true).get()
        idleUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(File(shadowOf(screen).resultIntent.getStringExtra("outPutPath")!!).length() > 0)
        return screen
    }

    /** The stickers of the timeline the export screen exported. */
    private fun exportedStickers(screen: FullScreenExportActivityImpl): AmVideoStickerMgr =
        field<EnMediaController>(field<EnVideoExport>(screen, "enVideoExport"), "mediaController").timeline.videoStickerMgr

    /** The editor over [intent], once its preview's timeline is built. */
    private fun openEditor(intent: Intent): ConfigTextActivityImplEditor {
        // the manifest's providers, as at process start: EmojiCompat is set up (no emoji font here: plain text)
        Start.createProviders()
        val editor = Robolectric.buildActivity(ConfigTextActivityImplEditor::class.java, intent).setup().get()
        assertFalse(editor.isFinishing)
        idleUntil { editor.mMediaDB!!.mediaTotalTime > 0 }
        return editor
    }

    /** A text typed into the add-text input; its cell's first drawing places it on the timeline. */
    private fun addText(editor: ConfigTextActivityImplEditor, title: String) {
        editor.findViewById<View>(R.id.bt_add_text).performClick()
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.dialog_edit).setText(title)
        input.findViewById<View>(R.id.bt_dialog_ok).performClick()
        editor.freePuzzleView.draw(Canvas(Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun videoEditorFromDartOpensTheClipAddsATextExportsAndAnswersThePath() {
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
        val editor = openEditor(opened.intent)
        // the clip with its size and length, and the preview's timeline as long as the clip
        val clip = editor.mMediaDB!!.clipList.single()
        assertEquals(listOf(path, 160, 120, 500L), listOf(clip.path, clip.video_w_real, clip.video_h_real, clip.duration))
        assertEquals(0.5f, editor.mMediaDB!!.mediaTotalTime)
        assertEquals(500, editor.enMediaController!!.totalDuration)

        // a text on the timeline keeps its values: the whole half second, its size, colour and place
        addText(editor, "Hi")
        val text = editor.mMediaDB!!.totalTextList.single()
        val stickers = editor.enMediaController!!.timeline.videoStickerMgr
        assertEquals(1, stickers.getEffectCount(EnEffectManager.KEY_SUBTITLE_EFFECT))
        val sticker = stickers.getSticker(EnEffectManager.KEY_SUBTITLE_EFFECT, 0)
        assertEquals("Hi", sticker.getStringVal("text"))
        assertEquals(0L to 500_000L, sticker.inPoint to sticker.outPoint)
        assertEquals(text.size.toDouble(), sticker.getFloatVal("fontsize"), 0.001)
        assertEquals(text.color, sticker.getColorVal("tcolor").argb())
        val place = VideoTransformEffect.SCSToNCS(Vec3(text.offset_x / 160, text.offset_y / 120, 0f))
        val position = sticker.getPosition3DVal("position")
        assertEquals(listOf(place.x, place.y), listOf(position.x, position.y))

        // the preview plays to its end, then shows the play button again
        editor.btnPreview.performClick()
        assertEquals(View.GONE, editor.btnPreview.visibility)
        idleUntil { editor.btnPreview.visibility == View.VISIBLE }

        editor.findViewById<View>(R.id.bt_export).performClick()
        val exporting = shadowOf(editor).nextStartedActivityForResult
        assertEquals(FullScreenExportActivityImpl::class.java.name, exporting.intent.component!!.className)
        val exported = exporting.intent.getSerializableExtra("serializableMediaData") as MediaDatabase
        assertEquals(listOf("Hi"), exported.totalTextList.map { it.title })
        // the render size is the clip's; times > 0: a free export without the watermark is used
        assertEquals(160 to 120, exporting.intent.getIntExtra("glViewWidth", -1) to exporting.intent.getIntExtra("glViewHeight", -1))
        assertTrue(exporting.intent.getBooleanExtra("isConsume", false))

        // the export screen writes the file and answers it; the editor hands it to the host, which answers Dart
        val screen = export(exporting.intent)
        assertEquals(1 to 0, exportedStickers(screen).getEffectCount(13) to exportedStickers(screen).getEffectCount(16))
        val outPutPath = shadowOf(screen).resultIntent.getStringExtra("outPutPath")!!
        shadowOf(editor).receiveResult(exporting.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        assertTrue(editor.isFinishing)
        shadowOf(host).receiveResult(opened.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        assertEquals(listOf(mapOf("outPutPath" to outPutPath, "isConsume" to true)), answers)
    }

    @Test
    fun aDeletedTextLeavesTheTimeline() {
        val editor = openEditor(Intent(App.app, ConfigTextActivityImplEditor::class.java).putExtra("videoPath", clip()))
        addText(editor, "Hi")
        val stickers = editor.enMediaController!!.timeline.videoStickerMgr
        assertEquals(1, stickers.getEffectCount(EnEffectManager.KEY_SUBTITLE_EFFECT))
        // the cell's delete icon asks first
        editor.deleteFreeCell()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_dialog_ok).performClick()
        assertTrue(editor.mMediaDB!!.totalTextList.isEmpty())
        assertEquals(0, stickers.getEffectCount(EnEffectManager.KEY_SUBTITLE_EFFECT))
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
                .putExtra("glViewWidth", 160)
                .putExtra("glViewHeight", 120)
                .putExtra("isConsume", isConsume)
            return exportedStickers(export(intent)).getEffectCount(16)
        }
        assertEquals(1, watermarks(isConsume = false))
        assertEquals(0, watermarks(isConsume = true))
        App.app.isVip = true
        assertEquals(0, watermarks(isConsume = false))
    }

    @Test
    fun theStickerTabsMarkTheTabChosenByItsFxId() {
        val tabs = arrayListOf(FxTypeReMaterial().apply { id = 7 }, FxTypeReMaterial().apply { id = 9 })
        val adapter = RecyclerViewHorizontalFxAdapter(App.app, tabs, true, 12)
        adapter.toogleSelectFxIdRefresh(9)
        val parent = FrameLayout(App.app)
        val marks = (0..1).map { position ->
            adapter.createViewHolder(parent, 0).also { adapter.bindViewHolder(it, position) }.view_indicator.visibility
        }
        assertEquals(listOf(View.GONE, View.VISIBLE), marks)
    }
}
