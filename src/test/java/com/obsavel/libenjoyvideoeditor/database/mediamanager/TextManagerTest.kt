/*
 * Checks text overlays on a MediaDatabase. Before each test, setUp initializes the editor, creates
 * the app's providers and fixes a 10 s timeline; the tests then add, find, move and delete texts
 * through the database. Each text carries its times in two units: seconds in startTime/endTime and
 * milliseconds in gVideoStartTime/gVideoEndTime. tearDown clears the slideshow flag, which is
 * global and would otherwise leak into later tests.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.sysalor.dazhi.Start
import hl.productor.fxlib.MediaType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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

/** Texts of a MediaDatabase: adding, finding, moving and deleting. */
@RunWith(RobolectricTestRunner::class)
class TextManagerTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val db = MediaDatabase()
    private val controller = EnMediaController()

    @Before
    fun setUp() {
        EnVideoEditor.initVideoEditor(RuntimeEnvironment.getApplication(), tmp.root.path, "work")
        // the manifest's providers, as at process start: EmojiCompat is set up (no emoji font here: plain text)
        Start.createProviders()
        // the length of the timeline, in seconds, as the engine reports it
        db.mediaTotalTime = 10f
    }

    @After
    fun tearDown() {
        // Only the slideshow test sets the flag, but the flag is static, so it is reset after
        // every test.
        EnVideoEditor.setIsSlideShowEditor(false)
    }

    @Test
    fun addedTextCoversTwoSecondsFromThePlayheadAndIsFoundById() {
        // With a fresh controller, each text starts at 0 s and lasts 2 s inside the 10 s timeline.
        val first = db.addText("Hello", controller)!!
        val second = db.addText("World", controller)!!

        assertEquals(0f, first.startTime)
        assertEquals(2f, first.endTime)
        // The millisecond fields equal the seconds times 1000.
        assertEquals(0L to 2000L, first.gVideoStartTime to first.gVideoEndTime)
        // A positive width shows that the text was measured.
        assertTrue(first.text_width > 0)
        assertNotEquals(first.TextId, second.TextId)
        assertSame(second, db.getTextById(second.TextId))
        // the later text wins where texts overlap
        assertSame(second, db.getTextByTime(1500))
    }

    @Test
    fun noTextFitsInLessThanHalfASecond() {
        // 0.3 s is less than the half second a text needs, so addText returns null and adds
        // nothing.
        db.mediaTotalTime = 0.3f
        assertNull(db.addText("Hello", controller))
        assertTrue(db.totalTextList.isEmpty())
    }

    @Test
    fun movingATextChangesItsSecondsAndMilliseconds() {
        val text = db.addText("Hello", controller)!!
        // a refresh of the preview is running: the edit is kept in the data only
        controller.mutex_init_data = true

        // Milliseconds go in and seconds are stored: 3000..6000 ms becomes 3..6 s, and lookups by
        // time follow the new range.
        assertTrue(db.updateFxTextTime(controller, text, 3000, 6000, 0))
        assertEquals(3f to 6f, text.startTime to text.endTime)
        assertSame(text, db.getTextByTime(3500))
        assertNull(db.getTextByTime(1000))
        // moving only the end adds one millisecond
        assertTrue(db.updateFxTextTime(controller, text, 3000, 7000, 0))
        assertEquals(7001L, text.gVideoEndTime)
    }

    @Test
    fun deletedTextIsNoLongerFound() {
        val text = db.addText("Hello", controller)!!
        // After deleteText, the text is found neither by its id nor in the total list.
        db.deleteText(text)
        assertNull(db.getTextById(text.TextId))
        assertTrue(db.totalTextList.isEmpty())
    }

    @Test
    fun slideshowTextSpansTheClipUnderThePlayhead() {
        EnVideoEditor.setIsSlideShowEditor(true)
        // One image clip spanning 0..4000 ms on the slideshow timeline.
        val clip = MediaClip().apply {
            mediaClipType = MediaType.Image
            gVideoClipStartTime = 0
            gVideoClipEndTime = 4000
        }
        db.clipList = arrayListOf(clip)

        val text = db.addText("Hello", controller)!!
        assertEquals(0f, text.startTime)
        // The text ends 1 ms before the clip's 4000 ms end, which is 3.999 s.
        assertEquals(3.999f, text.endTime, 0.0001f)
        // In slideshow mode, the text is kept both on the clip and in the database's total list.
        assertEquals(listOf(text), clip.textList)
        assertEquals(listOf(text), db.totalTextList)
    }
}
