package com.sysalor.dazhi.freeplan

import com.sysalor.dazhi.App
import com.sysalor.dazhi.freeplan.db.AppDatabase
import com.sysalor.dazhi.freeplan.db.entity.FreePlanInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The free-plan quota on the stored plan (Room table plan_info). Fetching, the server's count and
 * the weekly/daily reset go through the free-plan server at FreePlanApi.BASE_URL, a fixed
 * address, so only the paths that stay on this machine are run here.
 */
@RunWith(RobolectricTestRunner::class)
class FreePlanRepositoryTest {

    private val repo = FreePlanRepository.getInstance()

    @After
    fun tearDown() {
        App.app.isVip = false
    }

    /** Replaces the stored plan, as the repository's insert does (a single row). */
    private fun store(plan: FreePlanInfo) = runBlocking {
        withContext(Dispatchers.IO) {
            AppDatabase.getInstance(App.app).freePlanDao().run {
                clear()
                insert(plan)
            }
        }
    }

    private fun stored() = runBlocking { repo.getFreePlan()!! }

    @Test
    fun triesLeftAreFreePlusRewardsMinusUsedFlooredAtZeroAndAddedTriesCount() {
        store(FreePlanInfo().apply { freeTimes = 3; rewardTimes = 1; usedTime = 6 })
        val usedUp = stored()
        assertEquals(0, usedUp.availableTimes())
        assertFalse(usedUp.isAvailableStatus())

        runBlocking { repo.addFreeTimes(3) }
        val plan = stored()
        assertEquals(1, plan.availableTimes())
        assertTrue(plan.isAvailableStatus(1))
        assertFalse(plan.isAvailableStatus(2))
    }

    @Test
    fun vipPassesAUsedUpPlanAndUsesAreNotCounted() {
        store(FreePlanInfo().apply { freeTimes = 1; usedTime = 1 })
        App.app.isVip = true

        assertTrue(stored().isAvailableStatus())
        runBlocking { repo.consumeFreeTimes() }
        assertEquals(1, stored().usedTime)
    }
}
