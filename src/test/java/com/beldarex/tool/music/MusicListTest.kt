/*
 * Covers the music list helpers: time strings from SystemUtility, how ATDownloadMusicInfoUtils
 * marks downloaded items in a material list, and how it stores the downloaded list in preferences.
 * Test items are ItemsStationsEntity objects with only itemID and state set.
 */
package com.beldarex.tool.music

import com.beldarex.gsonentity.ItemsStationsEntity
import com.beldarex.installEditorApp
import com.obsavel.libenjoyvideoeditor.util.SystemUtility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MusicListTest {

    private fun item(id: String, state: Int = 0) = ItemsStationsEntity().apply { itemID = id; this.state = state }

    @Test
    fun musicTimesAreMinutesAndSeconds() {
        assertEquals("00:00", SystemUtility.getTimeMinSecFormt(0))
        // Negative milliseconds clamp to 00:00.
        assertEquals("00:00", SystemUtility.getTimeMinSecFormt(-5))
        // 65 999 ms truncates to 65 s, giving 01:05. 3 661 000 ms is 61 min 1 s, and the minutes
        // are not wrapped into hours.
        assertEquals("01:05", SystemUtility.getTimeMinSecFormt(65_999))
        assertEquals("61:01", SystemUtility.getTimeMinSecFormt(3_661_000))
        // 65 950 ms gives 01:05.9: one digit of tenths, cut rather than rounded, since rounding
        // would give 01:06.0.
        assertEquals("01:05.9", SystemUtility.formatMsecToMinuteAndMsec(65_950))
    }

    @Test
    fun downloadedItemsAreMarkedInTheMaterialList() {
        val materials = listOf(item("a"), item("b", 1), item("c"))
        // Only c appears in both lists, so only its state becomes 3, and x has no match and is
        // ignored. The list returned is the same object, changed in place.
        val merged = ATDownloadMusicInfoUtils.getDownLoadState(listOf(item("c"), item("x")), materials)
        assertSame(materials, merged)
        assertEquals(listOf(0, 1, 3), merged.map { it.state })
        // nothing downloaded leaves the states alone
        assertEquals(listOf(0, 1, 3), ATDownloadMusicInfoUtils.getDownLoadState(emptyList(), materials).map { it.state })
    }

    @Test
    fun downloadListIsStoredAndClearedInPrefs() {
        installEditorApp()
        val context = RuntimeEnvironment.getApplication()
        assertNull(ATDownloadMusicInfoUtils.getDownLoadMusicData(context))

        ATDownloadMusicInfoUtils.setDownLoadMusicData(context, listOf(item("a", 3), item("b")))
        ATDownloadMusicInfoUtils.setDownLoadMusicData(context, emptyList()) // ignored
        assertEquals(listOf("a", "b"), ATDownloadMusicInfoUtils.getDownLoadMusicData(context).map { it.itemID })

        // Clearing through MySharePreference removes what setDownLoadMusicData stored, so the read
        // returns null again.
        com.beldarex.tool.MySharePreference.clearATMusicDownLoadInfo(context)
        assertNull(ATDownloadMusicInfoUtils.getDownLoadMusicData(context))
    }
}
