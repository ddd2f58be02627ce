/*
 * Builds a MediaDatabase of two 32x32 PNG clips with a 0.5 s transition into the second, after
 * initialising the engine in a temporary folder. One test checks that deepClone and deepCopy
 * reproduce the clips, transition and music placement and keep handing out fresh ids. Another
 * traces the export durations and how music is cut to the timeline, and a third loads a theme from
 * JSON.
 */
package com.obsavel.libenjoyvideoeditor.database

import android.graphics.Bitmap
import android.graphics.Color
import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.database.entity.FxTransEntityNew
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.libenjoyvideoeditor.database.mediamanager.addMusic
import com.obsavel.libenjoyvideoeditor.database.mediamanager.getTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** A MediaDatabase as a whole: its copies and the times the export reads from it. */
@RunWith(RobolectricTestRunner::class)
class MediaDatabaseTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * JUnit makes a new instance for each test method, so each test gets its own database, which
     * setUp fills.
     */
    private val db = MediaDatabase()

    @Before
    fun setUp() {
        EnVideoEditor.initVideoEditor(RuntimeEnvironment.getApplication(), tmp.root.path, "work")
        for (name in listOf("a.png", "b.png")) {
            val file = File(tmp.root, name)
            file.outputStream().use { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            db.addClip(file.path)
        }
        // a half-second transition into the second clip
        db.clipList[1].fxTransEntityNew = FxTransEntityNew().apply { transId = 3; duration = 0.5f }
    }

    @Test
    fun copiesKeepClipsTransitionsMusicAndTheIdCounter() {
        db.mediaTotalTime = 10f
        // An 8000 ms sound added at 1000 ms spans 1000 to 9000, which fits inside the 10 s
        // timeline, so nothing is cut.
        db.addMusic(SoundEntity().apply { path = "/music/song.mp3"; duration = 8000 }, 1000)
        // ids gathers every id handed out so far: the serialUUID of both clips and the sound's
        // uuid.
        val ids = db.clipList.map { it.serialUUID } + db.soundList[0].uuid

        for (copy in listOf(db.deepClone(), db.deepCopy())) {
            assertNotSame(db, copy)
            assertEquals(db.clipList.map { it.path }, copy.clipList.map { it.path })
            assertEquals(listOf(0, 1), copy.clipList.map { it.index })
            assertEquals(0.5f, copy.clipList[1].fxTransEntityNew!!.duration)
            val music = copy.soundList.single()
            assertEquals(1000L to 9000L, music.gVideoStartTime to music.gVideoEndTime)
            // the copy hands out ids after the ones already used
            assertTrue(copy.serialUUID > ids.max())
        }
    }

    @Test
    fun exportDurationsAreMilliseconds() {
        // two 2 s images and a 0.5 s transition
        assertEquals(4500L, db.getTotalDuration(true))
        // With false the 0.5 s transition is left out, giving 2000 + 2000 = 4000 against 4500 with
        // true.
        assertEquals(4000L, db.getTotalDuration(false))
        // While mediaTotalTime is unset, the no-argument form gives 4500. Once mediaTotalTime is
        // set, it returns that value times 1000, so 4.25 s becomes 4250.
        assertEquals(4500, db.getTotalDuration())
        // once the engine has reported the timeline length in seconds
        db.mediaTotalTime = 4.25f
        assertEquals(4250, db.getTotalDuration())
        // music longer than the rest of the timeline ends with it
        val music = db.addMusic(SoundEntity().apply { duration = 8000 }, 1000)!!
        // end_time keeps the sound's own 8000 ms, while gVideoEndTime is cut to the 4250 ms
        // timeline end rather than 1000 + 8000.
        assertEquals(8000L, music.end_time)
        assertEquals(4250L, music.gVideoEndTime)
    }

    @Test
    fun aThemesPictureTextsKeepTheirOwnColours() {
        val theme = tmp.newFolder("theme")
        File(theme, "config.json").writeText(
            """{"effectList":[{"type":6,"duration":2000,"start_time":0,"end_time":2000,"path":"fx","textPicList":[
               {"text_color":"#FF0000","text_content_en":"One"},{"text_color":"#0000FF","text_content_en":"Two"}]}]}"""
        )
        // getTheme reads config.json from the folder, and its single effect yields a list of two
        // picture texts.
        val texts = getTheme(2, theme.path, 100, 100)!!.u3dThemeEffectArr.single().effectTextList!!
        // Each text takes the text_color of its own JSON entry, red then blue, rather than one
        // shared color.
        assertEquals(listOf(Color.RED, Color.BLUE), texts.map { it.textColor })
    }
}
