/*
 * Round trips through the DES, Base64 and MD5 helpers, covering non-ASCII text and non-text bytes.
 */
package com.obsavel.libgeneral

import com.obsavel.libgeneral.encrypt.EnToolBase64
import com.obsavel.libgeneral.encrypt.EnToolDes
import com.obsavel.libgeneral.encrypt.EnToolMd5
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EncryptTest {

    @Test
    fun desRoundTripNeedsTheSameKey() {
        // Mixed CJK and ASCII text makes the text's byte encoding part of the round trip.
        val secret = EnToolDes.encrypt("视频 text 123", "key12345")!!
        assertNotEquals("视频 text 123", secret)
        assertEquals("视频 text 123", EnToolDes.decrypt(secret, "key12345"))
        // a wrong key fails the padding check and gives null
        assertNull(EnToolDes.decrypt(secret, "other678"))
    }

    @Test
    fun base64RoundTripsTextAndBytes() {
        assertEquals("aGVsbG8=", EnToolBase64.encode("hello").trim())
        assertEquals("hello", EnToolBase64.decode("aGVsbG8="))
        val bytes = byteArrayOf(0, -1, 7, 64)
        // Raw bytes, including 0 and -1, must come back unchanged.
        assertEquals(bytes.toList(), EnToolBase64.decode(EnToolBase64.encode(bytes)).toList())
    }

    /**
     * The 16-character form is the 32-character hex digest from index 8 up to 24.
     */
    @Test
    fun md5SixteenIsTheMiddleOfTheHexDigest() {
        // md5("abc") = 900150983cd24fb0d6963f7d28e17f72
        assertEquals("3cd24fb0d6963f7d", EnToolMd5.hashEncode16("abc"))
    }
}
