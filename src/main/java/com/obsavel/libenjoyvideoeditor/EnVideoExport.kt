/*
 * Exports a MediaDatabase project to a video or GIF file and relays the engine's export events to
 * a listener on the main thread. startExportVideo computes the output size, builds an
 * EnMediaController with this object as its listener, and runs the export on a new thread.
 * Progress, stop, finish and error callbacks then come back through the overrides below. On a
 * hardware-encoder error it rebuilds the controller and restarts with software encoding. Stop and
 * finish both restore the backed-up FxConfig codec flags and release the controller.
 */
package com.obsavel.libenjoyvideoeditor

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.mediamanager.effectList
import com.obsavel.libenjoyvideoeditor.database.mediamanager.durationJsonArr
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.MediaInfoUtil

import hl.productor.aveditor.TimelineContext
import hl.productor.fxlib.FxConfig

import java.io.Serializable

import org.json.JSONArray

class EnVideoExport(
    private val context: Context,
    private val mMediaDB: MediaDatabase,
    private val glViewWidth: Int = 0,
    private val glViewHeight: Int = 0,
    private var frameRate: Int = 0,
    private val exportVideoQuality: Int = 1,
    private val outPutPath: String,
    private val isGifExport: Boolean = false,
    private val iExportListener: IExportListener
) : IExportListener, Serializable {

    private lateinit var mediaController: EnMediaController

    private var exportProgress = 0 //highest progress reported so far

    private var outputWidth = glViewWidth
    private var outputHeight = glViewHeight

    private var mHandler: Handler? = null

    init {
        mHandler = Handler(Looper.getMainLooper())
    }

    fun startExportVideo() {
        // Progress is reset so values from an earlier run do not suppress reports of this one.
        exportProgress = 0
        mMediaDB.initVideoExportEnCode()
        //Setting output video resolution
        val videoSize = MediaInfoUtil.getExportWidthHeight(
            exportVideoQuality,
            isGifExport,
            glViewWidth,
            glViewHeight
        )
        outputWidth = videoSize.width
        outputHeight = videoSize.height

        mediaController = EnMediaController(glViewWidth, glViewHeight, this)

        // Loading the project and starting the export run off the calling thread.
        Thread {
            mediaController.refreshExportData(mMediaDB)

            if (isGifExport) {
                // GIF output always uses 8 fps. frameRate keeps this value, so a later software
                // restart also uses it.
                frameRate = 8
            }

            val setting = TimelineContext.ExportSettings(
                outputWidth, outputHeight, frameRate
            )
            setting.setHwEncoder(FxConfig.video_hw_decode_enable)

            mediaController.timelineContext.export(setting.setPath(outPutPath).setGIFMode(isGifExport))
        }
            .start()
    }

    /**
     * Rebuilds the controller and restarts the export without the hardware encoder
     */
    private fun resetEnMediaController(forceSoftEnc: Boolean, forceSoftDec: Boolean) {
        exportProgress = 0
        // This is called from onExportUnException. The old controller is released before a new one
        // is built with the same size and project.
        releaseEnMediaController()
        mediaController = EnMediaController(glViewWidth, glViewHeight, this)
        mediaController.refreshExportData(mMediaDB)
        val setting = TimelineContext.ExportSettings(
            outputWidth, outputHeight, frameRate
        )
        setting.setHwEncoder(false)
        mediaController.timelineContext.export(setting.setPath(outPutPath).setGIFMode(isGifExport))
    }

    private fun releaseEnMediaController() {
        mediaController.releaseExport()
    }

    /**
     * Processing abnormal export state
     */
    private fun resetExportVideo(exInfo: String) {

        // Only errors whose text mentions HardwareVideoEncoder trigger a restart; other errors are
        // just passed on to the listener.
        if (exInfo.contains("HardwareVideoEncoder")) {

            val forceSoftEnc = false
            val forceSoftDec = false

            resetEnMediaController(forceSoftEnc, forceSoftDec)
        }

    }


    fun stopExportVideo() {
        try {
            mediaController.timelineContext.abortExport()
            // The stop callback is invoked here directly, which releases data, deletes the output
            // file and notifies the listener.
            onExportStop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun releaseExportData() {
        FxConfig.video_hw_encode_enable = FxConfig.video_hw_encode_enable_bak
        FxConfig.video_hw_decode_enable = FxConfig.video_hw_decode_enable_bak
        releaseEnMediaController()
    }

    override fun onExportUnException(exInfo: String) {
        resetExportVideo(exInfo)
        mHandler?.post {
            iExportListener.onExportUnException(exInfo)
        }
    }

    override fun onExportUpdateProcess(progress: Int) {
        // Keeps reported progress rising: updates of 10, 8 and 12 post only 10 and 12.
        if (progress > exportProgress) {
            exportProgress = progress
            mHandler?.post {
                iExportListener.onExportUpdateProcess(exportProgress)
            }
        }
    }

    override fun onExportStop() {
        releaseExportData()
        // A status that has already been set away from 0 is left unchanged.
        if (mMediaDB.isDraftExportSuccessful == 0) {
            mMediaDB.isDraftExportSuccessful = -1
        }
        // A stopped export leaves no partial file behind.
        FileUtil.deleteAll(outPutPath)
        mHandler?.post {
            iExportListener.onExportStop()
        }
    }

    override fun onExportFinish(path: String) {
        releaseExportData()
        if (mMediaDB.isDraftExportSuccessful == 0) {
            mMediaDB.isDraftExportSuccessful = 1
        }
        // Shared duration and effect state from database.mediamanager is reset after a successful
        // export.
        durationJsonArr = JSONArray()
        effectList.clear()
        mHandler?.post {
            iExportListener.onExportFinish(this.outPutPath)

            // After finishing, the handler is dropped, so any later callback posts are silently
            // skipped.
            mHandler?.removeCallbacksAndMessages(null)
            mHandler = null
        }
    }
}
