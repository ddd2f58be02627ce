package com.sysalor.aiservice.api

import android.util.Base64
import com.sysalor.aiservice.util.Base64Utils
import com.sysalor.aiservice.util.Md5Util
import com.sysalor.aiservice.util.RSAUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyPairGenerator
import javax.crypto.Cipher

/**
 * The pieces ServiceConfigs.getDecryptAndSign joins: RSA of the JSON body with the Base64 public key,
 * Base64 without line breaks, and the MD5 sign of pkgName + uId + appTime.
 */
@RunWith(RobolectricTestRunner::class)
class RequestSignTest {

    @Test
    fun signIsLowerHexMd5() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.encoderByMd5("abc"))
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.encoderByMd5(""))
    }

    @Test
    fun bodyEncryptedInBlocksDecryptsWithThePrivateKey() {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val publicText = Base64.encodeToString(pair.public.encoded, Base64.NO_WRAP)
        // longer than one 117-byte block of a 1024-bit key
        val body = "{\"appTime\":\"1700000000000\",\"priority\":\"50\",\"uId\":\"u\",\"pkgName\":\"com.sysalor.dazhi\"," +
            "\"extra\":\"" + "x".repeat(60) + "\"}"

        val encrypted = RSAUtils.encryptData(body.toByteArray(), RSAUtils.loadPublicKey(publicText))
        assertEquals(256, encrypted.size) // two blocks
        val text = Base64Utils.encode(encrypted).replace("\n", "")
        assertFalse(text.contains("\n"))

        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, pair.private) }
        val bytes = Base64.decode(text, Base64.DEFAULT)
        val plain = bytes.copyOfRange(0, 128).let { cipher.doFinal(it) } + bytes.copyOfRange(128, 256).let { cipher.doFinal(it) }
        assertEquals(body, String(plain))
    }
}
