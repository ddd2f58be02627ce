package com.obsavel.libenjoyvideoeditor.tool

/**
 * Where filters apply: per clip.
 */
enum class FilterMode {
    CLIP_MODE
}
