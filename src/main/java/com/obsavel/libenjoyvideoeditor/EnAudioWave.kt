/*
 * Detects beats in one audio file and hands their timestamps, in milliseconds, to a listener.
 * build() starts an AudioWaveForm and returns at once. Results arrive later through onBeatsInited,
 * which thins out closely spaced beats before reporting them.
 */
package com.obsavel.libenjoyvideoeditor

import android.content.Context

import com.obsavel.libenjoyvideoeditor.manager.EnFileManager
import com.obsavel.libgeneral.log.EnToolLog

import hl.productor.aveditor.ffmpeg.AudioWaveForm

/**
 * building audio wave
 */
class EnAudioWave(private val context: Context, private val audioPath: String, private val iAudioWaveListener: IAudioWaveListener) {

    fun build() {
        AudioWaveForm(context, audioPath, EnFileManager.getAppTmpPath(), true, object : AudioWaveForm.OnAudioWaveFormListener{

            override fun onInited(waveForm: AudioWaveForm?) {
                EnToolLog.i(EnVideoEditor.logCategory, "EnAudioWave", "=======onInited======")

            }

            override fun onBeatsInited(waveForm: AudioWaveForm) {
                val count = waveForm.beatsCount
                EnToolLog.i(EnVideoEditor.logCategory, "EnAudioWave", "=======onBeatsInited=====count=$count")
                val beatsMs = IntArray(count)
                val beats = ArrayList<Int>()
                if (count > 0) {
                    waveForm.getBeatsMs(beatsMs)
                    // skip beats closer than 200 ms to the preceding beat
                    beatsMs.indices.forEach { i ->
                        val intervalTime = if (i == 0) {
                            beatsMs[i] - 0
                        } else {
                            beatsMs[i] - beatsMs[i - 1]
                        }
                        // The gap is measured from the previous detected beat, whether or not that
                        // beat was kept. Beats at 150, 400 and 500 ms give gaps of 150, 250 and
                        // 100, so only 400 is reported.
                        if (intervalTime >= 200) {
                            beats.add(beatsMs[i])
                        }
                    }
                }
                // This is called even when no beats were found, with an empty list.
                iAudioWaveListener.onAudioBeatsSuccess(beats)

            }

            override fun onAudioWaveExit(waveForm: AudioWaveForm?) {
            }
        })
    }

}
