package com.obsavel.libenjoyvideoeditor.aeengine

/**
 * Kind of an EE effect config; the config's "fxType" is the ordinal. Only Template is named by
 * the code.
 */
enum class EEFxType {
    Template
}
