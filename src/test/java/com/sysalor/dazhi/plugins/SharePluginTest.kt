/*
 * Tests the local_share_plugin channel by acting as Dart: each call goes through the engine's
 * DartMessenger, and the test reads the reply and what the activity started. A successful share
 * replies true and starts a chooser. The chooser wraps an ACTION_SEND intent whose stream is a
 * FileProvider content URI for the file. A missing file or a target package that is not installed
 * replies false and starts nothing.
 */
package com.sysalor.dazhi.plugins

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.sysalor.dazhi.mvvm.ui.activity.FlutterActivity
import com.sysalor.quickart.LocalShareUtil
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SharePluginTest {

    private lateinit var activity: FlutterActivity

    @Before
    fun startFlutterHost() {
        // FileProvider keeps the roots it read first; Robolectric gives each test a new data dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The activity is built only after the cache is cleared, so the provider resolves its
        // roots against this test's data dir.
        activity = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
    }

    /** Sends action_by_local_share on local_share_plugin as Dart does; returns Dart's answer. */
    private fun share(path: String, packageName: String? = null): Any? {
        // Records every reply, whichever callback it comes through.
        val answers = mutableListOf<Any?>()
        val messenger = activity.flutterEngine!!.dartExecutor.binaryMessenger as DartMessenger
        val arguments = mapOf(
            "packageName" to packageName,
            "shareType" to LocalShareUtil.SHARE_TYPE_VIDEO,
            "shareTag" to "#dazhi",
            "shareMediaPath" to path
        )
        messenger.sendFromDart("local_share_plugin", MethodCall("action_by_local_share", arguments),
            object : MethodChannel.Result {
                override fun success(result: Any?) {
                    answers.add(result)
                }

                // Errors and missing handlers become strings, so the caller's assertEquals(true or
                // false) fails and shows them.
                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                    answers.add("error $errorCode: $errorMessage")
                }

                override fun notImplemented() {
                    answers.add("notImplemented")
                }
            })
        // single() fails unless exactly one callback ran during sendFromDart, so the reply must
        // arrive synchronously.
        return answers.single()
    }

    @Test
    fun sharesAVideoThroughTheChooserWithTheProviderUri() {
        val video = File(activity.filesDir, "exports/clip.mp4")
        video.parentFile!!.mkdirs()
        video.writeBytes(byteArrayOf(1, 2, 3, 4))

        assertEquals(true, share(video.path))

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("video/*", send.type)
        assertEquals("#dazhi", send.getStringExtra(Intent.EXTRA_TEXT))
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(activity.packageName + ".fileprovider", uri.authority)
        // The provider's "files" root maps the app's files folder.
        assertEquals("/files/exports/clip.mp4", uri.path)
    }

    @Test
    fun aMissingFileOrAnAppNotInstalledAnswersFalseAndStartsNothing() {
        // No file is written at this path, so only its absence can make the share fail.
        assertEquals(false, share(File(activity.filesDir, "gone.mp4").path))

        val video = File(activity.filesDir, "clip.mp4").apply { writeBytes(byteArrayOf(1)) }
        // The file exists here, so the false reply comes from the unknown package.
        assertEquals(false, share(video.path, packageName = "com.example.notinstalled"))

        // Checked once, after both calls, so neither call may have started an activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
