/*
 * Round-trips music-related values through MaterialPref, Prefs and MySharePreference over a
 * freshly initialised EnToolMmkv store. Each test checks the default read before any write, so a
 * store left over from an earlier test would break it. setUp therefore empties the cached stores
 * by reflection and then initialises them again for the new application.
 */
package com.beldarex.tool

import com.obsavel.libgeneral.EnToolMmkv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MusicPrefsTest {

    /**
     * The reflective read takes the EnToolMmkv object itself as the receiver and casts the field
     * to a mutable map so that it can be cleared.
     */
    @Before
    fun setUp() {
        // EnToolMmkv keeps its stores for the process: drop those of earlier tests (their data dirs).
        (EnToolMmkv::class.java.getDeclaredField("mmkvInstance").apply { isAccessible = true }
            .get(EnToolMmkv) as MutableMap<*, *>).clear()
        // init runs after the clearing, so the stores are set up against this test's application.
        EnToolMmkv.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun musicCategoryCacheIsReadBack() {
        assertEquals("", MaterialPref.musicCategoryList)
        assertEquals(0, MaterialPref.musicCategoryCacheCode)
        MaterialPref.setMusicCategoryList("[{\"id\":1}]")
        MaterialPref.setMusicCategoryCacheCode(7)
        MaterialPref.setMusicAllTagList("[tags]")
        assertEquals("[{\"id\":1}]", MaterialPref.musicCategoryList)
        assertEquals(7, MaterialPref.musicCategoryCacheCode)
        assertEquals("[tags]", MaterialPref.musicAllTagList)
    }

    @Test
    fun themeRawFlagIsKeptPerValue() {
        assertFalse(Prefs.getIsSaveMusicThemeRawFlag(3))
        Prefs.setIsSaveMusicThemeRawFlag(true, 3)
        assertTrue(Prefs.getIsSaveMusicThemeRawFlag(3))
        // Setting the flag for 3 leaves 4 false, so each value gets its own flag.
        assertFalse(Prefs.getIsSaveMusicThemeRawFlag(4))
        Prefs.setIsSaveMusicThemeRawFlag(false, 3)
        assertFalse(Prefs.getIsSaveMusicThemeRawFlag(3))
    }

    @Test
    fun cutoutStateDefaultsToZero() {
        assertEquals(0, MySharePreference.hasCutout())
        MySharePreference.setHasCutout(1)
        assertEquals(1, MySharePreference.hasCutout())
    }
}
