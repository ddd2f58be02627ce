package com.obsavel.libenjoyvideoeditor

import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType

/**
 * Playback and refresh events of the editor's preview.
 */
interface IMediaListener {
    /** The whole timeline was rebuilt. */
    fun onAllRefreshComplete()

    /** One effect was added, updated or deleted on the timeline. */
    fun onEffectRefreshComplete(effectOperateType: EffectOperateType)

    /** Play position, both in ms. */
    fun onUpdateCurrentTime(totalTime: Int, currentTime: Int)

    /** Playback reached the end. */
    fun onPlayStop()
}
