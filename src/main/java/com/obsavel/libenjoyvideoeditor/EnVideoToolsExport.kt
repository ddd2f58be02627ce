/*
 * Runs toolbox exports of one source file: trim, delete-selection, multi-trim, compress and audio
 * extraction. startExportVideo turns the export type into a trim mode number and an optional
 * output size, then builds edit data with Tools.readyForVideoExportWithData. It then creates a
 * Tools instance and registers itself as that instance's listener. Events from Tools reach the
 * caller's listener on the main thread. Progress only moves forward, and finish nulls the handler
 * so that later events are dropped.
 */
package com.obsavel.libenjoyvideoeditor

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.MediaClipTrim
import com.obsavel.libenjoyvideoeditor.tool.ToolsExportType
import com.obsavel.libenjoyvideoeditor.util.CompressUtils

import java.io.Serializable
import java.util.ArrayList

/**
 * 视频工具箱信息导出主体: 负责视频特效编译导出
 * @property context Context
 * @property toolsExportType 导出类型
 * @property path 原文件路径
 * @property outPutPath 输出路径 String
 * @property trimStartTime 分割开始位置
 * @property trimEndTime 分割结束位置
 * @property compressScale 压缩比例
 * @property mediaClipTrimList 多段分割列表
 * @property mHandler Handler
 *  @property iExportListener IExportListener
 */
class EnVideoToolsExport(private val context: Context,
                         private val toolsExportType: ToolsExportType = ToolsExportType.TRIM_SELECT,
                         private val path: String,
                         private val outPutPath: String,
                         private val trimStartTime: Int = 0,
                         private val trimEndTime: Int = 0,
                         private val compressScale: String = "",
                         private val mediaClipTrimList: ArrayList<MediaClipTrim>?,
                         private val iExportListener: IExportListener) : IExportListener, Serializable {

    /**
     * Set at the end of startExportVideo. Stopping before that throws inside stopExportVideo's try
     * and is caught.
     */
    private lateinit var exportVideo: Tools
    /**
     * Main-thread poster for callbacks. It is nulled after finish, after which `?.post` does
     * nothing.
     */
    private var mHandler: Handler? = Handler(Looper.getMainLooper())

    /**
     * 更新进度,底层逻辑每更新1，界面就相应更新
     */
    private var exportProgress: Int = 0

    fun startExportVideo() {

        // Reset so a previous run's progress does not hide this run's lower values.
        exportProgress = 0

        var editDataCrop: String = ""
        val inputPathList = ArrayList<String>()
        inputPathList.add(path)
        var trimSel = 0
        var videoOutWidth: Int = 0
        var videoOutHeight: Int = 0
        // TRIM_SELECT, COMPRESS and TO_AUDIO all use mode 0. Only COMPRESS sets an output size;
        // every other type passes 0x0.
        when (toolsExportType) {
            ToolsExportType.TRIM_SELECT -> {
                trimSel = 0
            }
            ToolsExportType.TRIM_DELETE_SELECT -> {
                trimSel = 3
            }
            ToolsExportType.MULTI_TRIM -> {
                trimSel = 5
            }
            ToolsExportType.COMPRESS -> {
                trimSel = 0
                // Returns width and height at indices 0 and 1, derived from the source file and
                // the scale string.
                val compressResolution = CompressUtils.getVideoCompressWH(path, compressScale)
                videoOutWidth = compressResolution[0]
                videoOutHeight = compressResolution[1]
            }
            ToolsExportType.TO_AUDIO -> {

                trimSel = 0

            }
        }

        // mediaClipTrimList may be null and is passed on unchanged. The crop string is never
        // changed from its initial value.
        val editData = Tools.readyForVideoExportWithData(context, trimSel, inputPathList, outPutPath, editDataCrop,
                trimStartTime, trimEndTime,
                videoOutWidth, videoOutHeight, mediaClipTrimList)

        // The context must be an Activity; any other Context throws ClassCastException here.
        exportVideo = Tools(context as Activity, 1, null, editData, "trim", false)
        exportVideo.iExportListener = this
    }

    fun stopExportVideo() {
        try {
            // The caller's onExportStop is called directly on the calling thread, not through
            // mHandler. This object is then detached as the Tools listener.
            exportVideo.onBackPressed(false, true)
            iExportListener.onExportStop()
            exportVideo.iExportListener = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 导出异常
     * @param exInfo String 错误信息描述
     */
    override fun onExportUnException(exInfo: String) {
        mHandler?.post { iExportListener.onExportUnException(exInfo) }
    }

    /**
     * 更新导出进度,底层逻辑每更新1，界面就相应更新
     * @param progress Int 导出进度
     */
    override fun onExportUpdateProcess(progress: Int) {
        // Forwards only increasing values; for example 5, 5, 7 forwards 5 and 7.
        if (progress > exportProgress) {
            exportProgress = progress
            mHandler?.post { iExportListener.onExportUpdateProcess(exportProgress) }
        }
    }

    /**
     * 导出停止
     */
    override fun onExportStop() {
        mHandler?.post {
            iExportListener.onExportStop()
        }
    }

    /**
     * 导出完成
     */
    override fun onExportFinish(path: String) {
        // After delivering finish, pending posts are removed and the handler is nulled, so any
        // later event from this instance is ignored.
        mHandler?.post {
            iExportListener.onExportFinish(path)
            mHandler?.removeCallbacksAndMessages(null)
            mHandler = null
        }
    }
}
