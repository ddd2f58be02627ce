package com.sysalor.dazhi.mvvm.model.server.api

import android.util.Base64
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Encrypted calls to the free-plan server: the JSON parameters are 3DES-encrypted (DESede, Base64)
 * and posted as the form field "data"; the reply body is returned as text.
 */
object EnjoyEncryptApi {

    private const val ALGORITHM = "DESede"

    /**
     * Placeholder; the real key must be the one the free-plan server decrypts with.
     */
    private const val KEY = "YOUR_3DES_KEY"

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Blocking: call it off the main thread. Returns the reply body, or "" when encrypting, the
     * request or the server fails.
     */
    fun encryptApi(url: String, paramsJson: String): String {
        return try {
            val body = FormBody.Builder()
                .add("data", encrypt(paramsJson))
                .build()
            val request = Request.Builder().url(url).post(body).build()
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string() ?: "" else ""
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            ""
        }
    }

    private fun encrypt(text: String): String {
        val cipher = Cipher.getInstance(ALGORITHM)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key(), ALGORITHM))
        return Base64.encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /**
     * 24 key bytes: the Base64 of KEY, padded with 'X' or cut to 24.
     */
    private fun key(): ByteArray {
        val base = Base64.encodeToString(KEY.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        return base.padEnd(24, 'X').substring(0, 24).toByteArray(Charsets.UTF_8)
    }
}
