package com.sysalor.dazhi.mvvm.ui.activity

import android.view.View
import android.widget.TextView

import com.sysalor.dazhi.App
import com.sysalor.dazhi.R
import com.sysalor.dazhi.Start
import com.sysalor.dazhi.freeplan.db.AppDatabase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf


/** The home screen: its entries, and the free uses left that start-up gets from the free-plan server (stand-in). */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val servers = Start.StandIn()
    }

    @Test
    fun entriesOpenTheirScreens() {
        val home = Start.launch()
        val started = shadowOf(home)
        mapOf(
            R.id.lav_digital to FlutterActivity::class.java,
            R.id.lav_portray to AIPhotographyActivity::class.java,
            R.id.lav_remove to RemoveActivity::class.java,
            R.id.lav_replace to ReplaceActivity::class.java,
        ).forEach { (entry, screen) ->
            home.findViewById<View>(entry).performClick()
            assertEquals(screen.name, started.nextStartedActivity.component!!.className)
        }
        home.findViewById<View>(R.id.iv_vip).performClick()
        assertNull(started.nextStartedActivity)
    }

    @Test
    fun aNewUserSeesTheFreeUsesOfThePlanStartUpGetsFromTheServer() {
        // a new user: no plan on the device yet (the database outlives a test in this JVM)
        runBlocking(Dispatchers.IO) { AppDatabase.getInstance(App.app).freePlanDao().clear() }
        Start.giveDeviceId(App.app.contentResolver)
        val times = Start.launch().findViewById<TextView>(R.id.tv_times)
        Start.idleUntil { times.text.isNotEmpty() }
        // ten daily uses (the free-plan strategy), none used yet
        assertEquals("Free tries left today: 10", times.text.toString())
    }
}
