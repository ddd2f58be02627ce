package com.obsavel.libenjoyvideoeditor.database

import com.obsavel.libenjoyvideoeditor.database.entity.FxFilterEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DEntity
import com.obsavel.libenjoyvideoeditor.database.entity.MosaicParameter
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity
import java.io.Serializable

/**
 * The lists of a MediaDatabase: clips and every kind of item placed on the timeline.
 */
class MediaCollection : Serializable {
    val clipArray = ArrayList<MediaClip>()
    var fxU3DEntityList = ArrayList<FxU3DEntity>()
    val fxMosaicList = ArrayList<FxU3DEntity>()
    var soundList = ArrayList<SoundEntity>()
    var voiceList = ArrayList<SoundEntity>()
    var textList = ArrayList<TextEntity>()
    var stickerList = ArrayList<FxStickerEntity>()
    var drawStickerList = ArrayList<FxStickerEntity>()
    var videoStickerList = ArrayList<FxStickerEntity>()
    var markStickerList = ArrayList<FxStickerEntity>()
    val waterMarkStickerList = ArrayList<FxStickerEntity>()
    val gifStickerList = ArrayList<FxStickerEntity>()
    val mosaicList = ArrayList<MosaicParameter>()
    var filterList = ArrayList<FxFilterEntity>()
}
