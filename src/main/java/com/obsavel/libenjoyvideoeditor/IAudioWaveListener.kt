package com.obsavel.libenjoyvideoeditor

/**
 * Result of EnAudioWave: the detected beat times in ms.
 */
interface IAudioWaveListener {
    fun onAudioBeatsSuccess(beats: ArrayList<Int>)
}
