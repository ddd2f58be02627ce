/*
 * Sticker timing and flags, with the configPath inherited from EffectConfig.
 */
package com.obsavel.libenjoyvideoeditor.aeengine

import java.io.Serializable

data class StickerEffectConfig(
    var startTime: Int,
    var endTime: Int,
    val repeat: Boolean = false,
    val editable: Boolean
) : EffectConfig(), Serializable
