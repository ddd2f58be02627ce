/*
 * Text stickers that carry an FxDynalTextEntity are managed as extensions on MediaDatabase and
 * EnMediaController, working on the shared totalTextList. The database-side functions create,
 * find, delete, retime and restyle those entries. The style-changing ones then call
 * refreshCurrentDynalText or refreshAllDynalText to push them to the renderer. Both refresh paths
 * go through refreshDynalText, which looks up each entry's DynSubtitleSticker in enEffectManager
 * by the entry's id. setDynalTextEffectParams copies every field onto the sticker and registers it
 * under that id again.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxDynalTextEntity
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity
import com.obsavel.libenjoyvideoeditor.manager.EnEffectManager
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.TimeUtil
import com.obsavel.libgeneral.log.EnToolLog

import hl.productor.aveditor.Vec3
import hl.productor.aveditor.Vec4
import hl.productor.aveditor.effect.DynSubtitleSticker

/**
 * Only an entry that has an FxDynalTextEntity and a matching id is removed, and only the first
 * one. The break ends the loop right after the removal, so the iterator is not advanced over the
 * list it just changed. The renderer is not refreshed here.
 */
fun MediaDatabase.deleteDynalText(textEntity: TextEntity) {
    val textList = totalTextList
    for (m_text in textList) {
        if (m_text.fxDynalTextEntity != null) {
            if (m_text.id == textEntity.id) {
                textList.remove(m_text)
                break
            }
        }
    }
}

fun MediaDatabase.getDynalTextByTime(renderTime: Int): TextEntity? {
    var textEntity2: TextEntity? = null
    // renderTime is in milliseconds and the entries' times are in seconds, so 2500 becomes 2.5.
    var time = renderTime / 1000f
    for (m_text in totalTextList) {
        if (m_text.fxDynalTextEntity != null
            && !m_text.isCoverText && !m_text.isMarkText
        ) {
            // The range is half-open, so a sticker ending at exactly 2.5 s is not shown at 2.5 s.
            // Among overlapping stickers the one with the larger sort wins; with equal sort the
            // earlier entry in the list stays, because the test is strictly greater.
            if (time >= m_text.startTime && time < m_text.endTime) {
                if (textEntity2 == null) {
                    textEntity2 = m_text
                } else if (m_text.sort > textEntity2.sort) {
                    textEntity2 = m_text
                }
            }
        }
    }
    return textEntity2
}

fun MediaDatabase.getDynalTextById(textId: Int): TextEntity? {
    for (m_text in totalTextList) {
        if (m_text.fxDynalTextEntity != null && !m_text.isCoverText && !m_text.isMarkText) {
            // The match is on TextId, not on id, which the delete and refresh paths use.
            if (m_text.TextId == textId) {
                return m_text
            }
        }
    }
    return null
}

fun MediaDatabase.updateDyanlTextTitle(
    textEntity: TextEntity,
    title: String,
    mediaController: EnMediaController
): TextEntity {
    var textEntity = textEntity
    // A text that is not a dynamic sticker is returned as it was; otherwise the caller gets
    // whatever updateTextTitle returns.
    if (textEntity.fxDynalTextEntity == null) {
        return textEntity
    }
    textEntity = this.updateTextTitle(textEntity, title, mediaController)
    return textEntity
}

fun MediaDatabase.updateDynalTextTime(
    mediaController: EnMediaController,
    findText: TextEntity,
    startTime: Long,
    endTime: Long
): Boolean {
    // The same type code, 14, is passed by refreshCurrentDynalText to refreshTextDynalData.
    return this.updateFxTextTime(
        mediaController,
        findText,
        startTime,
        endTime,
        14
    )

}

fun MediaDatabase.addDynalText(title: String, mediaController: EnMediaController): TextEntity? {
    var glViewHeight = mediaController.glViewHeight

    val effectTime: Int = 2000
    var time = mediaController.renderTime / 1000f
    // The default span is 2 s from the current render time, clamped to mediaTotalTime. Example:
    // total 10 s and renderTime 9000 give start 9 and end 10. When the whole project is 2 s or
    // shorter, the end is simply the total length.
    var endTime: Float = if ((effectTime / 1000f) >= this!!.mediaTotalTime) {
        this!!.mediaTotalTime
    } else {
        var defaultEndTime = time + effectTime / 1000f
        if (defaultEndTime > this!!.mediaTotalTime) {
            this!!.mediaTotalTime
        } else {
            defaultEndTime
        }
    }
    // Returns null when less than half a second remains. For example, renderTime 9800 on a 10 s
    // project leaves 0.2 s.
    if (endTime - time < 0.5f) return null
    val effectMode = 0
    val findText = getText(
        title, time, endTime, effectMode,
        mediaController, null
    )
    findText.offset_y = glViewHeight.toFloat()
    // The net result is offset_y = glViewHeight - text_height / 2. For example, a height of 1080
    // with a text_height of 100 gives 1030.
    if (findText.offset_y == glViewHeight.toFloat()) {
        findText.offset_y = glViewHeight - findText.text_height / 2f
    }
    if (findText.fxDynalTextEntity == null) {
        findText.fxDynalTextEntity = FxDynalTextEntity()
    }
    findText.fxDynalTextEntity?.text_width = findText.text_width
    findText.fxDynalTextEntity?.text_height = findText.text_height
    // The hit border starts at the origin and spans the measured text size.
    findText.border = intArrayOf(
        0, 0, findText.text_width,
        findText.text_height
    )
    // Seconds become milliseconds here: a start of 9.0 gives 9000.
    findText.gVideoStartTime = (findText.startTime * 1000).toLong()
    findText.gVideoEndTime = (findText.endTime * 1000).toLong()
    return findText

}

/*
* 应用到全部文字
* */
fun MediaDatabase.settingApplyAllDynalText(
    mediaController: EnMediaController, textEntity: TextEntity
) {
    for (fxTextEntity in totalTextList) {
        //字幕贴纸
        if (fxTextEntity.fxDynalTextEntity != null && fxTextEntity.id != textEntity.id) {
            fxTextEntity.subtitleTextAlign = textEntity.subtitleTextAlign
            fxTextEntity.isBold = textEntity.isBold
            fxTextEntity.isSkew = textEntity.isSkew//是否斜体
            fxTextEntity.isShadow = textEntity.isShadow //是否阴影
            fxTextEntity.outline_width = textEntity.outline_width
            fxTextEntity.textAlpha = textEntity.textAlpha
            fxTextEntity.color = textEntity.color//文字颜色
            fxTextEntity.startColor = textEntity.startColor //渐变开始颜色
            fxTextEntity.endColor = textEntity.endColor //渐变结束颜色
            fxTextEntity.outline_color = textEntity.outline_color
            //描边开始颜色
            fxTextEntity.outline_startcolor = textEntity.outline_startcolor
            //描边结束颜色
            fxTextEntity.outline_endcolor = textEntity.outline_endcolor
            fxTextEntity.font_type = textEntity.font_type
        }
    }
    //所有的字幕贴纸
    mediaController.refreshAllDynalText(this, EffectOperateType.Update)
}


fun MediaDatabase.updateDynalText(
    mediaController: EnMediaController,
    textEntity: TextEntity,
    subtitleTextAlign: Int? = null,
    isBold: Boolean? = null,
    isSkew: Boolean? = null,
    isShadow: Boolean? = null,
    outlineWidth: Int? = null,
    textAlpha: Int? = null,
    textColor: Int? = null,
    outlineColor: Int? = null,
    startColor: Int? = null,
    endColor: Int? = null,
    outline_startcolor: Int? = null,
    outline_endcolor: Int? = null,
    textFontType: String? = null
) {
    // A null argument leaves the matching field unchanged, so callers pass only what they edit.
    subtitleTextAlign?.let {
        textEntity.subtitleTextAlign = it
    }
    isBold?.let {
        textEntity.isBold = it
    }
    isSkew?.let {
        textEntity.isSkew = it
    }
    isShadow?.let {
        textEntity.isShadow = it
    }
    outlineWidth?.let {
        textEntity.outline_width = it
    }
    textAlpha?.let {
        textEntity.textAlpha = it
    }
    textColor?.let {
        textEntity.color = it
        // The fill gradient ends are only applied together with textColor. Passing startColor
        // without textColor changes nothing.
        startColor?.let {
            textEntity.startColor = it
        }
        endColor?.let {
            textEntity.endColor = it
        }
    }
    outlineColor?.let {
        textEntity.outline_color = it
        // The outline gradient ends are likewise only applied when outlineColor is non-null.
        outline_startcolor?.let {
            textEntity.outline_startcolor = it
        }
        outline_endcolor?.let {
            textEntity.outline_endcolor = it
        }
    }
    textFontType?.let {
        textEntity.font_type = it
    }
    //当前的动态贴纸
    mediaController.refreshCurrentDynalText(
        this, textEntity, EffectOperateType.Update
    )
}

fun EnMediaController.setSubtitleMode(enable: Boolean) {
    // Nothing happens when timelineContext is null.
    timelineContext?.setSubtileMode(enable);

}

fun EnMediaController.refreshCurrentDynalText(
    mMediaDB: MediaDatabase,
    textEntity: TextEntity,
    effectOperateType: EffectOperateType
) {
    if (isMultiplexing) {
        copyTextEntity = textEntity
    }
    fxMediaDatabase = mMediaDB
    // rotate_rest is rounded to the whole degrees that setDynalTextEffectParams sends to
    // setRotateDegree; 44.5 becomes 45.
    textEntity.textRotation = Math.round(textEntity.rotate_rest)
    refreshTextDynalData(14, effectOperateType, textEntity)
}

fun EnMediaController.refreshTextDynalData(
    type: Int,
    effectOperateType: EffectOperateType,
    textEntity: TextEntity
) {
    // mutex_init_data is a re-entrancy flag, not a lock: a call made while it is set returns
    // without doing any work. Every exit path clears it again, including the early return for a
    // null database.
    if (mutex_init_data) return
    mutex_init_data = true
    if (fxMediaDatabase == null) {
        mutex_init_data = false
        return
    }
    refreshDynalText(effectOperateType, textEntity)
    if (iMediaListener != null) {
        // The listener hears about the refresh only after the sticker has been updated.
        iMediaListener?.onEffectRefreshComplete(effectOperateType)
    }
    mutex_init_data = false
    EnToolLog.i(
        EnVideoEditor.logCategory, arrayOf(
            TAG, "initData end~"
        )
    )
}

fun EnMediaController.refreshAllDynalText(
    mMediaDB: MediaDatabase,
    effectOperateType: EffectOperateType
) {
    // Unlike refreshTextDynalData, the database is stored before the guard check, so it is
    // replaced even when this refresh is skipped.
    fxMediaDatabase = mMediaDB
    if (mutex_init_data) return
    mutex_init_data = true
    if (fxMediaDatabase == null) {
        mutex_init_data = false
        return
    }

    for (fxTextEntity in fxMediaDatabase.totalTextList) {
        if (fxTextEntity.fxDynalTextEntity == null) {
            continue
        }
        // Entries without an FxDynalTextEntity are plain text and are left alone. The listener
        // below is told once, after the whole loop.
        refreshDynalText(effectOperateType, fxTextEntity)
    }


    if (iMediaListener != null) {
        iMediaListener?.onEffectRefreshComplete(effectOperateType)
    }
    mutex_init_data = false
    EnToolLog.i(
        EnVideoEditor.logCategory, arrayOf(
            TAG, "initData end~"
        )
    )
}

fun EnMediaController.refreshDynalText(effectOperateType: EffectOperateType, textEntity: TextEntity) {
    // Stickers are keyed in enEffectManager by the entry's id.
    var mDynSubtitleSticker =
        enEffectManager.getDynSubtitleEffectById(textEntity.id)
    when (effectOperateType) {
        EffectOperateType.Delete -> {
            mDynSubtitleSticker?.let {
                // The sticker leaves both the manager map and its parent; when none is found,
                // nothing happens.
                enEffectManager.removeDynSubtitleEffect(textEntity.id)
                it.removeFromParent()
            }
        }
        EffectOperateType.Add -> {
            // Add always creates a new sticker, even if one is already stored under this id. The
            // addDynSubtitleEffect call at the end of setDynalTextEffectParams is what makes it
            // findable later.
            mDynSubtitleSticker =
                timeline.videoStickerMgr.addDynSubtitleSticker(EnEffectManager.KEY_DYNA_SUBTITLE_EFFECT)
            mDynSubtitleSticker?.let {
                setDynalTextEffectParams(
                    it,
                    textEntity
                )
            }
        }
        else -> {
            // For Update and the other operations an entry with no stored sticker is skipped; no
            // sticker is created.
            mDynSubtitleSticker?.let {
                setDynalTextEffectParams(it, textEntity)
            }
        }
    }
}

fun EnMediaController.setDynalTextEffectParams(
    subtitleSticker: DynSubtitleSticker,
    textEntity: TextEntity
) {
    // Entry times in seconds are converted with TimeUtil.getSToUs and shifted by appendTime. Only
    // the start is clamped at 0.
    var start_time = TimeUtil.getSToUs(textEntity.startTime) + appendTime
    val end_time = TimeUtil.getSToUs(textEntity.endTime) + appendTime
    if (start_time < 0) start_time = 0
    subtitleSticker.setInPoint(start_time)
    subtitleSticker.setOutPoint(end_time)
    subtitleSticker.attributeApplier.setText(textEntity.title)
    // The font size is capped at 200.
    val fontSize = if (textEntity.size > 200) 200.0f else textEntity.size
    var displayWidthScale = 1f
    // In landscape the line height is scaled by the aspect ratio: 1920x1080 gives about 1.78,
    // while portrait and square views keep 1.
    if (glViewWidth > glViewHeight) {
        displayWidthScale = glViewWidth * 1f / glViewHeight
    }
    subtitleSticker.setNormLineHeight(
        textEntity.scale * displayWidthScale
    )
    subtitleSticker.attributeApplier.setTextFontSize(fontSize)
    val v4Color = Vec4.argb2Vec4(textEntity.color)
    // The alpha of the color is replaced by textAlpha: 255 gives 1.0 and 128 gives about 0.5.
    v4Color.w = textEntity.textAlpha / 255f
    subtitleSticker.attributeApplier.setTextColor(v4Color)
    //字幕渐变
    if (textEntity.startColor != 0 && textEntity.endColor != 0) {
        // The fill gradient is used only when both ends are non-zero; otherwise it is cleared with
        // a count of 0. The outline block below passes true as the first argument where this one
        // passes false.
        subtitleSticker.attributeApplier.setTextGradientColor(
            false,
            arrayOf(
                Vec4.argb2Vec4(textEntity.startColor),
                Vec4.argb2Vec4(textEntity.endColor)
            ),
            null,
            2
        )
    } else {
        subtitleSticker.attributeApplier.setTextGradientColor(false, null, null, 0)
    }
    subtitleSticker.setRotateDegree(textEntity.textRotation.toFloat())

    // Pixel offsets become fractions of the view, so offset_x 540 on a 1080-wide view gives 0.5.
    val position = Vec3(
        textEntity.offset_x / glViewWidth,
        textEntity.offset_y / glViewHeight, 0f
    )
    subtitleSticker.setPosition(position, false)

    subtitleSticker.attributeApplier.setTextFontName(
        textEntity.font_type
    )
    subtitleSticker.attributeApplier.setTextBold(textEntity.isBold)
    subtitleSticker.attributeApplier.setShadow(textEntity.isShadow)
    subtitleSticker.attributeApplier.setTextItalic(textEntity.isSkew)
    subtitleSticker.attributeApplier.setTextAligin(textEntity.subtitleTextAlign)
    subtitleSticker.attributeApplier.setTextKern(textEntity.spacing)
    subtitleSticker.alpha = textEntity.textAlpha / 255f

    // Every case sets both mirror flags: 0→1→2→3 gives none, horizontal, both, then vertical
    // only. Values outside 0..3 change nothing.
    when (textEntity.mirrorType) {
        0 -> {
            subtitleSticker.setHMirror(false)
            subtitleSticker.setVMirror(false)
        }
        1 -> {
            subtitleSticker.setHMirror(true)
            subtitleSticker.setVMirror(false)
        }
        2 -> {
            subtitleSticker.setHMirror(true)
            subtitleSticker.setVMirror(true)
        }
        3 -> {
            subtitleSticker.setHMirror(false)
            subtitleSticker.setVMirror(true)
        }
    }

    //描边设置
    var outline_width = textEntity.outline_width.toFloat()
    // The stroke scales with the capped font size: an outline_width of 5 at font size 60 gives
    // 3.0.
    outline_width *= fontSize / 100
    subtitleSticker.attributeApplier.setTextStrokeWidth(outline_width)
    // The stroke width is set even when it is negative, but the stroke color is set only when it
    // is 0 or more.
    if (textEntity.outline_width >= 0) {
        val v4OutlineColor = Vec4.argb2Vec4(textEntity.outline_color)
        if (textEntity.outline_startcolor != 0 && textEntity.outline_endcolor != 0) {
            subtitleSticker.attributeApplier.setTextGradientColor(
                true,
                arrayOf(
                    Vec4.argb2Vec4(textEntity.outline_startcolor),
                    Vec4.argb2Vec4(textEntity.outline_endcolor)
                ),
                null,
                2
            )
            // With an outline gradient the stroke color is fully opaque. Without one it takes the
            // text alpha.
            v4OutlineColor.w = 1.0f
        } else {
            subtitleSticker.attributeApplier.setTextGradientColor(true, null, null, 0)
            v4OutlineColor.w = textEntity.textAlpha / 255f
        }
        subtitleSticker.attributeApplier.setTextStrokeColor(v4OutlineColor)
    }

    val fxDynalTextEntity = textEntity.fxDynalTextEntity
    if (fxDynalTextEntity != null) {
        //漂浮效果
        subtitleSticker!!.setMoveDir(fxDynalTextEntity.move_direction)
        subtitleSticker!!.setMoveSpeed(fxDynalTextEntity.move_speed)
        subtitleSticker!!.setLoop(fxDynalTextEntity.is_loop)
        subtitleSticker!!.setDurAdaptiveMove(fxDynalTextEntity.isDurAdaptiveMove)
        // Both offsets get the same vector, which moves only along x by movePosition.
        subtitleSticker!!.setMoveOffset(
            Vec3(fxDynalTextEntity.movePosition, 0f, 0f),
            Vec3(fxDynalTextEntity.movePosition, 0f, 0f)
        )
    }
    // This registers the sticker under the entry's id again, replacing the stored one on Add and
    // storing the same one again on Update.
    enEffectManager.addDynSubtitleEffect(textEntity.id, subtitleSticker)

}
