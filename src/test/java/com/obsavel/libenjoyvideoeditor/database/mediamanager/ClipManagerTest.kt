/*
 * Checks clip editing on a MediaDatabase under Robolectric. Each test writes small PNGs into a
 * per-test temporary folder, adds them as clips, and asserts indices, ids, durations, timeline
 * lookups, splits, deletions and restored text times. setUp must run before any addClip, because
 * it points the editor at that folder. JUnit builds a new instance for each test, so db and
 * controller never carry edits from one test into the next.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import android.graphics.Bitmap
import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Clips of a MediaDatabase: adding, finding, moving, splitting and deleting. */
@RunWith(RobolectricTestRunner::class)
class ClipManagerTest {
    /**
     * TemporaryFolder makes a fresh folder before each test and deletes it afterwards, so neither
     * the image files nor the editor's root outlive a test.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    private val db = MediaDatabase()
    // a controller without a timeline: edits change the data, the engine part is skipped
    private val controller = EnMediaController()

    @Before
    fun setUp() {
        EnVideoEditor.initVideoEditor(RuntimeEnvironment.getApplication(), tmp.root.path, "work")
    }

    /**
     * Writes a 64 by 48 PNG and returns its path, so a clip's measured size can be checked against
     * known pixels.
     */
    private fun image(name: String): String {
        val file = File(tmp.root, name)
        file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    @Test
    fun addingImagesGivesEachClipNewIdPositionAndTwoSeconds() {
        assertEquals(0, db.addClip(image("a.png")))
        assertEquals(0, db.addClip(image("b.png")))
        // The text file is refused with return value 2, so only the two images become clips, each
        // at the default 2000 ms, which gives the 4000 ms total below.
        assertEquals(2, db.addClip(File(tmp.root, "notes.txt").path))

        val (a, b) = db.clipList
        assertTrue(b.id > a.id)
        assertEquals(listOf(0, 1), db.clipList.map { it.index })
        assertEquals(64, a.video_w_real)
        assertEquals(48, a.video_h_real)
        assertEquals(4000, db.getTotalDuration())
    }

    @Test
    fun clipsAreFoundByTheirMillisecondPlaceOnTheTimeline() {
        db.addClip(image("a.png"))
        db.addClip(image("b.png"))
        // what resetClipTime writes from the engine's track: [0, 2000) and [2000, 4000) ms
        db.clipList[0].gVideoClipStartTime = 0
        db.clipList[0].gVideoClipEndTime = 2000
        db.clipList[1].gVideoClipStartTime = 2000
        db.clipList[1].gVideoClipEndTime = 4000

        assertSame(db.clipList[1], db.getMediaClipByTime(2500))
        // Ranges include their start, so 2000 falls to the second clip and not the first.
        assertEquals(1, db.getMediaClipIndexByTime(2000))
        assertSame(db.clipList[0], db.getMediaClipByIndex(0))
        // 4000 is the last clip's exclusive end, so no clip is found.
        assertNull(db.getMediaClipByTime(4000))
    }

    @Test
    fun movingClipsRenumbersThemButAddedHeadClipKeepsItsIndex() {
        db.addClip(image("a.png"))
        db.addClip(image("b.png"))
        db.addClip(image("c.png"))
        val (a, b, c) = db.clipList
        c.isAppendClip = true
        c.index = -1

        // clipPositionChange renumbers the clips from the new list order: the clip marked
        // isAppendClip keeps -1, and the others count from 0 after it.
        db.clipList = arrayListOf(c, b, a)
        db.clipPositionChange(controller)

        assertEquals(-1, c.index)
        assertEquals(0, b.index)
        assertEquals(1, a.index)
    }

    @Test
    fun splittingAClipMakesTwoHalvesWithAFreshId() {
        db.addClip(image("a.png"))
        db.addClip(image("b.png"))
        val first = db.clipList[0]
        // Lengthens the first image to 5000 ms, and false applies the length to this clip only.
        db.clipDuration(first, 5000, false, controller)

        assertTrue(db.clipSplit(first, 2000, controller))
        val second = db.clipList[1]
        assertEquals(3, db.clipList.size)
        assertEquals(0L to 2000L, first.startTime to first.endTime)
        // The second half starts one millisecond after the cut, at 2001.
        assertEquals(2001L to 5000L, second.startTime to second.endTime)
        assertEquals(1, second.index)
        assertEquals(2, db.clipList[2].index)
        assertEquals(3, db.clipList.map { it.serialUUID }.toSet().size)
        // halves shorter than one second are refused
        assertFalse(db.clipSplit(second, 2500, controller))
        // A refused split leaves the clip's times unchanged.
        assertEquals(5000L, second.endTime)
    }

    @Test
    fun aDurationAppliedToAllReachesTheImagesAfterTheCover() {
        db.addClip(image("a.png"))
        db.addClip(image("b.png"))
        // The cover clip sits at the front of the list with 300 ms, as the assertion below shows.
        db.addCoverClip(image("cover.png"))

        // With true, 5000 ms reaches every image clip, but the cover keeps its 300 ms.
        db.clipDuration(db.clipList[1], 5000, true, controller)
        assertEquals(listOf(300L, 5000L, 5000L), db.clipList.map { it.duration })
    }

    @Test
    fun deletingKeepsAtLeastOneClip() {
        db.addClip(image("a.png"))
        db.addClip(image("b.png"))
        val (a, b) = db.clipList

        db.clipDelete(a, controller)
        assertEquals(listOf(b), db.clipList)
        assertEquals(0, b.index)

        // Deleting the last clip is refused: the list stays as it was and a toast gives the
        // reason.
        db.clipDelete(b, controller)
        assertEquals(listOf(b), db.clipList)
        assertEquals("Keep at least one clip", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aClipEditedAloneGetsItsTextsBackAtTheirOwnStarts() {
        db.addClip(image("a.png"))
        val clip = db.clipList.single()
        clip.textList += listOf(TextEntity(startTime = 4.5f), TextEntity(startTime = 6f))
        val single = MediaDatabase()
        // addSingleClip shifts both texts back by 4.5 s, so 4.5 and 6 become 0 and 1.5.
        single.addSingleClip(clip)
        assertEquals(listOf(0f, 1.5f), clip.textList.map { it.startTime })

        // resetMediaClipText adds the 4.5 s back, so the texts return to their own starts.
        single.resetMediaClipText()
        assertEquals(listOf(4.5f, 6f), clip.textList.map { it.startTime })
    }
}
