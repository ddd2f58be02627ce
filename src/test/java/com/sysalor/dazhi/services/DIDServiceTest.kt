package com.sysalor.dazhi.services

import android.content.Intent
import android.os.Looper
import com.beldarex.manager.VidFileManager
import com.sysalor.dazhi.App
import com.sysalor.dazhi.Start
import com.sysalor.dazhi.freeplan.FreePlanRepository
import com.sysalor.dazhi.freeplan.db.AppDatabase
import com.sysalor.dazhi.freeplan.db.entity.FreePlanInfo
import com.sysalor.dazhi.mvvm.ui.activity.FlutterActivity
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * services_plugin as Dart uses it, over the servers' stand-in: startService starts DIDService, which
 * makes the voice and the video on the AI server, moves the video into the finished-video dir,
 * reports each state back on the same channel and counts two free uses on the free-plan server;
 * getFreePlan and checkFreePlan answer from the plan that server's record gives.
 */
@RunWith(RobolectricTestRunner::class)
class DIDServiceTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val servers = Start.StandIn()
    }

    private val states = CopyOnWriteArrayList<Map<String, Any>>()
    private val repository get() = FreePlanRepository.getInstance()
    private lateinit var host: FlutterActivity
    private lateinit var messenger: DartMessenger

    @Before
    fun openHost() {
        Start.giveDeviceId(App.app.contentResolver)
        host = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
        messenger = host.flutterEngine!!.dartExecutor.binaryMessenger as DartMessenger
        messenger.setDartMethodCallHandler("services_plugin") { call, result ->
            assertEquals("create_digital", call.method)
            @Suppress("UNCHECKED_CAST")
            states += HashMap(call.arguments as Map<String, Any>)
            result.success(null)
        }
    }

    /** Dart's side: calls [method] on services_plugin and waits for its answer. */
    private fun callFromDart(method: String, args: Any? = null): Any? {
        val answers = CopyOnWriteArrayList<Any?>()
        messenger.sendFromDart("services_plugin", MethodCall(method, args), object : MethodChannel.Result {
            override fun success(result: Any?) {
                answers += result
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = throw AssertionError(errorCode)
            override fun notImplemented() = throw AssertionError("notImplemented")
        })
        runUntil { answers.isNotEmpty() }
        return answers.single()
    }

    /** Starts the job as Dart does: answered with the works id at once, before the video exists. */
    private fun startFromDart(args: Map<String, Any>): Intent {
        assertEquals(args["worksId"], callFromDart("startService", args))
        return shadowOf(host).nextStartedService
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
            check(System.currentTimeMillis() < end) { "timed out; states $states" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** As after an install: no plan on the device, so the plan is built from the server's record. Returns its uses. */
    private fun planFromServer(): Int = runBlocking(Dispatchers.IO) {
        AppDatabase.getInstance(App.app).freePlanDao().clear()
        repository.updateFreePlan()
        // the start-up's own update may stand between its clearing and its writing of the same record
        val end = System.currentTimeMillis() + 5000
        var plan = repository.getFreePlan()
        while (plan == null && System.currentTimeMillis() < end) {
            delay(20)
            plan = repository.getFreePlan()
        }
        plan!!.usedTime
    }

    private fun storePlan(used: Int) = runBlocking {
        AppDatabase.getInstance(App.app).freePlanDao().insert(FreePlanInfo().apply {
            freeTimes = 10
            usedTime = used
            endTime = System.currentTimeMillis() + 86_400_000
        })
    }

    private fun usedTimes() = runBlocking { repository.getFreePlan()!!.usedTime }

    private fun args(cover: ByteArray = ByteArray(500) { 7 }, vararg extra: Pair<String, Any>): Map<String, Any> {
        val file = File(App.app.cacheDir, "cover.png").apply { writeBytes(cover) }
        return mapOf(
            "worksId" to 42, "worksCover" to file.path, "voiceContent" to "Hello",
            "voiceStyle" to "cheerful", "voiceName" to "en-US-JennyNeural", "voiceLang" to "en-US",
            "localVoicePath" to "", "isVip" to false
        ) + extra
    }

    @Test
    fun startServiceMakesTheVideoReportsEachStateAndCountsTwoUsesOnTheServer() {
        val used = planFromServer()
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
            assertTrue(File("stubs/server/data/digital/talking.mp4").readBytes().contentEquals(videoFile.readBytes()))
        } finally {
            videoFile.delete()
        }
        // one video costs two free uses, counted on the device and on the server, whose record a re-install gets
        runUntil { usedTimes() == used + 2 }
        // the second use's re-sync with the server runs detached: let it end before the plan is rebuilt
        Thread.sleep(500)
        runUntil { planFromServer() == used + 2 }
    }

    @Test
    fun ownVoiceSkipsTextToVoiceAndVipUsesNoFreeTimes() {
        App.app.isVip = true
        storePlan(used = 3)
        val voice = File(App.app.cacheDir, "mine.wav").apply { writeBytes(ByteArray(800)) }
        runService(startFromDart(args(extra = arrayOf("localVoicePath" to voice.path, "isVip" to true))))

        val done = states.last()
        assertEquals(1, done["worksState"])
        File(done["videoPath"] as String).delete()
        // no voice was made (text to voice keeps its file under files/voice)
        assertFalse(File(App.app.filesDir, "voice").list().orEmpty().isNotEmpty())
        Thread.sleep(300)
        assertEquals(3, usedTimes())
    }

    @Test
    fun aServerErrorEndsWithWorksStateMinusOneAndNoVideo() {
        storePlan(used = 3)
        // an empty photo: the AI server answers a missing argument
        runService(startFromDart(args(cover = ByteArray(0))))

        // no download step (3): the final state follows the voice
        assertEquals(listOf(1, 2, 4), states.map { it["producingState"] })
        assertEquals(-1, states.last()["worksState"])
        assertEquals("", states.last()["videoPath"])
        Thread.sleep(300)
        assertEquals(3, usedTimes())
    }

    @Test
    fun getFreePlanAndCheckFreePlanAnswerFromTheServersPlanUntilItIsUsedUp() {
        val used = planFromServer()
        assertEquals(mapOf("isWeek" to false, "freeTimes" to 10, "usedTime" to used), callFromDart("getFreePlan"))
        assertEquals(true, callFromDart("checkFreePlan"))

        runBlocking { repeat(10 - used) { repository.consumeFreeTimes() } }
        assertEquals(mapOf("isWeek" to false, "freeTimes" to 10, "usedTime" to 10), callFromDart("getFreePlan"))
        assertEquals(false, callFromDart("checkFreePlan"))
    }
}
