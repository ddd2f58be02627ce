/*
 * Sets up the editor engine in a temporary folder, adds one half-second test clip twice to a
 * MediaDatabase, and lets EnMediaController.refreshExportData lay the clips out. The check traces
 * how trim and speed set each clip's global start and end in milliseconds and the total in
 * seconds.
 */
package com.obsavel.libenjoyvideoeditor

import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The engine's timeline built from a MediaDatabase, and the clip times read back from it. */
@RunWith(RobolectricTestRunner::class)
class EnMediaDateOperateTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun setUp() {
        EnVideoEditor.initVideoEditor(RuntimeEnvironment.getApplication(), tmp.root.path, "work")
    }

    @Test
    fun clipsFollowEachOtherWithTheirTrimAndSpeed() {
        val clip = File(tmp.root, "clip.mp4")
        // The clip is copied out of the test resources into a real file because addClip takes a
        // file path.
        javaClass.getResourceAsStream("/video/clip.mp4")!!.use { input -> clip.outputStream().use { input.copyTo(it) } }
        val db = MediaDatabase()
        db.addClip(clip.path)
        db.addClip(clip.path)
        // the half-second clip at half speed, then its 100..400 ms at double speed
        db.clipList[0].videoPlaySpeed = 0.5f
        db.clipList[1].apply { startTime = 100; endTime = 400; videoPlaySpeed = 2f }

        EnMediaController(160, 120, null).refreshExportData(db)

        // 500 ms at speed 0.5 lasts 1000 ms. The 300 ms trim at speed 2 lasts 150 ms and starts
        // where the first clip ends.
        assertEquals(listOf(0 to 1000, 1000 to 1150), db.clipList.map { it.gVideoClipStartTime to it.gVideoClipEndTime })
        assertEquals(1.15f, db.mediaTotalTime)
    }
}
