/*
 * Extension functions that keep sticker entities in a MediaDatabase and mirror them onto
 * VideoClipSticker nodes through an EnMediaController. addSticker works out a duration and time
 * span, getStickerBorder sizes the sticker, and getSticker appends it to the sticker list and
 * re-sorts that list by start time. Time and mirror edits change the entity first and then call
 * refreshCurrentFxSticker, which sets fxMediaDatabase and runs refreshStickerData.
 * refreshStickerData uses the mutex_init_data flag: it sets the flag while it runs and drops any
 * call made while the flag is set. It then creates, updates or removes the node and copies the
 * entity's fields through setStickerEffectParams.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity
import com.obsavel.libenjoyvideoeditor.effectMoveDrag
import com.obsavel.libenjoyvideoeditor.getRefreshEffectId
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.GraphicUtil
import com.obsavel.libenjoyvideoeditor.util.TimeUtil
import com.obsavel.libgeneral.log.EnToolLog

import hl.productor.aveditor.CustomStickerLayout
import hl.productor.aveditor.Vec2
import hl.productor.aveditor.Vec3
import hl.productor.aveditor.effect.VideoClipSticker

import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.Locale

import org.json.JSONObject

/**
 * 贴图，动图，水印
 */
fun MediaDatabase.getStickerList(effectId: Int): ArrayList<FxStickerEntity> {
    // Maps an effect id to one of the database's sticker lists; an unmatched id yields a fresh
    // empty ArrayList, so adding to it changes nothing in the database.
    return when (effectId) {
        5 -> stickerList
        48 -> gifStickerList
        53 -> videoStickerList
        51 -> markStickerList
        6 -> drawStickerList
        7 -> waterMarkStickerList
        else -> ArrayList()
    }
}

fun MediaDatabase.getFxStickerByTime(time: Int): FxStickerEntity? {
    var cur: FxStickerEntity? = null
    // Entity start and end times are in seconds (getSticker divides milliseconds by 1000f), so the
    // millisecond argument is scaled the same way, e.g. 2500 becomes 2.5.
    val curTime = time / 1000f
    val stickerList = this.stickerList
    for (tempSticker in stickerList) {
        val startTime = tempSticker.startTime
        val endTime = tempSticker.endTime

        // The interval is half-open, so a sticker ending at 3.0 is not returned at 3000 ms. Among
        // overlapping stickers the highest sort wins, and on a tie the earlier one in the list is
        // kept.
        if (curTime >= startTime && curTime < endTime) {
            if (cur == null || tempSticker.sort > cur.sort) {
                cur = tempSticker
            }
        }
    }
    return cur
}

fun MediaDatabase.getFxStickerById(id: Int): FxStickerEntity? {
    // Linear scan; the first entity with a matching id is returned.
    stickerList.forEach {
        if (it.id == id) {
            return it
        }
    }
    return null
}

fun MediaDatabase.deleteWaterMarkSticker(stickerName: String?) {
    if (stickerName == null) {
        return
    }
    // Comparison is case-sensitive (ignoreCase is false). Only the first match is removed, and
    // returning right away keeps the loop off indices that shifted after removeAt.
    for (i in mMediaCollection.getWaterMarkStickerList().indices) {
        if (mMediaCollection.getWaterMarkStickerList().get(i).resName
                .equals(stickerName, false)
        ) {
            mMediaCollection.getWaterMarkStickerList().removeAt(i)
            return
        }
    }
}

/**
 * 更新贴图入点出点
 */
fun MediaDatabase.updateStickerTime(
    mediaController: EnMediaController,
    fxStickerEntity: FxStickerEntity,
    startTime: Long,
    endTime: Long
): Boolean {
    return updateFxStickerTime(
        mediaController,
        fxStickerEntity,
        startTime,
        endTime,
        4
    )
}

fun MediaDatabase.updateFxStickerTime(
    mediaController: EnMediaController,
    fxStickerEntity: FxStickerEntity,
    startTime: Long,
    endTime: Long,
    effectType: Int
): Boolean {
    var isUpdate = false
    // When both bounds differ, both are replaced; each seconds field is re-derived from its
    // millisecond field so the two forms stay in step.
    if (startTime != fxStickerEntity.gVideoStartTime && endTime != fxStickerEntity.gVideoEndTime) {
        isUpdate = true
        fxStickerEntity.gVideoStartTime = startTime
        fxStickerEntity.startTime = fxStickerEntity.gVideoStartTime / 1000f
        fxStickerEntity.gVideoEndTime = endTime
        fxStickerEntity.endTime = fxStickerEntity.gVideoEndTime / 1000f

    } else if (startTime != fxStickerEntity.gVideoStartTime) {
        isUpdate = true
        fxStickerEntity.gVideoStartTime = startTime
        fxStickerEntity.startTime = fxStickerEntity.gVideoStartTime / 1000f

    } else if (endTime != fxStickerEntity.gVideoEndTime) {
        isUpdate = true
        fxStickerEntity.gVideoEndTime = endTime + 1
        fxStickerEntity.endTime = fxStickerEntity.gVideoEndTime / 1000f

    }
    // The renderer is refreshed only when a bound actually changed, and the returned flag tells
    // the caller whether that happened.
    if (isUpdate) {
        //刷新特效
        mediaController.refreshCurrentFxSticker(
            this, fxStickerEntity, EffectOperateType.Update,
            effectType
        )
    }
    return isUpdate
}

/**
 * 删除贴图
 */
fun MediaDatabase.deleteSticker(fxStickerEntity: FxStickerEntity) {
    // Returning right after remove stops the for-loop from carrying on over a list it has just
    // changed.
    for (fxStickerEntity1 in mMediaCollection.getStickerList()) {
        if (fxStickerEntity1.id == fxStickerEntity.id) {
            mMediaCollection.getStickerList().remove(fxStickerEntity)
            return
        }
    }
}

fun MediaDatabase.updateStickerMirror(
    mediaController: EnMediaController,
    fxStickerEntity: FxStickerEntity
) {
    updateFxStickerMirror(mediaController, fxStickerEntity, 4)
}

fun MediaDatabase.updateFxStickerMirror(
    mediaController: EnMediaController,
    fxStickerEntity: FxStickerEntity,
    effectType: Int
) {
    // Steps the mirror state through 0, 1, 2, 3 and back to 0; any other value is left as it is,
    // but the refresh below still runs.
    if (fxStickerEntity.mirrorType == 0) {
        fxStickerEntity.mirrorType = 1
    } else if (fxStickerEntity.mirrorType == 1) {
        fxStickerEntity.mirrorType = 2
    } else if (fxStickerEntity.mirrorType == 2) {
        fxStickerEntity.mirrorType = 3
    } else if (fxStickerEntity.mirrorType == 3) {
        fxStickerEntity.mirrorType = 0
    }

    //刷新特效
    mediaController.refreshCurrentFxSticker(
        this, fxStickerEntity, EffectOperateType.Update, effectType
    )
}

fun MediaDatabase.addSticker(
    resId: Int, stickerName: String?, path: String?, mediaController: EnMediaController
): FxStickerEntity? {
    // A sticker needs a positive resource id or a path. Only resId == 0 with a path reads the
    // file; otherwise the png type and the 2000 ms default are kept.
    if (resId <= 0 && path == null) {
        return null
    }
    var stickerType = "png"
    var giftDuration = 2000
    if (resId == 0 && path != null) {
        val ext = FileUtil.getExtensionName(path)
        if (ext.lowercase(Locale.ROOT) == "gif") {
            val mixedInfoEntity = Tools.getMediaInfoHelper(path)
            val entTime = mixedInfoEntity.durationMs
            if (entTime > 0) {
                // GIFs of at least 1000 ms keep their own length. Shorter ones get whole loops, at
                // least two, until 500 ms is reached: 300 gives 600, and 100 gives 200, 300, 400,
                // 500.
                if (entTime >= 1000) {
                    giftDuration = entTime.toInt()
                } else {
                    var i = entTime * 2
                    while (i < 500) {
                        i += entTime
                    }
                    giftDuration = i.toInt()
                }
            }
            mixedInfoEntity.release()
            stickerType = "gif"
        } else if (ext.lowercase(Locale.ROOT) == "png") {
            val mixedInfoEntity = Tools.getMediaInfoHelper(path)
            val fileTime = mixedInfoEntity.durationMs
            if (fileTime > 0) {
                // Same rounding for png files, with a 2000 ms floor and type "apng": 700 gives
                // 1400, then 2100.
                if (fileTime >= 2000) {
                    giftDuration = fileTime.toInt()
                } else {
                    var i = fileTime * 2
                    while (i < 2000) {
                        i += fileTime
                    }
                    giftDuration = i.toInt()
                }
            }
            mixedInfoEntity.release()
            stickerType = "apng"
        }
    }
    // The new sticker starts at the controller's current render time, in milliseconds.
    val stickerStartTime: Long = mediaController.renderTime.toLong()
    // mediaTotalTime is multiplied by 1000 to compare with milliseconds. The end is clamped to the
    // project end; e.g. a total of 10 s, a render time of 9000 and a duration of 2000 give 11000,
    // clamped to 10000.
    val stickerEndTime = if (giftDuration.toFloat() >= mediaTotalTime * 1000) {
        (mediaTotalTime * 1000).toLong()
    } else {
        var endTime = stickerStartTime + giftDuration
        if (endTime > mediaTotalTime * 1000) {
            endTime = (mediaTotalTime * 1000).toLong()
        }
        endTime
    }
    // Spans under 500 ms are rejected; with the numbers above, a render time of 9700 would leave
    // 300 ms and return null.
    if (stickerEndTime - stickerStartTime < 500f) {
        return null
    }
    //初始化贴图border
    val border = getStickerBorder(path, mediaController)
    return getSticker(
        resId,
        stickerName,
        path,
        stickerType,
        stickerStartTime,
        stickerEndTime,
        border,
        mediaController
    )
}

/**
 * Builds the entity from the border: width = right − left, height = bottom − top. One serial value
 * serves as uuid, id and sort, so a newer sticker wins the sort test in getFxStickerByTime. The
 * sticker is centred in the GL view, and the view size is recorded with it. After the add, the
 * list is re-sorted by startTime, so indices held from before can point elsewhere.
 */
private fun MediaDatabase.getSticker(
    resId: Int,
    stickerName: String?,
    path: String?,
    stickerType: String,
    stickerStartTime: Long,
    stickerEndTime: Long,
    border: IntArray,
    mediaController: EnMediaController
): FxStickerEntity {
    val stickerWidth = (border[2] - border[0]).toFloat()
    val stickerHeight = (border[3] - border[1]).toFloat()
    val fxStickerEntity = FxStickerEntity()
    val serialUUID: Int = getSerialUUID()
    fxStickerEntity.uuid = serialUUID
    fxStickerEntity.id = serialUUID
    fxStickerEntity.sort = serialUUID
    fxStickerEntity.path = path
    fxStickerEntity.resId = resId
    fxStickerEntity.resName = stickerName
    fxStickerEntity.startTime = stickerStartTime / 1000f
    fxStickerEntity.endTime = stickerEndTime / 1000f
    fxStickerEntity.gVideoStartTime = stickerStartTime
    fxStickerEntity.gVideoEndTime = stickerEndTime
    fxStickerEntity.stickerPosX = mediaController.glViewWidth / 2f
    fxStickerEntity.stickerPosY = mediaController.glViewHeight / 2f
    fxStickerEntity.stickerWidth = stickerWidth
    fxStickerEntity.stickerHeight = stickerHeight
    fxStickerEntity.stickerRotation = 0f
    fxStickerEntity.border = border
    fxStickerEntity.stickerModifyViewWidth = mediaController.glViewWidth.toFloat()
    fxStickerEntity.stickerModifyViewHeight = mediaController.glViewHeight.toFloat()
    fxStickerEntity.stickerType = stickerType
    mMediaCollection.getStickerList().add(fxStickerEntity)
    //重新排序
    val comparator: Comparator<FxStickerEntity> =
        Comparator<FxStickerEntity> { desc1, desc2 ->
            desc1.startTime
                .compareTo(desc2.startTime)
        }
    Collections.sort(mMediaCollection.getStickerList(), comparator)
    return fxStickerEntity
}

/**
 * Returns {left, top, right, bottom} with left and top at 0. A config.json in the same folder as
 * the image sets the width to its "size" fraction of the view width, 0.2 by default. Without it
 * the width is 128 × scaleSize × glViewWidth / 720, where scaleSize is the image width / 200,
 * never below 1.
 */
fun MediaDatabase.getStickerBorder(path: String?, mediaController: EnMediaController): IntArray {
    val border = IntArray(4)
    border[0] = 0
    border[1] = 0
    var fileConfig: File
    var jsPath = ""
    var isUseConfigData = false
    if (path != null) {
        jsPath = path.substring(0, path.lastIndexOf("/") + 1)
        jsPath += "config.json"
        val calcFile = File(jsPath)
        fileConfig = calcFile
        if (fileConfig.exists()) {
            isUseConfigData = true
        }
    }
    var scaleSize = 1f
    var whScale = 1f
    if (path != null) {
        // Example: a 400×300 image in a 1080-wide view gives scaleSize 2, width 128·2·1080/720 =
        // 384 and height 384·0.75 = 288. With a null path the factors stay 1, giving width 192 for
        // a 1080-wide view.
        val wh = GraphicUtil.getImageInfo(path)
        scaleSize = wh[0] / 200.0f
        if (scaleSize < 1f) {
            scaleSize = 1f
        }
        whScale = 1.0f * wh[1] / wh[0]
    }
    if (isUseConfigData) {
        try {
            val json = FileUtil.read(jsPath)

            val jsonObject = JSONObject(json)
            var stickerInitScale = 0.2f
            if (jsonObject.has("size")) {
                stickerInitScale = jsonObject.getDouble("size").toFloat()
            }
            border[2] = (mediaController.glViewWidth * stickerInitScale).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    } else {
        border[2] = (128 * scaleSize * mediaController.glViewWidth / 720).toInt()
    }
    border[3] = (border[2] * whScale).toInt()
    return border
}


/**
 * Assigns the database to the controller's fxMediaDatabase before refreshing, then passes the
 * caller's effect type through.
 */
fun EnMediaController.refreshCurrentFxSticker(
    mMediaDB: MediaDatabase,
    fxStickerEntity: FxStickerEntity,
    effectOperateType: EffectOperateType,
    effectType: Int
) {
    fxMediaDatabase = mMediaDB
    refreshStickerData(effectType, effectOperateType, fxStickerEntity)
}

fun EnMediaController.refreshCurrentSticker(
    mMediaDB: MediaDatabase,
    fxStickerEntity: FxStickerEntity,
    effectOperateType: EffectOperateType
) {
    fxMediaDatabase = mMediaDB
    refreshStickerData(
        4, effectOperateType, fxStickerEntity
    )
}

fun EnMediaController.refreshStickerData(
    type: Int, effectOperateType: EffectOperateType,
    fxStickerEntity: FxStickerEntity
) {
    // A call arriving while the flag is set is logged and dropped, not queued; the flag is cleared
    // at the end of a completed run.
    if (mutex_init_data) {
        EnToolLog.i(
            EnVideoEditor.getLogCategory(),
            TAG, "EnMediaController.initData return-1"
        )
        return
    }
    mutex_init_data = true
    // The type is mapped to an effect id, and any existing node is looked up by that id plus the
    // entity id.
    val effectId: Int = getRefreshEffectId(type)
    var effect: VideoClipSticker? =
        enEffectManager.getStickerEffectById(effectId, fxStickerEntity.id)
    if (effectOperateType === EffectOperateType.Delete) {
        enEffectManager.removeStickerEffect(effectId, fxStickerEntity.id)
        if (effect != null) {
            effect.removeFromParent()
        }
    } else {
        // Add always creates a new node. Update reuses the stored one; if none is stored, nothing
        // is applied, though the listener is still notified.
        if (effectOperateType === EffectOperateType.Add) {
            effect = timeline.videoStickerMgr.addVideoClipSticker(effectId)
        }
        if (effect != null) {
            setStickerEffectParams(effect, fxStickerEntity, effectId)
        }
    }

    if (iMediaListener != null) {
        iMediaListener.onEffectRefreshComplete(effectOperateType)
    }
    mutex_init_data = false
}


fun EnMediaController.setStickerEffectParams(
    videoClipSticker: VideoClipSticker,
    fxStickerEntity: FxStickerEntity, effectId: Int
) {
    // Entity seconds are converted with TimeUtil.getSToUs and shifted by appendTime. Only the
    // in-point is clamped at zero.
    val startTimelineTime =
        TimeUtil.getSToUs(fxStickerEntity.startTime) + appendTime
    val endTimelineTime =
        TimeUtil.getSToUs(fxStickerEntity.endTime) + appendTime
    videoClipSticker.inPoint = if (startTimelineTime < 0L) 0L else startTimelineTime
    videoClipSticker.outPoint = endTimelineTime
    // Effect id 10 takes its trim range and volume from the entity; every other id is set to loop.
    if (10 == effectId) {
        videoClipSticker.trimIn = TimeUtil.getSToUs(fxStickerEntity.trimStartTime)
        videoClipSticker.trimOut = TimeUtil.getSToUs(fxStickerEntity.trimEndTime)
        videoClipSticker.volume = fxStickerEntity.volume.toDouble()
    } else {
        videoClipSticker.setLoop(true)
    }
    // Scale comes from the entity's pixel size relative to the current GL view size.
    val scale: Float = CustomStickerLayout.getScaleFromOldLayout(
        glViewWidth, glViewHeight, fxStickerEntity.stickerWidth.toInt(),
        fxStickerEntity.stickerHeight.toInt(), 0.1f
    )
    val vec2Scale = Vec2(scale, scale)
    videoClipSticker.scale = vec2Scale
    // A positive resId takes precedence over the file path.
    if (fxStickerEntity.resId > 0) {
        videoClipSticker.setResId(fxStickerEntity.resId)
    } else {
        videoClipSticker.setFilePath(fxStickerEntity.path)
    }
    videoClipSticker.rotateDegree = fxStickerEntity.stickerRotation
    // Position is normalised by the view size, so a sticker at the view centre maps to 0.5, 0.5.
    val vec3 = Vec3(
        fxStickerEntity.stickerPosX / glViewWidth,
        fxStickerEntity.stickerPosY / glViewHeight, 0f
    )
    videoClipSticker.setPosition(vec3, false)
    // Only case 0 resets both flags. Cases 1 to 3 each set a single flag and leave the other as
    // the node already had it.
    when (fxStickerEntity.mirrorType) {
        0 -> {
            videoClipSticker.hMirror = false
            videoClipSticker.vMirror = false
        }

        1 -> {
            videoClipSticker.hMirror = true
        }

        2 -> {
            videoClipSticker.vMirror = true
        }

        3 -> {
            videoClipSticker.hMirror = false
        }
    }
    //设置透明度
    videoClipSticker.alpha = fxStickerEntity.markAlpha / 100.0f
    // Drag keyframes get the same appendTime offset. The node is then registered under effectId
    // and the entity id, so later Update and Delete calls find it.
    effectMoveDrag(videoClipSticker, fxStickerEntity.moveDragList, appendTime)
    enEffectManager.addStickerEffect(
        effectId,
        fxStickerEntity.id, videoClipSticker
    )
}
