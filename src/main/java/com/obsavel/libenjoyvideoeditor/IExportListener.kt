package com.obsavel.libenjoyvideoeditor

/**
 * Progress and outcome of an export.
 */
interface IExportListener {
    /** progress 0..100 */
    fun onExportUpdateProcess(progress: Int)

    /** The output file is written at path. */
    fun onExportFinish(path: String)

    fun onExportStop()

    /** The engine reported an error. */
    fun onExportUnException(exInfo: String)
}
