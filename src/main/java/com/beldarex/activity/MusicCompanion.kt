package com.beldarex.activity

import com.beldarex.gsonentity.MusicInf
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity

/**
 * State the music screens share: the audio picked from another app and the last chosen sound.
 */
object MusicCompanion {
    /** The audio the user picked from another app, until the screen goes away. */
    var recordMusicInf: MusicInf? = null

    /** The sound last returned by a music screen. */
    var resultSoundEntity: SoundEntity? = null

    var resultSoundList: MutableList<SoundEntity>? = null

    /** True while the user is back from the system file picker with an audio file. */
    private var selectFileAudio = false

    fun setSelectFileAudio(selected: Boolean) {
        selectFileAudio = selected
    }

    fun isSelectFileAudio(): Boolean = selectFileAudio
}
