/*
 * AIService runs remote AI jobs and on-device bitmap edits. The remote jobs are a talking image
 * built from a picture and audio, text to speech, and image to image. Each remote wrapper builds
 * AiServiceOptions with analytics event names and a timeout, then hands a Multipart to
 * startService. startService uploads the parts, keeps the Retrofit call in clientMap so
 * cancelClient can cancel it, fetches the result by key and reports each stage through analysis
 * and EventBus. The wrappers then return the result data or a downloaded local path. The global
 * ServiceApis.isCancelRequest flag is set by cancelClient and reset when each job starts.
 */
package com.sysalor.aiservice.service

import android.graphics.Bitmap
import android.util.Log
import androidx.collection.ArrayMap
import com.beldarex.manager.VidFileManager
import com.beldarex.utils.FileCopyOrMoveUtils
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.ApiService
import com.sysalor.aiservice.api.ErrorCode
import com.sysalor.aiservice.api.ServiceApis
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AIServiceBean
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bean.AiServiceResultBean
import com.sysalor.aiservice.bean.ServiceDownloadEvent
import com.sysalor.aiservice.bean.ServiceProcessEvent
import com.sysalor.aiservice.bean.ServiceUploadEvent
import com.sysalor.aiservice.extensions.addParts
import com.sysalor.aiservice.extensions.analysis
import com.sysalor.aiservice.extensions.log
import com.sysalor.aiservice.repository.multipart.DigitalMultipartImpl
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.repository.multipart.Text2VoiceMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.Image2ImageMultipartImpl
import com.sysalor.net.RetrofitClient
import com.obsavel.libenjoyvideoeditor.util.SingleMediaScanner
import com.obsavel.libenjoyvideoeditor.util.getAppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.awaitResponse
import java.io.File

object AIService {

    /**
     * Keyed by api name and holds only the latest call per api, so a second job on the same api
     * replaces the first entry. It is accessed under its own lock because cancelClient may run on
     * another thread than the uploading job.
     */
    private val clientMap = ArrayMap<String, Call<*>>()

    /**
     * Sets the cancel flag before cancelling the stored call. If no call was stored for this api,
     * only the flag changes. The next startService clears the flag again.
     */
    suspend fun cancelClient(api: String) {
        try {
            ServiceApis.isCancelRequest = true
            synchronized(clientMap) { clientMap[api] }?.cancel()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private suspend fun startService(
        api: String,
        options: AiServiceOptions,
        multipart: Multipart,
    ) = withContext(Dispatchers.IO) {
        // Without this reset, a cancel left over from an earlier job would make this job return
        // cancel after polling.
        ServiceApis.isCancelRequest = false
        val serviceStartTime = System.currentTimeMillis()
        // Yields null when options.timeout elapses, for example 60000 ms for text to voice. That
        // null is turned into a timeOut result below.
        var result = withTimeoutOrNull(options.timeout) {
            try {
                ServiceApis.updateServiceUUID()
                analysis(options.uploadAnal)
                val url: String = ServiceApis.getUrl(api)
                val builder = ServiceConfigs.getPublicMultipartBodyBuilder()
                // The shared public fields come first, then the job-specific parts supplied by the
                // Multipart implementation.
                builder.addParts(multipart.getMultipartBodyParts())
                val call =
                    RetrofitClient.getInstance().create(ApiService::class.java)
                        .uploadToService(
                            url,
                            builder.build().parts
                        )
                // Stored before awaiting so cancelClient can reach the call while it is still in
                // flight.
                synchronized(clientMap) { clientMap[api] = call }
                val response = call.awaitResponse()
                // A non-2xx HTTP response becomes a plain fail result and fires no further
                // analytics.
                if (!response.isSuccessful) {
                    return@withTimeoutOrNull AiServiceResultBean.fail()
                }
                // A null body throws here, and the catch below turns that into a fail result.
                val body: AIServiceBean = response.body()!!
                // error
                if (body.code != ErrorCode.SUCCESS || body.data.isEmpty()) {
                    log("AiService", "上传成功:message :${body.message}")
                    log("AiService", "服务器排队失败")
                    return@withTimeoutOrNull AiServiceResultBean(
                        errorCode = body.code,
                        errorMessage = body.message,
                        data = ""
                    )
                }

                // upload success
                EventBus.getDefault().post(ServiceUploadEvent(api))
                analysis(options.uploadSuccessAnal)

                // user queue success
                log("AiService", "上传成功，进入排队， 开始获取回答消息-----")
                // The returned data is only a key. ServiceApis uses it together with the job type
                // to fetch the real result.
                val resultKey = body.data
                val aiFunAction = multipart.aiFunType()
                val serviceResult = ServiceApis.getServiceResultByKey(resultKey, aiFunAction)
                // This is checked after fetching returns, so a cancel made during fetching yields
                // cancel whatever the fetch produced.
                if (ServiceApis.isCancelRequest) {
                    return@withTimeoutOrNull AiServiceResultBean.cancel()
                }

                // get result
                if (serviceResult.errorCode == ErrorCode.SUCCESS) {
                    EventBus.getDefault().post(ServiceProcessEvent(api))
                    analysis(options.successGetResultAnal)
                    analysis(options.jobSuccessAnal)
                }
                return@withTimeoutOrNull serviceResult
            } catch (ex: Throwable) {
                ex.printStackTrace()
                return@withTimeoutOrNull AiServiceResultBean.fail()
            }
        }
        try {
            val serviceEndTime = System.currentTimeMillis()
            // Covers the upload, the queue and the fetching together, measured from before the
            // timeout block started.
            val timeInterval = serviceEndTime - serviceStartTime
            if (result == null) {
                //time out
                analysis(options.timeoutAnal)
                result = AiServiceResultBean.timeOut()
            } else if (result.errorCode != ErrorCode.SUCCESS) {
                // error
                analysis(options.jobFailAnal)
                AiServiceResultBean.fail()
            } else {
                // success
                val times = Math.rint(timeInterval.toDouble() / 1000).toInt()
                analysis("${options.jobTimePrefixAnal}_耗时_$times")
            }
        } catch (e: Throwable) {
            // fail
            result = AiServiceResultBean.fail()
        }

        // The elvis keeps the return type non-null for callers.
        return@withContext result ?: AiServiceResultBean.timeOut()
    }

    /**
     * Both paths are required. On success this returns the server's result data as is, not a local
     * file, and digitalDownloadFile can then fetch it. The timeout is 10 × 60 × 1000 = 600000 ms.
     */
    suspend fun digital(
        imagePath: String,
        audioPath: String,
        isVip: Boolean,
    ): String {
        if (imagePath.isEmpty() || audioPath.isEmpty()) {
            return ""
        }
        val options = AiServiceOptions(
            isVip = isVip,
            uploadAnal = "数字人_成功率_上传",
            uploadSuccessAnal = "数字人_成功率_上传成功",
            successGetResultAnal = "数字人_成功率_服务器完成",
            jobSuccessAnal = "数字人_成功率_成功",
            timeoutAnal = "数字人_成功率_超时退出",
            jobTimePrefixAnal = "数字人",
            jobFailAnal = "数字人_成功率_失败",
            timeout = 10 * 60 * 1000L,
        )
        val multipart = DigitalMultipartImpl(imagePath, audioPath, options)
        val result = startService(ServiceApis.AUDIO_DRIVEN, options, multipart)
        if (result.errorCode == ErrorCode.SUCCESS && result.data.isNotEmpty()) {
            return result.data
        }
        return ""
    }

    /**
     * Downloads into the digital folder under a millisecond-timestamp .mp4 name. The file is then
     * moved to the finished-video directory and a media scan is started. An empty url returns an
     * empty string without any download.
     */
    suspend fun digitalDownloadFile(url: String): String {
        if (url.isEmpty()) {
            return ""
        }
        val folder = "digital"
        val name = System.currentTimeMillis().toString() + ".mp4"
        val videoFilePath = ServiceApis.downloadFile(url, folder, name)
        // move into the finished video dir
        val destVideoFilePath = VidFileManager.getFinishedVideoPath()
        // Creates the destination directory so the move has a target.
        File(destVideoFilePath).mkdirs()
        FileCopyOrMoveUtils.moveDataNoResult(File(videoFilePath), File(destVideoFilePath), false)
        // Built from the same name given to downloadFile, so it points at the moved file only if
        // the move keeps that name.
        val destVideoPath = destVideoFilePath + name
        SingleMediaScanner(getAppContext(), File(destVideoPath))
        return destVideoPath
    }

    /**
     * All four text arguments must be non-empty, and the job times out after 60000 ms. On success
     * the result data is downloaded as a timestamped .wav and that download path is returned.
     * Otherwise an empty string is returned.
     */
    suspend fun textToVoice(
        content: String,
        voiceName: String,
        voiceStyle: String,
        voiceLang: String,
        isVip: Boolean,
    ): String {
        if (content.isEmpty() || voiceName.isEmpty() || voiceStyle.isEmpty() || voiceLang.isEmpty()) {
            return ""
        }
        val options = AiServiceOptions(
            isVip = isVip,
            uploadAnal = "文字转语音_成功率_上传",
            uploadSuccessAnal = "文字转语音_成功率_上传成功",
            successGetResultAnal = "文字转语音_成功率_服务器完成",
            jobSuccessAnal = "文字转语音_成功率_成功",
            timeoutAnal = "文字转语音_成功率_超时退出",
            jobTimePrefixAnal = "文字转语音",
            jobFailAnal = "文字转语音_成功率_失败",
            timeout = 60 * 1000L,
        )
        val multipart = Text2VoiceMultipartImpl(
            content = content,
            voiceName = voiceName,
            voiceStyle = voiceStyle,
            voiceLang = voiceLang,
            options = options,
        )
        val result = startService(ServiceApis.TEXT_TO_VOICE, options, multipart)
        if (result.errorCode == ErrorCode.SUCCESS && result.data.isNotEmpty()) {
            val folder = "voice"
            val name = System.currentTimeMillis().toString() + ".wav"
            return ServiceApis.downloadFile(result.data, folder, name)
        }
        return ""
    }

    /**
     * The default options read AIServiceLib.isVip at call time and allow 90000 ms. Callers may
     * pass their own options, which also control the analytics names.
     */
    suspend fun image2Image(
        filePath: String,
        configJson: String,
        similar: Float,
        aiServiceOptions: AiServiceOptions = AiServiceOptions(
            isVip = AIServiceLib.isVip,
            uploadAnal = "AI写真_成功率_上传",
            uploadSuccessAnal = "AI写真_成功率_上传成功",
            uploadFailAnal = "AI写真_成功率_上传失败",
            successGetResultAnal = "AI写真_成功率_服务器完成",
            jobSuccessAnal = "AI写真_成功率_成功",
            timeoutAnal = "AI写真_成功率_超时退出",
            jobTimePrefixAnal = "AI写真",
            jobFailAnal = "AI写真_成功率_失败",
            timeout = 90 * 1000L,
        )
    ): String {
        if (filePath.isEmpty()) {
            return ""
        }
        val multipart = Image2ImageMultipartImpl(
            filePath = filePath,
            configJson = configJson,
            similar = similar,
            options = aiServiceOptions,
        )
        val result = startService(ServiceApis.IMAGE_TO_IMAGE, aiServiceOptions, multipart)
        // The cancel flag is checked again, so a cancel that arrives after the server finished
        // still skips the download and the event.
        if (result.errorCode == ErrorCode.SUCCESS && result.data.isNotEmpty() && !ServiceApis.isCancelRequest) {
            val folder = "img2img"
            val name = System.currentTimeMillis().toString() + ".png"
            val downloadAccessUrl = ServiceApis.downloadFile(result.data, folder, name)
            // The event carries the source filePath, not the downloaded path, so listeners can
            // match it to the image they submitted.
            EventBus.getDefault().post(ServiceDownloadEvent(filePath))
            return downloadAccessUrl
        }
        return ""
    }

    /**
     * A null bitmap returns null. Otherwise a human matte is computed and merged with the original
     * through the segment engine.
     */
    suspend fun cutout(bitmap: Bitmap?): Bitmap? = withContext(Dispatchers.IO) {
        if (bitmap == null) return@withContext null
        val engine = AIServiceLib.getSegmentEngine()
        val mask = engine.humanMatting(bitmap)
        return@withContext engine.merge(bitmap, mask)
    }

    suspend fun preProcess(bitmap: Bitmap?, retry: Int = 3): Boolean = withContext(Dispatchers.IO) {
        return@withContext true
    }

    /**
     * Both bitmaps are required. preProcessImage must succeed on bitmap before getMask is asked
     * for trace's mask, and a failed preprocessing returns null.
     */
    suspend fun getMask(bitmap: Bitmap?, trace: Bitmap?): Bitmap? {
        return withContext(Dispatchers.IO) {
            if (bitmap == null || trace == null) return@withContext null
            val engine = AIServiceLib.getImageEngine()
            Log.e("dev", "预处理开始")
            val succ = engine.preProcessImage(bitmap)
            if (succ) {
                Log.e("dev", "预处理成功")
                val mask = engine.getMask(trace)
                return@withContext mask
            } else {
                Log.e("dev", "预处理失败")
                return@withContext null
            }
        }
    }

    suspend fun remove(bitmap: Bitmap?, mask: Bitmap?): Bitmap? = withContext(Dispatchers.IO) {
        // Unlike getMask, missing input returns the original bitmap, which is null only when
        // bitmap itself is null, rather than returning null.
        if (bitmap == null || mask == null) return@withContext bitmap
        val engine = AIServiceLib.getRemoveEngine()
        val result = engine.removeObj(bitmap, mask)
        return@withContext result
    }
}
