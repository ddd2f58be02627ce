/*
 * Checks EnToolMmkv as a typed key-value store grouped by id. Values read back by type, defaults
 * fill missing keys, old SharedPreferences are imported once, and byte arrays survive the
 * preference fallback used when the isMMKVInited flags are false. setUp initializes the store
 * before every test.
 */
package com.obsavel.libgeneral

import android.app.Application
import android.content.Context
import com.obsavel.libenjoystore.sp.EnStoreData
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        assertNotNull(EnToolMmkv.init(app))
    }

    @Test
    fun valuesAreReadBackByTypeAndDefaultsFillTheGaps() {
        // The [id, key] operator stores each value under the store named by its first argument.
        EnToolMmkv["user_info", "count"] = 3
        EnToolMmkv["user_info", "title"] = "My video"
        EnToolMmkv["user_info", "first_run"] = false
        assertEquals(3, EnToolMmkv.get("user_info", "count", 0))
        assertEquals("My video", EnToolMmkv.get("user_info", "title", ""))
        assertEquals(false, EnToolMmkv.get("user_info", "first_run", true))
        // A key that was never written gives the default.
        assertEquals(true, EnToolMmkv.get("user_info", "missing", true))

        EnToolMmkv.remove("user_info", "count")
        assertEquals(0, EnToolMmkv.get("user_info", "count", 0))
    }

    @Test
    fun oldPreferencesMoveInOnce() {
        val old = app.getSharedPreferences("old_prefs", Context.MODE_PRIVATE)
        old.edit().putString("lang", "en").commit()
        // importToMMKV copies the old preferences into the store "moved" and then empties them.
        assertTrue(EnToolMmkv.importToMMKV(app, "old_prefs", newId = "moved"))
        assertEquals("en", EnToolMmkv.get("moved", "lang", ""))
        assertTrue(old.all.isEmpty())

        // a second import finds the marker and takes nothing more
        old.edit().putString("lang", "fr").commit()
        EnToolMmkv.importToMMKV(app, "old_prefs", newId = "moved")
        assertEquals("en", EnToolMmkv.get("moved", "lang", ""))
    }

    @Test
    fun bytesComeBackWholeFromThePreferencesThatStandInWhenMmkvFails() {
        // 0xff and a lone 0xc3 are not valid UTF-8, so any trip through text would alter them;
        // equality shows the bytes are stored raw.
        val bytes = byteArrayOf(0xff.toByte(), 0, 0x80.toByte(), 0xc3.toByte(), 'a'.code.toByte())
        // Clearing both flags sends EnToolMmkv and EnStoreData to their preference fallback.
        EnToolMmkv.isMMKVInited = false
        EnStoreData.init(app)
        EnStoreData.isMMKVInited = false
        try {
            EnToolMmkv["plain_bytes", "key"] = bytes
            assertArrayEquals(bytes, EnToolMmkv.get("plain_bytes", "key", null as ByteArray?))
            EnStoreData.set("plain_bytes", "key", bytes)
            assertArrayEquals(bytes, EnStoreData.get("plain_bytes", "key", ByteArray(0)) as ByteArray)
        } finally {
            // The flags are static, so they are restored even when an assertion fails.
            EnToolMmkv.isMMKVInited = true
            EnStoreData.isMMKVInited = true
        }
    }
}
