package com.obsavel.lib_nettemplate.templatenet

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Client of the template (speech-to-text) service: gets a service UUID, then uploads an audio file
 * and returns the result paths. Blocking; call it off the main thread. The server is reached
 * through [baseUrl] (empty = not configured: every call fails), at the paths "uuid" and "upload".
 */
object TemplateService {
    /** Base URL of the service, ending with "/". */
    @JvmStatic
    var baseUrl: String = ""

    private var serviceUUID: String? = null

    private val client by lazy {
        OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build()
    }

    /** Fetches a fresh service UUID (release or test environment); false when none was had. */
    fun updateServiceUUID(isRelease: Boolean): Boolean {
        if (baseUrl.isEmpty()) return false
        return try {
            val request = Request.Builder().url("${baseUrl}uuid?release=$isRelease").build()
            client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (!response.isSuccessful || body.isNullOrEmpty()) return false
                serviceUUID = JSONObject(body).optString("uuid").ifEmpty { null }
                serviceUUID != null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Uploads the audio file at path for the app pkgName; contentPath of the result holds the
     * service's answers. Any failure gives UploadResultBean.Fail().
     */
    fun upload(
        pkgName: String,
        path: String,
        templateId: String,
        extra: String?,
        sourceType: Int,
        language: String,
        isFromEditor: Boolean?
    ): UploadResultBean {
        val uuid = serviceUUID
        val file = File(path)
        if (baseUrl.isEmpty() || uuid == null || !file.isFile) return UploadResultBean.Fail()
        return try {
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("uuid", uuid)
                .addFormDataPart("pkgName", pkgName)
                .addFormDataPart("templateId", templateId)
                .addFormDataPart("extra", extra ?: "")
                .addFormDataPart("sourceType", sourceType.toString())
                .addFormDataPart("language", language)
                .addFormDataPart("fromEditor", (isFromEditor == true).toString())
                .addFormDataPart("file", file.name, file.asRequestBody("application/octet-stream".toMediaType()))
                .build()
            val request = Request.Builder().url("${baseUrl}upload").post(body).build()
            client.newCall(request).execute().use { response ->
                val text = response.body?.string()
                if (!response.isSuccessful || text.isNullOrEmpty()) return UploadResultBean.Fail()
                val json = JSONObject(text)
                val paths = json.optJSONArray("contentPath")?.let { array ->
                    MutableList(array.length()) { array.getString(it) }
                }
                UploadResultBean(json.optInt("errorCode", 410), json.optString("errorMessage"), paths)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            UploadResultBean.Fail()
        }
    }
}
