package com.beldarex.listener

import com.beldarex.gsonentity.MusicInf

/**
 * Actions of the header of the "my music" list: extract audio from a video, import a file,
 * switch between the local and history tabs, search, and open a track.
 */
interface MyLocalMusicSelectListener {
    fun extractAudioFromVideoClick()

    fun extraMusicClick()

    fun localMusicClick()

    fun historyMusicClick()

    fun afterTextChanged(s: String)

    fun editorAction(actionId: Int, s: String)

    fun showMusicAudio(inf: MusicInf?)
}
