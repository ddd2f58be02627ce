package com.sysalor.dazhi.services

import android.content.Intent
import android.os.Looper
import com.beldarex.manager.VidFileManager
import com.sysalor.dazhi.App
import com.sysalor.dazhi.aiservice.AiServiceSdk
import com.sysalor.dazhi.freeplan.FreePlanRepository
import com.sysalor.dazhi.freeplan.db.AppDatabase
import com.sysalor.dazhi.freeplan.db.entity.FreePlanInfo
import com.sysalor.dazhi.mvvm.ui.activity.FlutterActivity
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The digital-human video as Dart asks for it: services_plugin.startService starts DIDService, which
 * makes the voice and the video on the AI server (a local MockWebServer here), moves the video into
 * the finished-video dir and reports each state back on the same channel.
 */
@RunWith(RobolectricTestRunner::class)
class DIDServiceTest {

    companion object {
        private val server = MockWebServer()
        private val paths = CopyOnWriteArrayList<String>()
        @Volatile
        private var digitalFails = false
        private val video = ByteArray(3000) { it.toByte() }

        /** Answers as the AI server does: queue keys, then "done" at the first poll, then the files. */
        private val aiServer = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl!!.encodedPath
                paths += path
                return when (path) {
                    "/v5/getUuid" -> bean(0, "uuid-1")
                    "/v5/texttovoice" -> bean(0, "voice-key")
                    "/v3/adiodriven" -> if (digitalFails) bean(71006, "") else bean(0, "video-key")
                    "/v5/downLoad/voice-key" -> bean(0, server.url("/files/voice.wav").toString())
                    "/v5/downLoad/video-key" -> bean(0, server.url("/files/video.mp4").toString())
                    "/files/voice.wav" -> MockResponse().setBody(Buffer().write(ByteArray(800)))
                    "/files/video.mp4" -> MockResponse().setBody(Buffer().write(video))
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }

        private fun bean(code: Int, data: String) = MockResponse().setBody(
            """{"code":$code,"currentTime":${System.currentTimeMillis()},"data":"$data","message":"m","success":${code == 0}}"""
        )

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server.dispatcher = aiServer
            server.start()
            // read when the app starts (AiServiceSdk); the free-plan server stays the closed port the pom sets
            System.setProperty(AiServiceSdk.KEY_BASE_URL, server.url("/").toString())
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.shutdown()
    }

    private val states = CopyOnWriteArrayList<Map<String, Any>>()

    /** Dart's side: starts the job on services_plugin and records the create_digital calls. */
    private fun startFromDart(args: Map<String, Any>): Intent {
        paths.clear()
        val activity = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
        val messenger = activity.flutterEngine!!.dartExecutor.binaryMessenger as DartMessenger
        messenger.setDartMethodCallHandler("services_plugin") { call, result ->
            assertEquals("create_digital", call.method)
            @Suppress("UNCHECKED_CAST")
            states += HashMap(call.arguments as Map<String, Any>)
            result.success(null)
        }
        val answers = CopyOnWriteArrayList<Any?>()
        messenger.sendFromDart("services_plugin", MethodCall("startService", args), object : MethodChannel.Result {
            override fun success(result: Any?) {
                answers += result
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = throw AssertionError(errorCode)
            override fun notImplemented() = throw AssertionError("notImplemented")
        })
        runUntil { answers.isNotEmpty() }
        // answered with the works id at once, before the video exists
        assertEquals(listOf(args["worksId"]), answers)
        return shadowOf(activity).nextStartedService
    }

    /** Runs the service as the system does (onStartCommand, then its worker thread) until the final state. */
    private fun runService(intent: Intent) {
        val service = Robolectric.buildIntentService(DIDService::class.java, intent).create().get()
        // not the controller's startCommand, which runs the job on the main thread the job reports to
        service.onStartCommand(intent, 0, 1)
        assertEquals(8888, shadowOf(service).lastForegroundNotificationId)
        runUntil { states.any { it["producingState"] == 4 } }
    }

    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out; states $states, requests $paths" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun storePlan(used: Int) = runBlocking {
        AppDatabase.getInstance(App.app).freePlanDao().insert(FreePlanInfo().apply {
            freeTimes = 10
            usedTime = used
            endTime = System.currentTimeMillis() + 86_400_000
        })
    }

    private fun usedTimes() = runBlocking { FreePlanRepository.getInstance().getFreePlan()!!.usedTime }

    private fun args(vararg extra: Pair<String, Any>): Map<String, Any> {
        val cover = File(App.app.cacheDir, "cover.png").apply { writeBytes(ByteArray(500) { 7 }) }
        return mapOf(
            "worksId" to 42, "worksCover" to cover.path, "voiceContent" to "Hello",
            "voiceStyle" to "cheerful", "voiceName" to "en-US-JennyNeural", "voiceLang" to "en-US",
            "localVoicePath" to "", "isVip" to false
        ) + extra
    }

    @Test
    fun startServiceMakesTheVideoReportsEachStateAndUsesTwoFreeTimes() {
        storePlan(used = 3)
        val args = args()
        runService(startFromDart(args))

        assertEquals(listOf(1, 2, 3, 4), states.map { it["producingState"] })
        assertEquals(listOf(0, 0, 0, 1), states.map { it["worksState"] })
        assertTrue(states.all { it["worksId"] == 42 })
        val done = states.last()
        assertEquals(args["worksCover"], done["worksCover"])
        val videoFile = File(done["videoPath"] as String)
        try {
            assertEquals(File(VidFileManager.getFinishedVideoPath()), videoFile.parentFile)
            assertTrue(video.contentEquals(videoFile.readBytes()))
        } finally {
            videoFile.delete()
        }
        assertTrue(paths.containsAll(listOf("/v5/getUuid", "/v5/texttovoice", "/v3/adiodriven", "/files/video.mp4")))
        // one video costs two free uses (counted locally; the free-plan server is not reachable here)
        runUntil { usedTimes() == 5 }
    }

    @Test
    fun ownVoiceSkipsTextToVoiceAndVipUsesNoFreeTimes() {
        App.app.isVip = true
        storePlan(used = 3)
        val voice = File(App.app.cacheDir, "mine.wav").apply { writeBytes(ByteArray(800)) }
        runService(startFromDart(args("localVoicePath" to voice.path, "isVip" to true)))

        val done = states.last()
        assertEquals(1, done["worksState"])
        File(done["videoPath"] as String).delete()
        assertFalse(paths.contains("/v5/texttovoice"))
        Thread.sleep(300)
        assertEquals(3, usedTimes())
    }

    @Test
    fun serverErrorEndsWithWorksStateMinusOneAndNoVideo() {
        digitalFails = true
        try {
            storePlan(used = 3)
            runService(startFromDart(args()))
        } finally {
            digitalFails = false
        }

        // no download step (3): the final state follows the voice
        assertEquals(listOf(1, 2, 4), states.map { it["producingState"] })
        assertEquals(-1, states.last()["worksState"])
        assertEquals("", states.last()["videoPath"])
        Thread.sleep(300)
        assertEquals(3, usedTimes())
    }
}
