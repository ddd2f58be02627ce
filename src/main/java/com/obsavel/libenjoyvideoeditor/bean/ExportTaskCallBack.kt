package com.obsavel.libenjoyvideoeditor.bean

import com.obsavel.libenjoyvideoeditor.database.MediaDatabase

/**
 * Progress and outcome of an export run by Tools.
 */
interface ExportTaskCallBack {
    /** progress 0..100 */
    fun onExportProgress(progress: Int)

    fun onVideoExportEnd(outputPath: String, mediaDatabase: MediaDatabase?)

    fun onVideoExportError()
}
