/*
 * Manages GIF stickers held in the media database's GIF sticker list: lookup by playback time or
 * id, removal, and creation from a file path. Adding a GIF reads its duration through a media info
 * helper and fits a span that starts at the controller's current render time and stays inside the
 * project length. It then sizes a border from the image info and the GL view width, builds the
 * entity and keeps the list sorted by start time. Mirror and time updates go to shared sticker
 * routines with the fixed type code 13, and the refresh hands the database to the controller
 * first.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity
import com.obsavel.libenjoyvideoeditor.database.entity.MediaInfoHelper
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.GraphicUtil

import java.util.Collections

/**
 * 获取
 */
fun MediaDatabase.getGifStickerByTime(time: Int): FxStickerEntity? {
    var GIFEntity: FxStickerEntity? = null
    // The incoming time is in milliseconds while sticker start and end are in seconds, so 1500
    // becomes 1.5 before comparing.
    var currentTime = time / 1000f
    this.gifStickerList.forEach() { sticker ->
        if (currentTime >= sticker.startTime && currentTime < sticker.endTime) {
            if (GIFEntity == null) {
                GIFEntity = sticker
            } else {
                if (sticker.sort > GIFEntity!!.sort) {
                    GIFEntity = sticker
                }
            }
        }
    }
    return GIFEntity
}

/**
 * 获取GIF  by id
 */
fun MediaDatabase.getGifStickerById(id: Int): FxStickerEntity? {
    // Returns the first sticker whose id matches, or null when none does.
    this.gifStickerList.forEach {
        if (it.id == id) {
            return it
        }
    }
    return null
}

/**
 * 删除GIF
 */
fun MediaDatabase.deleteGifSticker(fxStickerEntity: FxStickerEntity) {
    // Matches by id but removes the passed object; returning right after the removal stops
    // iteration over the list that was just changed.
    this.mMediaCollection.gifStickerList.forEach {
        if (it.id == fxStickerEntity.id) {
            this.mMediaCollection.gifStickerList.remove(fxStickerEntity)
            return
        }
    }

}

/**
 * GIF 镜像
 */
fun MediaDatabase.updateGifMirror(mediaController: EnMediaController,
                                  fxStickerEntity: FxStickerEntity) {
    this.updateFxStickerMirror(mediaController, fxStickerEntity, 13)
}

/**
 * 更新gif显示时间
 */
fun MediaDatabase.updateGifTime(mediaController: EnMediaController,
                                fxStickerEntity: FxStickerEntity, startTime: Long,
                                endTime: Long): Boolean {
    return this.updateFxStickerTime(mediaController, fxStickerEntity, startTime,
            endTime, 13)
}

/**
 * 添加gif
 */
fun MediaDatabase.addGifSticker(path: String,
                                mediaController: EnMediaController): FxStickerEntity? {
    // Default span of 2000 ms, used when the file reports no positive duration.
    var gifDuration: Int = 2000
    var extensionName = FileUtil.getExtensionName(path)
    if (extensionName.lowercase() == "gif") {
        val gifUtil: MediaInfoHelper = Tools.getMediaInfoHelper(path)
        var gifTotalTime = gifUtil.durationMs
        if (gifTotalTime > 0) {
            // GIFs of a second or longer keep their own length; shorter ones play at least twice
            // and grow by whole loops until the span reaches 500 ms, e.g. 200 ms gives 400, then
            // 600.
            if (gifTotalTime >= 1000) {
                gifDuration = gifTotalTime.toInt()

            } else {
                gifDuration = (gifTotalTime * 2).toInt()
                while (gifDuration < 500) {
                    gifDuration = (gifDuration + gifTotalTime).toInt()
                }
            }
        }
        // The helper is released once the duration is read, before any later early return.
        gifUtil.release()
        var startTime = mediaController.getRenderTime()
        var endTime: Long
        // Media total time is scaled by 1000 to ms; a GIF at least that long ends at the project
        // end, otherwise the span from the render time is clipped to it.
        if (gifDuration >= this.mediaTotalTime * 1000f) {
            endTime = (this.mediaTotalTime * 1000f).toLong()
        } else {
            endTime = (startTime + gifDuration).toLong()
            if (endTime > this.mediaTotalTime * 1000f) {
                endTime = (this.mediaTotalTime * 1000f).toLong()
            }
        }

        // Spans under 500 ms are rejected, e.g. total 10 s, render time 9700 and duration 2000
        // clip to 10000, leaving 300 and returning null.
        if (endTime - startTime < 500f) {
            return null
        }
        val border = getGifStickerBorder(path, mediaController)
        return getGifSticker(path, startTime.toLong(), endTime, border, mediaController)
    }
    return null
}

/**
 * 获取gif对象
 */
private fun MediaDatabase.getGifSticker(path: String,
                                        startTime: Long,
                                        endTime: Long,
                                        border: IntArray,
                                        mediaController: EnMediaController): FxStickerEntity {
    // The border holds left, top, right, bottom, so width and height are the differences.
    var width = (border[2] - border[0]).toFloat()
    var height = (border[3] - border[1]).toFloat()

    val fxStickerEntity = FxStickerEntity()
    fxStickerEntity.apply {
        // One serial value fills uuid, id and sort, so the time lookup ranks stickers by it.
        val serialUUID = this@getGifSticker.serialUUID
        uuid = serialUUID
        id = serialUUID
        sort = serialUUID
        this.path = path
        this.startTime = startTime / 1000f
        this.endTime = endTime / 1000f
        gVideoStartTime = startTime
        gVideoEndTime = endTime
        // The sticker starts centered in the GL view, and the view size at creation is stored with
        // it.
        stickerPosX = mediaController.glViewWidth / 2f
        stickerPosY = mediaController.glViewHeight / 2f
        stickerWidth = width
        stickerHeight = height
        stickerRotation = 0f
        this.border = border
        stickerModifyViewWidth = mediaController.glViewWidth.toFloat()
        stickerModifyViewHeight = mediaController.glViewHeight.toFloat()
        stickerType = "gif"
    }
    this.mMediaCollection.gifStickerList.add(fxStickerEntity)
    var comparator = object : Comparator<FxStickerEntity?> {
        override fun compare(n1: FxStickerEntity?, n2: FxStickerEntity?): Int {
            return n1!!.startTime.compareTo(n2!!.startTime)
        }
    }
    // Re-sorting after each add keeps the list in start order; the comparator assumes no null
    // entries.
    Collections.sort(this.mMediaCollection.gifStickerList, comparator)
    return fxStickerEntity
}

/**
 * 获取gif border
 */
private fun MediaDatabase.getGifStickerBorder(path: String,
                                              mediaController: EnMediaController): IntArray {
    // Left and top stay 0, so right and bottom equal the size.
    var border = IntArray(4)
    border[0] = 0
    border[1] = 0
    var imageInfo = GraphicUtil.getImageInfo(path)
    // The first image-info value over 200 sets the scale, floored at 1, on a base of 128 for a
    // 720-wide view, e.g. value 400 at width 720 gives 256, and a second value of 200 then gives
    // height 128.
    var scaleFrag = imageInfo[0] / 200f
    if (scaleFrag < 1) {
        scaleFrag = 1f
    }
    var whScale = imageInfo[1] * 1.0f / imageInfo[0]
    border[2] = (128 * scaleFrag * mediaController.glViewWidth / 720).toInt()
    border[3] = (border[2] * whScale).toInt()

    return border;
}

/**
 * 刷新当前gif特效
 */
fun EnMediaController.refreshCurrentGifSticker(mMediaDB: MediaDatabase,
                                               fxStickerEntity: FxStickerEntity,
                                               effectOperateType: EffectOperateType) {
    // The database is stored on the controller before the refresh so the refresh works on it.
    this.fxMediaDatabase = mMediaDB
    this.refreshStickerData(13, effectOperateType, fxStickerEntity)
}
