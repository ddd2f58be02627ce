/*
 * Produces a digital-human video in a background IntentService job and reports its progress. Each
 * start posts a foreground notification first. The queued intent is then handled on the worker
 * thread: it gets an audio file, from a local path or from text-to-speech, asks AIService for a
 * video URL and downloads that video. Each stage is sent as a "create_digital" broadcast through
 * ServicesPlugin. ServicesPlugin.isCreating is true while a job runs.
 */
package com.sysalor.dazhi.services

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
import android.os.Build
import androidx.core.app.NotificationCompat
import com.sysalor.aiservice.service.AIService
import com.sysalor.dazhi.App
import com.sysalor.dazhi.R
import com.sysalor.dazhi.analytics.analysis
import com.sysalor.dazhi.freeplan.FreePlanRepository
import com.sysalor.dazhi.plugins.ServicesPlugin
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class DIDService : IntentService("MyService") {
    private var notification: Notification? = null

    override fun onCreate() {
        super.onCreate()
    }

    override fun onTimeout(startId: Int) {
        super.onTimeout(startId)
        stopSelf()
    }
    private fun createNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannelId = "DID"
            val notificationChannel = NotificationChannel(
                notificationChannelId,
                "DID",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(notificationChannel)
            notification = NotificationCompat.Builder(
                App.app,
                notificationChannelId
            )
                .setContentTitle(App.app.getString(R.string.bp125))
                .setSmallIcon(R.drawable.ic_launcher_white)
                .build()
            notification?.let {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // On API 33 and later the data-sync service type is passed explicitly. Any
                        // exception from startForeground is only printed, and the job still runs.
                        startForeground(8888, it, FOREGROUND_SERVICE_TYPE_DATA_SYNC)
                    } else {
                        startForeground(8888, it)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }
    /**
     * The notification is created before delegating, so the service asks to run in the foreground
     * on every start. The super call queues the intent for onHandleIntent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        createNotification()
        return super.onStartCommand(intent, flags, startId)
    }
    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            // Missing extras fall back to 0, an empty string or false.
            val worksId = it.getIntExtra("worksId", 0)
            val worksCover = it.getStringExtra("worksCover") ?: ""
            val voiceContent = it.getStringExtra("voiceContent") ?: ""
            val voiceStyle = it.getStringExtra("voiceStyle") ?: ""
            val voiceName = it.getStringExtra("voiceName") ?: ""
            val voiceLang = it.getStringExtra("voiceLang") ?: ""
            val isVip = it.getBooleanExtra("isVip", false)
            val localVoicePath = it.getStringExtra("localVoicePath") ?: ""
            // join makes runBlocking wait for the launched coroutine, so onHandleIntent returns
            // only after the whole job, including the final broadcast, has finished.
            runBlocking {
                GlobalScope.launch {
                    ServicesPlugin.isCreating = true
                    // One map is reused for every broadcast. Keys are only added or overwritten,
                    // so the last broadcast carries worksId, both states, worksCover and
                    // videoPath.
                    val map = HashMap<String, Any>()
                    map["worksId"] = worksId
                    // The first broadcast sends producingState 1 with worksState 0, meaning the
                    // work has started and has no result yet.
                    map["producingState"] = 1
                    map["worksState"] = 0
                    ServicesPlugin.sendBroad(this@DIDService, "create_digital", map)
                    // A non-empty localVoicePath skips speech synthesis entirely.
                    val voicePath = if (!localVoicePath.isEmpty()) {
                        localVoicePath
                    } else {
                        AIService.textToVoice(voiceContent, voiceName, voiceStyle, voiceLang, isVip)
                    }
                    map["producingState"] = 2
                    ServicesPlugin.sendBroad(this@DIDService, "create_digital", map)
                    var videoPath = ""
                    // An empty voicePath leaves videoPath empty, so the job ends with worksState
                    // -1.
                    if (voicePath.isEmpty()) {
                        analysis("生成视频_符合要求点击生成_失败_音频失败")
                    } else {
                        var videoUrl = AIService.digital(worksCover, voicePath, isVip)
                        if (videoUrl.isEmpty()) {
                            analysis("生成视频_符合要求点击生成_失败_数字人失败")
                        } else {
                            // Stage 3 is sent only once a non-empty video URL has been returned.
                            map["producingState"] = 3
                            ServicesPlugin.sendBroad(this@DIDService, "create_digital", map)
                            videoPath = AIService.digitalDownloadFile(videoUrl)
                            if (videoPath.isEmpty()) {
                                analysis("生成视频_符合要求点击生成_失败_数字人失败")
                            }

                        }
                    }
                    // Stage 4 is sent on every path, whether the job succeeded or failed.
                    map["producingState"] = 4
                    // For example, a downloaded path gives worksState 1 and consumes free uses,
                    // while an empty path gives -1 and consumes nothing.
                    val worksState = if (videoPath.isEmpty()) {
                        -1
                    } else {
                        //扣除免费次数
                        consumeFreeTimes()
                        analysis("生成视频_符合要求点击生成_成功")
                        1
                    }
                    map["worksState"] = worksState
                    map["worksCover"] = worksCover
                    map["videoPath"] = videoPath
                    ServicesPlugin.sendBroad(this@DIDService, "create_digital", map)
                    ServicesPlugin.isCreating = false
                }.join()
            }
        }


    }

    /**
     * The coroutine is not awaited, so consumption can complete after the final broadcast. Each
     * successful video calls the repository's consumeFreeTimes twice.
     */
    private fun consumeFreeTimes() {
        GlobalScope.launch {
            FreePlanRepository.getInstance().consumeFreeTimes()
            FreePlanRepository.getInstance().consumeFreeTimes()
        }
    }
}
