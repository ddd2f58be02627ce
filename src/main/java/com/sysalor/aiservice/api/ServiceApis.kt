/*
 * Wraps the remote AI service endpoints. It caches a service UUID for fifteen minutes, polls a
 * result by key until it leaves the waiting state, downloads and saves files with retries, and
 * builds upload bucket info with a hashed file key. Every network call uses an ApiService created
 * from the shared RetrofitClient and a URL built by getUrl. The volatile isCancelRequest flag is
 * the shared state: polling, downloading and file writing all check it and stop early. Nothing
 * here resets it, so the caller must clear it before starting new work.
 */
package com.sysalor.aiservice.api

import android.text.TextUtils
import android.util.Log
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.bean.AiServiceResultBean
import com.sysalor.aiservice.bean.BucketInfo
import com.sysalor.aiservice.extensions.log
import com.sysalor.aiservice.util.EnvironmentUtil
import com.sysalor.net.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object ServiceApis {
    private const val GET_UUID = "v5/getUuid"
    private const val GET_BUCKET = "v4/getUuid"

    const val TEXT_TO_VOICE = "v5/texttovoice"//文本转语音
    const val VOICE_CONVERT = "v5/transcriptions"//语音转文本
    const val TRANSLATE = "v5/translation"//文本翻译
    const val AI_CHAT = "v5/chatgpt"//AI聊天
    const val AUDIO_DRIVEN = "v3/adiodriven"//语音驱动
    const val IMAGE_TO_IMAGE = "v3/imagetoimage"
    const val GPT_MINI = "v5/minigpt"

    private const val DOWNLOAD_IMAGE_URL = "v5/downLoad/"


    //用于全局保存是否取消
    @Volatile
    var isCancelRequest = false


    /**
     * Plain concatenation with no separator added; the API paths above are appended to the base
     * URL as they stand.
     */
    fun getUrl(api: String) = "${AIServiceLib.baseUrl}$api"


    suspend fun updateServiceUUID() {
        withContext(Dispatchers.IO) {
            val currentTimeStamp = System.currentTimeMillis()
            // A cached UUID is reused only if it is non-empty and was stored at most 900,000 ms
            // ago. A stored timestamp of 0 always falls outside this window, which forces a
            // refresh.
            val recordTimeStamp = ServiceConfigs.getServiceUUIDTimeStamp()
            val serviceUUID = ServiceConfigs.getServiceUUID()

            // 15*60*1000 15分钟
            if (currentTimeStamp - recordTimeStamp <= 15 * 60 * 1000 && serviceUUID.isNotEmpty()) {
                return@withContext
            }

            try {
                val service = RetrofitClient.getInstance().create(ApiService::class.java)
                val result = service.getAiServiceUUID(getUrl(GET_UUID), ServiceConfigs.getPublicParams())

                ServiceConfigs.updateServiceUUID(result.data, System.currentTimeMillis())

                log("AiService", "更新服务UUID:成功${result.data}")
            } catch (e: Throwable) {
                // Clearing both the UUID and its timestamp makes the next call request a fresh
                // UUID instead of skipping the request.
                ServiceConfigs.updateServiceUUID("", 0L)
                e.printStackTrace()
                log("AiService", "更新服务UUID:失败")
            }
        }

    }

    suspend fun getServiceResultByKey(key: String, aiFunAction: AiFunAction): AiServiceResultBean {
        if (isCancelRequest) return AiServiceResultBean(ErrorCode.CANCEL, "取消", "")

        // 每1.5秒轮询一次结果，直到成功、失败或取消
        while (true) {
            // The wait comes before each request, so even a result that is ready at once takes at
            // least 1.5 s.
            delay(1500)
            val service = RetrofitClient.getInstance().create(ApiService::class.java)
            val resultData = service.getServiceResult("${getUrl(DOWNLOAD_IMAGE_URL)}$key")
            Log.e("AiService", "获取状态 message:${resultData.message}, code:${resultData.code}")

            // A SUCCESS code with empty data is not accepted here. It falls through to the next
            // check and is returned with code SUCCESS and empty data.
            if (resultData.code == ErrorCode.SUCCESS && !TextUtils.isEmpty(resultData.data)) {
                return AiServiceResultBean(ErrorCode.SUCCESS, "success", resultData.data)
            }

            // Any code other than WAIT ends polling and passes the server's code and message back
            // to the caller.
            if (resultData.code != ErrorCode.WAIT) {
                return AiServiceResultBean(resultData.code, resultData.message, "")
            }

            // The flag is checked only after a WAIT response. The delay itself also ends if the
            // coroutine is cancelled.
            if (isCancelRequest) return AiServiceResultBean(ErrorCode.CANCEL, "取消", "")
        }
    }

    //下载文件
    suspend fun downloadFile(url: String, folder: String, fileName: String, retry: Int = 5): String {
        if (isCancelRequest) return ""
        // With the default retry of 5, attempts run with retry 5 down to 0, six in all, before
        // this returns an empty string.
        if (retry < 0) return ""

        try {
            val service = RetrofitClient.getInstance().create(ApiService::class.java)
            val rb = service.downLoadFile(url)
            val path = EnvironmentUtil.getInternalStorageDirectory(AIServiceLib.context, folder)?.absolutePath + File.separator

            // An empty path, returned when saving was cancelled, also leads to a retry after one
            // second. That retry then stops at the cancel check above.
            val savePath = saveFile(rb, path, fileName)?.absolutePath ?: ""
            if (savePath.isNotEmpty()) {
                return savePath
            }

            delay(1000)
            return downloadFile(url, folder, fileName, retry - 1)
        } catch (e: Throwable) {
            e.printStackTrace()
            log("AiService", "下载文件:失败 ${e.message}")
        }

        delay(1000)

        return downloadFile(url, folder, fileName, retry - 1)
    }

    private suspend fun saveFile(responseBody: ResponseBody, destFileDir: String, destFileName: String) = withContext(Dispatchers.IO) {
        var inputStream: InputStream? = null
        val buf = ByteArray(4096)
        var len: Int
        var fos: FileOutputStream? = null

        try {
            inputStream = responseBody.byteStream()
            var sum: Long = 0

            val dir = File(destFileDir)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val name = destFileName
            val file = File(dir, name)

            fos = FileOutputStream(file)

            // The loop ends at the end of the stream or when the coroutine is no longer active.
            // Cancellation through the flag returns null instead, which downloadFile treats as a
            // failed save.
            while (inputStream.read(buf).also { len = it } != -1 && this.isActive) {
                if (isCancelRequest) {
                    return@withContext null
                }
                sum += len.toLong()
                fos.write(buf, 0, len)
            }

            fos.flush()

            // The file is the result of withContext and is returned only after the buffered bytes
            // are flushed.
            file
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output stream close.
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    suspend fun getBucketInfo(functionTag: String): BucketInfo? {
        return withContext(Dispatchers.IO) {
            val publicParams = ServiceConfigs.getPublicParams()
            // Exceptions from the request below are not caught here and propagate to the caller.
            publicParams["functionTag"] = functionTag

            val bucketInfoData = RetrofitClient.getInstance().create(ApiService::class.java)
                .getBucketInfo(getUrl(GET_BUCKET), publicParams)
            val uuid = bucketInfoData.data
            val bucketData = bucketInfoData.other

            bucketData?.apply {
                val timestamp = bucketInfoData.currentTime.toString()
                // The key takes the form functionTag/appId/hash.webp. The hash comes from the
                // server's currentTime and the returned UUID, so the same pair always yields the
                // same key.
                this.fileKey = "${functionTag}/${AIServiceLib.appId}/${mergeStrings(timestamp, uuid)}.webp"
            }

            // Returns null when the server sent no bucket data or marked it disabled.
            if (bucketData?.isEnable == true) bucketData else null
        }
    }
    //获取桶信息
    suspend fun getBucketInfo(functionTag: String,suffix: String): BucketInfo? {
        return withContext(Dispatchers.IO) {
            val publicParams = ServiceConfigs.getPublicParams()
            publicParams["functionTag"] = functionTag

            val bucketInfoData = RetrofitClient.getInstance().create(ApiService::class.java)
                .getBucketInfo(getUrl(GET_BUCKET), publicParams)
            val uuid = bucketInfoData.data
            val bucketData = bucketInfoData.other

            bucketData?.apply {
                val timestamp = bucketInfoData.currentTime.toString()
                // The suffix is appended verbatim, so the caller must include any separator such
                // as a dot.
                this.fileKey = "${functionTag}/${AIServiceLib.appId}/${mergeStrings(timestamp, uuid)}$suffix"
            }

            if (bucketData?.isEnable == true) bucketData else null
        }
    }

    private fun mergeStrings(timeStamp: String, uuid: String): String {
        return try {
            // 1. 创建MessageDigest对象
            val md = MessageDigest.getInstance("SHA-256")

            // 2. 合并字符串
            val combinedInput = timeStamp + uuid

            // 3. 计算散列值
            val digest = md.digest(combinedInput.toByteArray(Charsets.UTF_8)) // 指定编码

            // 4. 将字节数组转换为十六进制字符串
            val hexString = StringBuilder()
            for (byte in digest) {
                val hex = String.format("%02x", byte)
                hexString.append(hex)
            }

            // SHA-256 gives 32 bytes, which is 64 hex characters; only the first 32 characters,
            // half of the digest, are kept.
            hexString.toString().substring(0, 32)

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            // Without SHA-256 the raw timestamp and UUID are joined and used as the name unhashed.
            timeStamp + uuid
        }
    }

}
