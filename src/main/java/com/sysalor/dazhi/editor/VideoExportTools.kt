/*
 * Exports one video clip with an audio file laid over it and reports the outcome to Flutter
 * through a MethodChannel.Result. getExportVideo stores the result and runs initMediaData on a new
 * thread. initMediaData loads the clip into a MediaDatabase, adds the audio as music, sizes the
 * output by the clip's rotation and starts an EnVideoExportAETheme with this object as its
 * listener. The listener callbacks then answer the stored result: an empty string on failure, the
 * output path on success. Because this is a singleton, result and exportAETheme are shared by all
 * calls, and a new export first stops any exporter still held.
 */
package com.sysalor.dazhi.editor

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.beldarex.manager.VidFileManager
import com.sysalor.dazhi.App
import com.obsavel.libenjoyvideoeditor.EnVideoExportAETheme
import com.obsavel.libenjoyvideoeditor.IExportListener
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.libenjoyvideoeditor.database.mediamanager.addMusic
import com.obsavel.libenjoyvideoeditor.util.getAppContext
import com.obsavel.libenjoyvideoeditor.util.SingleMediaScanner
import com.obsavel.libgeneral.EnToolScreen

import io.flutter.plugin.common.MethodChannel

import java.io.File

object VideoExportTools : IExportListener {
    //视频导出类型 false：视频、true：GIF动画
    private var isGifExport = false
    private var isExportFinish = false
    /**
     * Output frame size for the exporter, set on each export from the clip's real size.
     */
    private var glViewHeight = 0
    private var glViewWidth = 0
    private var exportAETheme: EnVideoExportAETheme? = null
    //导出视频质量
    private var exportVideoQuality: Int = 2
    //导出视频路径
    private var videoPath = ""
    //导出帧率
    private var frameRate = 30

    /**
     * Replaced by each getExportVideo call; the error callback sets it to null after answering.
     */
    var result: MethodChannel.Result? = null

    fun getExportVideo(videoPath: String, audioPath: String, result: MethodChannel.Result?) {
        Thread {
            // Stored before setup so that both the failure branch and the listener callbacks
            // answer this request.
            this.result = result
            initMediaData(videoPath, audioPath)
        }.start()
    }

    fun stopExportVideo() {
        exportAETheme?.stopExportVideo()
    }

    private var screenWidth = 0

    private fun initMediaData(video: String, audio: String) {
        screenWidth = EnToolScreen.getScreenWidth(App.app)
        val mMediaDB = MediaDatabase()
        // A non-zero return means the clip was not added; Flutter then gets an empty string, the
        // same answer it gets for an export error.
        val ret = mMediaDB.addClip(video)
        //添加视频失败的情况
        if (ret != 0) {
            Log.e("VideoExportTools", "视频添加错误：$ret")
            // Copied first so the posted reply answers this request even if result is replaced
            // before the post runs.
            val pending = result
            Handler(Looper.getMainLooper()).post { pending?.success("") }
            return
        }

        val mediaClip = mMediaDB.clipList[0]
        val sound = SoundEntity()
        sound.path = audio
        sound.name = "artiSpeak"
        // The sound length equals the clip length; for example, a 12500 ms clip gives
        // mediaTotalTime 12.5.
        sound.duration = mediaClip.duration
        // The project lasts as long as the clip (in seconds), so the sound fits on it.
        mMediaDB.mediaTotalTime = mediaClip.duration / 1000f

        mMediaDB.addMusic(sound, 0)

        // A rotation of 0 or 180 keeps the real size, while 90 or 270 swaps it; for example, a
        // 1920x1080 clip rotated 90 exports 1080 wide and 1920 high.
        if (mediaClip.video_rotate % 180 == 0) {
            glViewWidth = mediaClip.video_w_real
            glViewHeight = mediaClip.video_h_real
        } else {
            glViewHeight = mediaClip.video_w_real
            glViewWidth = mediaClip.video_h_real
        }
        //导出路径
        val outPutPath = VidFileManager.getFinishedVideoPath() + VidFileManager.getVideoFileName(
            App.app
        )
        //停止之前的导出
        exportAETheme?.stopExportVideo()
        //新建导出类
        //输出视频质量 exportVideoQuality
        exportAETheme = EnVideoExportAETheme(
            App.app,
            mMediaDB,
            glViewWidth, glViewHeight,
            frameRate, exportVideoQuality,
            outPutPath,
            isGifExport,
            this@VideoExportTools
        )
        // Returns on the worker thread; progress and the outcome arrive later through the
        // callbacks below.
        exportAETheme?.startExportVideo()
    }

    override fun onExportUnException(exInfo: String) {
        Log.e("VideoExportTools", "导出异常：$exInfo")
        // The exporter posts this on the main thread. A hardware-encoder error is exported again in
        // software and answered by onExportFinish; any other error is answered here, once.
        if (!exInfo.contains("HardwareVideoEncoder")) {
            result?.success("")
            result = null
        }
    }

    /**
     * Progress is ignored, so Flutter only hears the final answer.
     */
    override fun onExportUpdateProcess(progress: Int) {
    }

    /**
     * Dropping the exporter turns a later stopExportVideo into a no-op; result is not answered on
     * a stop.
     */
    override fun onExportStop() {
        exportAETheme = null
    }

    override fun onExportFinish(path: String) {
        exportAETheme = null
        isExportFinish = true

        videoPath = path

        //通知相册更新
        SingleMediaScanner(getAppContext(), File(path))

        // Unlike in onExportUnException, result is left set after answering.
        result?.success(videoPath)
    }
}
