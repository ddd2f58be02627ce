/*
 * Exports a reversed copy of a time range of one MediaClip. startExportVideo caps the output size,
 * converts the range with getRealTime and hands everything to Tools.readyForVideoReverseExport,
 * which reports straight to the caller's listener. stopExportVideo raises a global stop flag. It
 * then polls the native transcoder from a background thread until it ends.
 */
package com.obsavel.libenjoyvideoeditor

import android.content.Context

import com.obsavel.libenjoyvideoeditor.companion.EditorClipCompanion
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.util.FileUtil

import java.io.Serializable
import java.util.ArrayList

/**
 * 视频倒放导出
 * @property context Context
 * @property mediaClip 要倒放的片段
 * @property iExportListener IExportListener 接口回调
 */
class EnVideoReverseExport(
    private val context: Context,
    private val mediaClip: MediaClip,
    private val outPutPath: String,
    private val reverseStartTime: Int = 0,
    private val reverseEndTime: Int = 0,
    private val iExportListener: IExportListener
) : Serializable {

    fun startExportVideo() {
        var videoOutputWidth = 0
        var videoOutputHeight = 0
        // 长边限制为1920，另一边按比例缩放并对齐到8
        videoOutputWidth = Math.max(mediaClip.video_h_real, mediaClip.video_w_real)
        // Below 1920 the clip's real size is used unchanged, without 8-alignment.
        if (videoOutputWidth >= 1920) {
            if (videoOutputWidth == mediaClip.video_w_real) {
                videoOutputWidth = 1920
                videoOutputHeight =
                        videoOutputWidth * mediaClip.video_h_real / mediaClip.video_w_real
                videoOutputHeight = (videoOutputHeight - (videoOutputHeight % 8))
            } else {
                videoOutputHeight = 1920
                videoOutputWidth = videoOutputHeight * mediaClip.video_w_real / mediaClip.video_h_real
                videoOutputWidth = videoOutputWidth - (videoOutputWidth % 8)
            }
        } else {
            videoOutputWidth = mediaClip.video_w_real
            videoOutputHeight = mediaClip.video_h_real
        }

        val inputPathList = ArrayList<String>()
        inputPathList.add(mediaClip.path)
        // Start and end are mapped through getRealTime and truncated to Int.
        Tools.readyForVideoReverseExport(
            iExportListener, inputPathList,
            outPutPath, mediaClip.getRealTime(reverseStartTime).toInt(), mediaClip.getRealTime(reverseEndTime).toInt(),
            videoOutputWidth, videoOutputHeight
        )
    }

    fun stopExportVideo() {
        EditorClipCompanion.isStopReverseExport = true
        val thread = Thread(Runnable {
            try {
                // Requests an abort every 100 ms until the native side reports the end. Only then
                // is the file deleted, the flag cleared and onExportStop called, on this
                // background thread. Any exception ends the thread silently with no stop callback.
                while (!Tools.isReverseExportEnd) {
                    Tools.nativeAbortTranscoding()
                    Thread.sleep(100)
                }
                FileUtil.deleteAll(outPutPath)
                EditorClipCompanion.isStopReverseExport = false
                iExportListener.onExportStop()
            } catch (e: Exception) {
            }
        })
        thread.start()
    }
}
