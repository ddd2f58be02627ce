/*
 * Drives the chooser screen that the gallery opens for a picked picture. Its intent comes from
 * ImgChooseResultContract, given a file URI and the is_judge_face flag. The test waits until the
 * picture is in the container and the loading view is hidden, taps confirm, and reads the
 * RESULT_OK intent. With the face check, the avatar must be a PNG under filesDir/face cut to the
 * drawn figure's 80x160 box, and the host passes both paths to Dart. Without it, the avatar path
 * is the picture's own path. Before each test ClickUtil's last tap time is cleared, because its
 * throttle would drop a confirm tap.
 */
package com.sysalor.dazhi.gallery.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.sysalor.dazhi.R
import com.sysalor.dazhi.launcher.ImgChooseResultContract
import com.sysalor.dazhi.mvvm.ui.activity.FlutterActivity
import com.sysalor.dazhi.utils.ClickUtil
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImgChooseActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun forgetEarlierTaps() {
        // ClickUtil drops a tap on the same button within 1 s of the last one; the last one may
        // be another test's, on a clock that starts over with each test.
        ClickUtil::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
    }

    /** A white PNG in the app's files with a dark figure in the middle. */
    private fun portrait(): File {
        val bitmap = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        // The figure spans 60..140 by 40..200, so the cut-out is 80 by 160.
        Canvas(bitmap).drawRect(60f, 40f, 140f, 200f, Paint().apply { color = Color.rgb(90, 60, 40) })
        return File(app.filesDir, "portrait.png").apply {
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    /** Runs the main looper until done (the screen's work also runs on Dispatchers.IO). */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            // Fails with the name of the awaited state after 10 s instead of looping forever.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Starts the chooser as the gallery does for a picked picture, and waits until it shows it. */
    private fun choose(photo: File, isJudgeFace: Boolean): ImgChooseActivity {
        // The same data URI and flag the gallery sends for a picked picture.
        val input = Intent().setData(Uri.fromFile(photo)).putExtra("is_judge_face", isJudgeFace)
        // Built by the contract, so the component and extras match what the app launches.
        val intent = ImgChooseResultContract().createIntent(app, input)
        val chooser = Robolectric.buildActivity(ImgChooseActivity::class.java, intent).setup().get()
        // Waits for both the picture in fl_container and the loading view gone.
        waitFor("the picture on screen") {
            chooser.findViewById<FrameLayout>(R.id.fl_container).childCount > 0 &&
                chooser.findViewById<View>(R.id.view_loading).visibility == View.GONE
        }
        return chooser
    }

    private fun confirm(chooser: ImgChooseActivity): Intent {
        chooser.findViewById<View>(R.id.iv_choose_ok).performClick()
        // The screen's work also runs on Dispatchers.IO, so finishing is polled rather than
        // expected right after the click.
        waitFor("the chooser to close") { chooser.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).resultCode)
        return shadowOf(chooser).resultIntent
    }

    @Test
    fun aPickedPortraitReachesDartWithItsCutOut() {
        val host = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
        val answers = mutableListOf<Any?>()
        (host.flutterEngine!!.dartExecutor.binaryMessenger as DartMessenger).sendFromDart(
            "gallery_plugin", MethodCall("openGallery", true), object : MethodChannel.Result {
                override fun success(result: Any?) {
                    answers.add(result)
                }

                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                    answers.add("error $errorCode: $errorMessage")
                }

                override fun notImplemented() {
                    answers.add("notImplemented")
                }
            })
        val galleryStart = shadowOf(host).nextStartedActivityForResult
        assertEquals(GalleryActivity::class.java.name, galleryStart.intent.component!!.className)
        // The default is false, so openGallery with true must set the extra.
        assertTrue(galleryStart.intent.getBooleanExtra("is_judge_face", false))

        val photo = portrait()
        val result = confirm(choose(photo, isJudgeFace = true))

        assertEquals(photo.path, result.getStringExtra("original_path"))
        val avatar = File(result.getStringExtra("avatar_path")!!)
        // The cut-out is written into the face folder under the app's files.
        assertEquals(File(app.filesDir, "face"), avatar.parentFile)
        assertTrue(avatar.name.endsWith(".png") && avatar.length() > 0)
        // the cut-out holds the whole figure, 60..140 x 40..200
        val cutOut = BitmapFactory.decodeFile(avatar.path)
        // 140 - 60 = 80 wide and 200 - 40 = 160 tall.
        assertEquals(80 to 160, cutOut.width to cutOut.height)

        // The gallery passes the chooser's result back to the Flutter host.
        shadowOf(host).receiveResult(galleryStart.intent, Activity.RESULT_OK, result)
        // Dart gets one map with both paths.
        assertEquals(listOf(mapOf("original_path" to photo.path, "avatar_path" to avatar.path)), answers)
    }

    @Test
    fun withoutTheFaceCheckThePictureItselfIsTheAvatar() {
        val photo = portrait()
        val result = confirm(choose(photo, isJudgeFace = false))

        assertEquals(photo.path, result.getStringExtra("original_path"))
        // Without the face check both extras hold the picked file's path.
        assertEquals(photo.path, result.getStringExtra("avatar_path"))
    }
}
