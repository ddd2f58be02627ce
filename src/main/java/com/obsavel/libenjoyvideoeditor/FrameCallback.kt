package com.obsavel.libenjoyvideoeditor

/**
 * Answer of EnMediaController.getCurrentFramePath: the saved JPEG of the current frame, or null
 * when no frame could be captured.
 */
interface FrameCallback {
    fun onBack(path: String?)
}
