package com.sysalor.dazhi.mvvm.ui.activity

import android.view.View
import android.widget.TextView

import com.sysalor.dazhi.App
import com.sysalor.dazhi.R
import com.sysalor.dazhi.Start
import com.sysalor.dazhi.freeplan.db.AppDatabase
import com.sysalor.dazhi.freeplan.db.entity.FreePlanInfo

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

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
    fun freeUsesLineShowsTheStoredPlan() {
        runBlocking {
            AppDatabase.getInstance(App.app).freePlanDao().insert(FreePlanInfo().apply {
                freeTimes = 5
                usedTime = 2
            })
        }
        val times = Start.launch().findViewById<TextView>(R.id.tv_times)
        Start.idleUntil { times.text.isNotEmpty() }
        assertEquals("Free tries left today: 3", times.text.toString())
    }
}
