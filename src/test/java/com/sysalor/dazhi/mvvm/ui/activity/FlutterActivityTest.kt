/*
 * Opens the Flutter host from the home screen and, acting as Dart, sends method calls into the
 * engine's messenger to check each plugin channel's answers. Every call's reply lands in an
 * Answer. value requires success, while awaitValue re-polls for plugins whose effects happen off
 * the calling thread. openHost runs before every test, so each test gets a freshly built host and
 * messenger.
 */
package com.sysalor.dazhi.mvvm.ui.activity

import android.app.ActivityManager
import android.content.Context
import android.provider.Settings
import android.view.View

import com.google.firebase.analytics.FirebaseAnalytics
import com.sysalor.dazhi.App
import com.sysalor.dazhi.R
import com.sysalor.dazhi.Start
import com.sysalor.dazhi.freeplan.db.AppDatabase
import com.sysalor.dazhi.utils.LanguageConfig

import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.util.Base64
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Flutter host opened from the home screen, with the test acting as the Dart side. */
@RunWith(RobolectricTestRunner::class)
class FlutterActivityTest {

    private lateinit var messenger: DartMessenger

    /** One call's answer: which of the three came (null if none did) and its value. */
    private class Answer : MethodChannel.Result {
        /**
         * This stays null until a handler replies, which the free-plan test waits on.
         */
        var kind: String? = null
        /**
         * For error this holds only the message, and notImplemented leaves it null.
         */
        var value: Any? = null

        override fun success(result: Any?) {
            kind = "success"
            value = result
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            kind = "error"
            value = errorMessage
        }

        override fun notImplemented() {
            kind = "notImplemented"
        }
    }

    @Before
    fun openHost() {
        val home = Start.launch()
        // The digital entry only records its Intent on the home activity's shadow, and the host is
        // built from it below.
        home.findViewById<View>(R.id.lav_digital).performClick()
        val intent = shadowOf(home).nextStartedActivity
        // setup drives the activity through create, start and resume, after which flutterEngine
        // must exist or the !! throws.
        val host = Robolectric.buildActivity(FlutterActivity::class.java, intent).setup().get()
        messenger = host.flutterEngine!!.dartExecutor.binaryMessenger as DartMessenger
    }

    /**
     * The Answer is returned as it stands after sending, so a handler that replies later leaves
     * kind null at return.
     */
    private fun call(channel: String, method: String, arguments: Any? = null): Answer =
        Answer().also { messenger.sendFromDart(channel, MethodCall(method, arguments), it) }

    /** The value of a call that must answer success. */
    private fun value(channel: String, method: String, arguments: Any? = null): Any? {
        val answer = call(channel, method, arguments)
        // The message names the channel and method, so a failure shows which call it was.
        assertEquals("$channel.$method", "success", answer.kind)
        return answer.value
    }

    /** Waits up to five seconds for a call's value (the plugins write and log off the calling thread). */
    private fun awaitValue(channel: String, method: String, arguments: Any?, expected: Any?) {
        val end = System.currentTimeMillis() + 5000
        // Re-issues the call every 20 ms until it yields expected or five seconds pass; the assert
        // below then reports the last value seen.
        while (value(channel, method, arguments) != expected && System.currentTimeMillis() < end) {
            Thread.sleep(20)
        }
        assertEquals("$channel.$method", expected, value(channel, method, arguments))
    }

    @Test
    fun registersThePluginChannels() {
        // assertTrue's message is the channel name, so a failure shows which of the ten has no
        // handler.
        listOf(
            "app_plugin", "3des_plugin", "firebase_plugin", "language_switch_plugin", "package_info_plugin",
            "shared_preferences_plugin", "local_share_plugin", "services_plugin", "gallery_plugin",
            "video_editor_plugin",
        ).forEach { assertTrue(it, messenger.hasMethodCallHandler(it)) }
    }

    @Test
    fun deviceAndPackageInfo() {
        Settings.Secure.putString(App.app.contentResolver, Settings.Secure.ANDROID_ID, "9f3c2a71")
        assertEquals("jrxc_9f3c2a71", value("app_plugin", "getUuid"))
        val memory = ActivityManager.MemoryInfo().apply {
            availMem = 1536L * 1024 * 1024
            totalMem = 4096L * 1024 * 1024
        }
        shadowOf(App.app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setMemoryInfo(memory)
        // 1536 MiB is 1.5 GB and 4096 MiB is 4.0 GB, so queryMemory is expected to answer
        // available/total in GB with one decimal.
        assertEquals("1.5GB/4.0GB", value("app_plugin", "queryMemory"))
        // An unknown method answers notImplemented rather than error.
        assertEquals("notImplemented", call("app_plugin", "reboot").kind)

        assertEquals(1, value("package_info_plugin", "getVersionCode"))
        assertEquals("1.0.0.0", value("package_info_plugin", "getVersionName"))
        assertEquals("com.sysalor.dazhi", value("package_info_plugin", "getPackageName"))
    }

    @Test
    fun sharedPreferencesSetGetRoundTrip() {
        val channel = "shared_preferences_plugin"
        // Missing keys answer their type's default: an empty string here and 0 for ints.
        assertEquals("", value(channel, "getString", "name"))
        assertEquals(0, value(channel, "getInt", "count"))
        // The setters write in the background and answer at once.
        val set = call(channel, "setString", mapOf("key" to "name", "value" to "Ada"))
        // Only the setString answer is checked; the other setters' answers are ignored.
        call(channel, "setInt", mapOf("key" to "count", "value" to 3))
        call(channel, "setBool", mapOf("key" to "seen", "value" to true))
        call(channel, "setDouble", mapOf("key" to "rate", "value" to 1.25))
        assertEquals("success", set.kind)
        awaitValue(channel, "getString", "name", "Ada")
        awaitValue(channel, "getInt", "count", 3)
        awaitValue(channel, "getBool", "seen", true)
        awaitValue(channel, "getDouble", "rate", 1.25)
        // The plugin's file is the app's "dazhi" preferences.
        assertEquals("Ada", App.app.getSharedPreferences("dazhi", Context.MODE_PRIVATE).getString("name", null))

        // remove takes the bare key rather than a map, and getString then falls back to the empty
        // string.
        call(channel, "remove", "name")
        awaitValue(channel, "getString", "name", "")
    }

    @Test
    fun tripleDesEncryptsWithTheAppKey() {
        // The plugin answers raw cipher bytes, not text.
        val bytes = value("3des_plugin", "3des_encrypt", "hello 3des") as ByteArray
        // The key: Base64 of the app's key text, padded with X to 24 characters.
        val key = Base64.getEncoder().encodeToString("YOUR_3DES_KEY".toByteArray()).padEnd(24, 'X')
        // DESede with no mode or padding named uses the provider's defaults, so decryption
        // succeeds only if the plugin encrypts with those same defaults.
        val cipher = Cipher.getInstance("DESede")
        // The 24 ASCII characters become the 24-byte key that triple DES takes.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "DESede"))
        assertArrayEquals("hello 3des".toByteArray(), cipher.doFinal(bytes))
    }

    @Test
    fun firebaseEventAndId() {
        val analysis = call("firebase_plugin", "analysis", "home_open")
        // The answer comes back at once, but the event is logged later, so loggedEvents is polled
        // below.
        assertEquals("success", analysis.kind)
        val analytics = FirebaseAnalytics.getInstance(App.app)
        val end = System.currentTimeMillis() + 5000
        while (analytics.loggedEvents.none { it.name == "home_open" } && System.currentTimeMillis() < end) {
            Thread.sleep(20)
        }
        assertTrue(analytics.loggedEvents.any { it.name == "home_open" })

        // The id is the app instance id that the start-up stores.
        awaitValue("firebase_plugin", "getId", null, analytics.appInstanceId.result)
    }

    @Test
    fun freePlanWithNoStoredPlanAnswersNull() {
        // The free-plan server is not reachable here, so start-up stores no plan; one that an
        // earlier test stored is cleared.
        runBlocking(Dispatchers.IO) { AppDatabase.getInstance(App.app).freePlanDao().clear() }
        val answer = call("services_plugin", "getFreePlan")
        // The plan is read from the database before the reply, so the wait is for kind to turn
        // non-null rather than for a value.
        Start.idleUntil { answer.kind != null }
        assertEquals("success", answer.kind)
        // With no stored plan the answer is success with a null value, not an error.
        assertEquals(null, answer.value)
    }

    @Test
    fun languageSwitchAppliesTheStoredLanguage() {
        // Guards against a starting locale that is already zh-CN, which would let the test pass
        // without any switch.
        assertFalse(App.app.resources.configuration.locales[0] == Locale.SIMPLIFIED_CHINESE)
        LanguageConfig.setLanguageCode(App.app, "zh-CN")
        // switchLanguage takes no arguments; it applies the code stored just above before
        // answering, since the locale is checked right after.
        assertEquals("success", call("language_switch_plugin", "switchLanguage").kind)
        assertEquals(Locale.SIMPLIFIED_CHINESE, App.app.resources.configuration.locales[0])
    }
}
