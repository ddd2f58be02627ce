package com.obsavel.libgeneral.log

/**
 * Log channels: [tag] is the Android log tag, [value] > 0 switches the channel on.
 */
enum class LogCategory(val tag: String, var value: Long) {
    LC_APP("EnApp", 1L),
    LC_STORE_DATA("EnStoreData", 1L),
    LC_STORE_DB("EnStoreDb", 1L),
    LC_ENCRYPT("EnEncrypt", 1L),
    LC_TOOL_DATE("EnToolDate", 1L),
    LC_TOOL_DEVICE("EnToolDevice", 1L),
    LC_TOOL_FILE("EnToolFile", 1L),
    LC_TOOL_FILE_INFO("EnToolFileInfo", 1L),
    LC_TOOL_JSON("EnToolJson", 1L),
    LC_TOOL_SCREEN("EnToolScreen", 1L),
    LC_TOOL_THREAD("EnToolThread", 1L)
}
