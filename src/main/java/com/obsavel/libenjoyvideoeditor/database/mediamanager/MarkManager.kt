/*
 * Creates, finds, deletes and repositions the watermark text and sticker entities of a
 * MediaDatabase, with each new mark spanning the whole video. For text, getMarkText builds the
 * entity and inserts it into the sorted text list. initMarkSubtitleStyleU3D then resolves its
 * style and places it at the corner held in the file-level current_mark_gravity, and finally a
 * border is built from the measured text size. updateMarkTextLocation advances that shared gravity
 * before re-running the style step, so the corner choice carries over between calls and into later
 * additions. A new sticker replaces the whole mark sticker list, and the EnMediaController
 * extensions hand the database and an entity to the controller for redraw.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.R
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.getAppContext
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

/**
 * Shared by every call in this process: updateMarkTextLocation writes it and
 * initMarkSubtitleStyleU3D copies it into the entity, so a text added after a move starts at the
 * last chosen corner rather than the bottom right.
 */
var current_mark_gravity = GRAVITY_RIGHT_LOW

/**
 * Matches on TextId among texts that have no fxDynalTextEntity and are not cover text; the
 * isMarkText flag is not checked, and null is returned when nothing matches.
 */
fun MediaDatabase.getMarkById(textId: Int): TextEntity? {
    for (textEntity in this.totalTextList) {
        if (textEntity.fxDynalTextEntity == null && !textEntity.isCoverText && textEntity.TextId == textId) {
            return textEntity
        }
    }
    return null
}

/**
 * Takes milliseconds and compares in seconds with inclusive bounds, e.g. 2500 becomes 2.5 and
 * matches a text spanning 0 to 2.5; the first match in list order wins.
 */
fun MediaDatabase.getMarkTextByTime(time: Int): TextEntity? {
    val timeSec = time / 1000f
    for (textEntity in this.totalTextList) {
        if (textEntity.isMarkText
            && timeSec >= textEntity.startTime
            && timeSec <= textEntity.endTime
        ) {
            return textEntity
        }
    }
    return null
}

/**
 * Same inclusive seconds test as for text, over markStickerList only; returns null if the list is
 * empty or no sticker covers the time.
 */
fun MediaDatabase.getMarkStickerByTime(time: Int): FxStickerEntity? {
    var fxStickerEntity: FxStickerEntity? = null
    val timeSec = time / 1000f
    val stickerList = this.markStickerList
    for (markSticker in stickerList) {
        if (timeSec >= markSticker.startTime && timeSec <= markSticker.endTime) {
            fxStickerEntity = markSticker
            break
        }
    }
    return fxStickerEntity
}

/**
 * 删除水印文字实体
 * @param textEntity 水印实体
 */
fun MediaDatabase.deleteMarkText(textEntity: TextEntity) {
    val totalList = this.totalTextList
    val iterator = totalList.iterator()
    while (iterator.hasNext()) {
        val currentText = iterator.next()
        // Matched by uuid, not by reference, so a copy of the entity with the same uuid also
        // removes the stored one; the break right after the removal stops the loop before the
        // iterator is advanced again.
        if (currentText.uuid == textEntity.uuid) {
            totalList.remove(currentText)
            break
        }
    }
}

/**
 * 删除水印贴纸实体
 * @param fxStickerEntity 水印贴纸实体
 */
fun MediaDatabase.deleteMarkSticker(fxStickerEntity: FxStickerEntity) {
    val markList = this.markStickerList
    // Removal relies on FxStickerEntity equality; if nothing matches, the list is left unchanged.
    markList.remove(fxStickerEntity)
}

/**
 * 更新水印文字实体的内容、轨道信息。
 * @param findText 被编辑的水印文字实体
 * @return 更新后的水印文字实体
 */
fun MediaDatabase.updateMarkTextTitle(
    findText: TextEntity,
    title: String,
    mediaController: EnMediaController
): TextEntity {
    findText.apply {
        this.title = title
        this@updateMarkTextTitle.initSubtitleStyleU3D(
            findText,
            findText.subtitleU3dId,
            findText.subtitleU3dPath,
            mediaController,
            true
        )
        startTime = 0f
        // getTotalDuration is treated as milliseconds, e.g. 30000 gives an end time of 30 seconds,
        // and the range is reset to the full video on every title change.
        endTime = this@updateMarkTextTitle.getTotalDuration() / 1000f
        // The border is built after the style call so it reads whatever text_width and text_height
        // that call left on the entity.
        val border = IntArray(4)
        border[0] = 0
        border[1] = 0
        border[2] = text_width
        border[3] = text_height
        this.border = border
        // The millisecond copies are derived from the second values just set, e.g. 30f becomes
        // 30000.
        gVideoStartTime = (startTime * 1000f).toLong()
        gVideoEndTime = (endTime * 1000f).toLong()
    }
    return findText
}

/**
 * 更新水印位置
 */
fun MediaDatabase.updateMarkTextLocation(findText: TextEntity, mediaController: EnMediaController): TextEntity {
    // 顺时针切换到下一个角
    current_mark_gravity = when (findText.subtitleInitGravity) {
        //左上 -> 右上
        GRAVITY_LEFT_UPPER -> GRAVITY_RIGHT_UPPER
        //右上 -> 右下
        GRAVITY_RIGHT_UPPER -> GRAVITY_RIGHT_LOW
        //左下 -> 左上
        GRAVITY_LEFT_LOW -> GRAVITY_LEFT_UPPER
        //右下 -> 左下
        GRAVITY_RIGHT_LOW -> GRAVITY_LEFT_LOW
        else -> GRAVITY_RIGHT_LOW
    }
    // isUpdate is false here, so the new corner is applied to offset_x and offset_y whenever
    // subtitleInitIsGravity is 1; e.g. a text at GRAVITY_RIGHT_LOW moves to GRAVITY_LEFT_LOW.
    this.initMarkSubtitleStyleU3D(
        findText,
        findText.subtitleU3dId,
        findText.subtitleU3dPath,
        mediaController,
        false
    )
    val border = IntArray(4)
    border[0] = 0
    border[1] = 0
    border[2] = findText.text_width
    border[3] = findText.text_height
    findText.border = border
    return findText
}

/**
 * 添加水印文字，时长覆盖整个视频
 */
fun MediaDatabase.addMarkText(
    title: String,
    effectPath: String,
    mediaController: EnMediaController
): TextEntity {
    val startTime = 0f
    val endTime = this.getTotalDuration() / 1000f
    // Mode 1 is what later makes refreshCurrentMarkText take its first branch.
    val effectMode = 1
    val findText = this.getMarkText(title, startTime, endTime, effectMode, mediaController)
    // The path is stored before styling because the style call reads it back from the entity.
    findText.subtitleU3dPath = effectPath
    this.initMarkSubtitleStyleU3D(
        findText,
        findText.subtitleU3dId,
        findText.subtitleU3dPath,
        mediaController,
        false
    )
    val border = IntArray(4)
    border[0] = 0
    border[1] = 0
    border[2] = findText.text_width
    border[3] = findText.text_height
    findText.border = border
    findText.gVideoStartTime = (findText.startTime * 1000f).toLong()
    findText.gVideoEndTime = (findText.endTime * 1000f).toLong()
    return findText
}

/**
 * 创建水印文字实体并加入文字列表（按开始时间排序）
 */
fun MediaDatabase.getMarkText(
    title: String,
    startTime: Float,
    endTime: Float,
    effectMode: Int,
    mediaController: EnMediaController
): TextEntity {
    // The new text starts centred in the GL view; for a corner-gravity style,
    // initMarkSubtitleStyleU3D overwrites these offsets.
    val offsetX = mediaController.glViewWidth / 2f
    val offsetY = mediaController.glViewHeight / 2f
    val textSize = 50f
    val isBold = false
    val isShadow = false
    val isSkew = false
    val textAlpha = 255
    val textAlign = 0
    val fontType = "3"
    val mText = TextEntity()
    // One serial value serves as uuid, TextId, id and sort, so getMarkById and deleteMarkText both
    // find this entity through it.
    val uuid = this.getSerialUUID()
    mText.uuid = uuid
    mText.effectMode = effectMode
    mText.TextId = uuid
    mText.id = uuid
    mText.sort = uuid
    mText.title = title
    mText.size = textSize
    mText.font_type = fontType
    mText.isBold = isBold
    mText.isSkew = isSkew
    mText.isShadow = isShadow
    mText.textAlpha = textAlpha
    mText.subtitleTextAlign = textAlign
    mText.offset_x = offsetX
    mText.offset_y = offsetY
    mText.rotate = 0f
    mText.startTime = startTime
    mText.endTime = endTime
    mText.textModifyViewWidth = mediaController.glViewWidth.toFloat()
    mText.textModifyViewHeight = mediaController.glViewHeight.toFloat()
    mText.outline_width = 0
    mText.isMarkText = true
    this.mMediaCollection.textList.add(mText)
    // Collections.sort is stable, so a mark starting at 0 goes ahead of later-starting texts and
    // after any others that also start at 0.
    Collections.sort(this.mMediaCollection.textList, Comparator<TextEntity> { n1, n2 ->
        n1.startTime.compareTo(n2.startTime)
    })
    return mText
}

/**
 * 初始化水印文字的U3D样式，并按九宫格位置计算坐标
 */
fun MediaDatabase.initMarkSubtitleStyleU3D(
    findText: TextEntity,
    subtitleU3dId: Int?,
    mSubtitleU3dPath: String?,
    mediaController: EnMediaController,
    isUpdate: Boolean
) {
    // A null path leaves the entity untouched, including its gravity and offsets.
    if (mSubtitleU3dPath == null) {
        return
    }
    val subtitleU3dPath: String = mSubtitleU3dPath
    val glViewWidth = mediaController.glViewWidth
    val glViewHeight = mediaController.glViewHeight
    findText.subtitleU3dPath = subtitleU3dPath
    // 素材所在目录
    val textPicPath: String
    // For "a/b/c" the material directory becomes "a/b/" and the stored path "a/b/c/"; for "a/b/c/"
    // the directory is also "a/b/" and the stored path stays as given.
    if (!subtitleU3dPath.endsWith("/")) {
        textPicPath = subtitleU3dPath.substring(0, subtitleU3dPath.lastIndexOf("/") + 1)
        findText.subtitleU3dPath = subtitleU3dPath + File.separator
    } else {
        val pathStr = subtitleU3dPath.substring(0, subtitleU3dPath.length - 1)
        textPicPath = pathStr.substring(0, pathStr.lastIndexOf("/") + 1)
    }
    findText.subtitleU3dId = subtitleU3dId
    this.getFxSubtitleStyleU3D(findText, glViewWidth, textPicPath)
    val markMarginRight = getAppContext().resources.getDimensionPixelSize(R.dimen.mark_margin_right)
    val markMarginBottom = getAppContext().resources.getDimensionPixelSize(R.dimen.mark_margin_bottom)
    findText.subtitleIsFadeShow = 0
    // The gravity is overwritten on every call, including updates, even though offsets are only
    // moved when isUpdate is false.
    findText.subtitleInitGravity = current_mark_gravity
    if (!isUpdate && findText.subtitleInitIsGravity == 1) {
        // Offsets are the centre of the text cell, so half the cell size is kept from the edge;
        // e.g. for GRAVITY_RIGHT_LOW with a width of 1080, a cellWidth of 200 and a margin of 20,
        // offset_x is 1080 - 100 - 20 = 960. Only the four corners add the dimension margins;
        // cells 2, 4, 5, 6 and 8 sit flush against their edge or in the centre.
        when (findText.subtitleInitGravity) {
            GRAVITY_LEFT_UPPER -> {
                findText.offset_x = findText.cellWidth / 2f + markMarginRight
                findText.offset_y = findText.cellHeight / 2f + markMarginBottom
            }
            2 -> {
                findText.offset_x = glViewWidth / 2f
                findText.offset_y = findText.cellHeight / 2f
            }
            GRAVITY_RIGHT_UPPER -> {
                findText.offset_x = glViewWidth - findText.cellWidth / 2f - markMarginRight
                findText.offset_y = findText.cellHeight / 2f + markMarginBottom
            }
            4 -> {
                findText.offset_x = findText.cellWidth / 2f
                findText.offset_y = glViewHeight / 2f
            }
            5 -> {
                findText.offset_x = glViewWidth / 2f
                findText.offset_y = glViewHeight / 2f
            }
            6 -> {
                findText.offset_x = glViewWidth - findText.cellWidth / 2f
                findText.offset_y = glViewHeight / 2f
            }
            GRAVITY_LEFT_LOW -> {
                findText.offset_x = findText.cellWidth / 2f + markMarginRight
                findText.offset_y = glViewHeight - findText.cellHeight / 2 - markMarginBottom
            }
            8 -> {
                findText.offset_x = glViewWidth / 2f
                findText.offset_y = glViewHeight - findText.cellHeight / 2f
            }
            GRAVITY_RIGHT_LOW -> {
                findText.offset_x = glViewWidth - findText.cellWidth / 2f - markMarginRight
                findText.offset_y = glViewHeight - findText.cellHeight / 2f - markMarginBottom
            }
            else -> {
            }
        }
    }
}

/**
 * 添加水印贴纸，时长覆盖整个视频
 */
fun MediaDatabase.addMarkSticker(path: String, mediaController: EnMediaController): FxStickerEntity? {
    // An empty path yields null and leaves the current mark sticker in place.
    if (path == "") {
        return null
    }
    val stickerTypeStr = "png"
    val stickerStartTime = 0L
    // Kept in milliseconds here; getSticker divides by 1000 for the second fields.
    val stickerEndTime = this.getTotalDuration().toLong()
    val stickerBorder = this.getStickerBorder(path, mediaController)
    return this.getSticker(
        0,
        "",
        path,
        stickerTypeStr,
        stickerStartTime,
        stickerEndTime,
        stickerBorder,
        mediaController
    )
}

/**
 * 创建水印贴纸实体，替换原有的水印贴纸列表
 */
private fun MediaDatabase.getSticker(
    resId: Int,
    stickerName: String,
    path: String,
    stickerTypeStr: String,
    stickerStartTime: Long,
    stickerEndTime: Long,
    border: IntArray,
    mediaController: EnMediaController
): FxStickerEntity {
    // Size is the border span, e.g. a border of 0, 0, 120, 80 gives a 120 by 80 sticker.
    val stickerWidth = (border[2] - border[0]).toFloat()
    val stickerHeight = (border[3] - border[1]).toFloat()
    val fxStickerEntity = FxStickerEntity()
    val uuid = this.getSerialUUID()
    fxStickerEntity.uuid = uuid
    fxStickerEntity.id = uuid
    fxStickerEntity.sort = uuid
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
    fxStickerEntity.stickerType = stickerTypeStr
    // A fresh list is assigned, so at most one mark sticker exists and any earlier one is dropped.
    this.mMediaCollection.markStickerList = ArrayList()
    this.mMediaCollection.markStickerList.add(fxStickerEntity)
    return fxStickerEntity
}

/**
 * 刷新当前水印文字
 */
fun EnMediaController.refreshCurrentMarkText(
    mMediaDB: MediaDatabase,
    textEntity: TextEntity,
    effectOperateType: EffectOperateType
) {
    // The database is handed over first so the refresh below works against the current data.
    this.setFxMediaDatabase(mMediaDB)
    // The whole-degree rotation is rounded from rotate_rest before the refresh reads the entity.
    textEntity.textRotation = Math.round(textEntity.rotate_rest)
    // effectMode 1, as set by addMarkText, sends one code and any other mode sends the other.
    if (textEntity.effectMode == 1) {
        this.refreshTextData(11, effectOperateType, textEntity)
    } else {
        this.refreshTextData(1, effectOperateType, textEntity)
    }
}

/**
 * 刷新当前水印贴纸
 */
fun EnMediaController.refreshCurrentMarkSticker(
    mMediaDB: MediaDatabase,
    fxStickerEntity: FxStickerEntity,
    effectOperateType: EffectOperateType
) {
    this.setFxMediaDatabase(mMediaDB)
    // Stickers always use the single code 15, whatever their fields hold.
    this.refreshStickerData(15, effectOperateType, fxStickerEntity)
}

/**
 * These resolve to 1, 7, 3 and 9, the corner cells of a 3×3 grid numbered row by row from the top
 * left.
 */
private const val GRAVITY_LEFT_UPPER = 1
/**
 * Each value is derived from the one before, so changing GRAVITY_LEFT_UPPER shifts all four
 * corners while the literal cases 2, 4, 5, 6 and 8 in initMarkSubtitleStyleU3D stay fixed.
 */
private const val GRAVITY_LEFT_LOW = GRAVITY_LEFT_UPPER + 6
private const val GRAVITY_RIGHT_UPPER = GRAVITY_LEFT_LOW - 4
private const val GRAVITY_RIGHT_LOW = GRAVITY_RIGHT_UPPER + 6
