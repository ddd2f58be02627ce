/*
 * Builds the common request fields, plus an encrypted payload and signature, for AI service calls.
 * It also keeps the server-issued uId and the time it was stored in shared preferences.
 * getPublicParams and getPublicMultipartBodyBuilder read AIServiceLib's context, so
 * AIServiceLib.init must run first. getDecryptAndSign turns time, priority, uId, package name and
 * extra pairs into JSON. It RSA-encrypts that JSON with RELEASE_API_PUBLIC_SIGN, Base64-encodes
 * it, and MD5-signs the package name, uId and time.
 */
package com.sysalor.aiservice.api

import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.extensions.log
import com.sysalor.aiservice.util.AppUtil
import com.sysalor.aiservice.util.Base64Utils
import com.sysalor.aiservice.util.Md5Util
import com.sysalor.aiservice.util.RSAUtils
import com.sysalor.aiservice.util.SPUtil
import com.google.gson.Gson
import okhttp3.MultipartBody
import java.security.PublicKey

object ServiceConfigs {
    const val TAG = "AiService"

    const val NORMAL_PRIORITY = "50"
    const val VIP_PRIORITY = "99"

    /**
     * 15 * 60 * 1000 is 900,000 ms, which is 15 minutes.
     */
    const val MAX_TIME_INTERVAL = 15 * 60 * 1000 // time out
    private const val UUID_KEY = "key_uuid"
    private const val UUID_TIME_STAMP = "sp_pre_get_uuid_time"

    fun getPublicParams(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["appId"] = AppUtil.getAppId()
        map["uuId"] = AppUtil.getUserId()
        map["pkgName"] = AppUtil.getPackageName(AIServiceLib.getContext())
        map["lang"] = AppUtil.getLanguageCode()
        map["channelName"] = "DaZhi"
        map["appVersion"] = AppUtil.getAppVersionName(AIServiceLib.getContext()) ?: ""
        map["version"] = AppUtil.getAppVersionCode(AIServiceLib.getContext()).toString()
        map["appTime"] = System.currentTimeMillis().toString()
        map["isVip"] = AIServiceLib.isVip.toString()
        // This stays empty until updateServiceUUID has stored a value.
        map["uId"] = getServiceUUID()
        return map
    }

    fun getDecryptAndSign(
        priority: String,
        aiFunAction: AiFunAction,
        vararg extraData: Pair<String, String>
    ): Pair<String, String> {
        aiFunAction.aliasName
        val retUUID = getServiceUUID()
        val timeStamp = System.currentTimeMillis().toString()
        val pkgName = AppUtil.getPackageName(AIServiceLib.getContext())
        // Extra pairs are put after the base keys, so an extra pair with the key "priority"
        // replaces the priority argument.
        val paramsMap = hashMapOf<String, String>(
            "appTime" to timeStamp,
            "priority" to priority,
            "uId" to retUUID,
            "pkgName" to AppUtil.getPackageName(AIServiceLib.getContext())
        ).apply { extraData.forEach { put(it.first, it.second) } }
        val dataInfoContent = Gson().toJson(paramsMap)

        // If encryption fails, the first element is an empty string instead of an exception.
        val decrypt = kotlin.runCatching { encryptData(dataInfoContent) }.getOrDefault("")
        // The sign uses the same uId and timestamp as the payload. For example, "com.a", "u1" and
        // "1700" give the MD5 of "com.au11700".
        val origin = "$pkgName$retUUID$timeStamp"
        val sign = Md5Util.encoderByMd5(origin)
        return decrypt to sign
    }

    private fun encryptData(str: String): String {
        return try {
            // unencrypted
            if (AIServiceLib.isDebug) log(TAG, "加密前 :$str")
            // encrypt with api public key
            val publicKey: PublicKey =
                RSAUtils.loadPublicKey(RELEASE_API_PUBLIC_SIGN)
            val encryptedBytes: ByteArray = RSAUtils.encryptData(str.toByteArray(), publicKey)
            val encoded = Base64Utils.encode(encryptedBytes)
            // Removes any line breaks from the Base64 text so it fits in one field.
            val final = encoded.replace("\n", "")
            // after encrypt base64
            if (AIServiceLib.isDebug) log(TAG, "加密后 :$final")
            final
        } catch (e: Throwable) {
            e.printStackTrace()
            ""
        }
    }

    fun getServiceUUID(): String {
        // A null from preferences becomes an empty string.
        return SPUtil.getSP(UUID_KEY, "") ?: ""
    }

    fun getServiceUUIDTimeStamp(): Long {
        return SPUtil.getSP(UUID_TIME_STAMP, 0L)
    }

    fun updateServiceUUID(uuid: String, time: Long) {
        SPUtil.setSP(UUID_KEY, uuid)
        SPUtil.setSP(UUID_TIME_STAMP, time)
    }

    fun getPublicMultipartBodyBuilder(): MultipartBody.Builder {
        return MultipartBody.Builder().also { builder ->
            getPublicParams().forEach { param ->
                builder.addFormDataPart(param.key, param.value)
            }
        }
    }

    /**
     * AIServiceLib.init replaces this with its publicKey argument. encryptData loads it again on
     * every call, so a change applies from the next request.
     */
    var RELEASE_API_PUBLIC_SIGN =
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8lOG7IZvz23OkRhWL8k2ST657nhGN7nMfe3AiFvvZKzlV7TkgvNwy43C3To5WuS+TK71jLoed1zAm7zvt6PdIPQAVn3a+P55XYt92sUsUVARYm1liaste+btGQgaDWYWnDWE13H54uDd1hQ4QT8b+5hp5qHqVPdKNYdPmav9JYwIDAQAB"
}
