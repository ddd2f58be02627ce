/*
 * Manages hand-drawn sticker entries for a MediaDatabase. addDrawSticker derives a time window
 * from the controller's render time and returns null when it is shorter than 500. Otherwise it
 * builds an FxStickerEntity from the drawn Rect, appends it to mMediaCollection.drawStickerList
 * and re-sorts that list by startTime. Lookups scan drawStickerList, while mirror and time updates
 * go through the shared sticker helpers with type code 6. refreshCurrentDrawSticker stores the
 * database on the controller before asking it to refresh that sticker type.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import android.graphics.Rect
import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType

import java.util.Collections
import java.util.Comparator

/**
 * 根据时间获取涂鸦信息
 * @param time 时间(毫秒)
 */
fun MediaDatabase.getDrawStickerByTime(time: Int): FxStickerEntity? {
    // Divides by 1000 to match the stored startTime/endTime scale. For example, 2500 becomes 2.5,
    // which matches a sticker spanning 2.0–3.0; endTime is exclusive.
    val curTime = time / 1000f
    var fxStickerEntity: FxStickerEntity? = null
    for (stickerEntity in drawStickerList) {
        if (curTime >= stickerEntity.startTime && curTime < stickerEntity.endTime) {
            //同一时间有多个时取排序最大的
            if (fxStickerEntity == null || stickerEntity.sort > fxStickerEntity.sort) {
                fxStickerEntity = stickerEntity
            }
        }
    }
    return fxStickerEntity
}

/**
 * 根据ID获取涂鸦
 * @param id 涂鸦ID
 */
fun MediaDatabase.getDrawStickerById(id: Int): FxStickerEntity? {
    for (stickerEntity in drawStickerList) {
        if (stickerEntity.id == id) {
            // Returns the first entry in list order with this id.
            return stickerEntity
        }
    }
    return null
}

/**
 * 删除涂鸦
 * @param fxStickerEntity 涂鸦
 */
fun MediaDatabase.deleteDrawSticker(fxStickerEntity: FxStickerEntity) {
    val itr = mMediaCollection.drawStickerList.iterator()
    while (itr.hasNext()) {
        val mStickerEntity = itr.next()
        if (mStickerEntity.id == fxStickerEntity.id) {
            // Stops after the first id match, so at most one entry is removed per call.
            mMediaCollection.drawStickerList.remove(fxStickerEntity)
            return
        }
    }
}

/**
 * 更新涂鸦镜像
 *@param fxStickerEntity 涂鸦
 */
fun MediaDatabase.updateDrawMirror(
    mediaController: EnMediaController,
    fxStickerEntity: FxStickerEntity
) {
    // 6 is the same type code that updateDrawTime and refreshCurrentDrawSticker pass to the shared
    // sticker helpers.
    this.updateFxStickerMirror(mediaController, fxStickerEntity, 6)
}

/**
 * 更新涂鸦时间
 * @param fxStickerEntity 涂鸦
 * @param startTime 开始时间
 * @param endTime 结束时间
 * @return 是否有效修改
 */
fun MediaDatabase.updateDrawTime(
    mediaController: EnMediaController, fxStickerEntity: FxStickerEntity, startTime: Long,
    endTime: Long
): Boolean {
    // Returns the helper's result unchanged.
    return this.updateFxStickerTime(
        mediaController,
        fxStickerEntity,
        startTime,
        endTime,
        6
    )

}

/**
 * 添加涂鸦
 *@param path 结果文件路径
 *@param rect 涂鸦区域
 */
fun MediaDatabase.addDrawSticker(
    path: String, rect: Rect,
    mediaController: EnMediaController
): FxStickerEntity? {
    // These are a default length of 2000 and a minimum length of 500, compared against renderTime
    // and mediaTotalTime * 1000.
    val drawDurationTime = 2000
    val viewModifyDuration = 500
    val gVideoStartTime = mediaController.renderTime
    val gVideoEndTime: Long
    // Media no longer than 2000 ends the window at the media end. For example, mediaTotalTime 1.5
    // gives an end of 1500; with renderTime 1200 the window is 300, so the sticker is rejected.
    if (drawDurationTime >= mediaTotalTime * 1000) {
        gVideoEndTime = (mediaTotalTime * 1000).toLong()
    } else {
        // Otherwise the window is start + 2000, clamped to the media end. For example, with total
        // 10 and renderTime 9000, the end is 11000, clamped to 10000.
        gVideoEndTime = (gVideoStartTime + drawDurationTime).let {
            if (it > mediaTotalTime * 1000)
                (mediaTotalTime * 1000).toLong()
            else it.toLong()
        }
    }
    // Returns null before anything is added to the list.
    if (gVideoEndTime - gVideoStartTime < viewModifyDuration) {
        return null
    }

    // The border is [0, 0, width, height] of the drawn rect.
    val border = getDrawStickerBorder(this, rect, mediaController)

    val fxStickerEntity =
        getDrawSticker(this, rect, path, gVideoStartTime.toLong(), gVideoEndTime, border, mediaController)
    return fxStickerEntity
}

private fun getDrawSticker(mediaDatabase: MediaDatabase, paintRect: Rect, path: String, gVideoStartTime: Long,
                                  gVideoEndTime: Long, border: IntArray, mediaController: EnMediaController): FxStickerEntity {
    val width = (border[2] - border[0]).toFloat()
    val height = (border[3] - border[1]).toFloat()
    val fxStickerEntity = FxStickerEntity()

    fxStickerEntity.uuid = mediaDatabase.serialUUID
    fxStickerEntity.resId = 0
    fxStickerEntity.resName = "UserAddSticker"
    // id and sort both take the uuid, so a newer drawing with a higher uuid is the one
    // getDrawStickerByTime returns when drawings overlap.
    fxStickerEntity.id = fxStickerEntity.uuid
    fxStickerEntity.sort = fxStickerEntity.uuid
    fxStickerEntity.path = path
    // Stores seconds-style floats alongside the raw values, for example 3000 becomes 3.0.
    fxStickerEntity.startTime = gVideoStartTime / 1000f
    fxStickerEntity.endTime = gVideoEndTime / 1000f
    fxStickerEntity.gVideoStartTime = gVideoStartTime
    fxStickerEntity.gVideoEndTime = gVideoEndTime

    // The position is the rect's center. For example, Rect(100, 200, 300, 260) gives (200.0,
    // 230.0) with a size of 200 × 60.
    fxStickerEntity.stickerPosX = paintRect.exactCenterX()
    fxStickerEntity.stickerPosY = paintRect.exactCenterY()
    fxStickerEntity.stickerWidth = width
    fxStickerEntity.stickerHeight = height

    fxStickerEntity.stickerRotation = 0f
    fxStickerEntity.border = border
    fxStickerEntity.stickerModifyViewWidth = mediaController.glViewWidth.toFloat()
    fxStickerEntity.stickerModifyViewHeight = mediaController.glViewHeight.toFloat()
    fxStickerEntity.stickerType = "png"

    mediaDatabase.mMediaCollection.drawStickerList.add(fxStickerEntity)

    val comparator = Comparator.comparing { fxSticker: FxStickerEntity ->
        fxSticker.startTime
    }
    // Collections.sort is stable, so stickers with equal start times keep their insertion order.
    Collections.sort(mediaDatabase.mMediaCollection.drawStickerList, comparator)
    return fxStickerEntity
}

private fun getDrawStickerBorder(mediaDatabase: MediaDatabase, paintRect: Rect,
        mediaController: EnMediaController): IntArray {
    // Ignores both the database and the controller; the border depends only on the rect's size.
    return intArrayOf(0, 0, paintRect.width(), paintRect.height())
}

/**
 * 刷新当前涂鸦
 * @param mMediaDB 媒体参数
 * @param fxStickerEntity 实体
 * @param effectOperateType 类型
 */
fun EnMediaController.refreshCurrentDrawSticker(
    mMediaDB: MediaDatabase, fxStickerEntity: FxStickerEntity, effectOperateType: EffectOperateType
) {
    // The database is stored on the controller before refreshStickerData runs.
    fxMediaDatabase = mMediaDB
    this.refreshStickerData(6, effectOperateType, fxStickerEntity)
}
