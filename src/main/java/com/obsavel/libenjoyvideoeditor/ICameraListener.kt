package com.obsavel.libenjoyvideoeditor

import android.graphics.SurfaceTexture

/**
 * Told when the camera clip is on the timeline; the camera preview goes to the given texture.
 */
interface ICameraListener {
    fun onCameraComplete(surfaceTexture: SurfaceTexture)
}
