/*
 * Exports a pitch-changed copy of a SoundEntity's original audio through
 * Tools.readyForVoiceChangeExport, which reports straight to the caller's listener. Stopping uses
 * the same global flag and native abort polling as the reverse export.
 */
package com.obsavel.libenjoyvideoeditor

import com.obsavel.libenjoyvideoeditor.companion.EditorClipCompanion
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.libenjoyvideoeditor.util.FileUtil

import java.io.Serializable
import java.util.ArrayList

/**
 * 变声导出
 * @property soundEntity 要变声的音频
 * @property outPutPath 输出路径
 * @property frenquencyChangeRatio 变调比例
 * @property iExportListener IExportListener 接口回调
 */
class EnVoiceChangeExport(
        private val soundEntity: SoundEntity,
        private val outPutPath: String,
        private val frenquencyChangeRatio: Double,
        private val iExportListener: IExportListener) : Serializable {

    fun startExportVoice() {
        // With no source path it returns without starting anything and without any listener
        // callback.
        if (soundEntity.originalPath == "") {
            return
        }

        val inputPathList = ArrayList<String>()
        inputPathList.add(soundEntity.originalPath)
        // Start and end are passed as 0, together with the pitch ratio.
        Tools.readyForVoiceChangeExport(iExportListener, inputPathList,
                outPutPath, 0, 0,frenquencyChangeRatio)

    }

    fun stopExportVoice() {
        EditorClipCompanion.isStopReverseExport = true
        val thread = Thread {
            try {
                // Aborts every 100 ms until the native side ends, then deletes the output, clears
                // the flag and calls onExportStop on this background thread. Exceptions are
                // swallowed.
                while (!Tools.isReverseExportEnd) {
                    Tools.nativeAbortTranscoding()
                    Thread.sleep(100)
                }

                FileUtil.deleteAll(outPutPath)
                EditorClipCompanion.isStopReverseExport = false
                iExportListener.onExportStop()
            } catch (e: Exception) {
            }
        }

        thread.start()
    }
}
