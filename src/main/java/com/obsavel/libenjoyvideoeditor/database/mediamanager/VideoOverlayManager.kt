/*
 * Manages video stickers for the editor. Adding a sticker probes the file for size, rotation and
 * duration, fits it into a box up to 250 px tall, and limits its span to the project length. It
 * then stores the sticker in the collection's list sorted by start time. Other functions find
 * stickers by time or id, delete one along with its stored original file, update the source and
 * trim times, and send changes to the controller using type 19. Times arrive in milliseconds and
 * are stored both as seconds (startTime, endTime, trim fields) and as milliseconds
 * (gVideoStartTime, gVideoEndTime).
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.FileUtil

import java.util.Collections

/**
 * 根据时间获取视频贴纸，时间重叠时取sort最大的
 * param time 时间，单位毫秒
 */

fun  MediaDatabase.getVideoStickerByTime(time: Int): FxStickerEntity? {
    var stickerTemp: FxStickerEntity? = null
    // Milliseconds to seconds to match startTime and endTime. The range is half-open, so at
    // exactly endTime a sticker no longer matches. Among overlapping stickers the higher sort
    // wins, and on equal sort the earlier one in the list is kept.
    val currentTime = time / 1000f
    for (videoSticker in videoStickerList) {
        if (currentTime >= videoSticker.startTime && currentTime < videoSticker.endTime) {
            videoSticker?.let {
                if (stickerTemp == null) {
                    stickerTemp = videoSticker
                } else if (videoSticker.sort > stickerTemp!!.sort) {
                    stickerTemp = videoSticker
                }
            }
        }
    }
    return stickerTemp
}

/**
 * 获取视频贴纸的实例
 * param id
 * return
 */

 fun  MediaDatabase.getVideoStickerById(id: Int): FxStickerEntity? {
    // Linear scan returning the first id match, or null.
    for (videoSticker in videoStickerList) {
        if (videoSticker.id == id) return videoSticker
    }
    return null
}

/**
 * 删除视频贴纸
 */

fun MediaDatabase.deleteVideoSticker(fxStickerEntity: FxStickerEntity) {
    // Matched by id; the loop stops right after removing, so the list is not iterated further once
    // it has changed, and the stored originalPath file is deleted.
    for (videoSticker in mMediaCollection.videoStickerList) {
        if (videoSticker.id == fxStickerEntity.id) {
            mMediaCollection.videoStickerList.remove(fxStickerEntity)
            val originalPath = fxStickerEntity.originalPath
            FileUtil.deleteGeneralFile(originalPath)
            break
        }
    }
}

/**
 * 编辑界面，更新视频的开始和结束时间
 * param mediaController
 * param fxStickerEntity
 * param startTime
 * param endTime
 * return
 */

fun MediaDatabase.updateVideoTime(mediaController: EnMediaController, fxStickerEntity: FxStickerEntity, startTime: Long, endTime: Long): Boolean {
    // 19：视频贴纸类型
    return this.updateFxStickerTime(mediaController, fxStickerEntity, startTime, endTime, 19)
}

/**
 * 更新视频贴纸
 * param fxStickerEntity
 * param path
 * param trimStartTime
 * param trimEndTime
 */

fun MediaDatabase.updateVideoTrimTime(fxStickerEntity: FxStickerEntity, path: String, trimStartTime: Int, trimEndTime: Int) {
    // Trim bounds are in milliseconds; e.g. 2000 to 7000 gives 5000, so endTime becomes startTime
    // plus 5 s.
    val duration = trimEndTime - trimStartTime
    //替换资源
    if (fxStickerEntity.path != path) {
        // A different path counts as a new trimmed file: duration takes the trimmed length, the
        // file at the earlier originalPath is deleted, and originalPath becomes the new path; when
        // originalPath is empty or null nothing is deleted.
        fxStickerEntity.path = path
        fxStickerEntity.duration = duration.toLong()
        val originalPath = fxStickerEntity.originalPath
        if (originalPath == null || originalPath == "") {
            fxStickerEntity.originalPath = path
        } else {
            //删除之前的裁剪文件
            FileUtil.deleteGeneralFile(originalPath)
            fxStickerEntity.originalPath = path

        }


    }
    // Start times stay as they are; only the ends move to match the trimmed length, whether or not
    // the path changed.
    fxStickerEntity.gVideoEndTime = fxStickerEntity.gVideoStartTime + duration
    fxStickerEntity.endTime = fxStickerEntity.startTime + (duration / 1000f)
    fxStickerEntity.trimStartTime = trimStartTime / 1000f
    fxStickerEntity.trimEndTime = trimEndTime / 1000f
}

/**
 * 添加视频
 * param path
 * param trimStartTime
 * param trimEndTime
 * param mediaController
 * return
 */

fun MediaDatabase.addVideoSticker(path: String, trimStartTime: Int, trimEndTime: Int, mediaController: EnMediaController): FxStickerEntity? {
    val mediaInfoHelper = Tools.getMediaInfoHelper(path)
    val oglWidth: Int
    val oglHeight: Int
    // A rotation of 90 or 270 swaps width and height so the ratio matches the shown frame; e.g.
    // 1920x1080 at 90 gives 0.5625.
    if (mediaInfoHelper.rotation % 180 == 0) {
        oglWidth = mediaInfoHelper.width
        oglHeight = mediaInfoHelper.height
    } else {
        oglWidth = mediaInfoHelper.height
        oglHeight = mediaInfoHelper.width
    }
    //视频比例
    val wDh = oglWidth * 1f / oglHeight
    val oglViewHeight = mediaController.glViewHeight
    var dwidth: Int
    var dheight: Int
    // Height is 250 when the GL view is taller than 250, otherwise two thirds of the view; width
    // follows the ratio, e.g. 0.5625 gives 140x250.
    if (250 < oglViewHeight) {
        dheight = 250
        dwidth = (250 * wDh).toInt()
    } else {
        dheight = (oglViewHeight * 2 / 3)
        dwidth = (dheight * wDh).toInt()
    }
    val border = intArrayOf(0, 0, dwidth, dheight)
    val duration = mediaInfoHelper.durationMs
    // Released once size and duration have been read.
    mediaInfoHelper.release()

    //裁剪结束时间，无效时取视频时长
    var trimEndTimeTemp = trimEndTime
    // A trim end of 0 or less, or past the media length, falls back to the full duration.
    if (trimEndTime <= 0 || trimEndTime > duration.toInt()) {
        trimEndTimeTemp = duration.toInt()
    }
    // The sticker starts at the current render time in milliseconds, lasts the trimmed length and
    // is cut at the project end; e.g. render time 8000, trim 0 to 5000 and a 10 s project give
    // 8000 to 10000.
    val stickerStartTime = mediaController.getRenderTime()
    var stickerEndTime = stickerStartTime + (trimEndTimeTemp - trimStartTime)
    if (stickerEndTime > mediaTotalTime * 1000) {
        stickerEndTime = ((mediaTotalTime * 1000).toLong()).toInt()
    }
    // Spans under 500 ms are refused with null, e.g. adding at 9700 in a 10 s project.
    if (stickerEndTime - stickerStartTime < 500) {
        return null
    }
    return getVideoSticker(path,stickerStartTime.toLong(), stickerEndTime.toLong(), trimStartTime, trimEndTimeTemp, duration, border, mediaController)
}

/**
 * A single serialUUID value serves as uuid, id and sort. The sticker is centred in the GL view,
 * sized from the border, and originalPath starts empty.
 */
private fun MediaDatabase.getVideoSticker(path: String, stickerStartTime: Long, stickerEndTime: Long, trimStartTime: Int, trimEndTime: Int, duration: Long, border: IntArray, mediaController: EnMediaController): FxStickerEntity {
    val stickerWidth = (border[2] - border[0]).toFloat()
    val stickerHeight = (border[3] - border[1]).toFloat()
    val fxStickerEntity = FxStickerEntity()
    val uuid = this.serialUUID
    fxStickerEntity.uuid = uuid
    fxStickerEntity.id = uuid
    fxStickerEntity.sort = uuid
    fxStickerEntity.path = path
    fxStickerEntity.originalPath = ""
    fxStickerEntity.startTime = (stickerStartTime / 1000f)
    fxStickerEntity.endTime = (stickerEndTime / 1000f)
    fxStickerEntity.duration = duration
    fxStickerEntity.gVideoStartTime = stickerStartTime
    fxStickerEntity.gVideoEndTime = stickerEndTime
    fxStickerEntity.trimStartTime = trimStartTime / 1000f
    fxStickerEntity.trimEndTime = trimEndTime / 1000f
    fxStickerEntity.stickerPosX = mediaController.glViewWidth / 2f
    fxStickerEntity.stickerPosY = mediaController.glViewHeight / 2f
    fxStickerEntity.stickerWidth = stickerWidth
    fxStickerEntity.stickerHeight = stickerHeight
    fxStickerEntity.stickerRotation = 0f
    fxStickerEntity.border = border
    fxStickerEntity.stickerModifyViewWidth = mediaController.glViewWidth.toFloat()
    fxStickerEntity.stickerModifyViewHeight = mediaController.glViewHeight.toFloat()
    fxStickerEntity.stickerType = "video"
    mMediaCollection.videoStickerList.add(fxStickerEntity)
    val comparator: Comparator<FxStickerEntity> = object : Comparator<FxStickerEntity> {
        override fun compare(n1: FxStickerEntity, n2: FxStickerEntity): Int {
            return n1.startTime.compareTo(n2.startTime)
        }
    }
    // Keeps the list ordered by start time after each addition.
    Collections.sort(mMediaCollection.videoStickerList, comparator)
    return fxStickerEntity
}

/**
 * 刷新视频贴纸显示状态
 * param mMediaDB
 * param fxStickerEntity 贴纸对象
 * param effectOperateType 操作类型
 */

fun EnMediaController.refreshCurrentVideoSticker(mMediaDB: MediaDatabase, fxStickerEntity: FxStickerEntity, effectOperateType: EffectOperateType) {
    // The controller holds this database as fxMediaDatabase before the refresh call.
    fxMediaDatabase=mMediaDB
    // 19：视频贴纸类型
    this.refreshStickerData(19, effectOperateType, fxStickerEntity)
}
