/*
 * Keeps at most one watermark sticker in the collection. addWaterMark replaces any existing one
 * with a sticker anchored at the bottom-right of the GL view, covering the whole media duration,
 * and deleteWaterMark clears it.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity

fun MediaDatabase.addWaterMark(resId: Int, border: IntArray, margin: Int, glViewWidth: Int, glViewHeight: Int) {
    mMediaCollection.waterMarkStickerList.clear()
    // border[2] and border[3] are taken as the sticker's width and height.
    val w = border[2].toFloat()
    val h = border[3].toFloat()
    // Center of the sticker, placed at the bottom-right corner inset by the margin
    val stickerPosX = glViewWidth - w / 2 - margin
    val stickerPosY = glViewHeight - h / 2 - margin
    val fxStickerEntity = FxStickerEntity()
    val uuid = serialUUID
    fxStickerEntity.uuid = uuid
    fxStickerEntity.id = 0
    fxStickerEntity.path = ""
    fxStickerEntity.resId = resId
    fxStickerEntity.resName = "watermark"
    fxStickerEntity.startTime = 0f
    fxStickerEntity.endTime = mediaTotalTime
    fxStickerEntity.stickerPosX = stickerPosX
    fxStickerEntity.stickerPosY = stickerPosY
    fxStickerEntity.stickerWidth = w
    fxStickerEntity.stickerHeight = h
    fxStickerEntity.border = border
    // The view size is stored with the sticker as the reference frame for its position and size.
    fxStickerEntity.stickerModifyViewWidth = glViewWidth.toFloat()
    fxStickerEntity.stickerModifyViewHeight = glViewHeight.toFloat()
    mMediaCollection.waterMarkStickerList.add(fxStickerEntity)
}

fun MediaDatabase.deleteWaterMark() {
    mMediaCollection.waterMarkStickerList.clear()
}
