package com.obsavel.libenjoyvideoeditor.database.mediamanager

/**
 * Told when adding or deleting a theme is done (called on the worker thread).
 */
interface ThemeCallback {
    fun onSuccess(success: Boolean)
}
