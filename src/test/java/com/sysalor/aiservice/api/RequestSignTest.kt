package com.sysalor.aiservice.api

import android.util.Base64
import com.google.gson.Gson
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.repository.multipart.Text2VoiceMultipartImpl
import kotlinx.coroutines.runBlocking
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import javax.crypto.Cipher

/**
 * The "decrypt" and "sign" form parts of a text-to-voice request as the AI service client builds
 * them: the JSON of appTime/priority/uId/pkgName (and the request's extras) RSA-encrypted with the
 * public key given to AIServiceLib.init, and sign = MD5(pkgName + uId + appTime).
 */
@RunWith(RobolectricTestRunner::class)
class RequestSignTest {

    private val uId = "0f8c2a61-5b7e-4d2a-9c3e-7a1b2c3d4e5f"

    @Test
    fun normalUserRequestIsSignedWithPriority50() {
        val fields = signedFields(isVip = false)
        assertEquals("50", fields["priority"])
    }

    @Test
    fun vipRequestIsSignedWithPriority99() {
        val fields = signedFields(isVip = true)
        assertEquals("99", fields["priority"])
    }

    /** Builds the request's form parts through the client, checks decrypt and sign, answers the decrypted JSON. */
    private fun signedFields(isVip: Boolean): Map<String, String> {
        val app = RuntimeEnvironment.getApplication()
        val keys: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        AIServiceLib.init(app, "test-app", AIServiceLib.baseUrl, Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP), false)
        ServiceConfigs.updateServiceUUID(uId, System.currentTimeMillis())

        val parts = runBlocking {
            Text2VoiceMultipartImpl("hello", "voice", "cheerful", "en-US", AiServiceOptions(isVip = isVip))
                .getMultipartBodyParts()
        }
        val form = parts.associate { part ->
            val name = Regex("name=\"([^\"]+)\"").find(part.headers!!["Content-Disposition"]!!)!!.groupValues[1]
            name to Buffer().also { part.body.writeTo(it) }.readUtf8()
        }

        // RSA/ECB/PKCS1Padding in 117-byte blocks of plain text, each giving one 128-byte block
        val encrypted = Base64.decode(form.getValue("decrypt"), Base64.DEFAULT)
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, keys.private) }
        val plain = (encrypted.indices step 128).map { cipher.doFinal(encrypted, it, 128) }
            .reduce { a, b -> a + b }
        assertEquals(128 * ((plain.size + 116) / 117), encrypted.size)
        assertTrue(plain.size > 117) // the body takes more than one block

        @Suppress("UNCHECKED_CAST")
        val fields = Gson().fromJson(String(plain), Map::class.java) as Map<String, String>
        assertEquals(setOf("appTime", "priority", "uId", "pkgName", "platFormId"), fields.keys)
        assertEquals(uId, fields["uId"])
        assertEquals(app.packageName, fields["pkgName"])
        assertEquals("msspeech", fields["platFormId"])

        val md5 = MessageDigest.getInstance("MD5")
            .digest((fields["pkgName"] + fields["uId"] + fields["appTime"]).toByteArray())
            .joinToString("") { "%02x".format(it) }
        assertEquals(md5, form["sign"])
        return fields
    }
}
