package com.obsavel.libenjoyvideoeditor.tool

/**
 * What EnVideoToolsExport makes: keep the selection, delete the selection, join several kept
 * segments, compress, or extract the audio.
 */
enum class ToolsExportType {
    TRIM_SELECT,
    TRIM_DELETE_SELECT,
    MULTI_TRIM,
    COMPRESS,
    TO_AUDIO
}
