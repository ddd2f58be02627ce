/*
 * Tests the free-plan quota repository against a local MockWebServer whose dispatcher, PlanServer,
 * holds one user's server record and logs each call by name. setUp waits for the one failing call
 * queued at App start, then resets the record to time T0 with zero counts and arms the server.
 * Each test writes the stored plan row straight through the DAO, sets the server's counts and
 * clock, runs repository suspend calls, and checks both the stored row and the order of server
 * calls. tearDown clears the VIP flag and any remote strategy a test planted, because both outlive
 * a test.
 */
package com.sysalor.dazhi.freeplan

import android.os.Looper
import android.provider.Settings
import com.sysalor.dazhi.App
import com.sysalor.dazhi.BuildConfig
import com.sysalor.dazhi.freeplan.api.FreePlanApi
import com.sysalor.dazhi.freeplan.db.AppDatabase
import com.sysalor.dazhi.freeplan.db.entity.FreePlanInfo
import com.sysalor.dazhi.mvvm.model.repositorys.AppRemoteConfigs
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The free-plan quota: the stored plan (Room table plan_info) and the paths that talk to the
 * free-plan server, answered by a local MockWebServer. FreePlanApi reads "freeplan.base.url" once
 * per JVM (App start may already have done so in an earlier test class), so the server listens on
 * the port that property names (pom.xml sets a fixed one).
 */
@RunWith(RobolectricTestRunner::class)
class FreePlanRepositoryTest {

    /** One user's record on the free-plan server: the counts and times the client parses. */
    class PlanServer : Dispatcher() {
        /** Until armed, every call fails (HTTP 500), so the update that App start runs changes nothing. */
        @Volatile var armed = false
        /**
         * Counts failed calls so setUp can tell when the start-up call has arrived.
         */
        @Volatile var unarmedCalls = 0
        /**
         * The server's clock, sent in every answer; a reset copies it into startTime.
         */
        @Volatile var currentTime = 0L
        @Volatile var startTime = 0L
        /**
         * The server's used count; only a count call raises it, and only while countStatus is
         * "success".
         */
        @Volatile var imgNumber = 0
        @Volatile var excitationNumber = 0
        /**
         * Any value other than "success" makes the count call leave imgNumber alone and answer
         * that value as its status.
         */
        @Volatile var countStatus = "success"
        /**
         * Call names in arrival order; a copy-on-write list because the server thread appends
         * while the test thread reads and clears.
         */
        val calls = CopyOnWriteArrayList<String>()

        /**
         * Dispatch runs on the server's threads, so synchronizing keeps each read-modify-write of
         * the counts whole.
         */
        @Synchronized
        override fun dispatch(request: RecordedRequest): MockResponse {
            // Checked before the request shape, so every call made before arming fails with 500
            // and is left out of calls.
            if (!armed) {
                unarmedCalls++
                return MockResponse().setResponseCode(500)
            }
            // The client posts its parameters 3DES-encrypted in the form field "data".
            if (request.method != "POST" || !request.body.readUtf8().startsWith("data=")) {
                // A request of any other shape gets 400 and never reaches calls.
                return MockResponse().setResponseCode(400)
            }
            // Keeps the name after the fixed prefix, e.g.
            // "/zone/1.0.1/appsflyer/upImgNumberById.htm" becomes "upImgNumberById.htm".
            val call = request.path!!.substringAfter("/zone/1.0.1/appsflyer/")
            // Recorded before the match, so a call with an unknown name still shows up in calls,
            // even though it gets 404.
            calls += call
            var status = "success"
            when (call) {
                // Names are matched against the last segment of FreePlanApi's own path constants.
                FreePlanApi.UPDATE_USED_TIMES.substringAfterLast('/') ->
                    if (countStatus == "success") imgNumber++ else status = countStatus
                // A reset clears the used count and starts the period at the server's current
                // time.
                FreePlanApi.RESET_USED_INFO.substringAfterLast('/') -> {
                    imgNumber = 0
                    startTime = currentTime
                }
                // The two read calls answer the record unchanged.
                FreePlanApi.GET_USED_INFO.substringAfterLast('/'),
                FreePlanApi.GET_NEW_INFO.substringAfterLast('/') -> Unit
                else -> return MockResponse().setResponseCode(404)
            }
            // Every known call answers the whole record; only a failed count changes status, and
            // is_new is always 0.
            return MockResponse().setBody(
                """{"currentTime":$currentTime,"excitationNumber":$excitationNumber,"imgNumber":$imgNumber,""" +
                    """"startTime":$startTime,"status":"$status","is_new":0}"""
            )
        }
    }

    /**
     * The constants are call names as PlanServer records them; the model and server are shared
     * because the server is bound once per class.
     */
    companion object {
        private const val GET_NEW = "getNewUserInfo.htm"
        private const val GET_USED = "getAppsflyer.htm"
        private const val COUNT = "upImgNumberById.htm"
        private const val RESET = "upAppsflyerById.htm"
        private const val MINUTE = 60_000L
        /**
         * Fixed base time in milliseconds for the server clock and the stored periods.
         */
        private const val T0 = 1_700_000_000_000L

        /**
         * The same instance serves every test; setUp resets its fields.
         */
        val model = PlanServer()
        lateinit var server: MockWebServer

        /**
         * Uses the build's property if one is set, or sets the default, then binds the server to
         * that URL's host and port.
         */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Set before anything reads FreePlanApi when the build did not set it.
            val url = (System.getProperty("freeplan.base.url")
                ?: "http://localhost:18438/freeplan/".also { System.setProperty("freeplan.base.url", it) }).toHttpUrl()
            server = MockWebServer().apply {
                dispatcher = model
                start(InetAddress.getByName(url.host), url.port)
            }
        }

        /**
         * Runs once after the class's last test.
         */
        @JvmStatic
        @AfterClass
        fun stopServer() = server.shutdown()

        /**
         * get(null) reads the static map, so a test can plant a strategy the way remote config
         * would.
         */
        @Suppress("UNCHECKED_CAST")
        private val remoteConfigs = AppRemoteConfigs::class.java.getDeclaredField("remoteConfigs")
            .apply { isAccessible = true }.get(null) as HashMap<String, String>
        /**
         * Debug builds use the test_ key; weekly() writes the strategy under it and tearDown
         * removes it.
         */
        private val strategyKey = if (BuildConfig.DEBUG) "test_free_plan_dazhi" else "free_plan_dazhi"
    }

    /**
     * A process-wide singleton, so each test first replaces the stored row through store().
     */
    private val repo = FreePlanRepository.getInstance()

    @Before
    fun setUp() {
        // Fails early if an earlier reader of FreePlanApi fixed a different base URL.
        assertEquals(server.url("/freeplan/").toString(), FreePlanApi.BASE_URL)
        // Every call carries the user id made from the Android id, which Robolectric leaves unset;
        // AppUtil reads it through Settings.System (Android forwards that key to Settings.Secure).
        Settings.System.putString(App.app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        // App start queues a free-plan update (on the main looper, after Firebase's start in the
        // background): let it make its one (failing) call before the server answers.
        model.armed = false
        // Snapshot of the failures so far; the loop idles the main looper until one more arrives
        // or 5 s pass.
        val failed = model.unarmedCalls
        val deadline = System.currentTimeMillis() + 5_000
        while (model.unarmedCalls == failed && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Gives the failed call's handling time to finish before the server is armed.
        Thread.sleep(100)
        // Every test starts from the same server record: time T0, start T0, no uses, no rewards.
        model.apply {
            calls.clear(); currentTime = T0; startTime = T0; imgNumber = 0; excitationNumber = 0
            countStatus = "success"; armed = true
        }
    }

    @After
    fun tearDown() {
        // Both settings are process-wide, so they are reset for the next test.
        App.app.isVip = false
        remoteConfigs.remove(strategyKey)
    }

    /** Replaces the stored plan, as the repository's insert does (a single row). */
    private fun store(plan: FreePlanInfo?) = runBlocking {
        // Room rejects database work on the main thread by default, so the DAO calls run on IO.
        withContext(Dispatchers.IO) {
            AppDatabase.getInstance(App.app).freePlanDao().run {
                // Clearing first leaves at most one row; with null the table stays empty, as for a
                // first-time user.
                clear()
                if (plan != null) insert(plan)
            }
        }
    }

    /**
     * The !! fails the test when no plan is stored.
     */
    private fun stored() = runBlocking { repo.getFreePlan()!! }

    /**
     * Runs repository calls with the repository as receiver; the timeout fails a stalled call
     * instead of hanging the test.
     */
    private fun run(block: suspend FreePlanRepository.() -> Unit) =
        runBlocking { withTimeout(20_000) { repo.block() } }

    /** A weekly plan from the remote strategy: 3 free tries, T0 to T0 + 30 minutes (debug length). */
    private fun weekly(used: Int, rewards: Int = 0): FreePlanInfo {
        // Plants the strategy as a side effect, so every plan built later in the test follows it:
        // 3 tries per 30-minute period.
        remoteConfigs[strategyKey] = """{"free_count": 3, "is_week": true}"""
        return FreePlanInfo().apply {
            isWeek = true; freeTimes = 3; usedTime = used; rewardTimes = rewards
            startTime = T0; endTime = T0 + 30 * MINUTE
        }
    }

    @Test
    fun triesLeftAreFreePlusRewardsMinusUsedFlooredAtZeroAndAddedTriesCount() {
        // 3 free plus 1 reward minus 6 used is -2, which is floored to 0, so the plan is
        // unavailable.
        store(FreePlanInfo().apply { freeTimes = 3; rewardTimes = 1; usedTime = 6 })
        val usedUp = stored()
        assertEquals(0, usedUp.availableTimes())
        assertFalse(usedUp.isAvailableStatus())

        // With 3 more free tries: 6 + 1 - 6 = 1, so a need of 1 passes and a need of 2 fails.
        runBlocking { repo.addFreeTimes(3) }
        val plan = stored()
        assertEquals(1, plan.availableTimes())
        assertTrue(plan.isAvailableStatus(1))
        assertFalse(plan.isAvailableStatus(2))
    }

    @Test
    fun vipPassesAUsedUpPlanAndNeitherUsesNorUpdatesReachTheServer() {
        // A used-up plan: 1 free, 1 used.
        store(FreePlanInfo().apply { freeTimes = 1; usedTime = 1 })
        App.app.isVip = true

        assertTrue(stored().isAvailableStatus())
        // For a VIP, neither call changes usedTime and no call reaches the server.
        run { consumeFreeTimes(); updateFreePlan() }
        assertEquals(1, stored().usedTime)
        assertEquals(emptyList<String>(), model.calls)
    }

    @Test
    fun aFirstPlanIsTheNewUsersServerRecordWithDefaultTriesForOneDayAndUsesOverTriesCovered() {
        // With no stored plan the update asks for the new user's record: default 10 tries, the
        // server's counts, and a 5-minute period from the server's time.
        store(null)
        model.imgNumber = 2; model.excitationNumber = 1
        run { updateFreePlan() }
        stored().run {
            assertEquals(listOf<Any>(10, 1, 2, T0, T0 + 5 * MINUTE), listOf(freeTimes, rewardTimes, usedTime, startTime, endTime))
            assertFalse(isWeek)
        }
        assertEquals(listOf(GET_NEW), model.calls)

        // With 12 used and the reward of 1 still on the server, free tries become 11, so free
        // tries plus rewards cover all uses.
        store(null)
        model.imgNumber = 12
        run { updateFreePlan() }
        assertEquals(11, stored().freeTimes)
    }

    @Test
    fun withinThePeriodOnlyANewRewardIsTakenOverAndFlaggedUnseen() {
        store(weekly(used = 3))
        // The server's time equals the end time, which still counts as inside the period.
        model.currentTime = T0 + 30 * MINUTE
        model.imgNumber = 3
        run { updateFreePlan() }
        assertEquals(listOf(0, true), stored().run { listOf(rewardTimes, isInformed) })

        // Only the new reward is taken over, and it is flagged as not yet seen; the end time
        // stays.
        model.excitationNumber = 2
        run { updateFreePlan() }
        assertEquals(listOf<Any>(2, false, T0 + 30 * MINUTE), stored().run { listOf(rewardTimes, isInformed, endTime) })
        assertEquals(listOf(GET_USED, GET_USED), model.calls)
    }

    @Test
    fun anExpiredWeeklyPlanIsResetOnTheServerAndRebuiltOnlyOnceItsRewardsAreUsedUp() {
        store(weekly(used = 0, rewards = 2))
        // 1 ms past the end, but with 2 rewards unused there is no reset and startTime stays T0.
        model.currentTime = T0 + 30 * MINUTE + 1
        run { updateFreePlan() }
        assertEquals(listOf(GET_USED), model.calls)
        assertEquals(T0, stored().startTime)

        store(weekly(used = 3))
        model.imgNumber = 3; model.calls.clear()
        run { updateFreePlan() }
        // When the expired plan is used up it is reset on the server, then rebuilt from the
        // strategy: 3 tries and 30 minutes from the server's time.
        assertEquals(listOf(GET_USED, RESET, GET_USED, GET_USED), model.calls)
        val now = model.currentTime
        stored().run {
            assertEquals(listOf<Any>(3, 0, now, now + 30 * MINUTE), listOf(freeTimes, usedTime, startTime, endTime))
            assertTrue(isWeek)
        }
    }

    @Test
    fun aUseCountsLocallyThenOnTheServerWhoseCountsWin() {
        // Locally 2 used, but the server says 4.
        store(FreePlanInfo().apply { freeTimes = 10; usedTime = 2; endTime = T0 + MINUTE })
        model.imgNumber = 4; model.excitationNumber = 1
        // The count call raises the server to 5, and the stored row takes the server's 5 uses and
        // 1 reward.
        run { consumeFreeTimes() }
        assertEquals(5, model.imgNumber)
        assertEquals(listOf(5, 1), stored().run { listOf(usedTime, rewardTimes) })
        assertEquals(listOf(COUNT, GET_USED), model.calls)

        // When the count fails, only the local use is added (5 to 6) and no read follows.
        model.countStatus = "fail"; model.calls.clear()
        run { consumeFreeTimes() }
        assertEquals(6, stored().usedTime)
        assertEquals(listOf(COUNT), model.calls)
    }

    @Test
    fun theUseThatEmptiesAnExpiredPlanResetsIt() {
        // The last of 3 tries, taken 1 minute after the period ended.
        store(weekly(used = 2))
        model.imgNumber = 2
        model.currentTime = T0 + 31 * MINUTE
        run { consumeFreeTimes() }
        assertEquals(listOf(COUNT, GET_USED, GET_USED, RESET, GET_USED, GET_USED), model.calls)
        // The reset leaves 3 tries from the server's time.
        assertEquals(listOf<Any>(0, T0 + 31 * MINUTE, 3), stored().run { listOf(usedTime, startTime, availableTimes()) })
    }

    /**
     * With the weekly strategy planted, the reset rebuilds a new user's plan over 30 minutes, from
     * T0+10 to T0+40.
     */
    @Test
    fun resetFreePlanResetsTheServerAndRebuildsAsANewUser() {
        store(weekly(used = 3))
        model.imgNumber = 3
        model.currentTime = T0 + 10 * MINUTE
        run { resetFreePlan() }
        assertEquals(listOf(RESET, GET_NEW), model.calls)
        assertEquals(listOf<Any>(0, T0 + 10 * MINUTE, T0 + 40 * MINUTE), stored().run { listOf(usedTime, startTime, endTime) })
    }
}
