package com.obsavel.libenjoyvideoeditor.tool

/**
 * What an edit did to an effect, so the timeline refresh knows what to change.
 */
enum class EffectOperateType {
    Add,
    Update,
    Delete
}
