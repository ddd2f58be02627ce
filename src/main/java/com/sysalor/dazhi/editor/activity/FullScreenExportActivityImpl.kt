package com.sysalor.dazhi.editor.activity

import android.app.Activity
import android.os.Message

import com.obsavel.libenjoyvideoeditor.EnVideoExport
import com.obsavel.libenjoyvideoeditor.IExportListener
import com.obsavel.libenjoyvideoeditor.util.SingleMediaScanner

import java.io.File

class FullScreenExportActivityImpl : FullScreenExportActivity(), IExportListener {
    private var enVideoExport: EnVideoExport? = null

    /**
     * 开始导出视频
     *
     * @param outPutPath 视频文件输出路径
     */
    override fun startExportVideo(outPutPath: String) {
        // GIF output is always off in this screen.
        enVideoExport = EnVideoExport(
            context = this,
            mMediaDB = mMediaDB,
            glViewWidth = glViewWidth,
            glViewHeight = glViewHeight,
            frameRate = frameRate,
            exportVideoQuality = exportVideoQuality,
            outPutPath = outPutPath,
            isGifExport = false,
            iExportListener = this
        )
        enVideoExport!!.startExportVideo()
    }

    /**
     * 停止导出视频
     */
    override fun stopExportVideo() {
        // Stopping runs on a new thread, so this method returns before the export has actually
        // stopped.
        val thread: Thread = object : Thread() {
            override fun run() {
                if (enVideoExport != null) {
                    enVideoExport!!.stopExportVideo()
                }
            }
        }
        thread.start()
    }

    /**
     * 导出出现未知异常
     *
     * @param exInfo 异常信息
     */
    override fun onExportUnException(exInfo: String) {
        // A hardware-encoder error is exported again in software, so the screen stays for it.
        if (exInfo.contains("HardwareVideoEncoder")) {
            return
        }
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * 导出进度更新回调
     *
     * @param progress 导出进度
     */
    override fun onExportUpdateProcess(progress: Int) {
        setExportProgress(progress)
    }

    /**
     * 停止导出
     */
    override fun onExportStop() {
        // A user-stopped export still reports RESULT_OK and closes the screen.
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * 结束导出视频
     *
     * @param path 视频保存路径
     */
    override fun onExportFinish(path: String) {
        val m = Message()
        m.obj = path
        m.what = FX_STATE_VIDEO_EXPORT_END
        // Scans the file so the gallery picks up the finished video.
        SingleMediaScanner(this@FullScreenExportActivityImpl, File(path))
        // Completion is handed over as message FX_STATE_VIDEO_EXPORT_END with the path in obj. If
        // bgExportHandler is null, the message is dropped.
        bgExportHandler?.sendMessage(m)
    }
}
