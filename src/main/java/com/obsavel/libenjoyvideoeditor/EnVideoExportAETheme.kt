/*
 * Runs a template-effect export of a MediaDatabase project. startExportVideo prepares the
 * database, works out the encoder size from the quality setting, builds an EnMediaController that
 * renders at the GL size, and starts its timeline export. The class passes itself to the
 * controller as listener, so the engine's progress, error, stop and finish events come back
 * through the IExportListener overrides. Those overrides forward each event to the caller's
 * listener on the main thread. An error naming HardwareVideoEncoder rebuilds the controller and
 * exports again with hardware encoding off. Stop and finish both release the controller and
 * restore the FxConfig codec flags.
 */
package com.obsavel.libenjoyvideoeditor

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.mediamanager.durationJsonArr
import com.obsavel.libenjoyvideoeditor.database.mediamanager.effectList
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.MediaInfoUtil

import hl.productor.aveditor.TimelineContext
import hl.productor.fxlib.FxConfig

import java.io.Serializable

import org.json.JSONArray

/**
 * 负责视频模板特效AE模块的编译导出
 * @property context Context
 * @property mMediaDB MediaDatabase
 * @property glViewWidth Int render绘制fbo宽度
 * @property glViewHeight Int render绘制fbo高度
 * @property frameRate Int 视频输出帧率fps
 * @property exportVideoQuality Int 导出视频的质量
 * @property outputWidth Int 默认输出宽度
 * @property outputHeight Int 默认输出高度
 * @property mHandler Handler 更新UI线程
 * @property outPutPath 输出路径
 * @property iExportListener IExportListener 接口回调
 * @property mediaController EnMediaController 视频特效编译导出主体
 */
class EnVideoExportAETheme(
        private val context: Context,
        private val mMediaDB: MediaDatabase,
        private val glViewWidth: Int = 0,
        private val glViewHeight: Int = 0,
        private var frameRate: Int = 0,
        private var exportVideoQuality: Int = 1,
        private val outPutPath: String,
        private val isGifExport: Boolean = false,
        private val iExportListener: IExportListener) : IExportListener, Serializable {

    /**
     * Posts every callback to the main looper. onExportFinish sets it to null, after which each
     * `?.post` does nothing, so later events from this instance are dropped.
     */
    private var mHandler: Handler? = Handler(Looper.getMainLooper())

    /**
     * Assigned in startExportVideo. Calling stopExportVideo before that throws
     * UninitializedPropertyAccessException, which its catch block swallows.
     */
    private lateinit var mediaController: EnMediaController

    /**
     * 导出视频宽高
     */
    private var outputWidth: Int = glViewWidth
    /**
     * Start at the GL size. startExportVideo replaces both with the quality-based size, and a
     * restart reuses those stored values.
     */
    private var outputHeight: Int = glViewHeight

    /** 最终回调出去的进度值 */
    private var exportProgress: Int = 0

    fun startExportVideo() {
        // Reset so a previous run's higher value does not block this run's progress in
        // onExportUpdateProcess.
        exportProgress = 0

        //初始化模板特效数据
        mMediaDB.initVideoExportEnCode()

        // The encoder size can differ from the render size: the controller below still draws at
        // glViewWidth x glViewHeight.
        val videoSize = MediaInfoUtil.getExportWidthHeight(exportVideoQuality, isGifExport, glViewWidth, glViewHeight)
        outputWidth = videoSize.width
        outputHeight = videoSize.height

        //render绘制fbo宽度和高度
        mediaController = EnMediaController(glViewWidth, glViewHeight, this).apply {
            refreshExportData(mMediaDB)
        }

        // GIF export forces 8 fps. The field keeps that value, so a restart also uses 8.
        if (isGifExport) {
            frameRate = 8
        }
        val setting = TimelineContext.ExportSettings(outputWidth, outputHeight, frameRate)
        setting.setHwEncoder(FxConfig.video_hw_decode_enable)
        mediaController.timelineContext.export(setting.setPath(outPutPath).setGIFMode(isGifExport))
    }

    /**
     * Releases the old controller, builds a new one from the same MediaDatabase, and exports again
     * with the stored size, frame rate, path and GIF mode.
     */
    private fun resetEnMediaController(forceSoftEnc: Boolean, forceSoftDec: Boolean) {
        exportProgress = 0

        releaseEnMediaController()

        //render绘制fbo宽度和高度
        mediaController = EnMediaController(glViewWidth, glViewHeight, this).apply {
            refreshExportData(mMediaDB)
        }

        val setting = TimelineContext.ExportSettings(outputWidth, outputHeight, frameRate)

        // The retry always uses the software encoder.
        setting.setHwEncoder(false)

        mediaController.timelineContext.export(setting.setPath(outPutPath).setGIFMode(isGifExport))
    }

    private fun releaseEnMediaController() {
        mediaController.releaseExport()
    }

    private fun resetExportVideo(exInfo: String) {
        // Only messages containing this text start a retry; any other error is just forwarded.
        if (exInfo.contains("HardwareVideoEncoder")) {
            val forceSoftEnc = false
            val forceSoftDec = false
            resetEnMediaController(forceSoftEnc, forceSoftDec)
        }
    }

    fun stopExportVideo() {
        try {
            mediaController.timelineContext.abortExport()
            // Called directly after the abort, so the controller is released, the draft status is
            // updated and the output file is deleted.
            onExportStop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun releaseExportData() {
        // Resets the global codec flags to their saved backup values before the controller is
        // released.
        FxConfig.video_hw_encode_enable = FxConfig.video_hw_encode_enable_bak
        FxConfig.video_hw_decode_enable = FxConfig.video_hw_decode_enable_bak

        releaseEnMediaController()
    }

    /**
     * 导出异常，硬件编码器出错时改用软件编码重新导出
     * @param exInfo String 异常信息
     */
    override fun onExportUnException(exInfo: String) {

        resetExportVideo(exInfo)

        // The caller is told of the error even when a retry has just been started.
        mHandler?.post { iExportListener.onExportUnException(exInfo) }
    }

    /**
     * 更新导出进度
     * @param progress Int 导出进度
     */
    override fun onExportUpdateProcess(progress: Int) {
        // Only rising values are forwarded, so the UI never goes backwards; for example 10, 8, 12
        // forwards 10 and 12.
        if (progress > exportProgress) {
            exportProgress = progress
            // The posted block reads the field when it runs, so it may report a later value than
            // the one that triggered it.
            mHandler?.post { iExportListener.onExportUpdateProcess(exportProgress) }
        }
    }

    /**
     * 导出被停止
     */
    override fun onExportStop() {
        releaseExportData()

        // A draft still at 0 becomes -1 on stop, or 1 on finish. Any other existing value is kept.
        if (mMediaDB.isDraftExportSuccessful == 0) {
            mMediaDB.isDraftExportSuccessful = -1
        }

        // Removes the partial output file.
        FileUtil.deleteAll(outPutPath)

        mHandler?.post { iExportListener.onExportStop() }
    }

    /**
     * 导出完成
     */
    override fun onExportFinish(path: String) {
        releaseExportData()

        if (mMediaDB.isDraftExportSuccessful == 0) {
            mMediaDB.isDraftExportSuccessful = 1
        }
        // Clears the shared mediamanager duration array and effect list once the export is done.
        durationJsonArr = JSONArray()
        effectList.clear()

        mHandler?.post {
            // Reports outPutPath, not the path argument. The handler is then emptied and nulled,
            // so nothing from this instance reaches the listener afterwards.
            iExportListener.onExportFinish(outPutPath)
            mHandler?.removeCallbacksAndMessages(null)
            mHandler = null
        }
    }
}
