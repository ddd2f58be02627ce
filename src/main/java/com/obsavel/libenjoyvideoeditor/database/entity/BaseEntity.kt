package com.obsavel.libenjoyvideoeditor.database.entity

import java.io.Serializable

/**
 * Common base of the timeline items (texts, stickers, fx, mosaics): where the item sits on the
 * timeline, in ms.
 */
open class BaseEntity : Serializable {
    @JvmField var gVideoStartTime: Long = 0
    @JvmField var gVideoEndTime: Long = 0
}
