/*
 * Kotlin extension functions on MediaDatabase and EnMediaController that manage a "cover": a first
 * clip flagged isAppendCover, plus text entities flagged isCoverText. removeCoverEffect takes the
 * cover clip out of clipList and the controller, parks it in coverClip and saves the controller's
 * appendTime; addCoverEffect puts it back and restores that time, so the two are meant to be
 * called as a pair in that order. Cover texts are built by the getCoverText overloads into
 * mMediaCollection.textList, which is kept sorted by startTime, and are pushed to the renderer
 * through refreshCurrentCoverText. While isCoverMultiplexing is on, every refreshed text becomes
 * copyCoverTextEntity, and new cover texts copy its style. The top-level vars are process-wide and
 * shared by every MediaDatabase, with no synchronization.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity
import com.obsavel.libenjoyvideoeditor.initSingleClipEffect
import com.obsavel.libenjoyvideoeditor.initThemeEffect
import com.obsavel.libenjoyvideoeditor.manager.EnFileManager
import com.obsavel.libenjoyvideoeditor.resetEffectDataTime
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.tool.VideoEditData
import com.obsavel.libenjoyvideoeditor.util.BitMapUtils
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.TimeUtil
import com.obsavel.libenjoyvideoeditor.util.getAppContext
import com.obsavel.libgeneral.EnToolScreen

import hl.productor.fxlib.Utility

import java.io.File
import java.util.Collections

import ljh.opengl.command.GLFont

/**
 * Holds the cover clip that removeCoverEffect took out until addCoverEffect reinserts it at index
 * 0; null means nothing is parked.
 */
private var coverClip: MediaClip? = null
/**
 * Style template for new cover texts. refreshCurrentCoverText sets it while multiplexing is on,
 * and setMultiplexingCoverTextValue(false) clears it.
 */
var copyCoverTextEntity: TextEntity? = null
var isCoverMultiplexing: Boolean = false
/**
 * Controller appendTime saved by removeCoverEffect and written back by addCoverEffect only after a
 * parked clip was actually reinserted.
 */
private var copyAppendTime = 0L
/**
 * Returns the removed cover's duration, or 0 when the list is empty or clip 0 is not a cover. The
 * controller's appendTime is saved and zeroed before either check, so it stays 0 even when nothing
 * is removed.
 */
fun MediaDatabase.removeCoverEffect(mediaController: EnMediaController?): Int {
    copyAppendTime = mediaController?.appendTime ?: 0L
    mediaController?.appendTime = 0L
    var coverDuration = 0
    val mediaClips = clipList
    if (mediaClips.size == 0) return coverDuration
    // Parks clip 0 first, then clears it again below if it is not a cover, so coverClip ends
    // non-null only when a cover was really removed.
    coverClip = mediaClips[0]
    coverClip?.run {
        if (isAppendCover) {
            mediaClips.removeAt(0)
            // This is in MediaClip.duration units, which addCoverEffect treats as milliseconds
            // when it converts with getMsToUs.
            coverDuration += duration.toInt()
            mediaController?.run {
                // Removing effect 0 keeps the controller's per-clip effects aligned with clipList
                // indices after the shift.
                this.removeClipEffect(0)
            }
        } else {
            coverClip = null
        }
    }
    if (coverDuration > 0) {
        mediaController?.run {
            //刷新所有位置的特效
            this.resetEffectDataTime(this@removeCoverEffect, true)
            // Total time is re-read from the timeline after removal and converted from
            // microseconds to seconds.
            this@removeCoverEffect.mediaTotalTime = TimeUtil.getUsToS(mediaController.timeline.getDuration())
        }
    }
    return coverDuration
}

/**
 * 恢复之前移除的首片及其特效
 */
fun MediaDatabase.addCoverEffect(mediaController: EnMediaController?) {
    // When coverClip is null, nothing is inserted and the controller's appendTime is set to 0.
    // Because isAdd stays false, copyAppendTime is then neither restored nor cleared.
    var isAdd = false
    val mediaClips = clipList
    var appendTime = 0L
    var isRemoveCover = false
    coverClip?.run cover@{
        mediaClips.add(0, this)
        mediaController?.run {
            this.addClipEffect(this@addCoverEffect, 0, this@cover)
        }
        // appendTime is the cover length in microseconds while resetEffectDataTime runs, for
        // example a 3000 ms cover gives 3000000 µs. The value saved in copyAppendTime replaces it
        // afterwards.
        appendTime = TimeUtil.getMsToUs(this.duration)
        isAdd = true
        // Clearing the parked clip makes a second addCoverEffect call a no-op for the clip list.
        coverClip = null
        isRemoveCover = true
    }
    mediaController?.run {
        this.appendTime = appendTime
    }
    if (isAdd) {
        mediaController?.run {
            //刷新所有位置的特效
            this.resetEffectDataTime(this@addCoverEffect, isRemoveCover)
            this@addCoverEffect.mediaTotalTime = TimeUtil.getUsToS(mediaController.timeline.getDuration())
            // Restores the appendTime saved by removeCoverEffect and resets the saved copy, so it
            // is applied once.
            this.appendTime = copyAppendTime
            copyAppendTime = 0L
        }
    }
}

/**
 * Removes the cover only if clip 0 carries isAppendCover. Unlike removeCoverEffect, it does not
 * park the clip, touch appendTime or recompute times.
 */
fun MediaDatabase.deleteCoverClip(mediaController: EnMediaController?) {
    val mediaClips = clipList
    if (mediaClips.size == 0) return
    val appendCoverClip = mediaClips[0]
    if (appendCoverClip.isAppendCover) {
        mediaClips.removeAt(0)
        mediaController?.run {
            this.removeClipEffect(0)
        }
    }
}

/**
 * Replaces any existing cover with mediaClip. If the list held only the old cover, it is empty
 * after the delete, and the new clip is not added.
 */
fun MediaDatabase.addCoverClip(mediaController: EnMediaController?, mediaClip: MediaClip) {
    deleteCoverClip(mediaController)
    val mediaClips = clipList
    if (mediaClips.size == 0) return
    mediaClips.add(0, mediaClip)
    mediaController?.run {
        this.addClipEffect(this@addCoverClip, 0, mediaClip)
    }
}

/**
 * Turning multiplexing off also drops the style template, so later cover texts start from
 * defaults.
 */
fun MediaDatabase.setMultiplexingCoverTextValue(isMultiplex: Boolean) {
    isCoverMultiplexing = isMultiplex
    if (!isMultiplex) {
        copyCoverTextEntity = null
    }
}

/**
 * This runs on its own thread and returns at once, so callers cannot tell when the files are gone.
 * textPicAddList is copied and cleared before the thread starts; any exception is printed and
 * ends the loop. With isSave, an image stays on disk only when a cover text with effectMode 1
 * still points at it.
 */
fun MediaDatabase.releaseCoverTextCache(isSave: Boolean) {
    // Only the flag is reset here; copyCoverTextEntity keeps its last value.
    isCoverMultiplexing = false
    // The snapshot and clear happen on the calling thread, so the worker iterates its own list and
    // new additions to textPicAddList are not touched by it.
    val picList = ArrayList(textPicAddList)
    textPicAddList.clear()
    Thread(Runnable {
        try {
            val iterator = picList.iterator()
            while (iterator.hasNext()) {
                val textPicAdd = iterator.next()
                var isDel = true
                if (isSave) {
                    // totalTextList is read from the worker thread at whatever state it has when
                    // the loop reaches each image.
                    totalTextList.forEach {
                        if (it.isCoverText) {
                            if (it.effectMode == 1 && it.subtitleTextPath == textPicAdd) {
                                isDel = false
                            }
                        }
                    }
                }
                if (isDel) {
                    FileUtil.deleteAll(textPicAdd)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }).start()
}

/**
 * Returns the first cover text whose TextId matches, or null. Texts without isCoverText are
 * ignored even when their id matches.
 */
fun MediaDatabase.getCoverTextById(textId: Int): TextEntity? {
    totalTextList.forEach {
        if (it.isCoverText && it.TextId == textId) {
            return it
        }
    }
    return null
}

/**
 * get cover TextEntity by time
 *
 */
fun MediaDatabase.getCoverTextByTime(time: Int) : TextEntity? {
    // time is in milliseconds and is compared in seconds with inclusive bounds. For example, 150
    // gives 0.15, which falls inside the default 0 to 0.3 cover text. Among overlapping cover
    // texts the highest sort wins, and on a tie the one met first in totalTextList stays.
    var coverText: TextEntity? = null
    val timeRealStart = time / 1000f
    for (textEntity in totalTextList) {
        if (textEntity.isCoverText) {
            if (timeRealStart >= textEntity.startTime && timeRealStart <= textEntity.endTime) {
                //数值大的排在前面
                if (coverText == null || textEntity.sort > coverText.sort) {
                    coverText = textEntity
                }
            }
        }
    }
    return coverText
}

/**
 * Only removes the entity from totalTextList; nothing is sent to the controller.
 */
fun MediaDatabase.deleteCoverText(textEntity: TextEntity) {
    totalTextList.remove(textEntity)
}

fun MediaDatabase.deleteAllCoverText(mediaController: EnMediaController?) {
    val totalTextList = totalTextList
    // Matches are collected first so totalTextList is not modified while it is being iterated.
    val textEntityList = ArrayList<TextEntity>()
    totalTextList.forEach {
        if (it.isCoverText) {
            textEntityList.add(it)
        }
    }
    textEntityList.forEach {
        totalTextList.remove(it)
        // With no controller, the texts are removed from data only and the renderer is not told.
        if (mediaController == null) return@forEach
        mediaController.refreshCurrentCoverText(this@deleteAllCoverText, it, EffectOperateType.Delete)
    }
}

fun MediaDatabase.updateCoverTextTitle(findText: TextEntity, title: String, mediaController: EnMediaController): TextEntity {
    return updateTextTitle(findText, title, mediaController)
}

/**
 * Copies alignment, weight, slant, shadow, outline, alpha, colors and font from textEntity to
 * every other cover text, matched by id. Size, scale, position and times are left alone. Each
 * changed text is then sent to the controller as an Update.
 */
fun MediaDatabase.settingApplyAllCoverText(mediaController: EnMediaController, textEntity: TextEntity) {
    totalTextList.forEach {
        if (it.isCoverText && it.id != textEntity.id) {
            it.subtitleTextAlign = textEntity.subtitleTextAlign//0左对齐,1中心对齐
            it.isBold = textEntity.isBold//是否加粗
            it.isSkew = textEntity.isSkew//是否为斜体
            it.isShadow = textEntity.isShadow//文字是否有阴影
            it.outline_width = textEntity.outline_width//描边宽度
            it.textAlpha = textEntity.textAlpha
            it.color = textEntity.color//文字正常默认颜色
            //渐变色-颜色
            it.startColor = textEntity.startColor
            it.endColor = textEntity.endColor
            it.outline_color = textEntity.outline_color
            //渐变色-颜色
            it.outline_startcolor = textEntity.outline_startcolor
            it.outline_endcolor = textEntity.outline_endcolor
            it.font_type = textEntity.font_type
            if (it.effectMode == 1) {
                //重新创建图片
                var path: String? = null
                try {
                    val subtitleTextPath = it.subtitleTextPath
                    if (subtitleTextPath != null) {
                        // The directory is the part of subtitleTextPath before U3D_TEXT_PIC_PATH.
                        // If that marker is absent, lastIndexOf gives -1, substring throws, and
                        // the catch falls back to the parent directory of subtitleU3dPath.
                        path = subtitleTextPath.substring(0, subtitleTextPath.lastIndexOf(EnFileManager.U3D_TEXT_PIC_PATH))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    val subtitleU3dPath = it.subtitleU3dPath
                    if (subtitleU3dPath != null) {
                        if (!subtitleU3dPath.endsWith("/")) {
                            // Both branches give the parent directory. For example, both
                            // "a/b/style" and "a/b/style/" become "a/b/".
                            path = subtitleU3dPath.substring(0, subtitleU3dPath.lastIndexOf("/") + 1)
                        } else {
                            path = subtitleU3dPath.substring(0, subtitleU3dPath.length - 1)
                            path = path.substring(0, path.lastIndexOf("/") + 1)
                        }
                    }
                }
                // Rebuilds the text image for effectMode 1 so the copied style shows up in the
                // picture, not only in the fields.
                BitMapUtils.getSubtitleStyleTextBitMap(it, mediaController.glViewWidth, path)
            }
            mediaController.refreshCurrentCoverText(this@settingApplyAllCoverText, it, EffectOperateType.Update)
        }
    }
}

/**
 * add default caption to 0 millisecond position
 */
fun MediaDatabase.addCoverText(title: String, mediaController: EnMediaController): TextEntity {
    // A default cover text runs from 0 to 0.3 s in plain mode. A multiplexing template may still
    // switch it to effectMode 1, which is why the mode is checked again below.
    val startTime = 0f
    val endTime = 0.3f
    val textEffectMode = 0
    val text = getCoverText(title, startTime, endTime, textEffectMode, mediaController)
    if (text.effectMode == 1) {
        initCoverSubtitleStyleU3D(text, text.subtitleU3dId, text.subtitleU3dPath, mediaController, false)
    }
    // The border is set from the measured size, and the video times are kept in milliseconds, for
    // example 0.3 s becomes 300.
    text.border = intArrayOf(0, 0, text.text_width, text.text_height)
    text.gVideoStartTime = (text.startTime * 1000).toLong()
    text.gVideoEndTime = (text.endTime * 1000).toLong()
    // The flag is set after getCoverText has already added the entity to textList, so it is
    // unflagged while inside that call.
    text.isCoverText = true
    return text
}

/**
 * 添加首片字幕
 * @param title String
 * @param startTime Float
 * @param endTime Float
 * @param effectMode Int
 * @param mediaController EnMediaController
 * @return TextEntity
 */
fun MediaDatabase.getCoverText(title: String, startTime: Float, endTime: Float, effectMode: Int, mediaController: EnMediaController): TextEntity {
    // Creates a text centered in the GL view with fixed defaults, adds it to textList and re-sorts
    // the list. uuid, TextId, id and sort all take serialUUID.
    val offset_x = mediaController.glViewWidth / 2.0f
    val offset_y = mediaController.glViewHeight / 2.0f
    val this_text_size = 50.0f
    val this_bold = false
    val this_shadow = true
    val this_skew = false
    val this_alpha = 255
    val this_subtext_align = 0
    val this_typeface = "3"
    val text = TextEntity()
    text.uuid = serialUUID
    text.effectMode = effectMode
    text.TextId = text.uuid
    text.id = text.uuid
    text.sort = text.uuid
    text.title = title
    text.size = this_text_size
    if (EnToolScreen.getScreenWidth(getAppContext()) >= 1080 && text.size == 50.0f) {
        // toByteArray uses UTF-8, so the limit counts bytes. "Hello" (5 bytes) is enlarged to 100
        // with scale 0.104, while a 4-character CJK title (12 bytes) stays at 50.
        if (title.toByteArray().size <= 10) {
            text.size = 100.0f
            text.scale = 0.104f
        }
    }
    text.font_type = this_typeface
    text.isBold = this_bold
    text.isSkew = this_skew
    text.isShadow = this_shadow
    text.textAlpha = this_alpha
    text.subtitleTextAlign = this_subtext_align
    text.offset_x = offset_x
    text.offset_y = offset_y
    // A multiplexing template overrides position, font, size, scale, mode, U3D style and colors,
    // so repeated cover texts look alike.
    if (isCoverMultiplexing) {
        copyCoverTextEntity?.run {
            text.offset_x = this.offset_x
            text.offset_y = this.offset_y
            text.font_type = this.font_type
            text.color = this.color
            text.size = this.size
            text.scale = this.scale
            text.effectMode = this.effectMode
            if (this.effectMode == 0) {
                text.size = this.size
            }
            text.subtitleU3dPath = this.subtitleU3dPath
            text.subtitleU3dId = this.subtitleU3dId
            text.isBold = this.isBold
            text.isSkew = this.isSkew
            text.isShadow = this.isShadow
            text.textAlpha = this.textAlpha
            text.subtitleTextAlign = this.subtitleTextAlign
            text.startColor = this.startColor
            text.endColor = this.endColor
            text.outline_color = this.outline_color
            text.outline_startcolor = this.outline_startcolor
            text.outline_endcolor = this.outline_endcolor
        }
    }
    // Measurement follows the effectMode argument, not text.effectMode after a template was
    // applied. The width and height feed the border set by callers.
    if (effectMode == 0) {
        val widthAndHeight = GLFont.getTextWidthHeightNew(text)
        text.text_width = widthAndHeight[0]
        text.text_height = widthAndHeight[1]
        text.cellWidth = widthAndHeight[0].toFloat()
        text.cellHeight = widthAndHeight[1].toFloat()
    }
    text.rotate = 0.0f
    text.startTime = startTime
    text.endTime = endTime
    text.textModifyViewWidth = mediaController.glViewWidth.toFloat()
    text.textModifyViewHeight = mediaController.glViewHeight.toFloat()
    mMediaCollection.textList.add(text)
    val comparator: Comparator<TextEntity> = Comparator { n1, n2 ->
        n1.startTime.compareTo(n2.startTime)
    }
    //按特效开始时间排序
    Collections.sort(mMediaCollection.textList, comparator)
    return text
}

/**
 * Rebuilds a cover text from an existing one, keeping its uuid, title and times but not its style,
 * position or effectMode. Style comes from copyCoverTextEntity whenever one is set, whatever
 * isCoverMultiplexing says. No measurement is done here; the caller handles it.
 */
fun MediaDatabase.getCoverText(mediaController: EnMediaController, textEntity: TextEntity): TextEntity {
    val offset_x = mediaController.glViewWidth / 2.0f
    val offset_y = mediaController.glViewHeight / 2.0f
    val this_text_size = 50.0f
    val this_typeface = "3"
    val text = TextEntity()
    text.uuid = textEntity.uuid
    text.TextId = text.uuid
    text.id = text.uuid
    text.sort = text.uuid
    text.title = textEntity.title
    text.size = this_text_size
    text.font_type = this_typeface
    text.offset_x = offset_x
    text.offset_y = offset_y
    copyCoverTextEntity?.run {
        text.font_type = this.font_type
        text.isBold = this.isBold
        text.isSkew = this.isSkew
        text.isShadow = this.isShadow
        text.textAlpha = this.textAlpha
        text.subtitleTextAlign = this.subtitleTextAlign
        text.size = this.size
        text.scale = this.scale
        text.color = this.color
        text.startColor = this.startColor
        text.endColor = this.endColor
        text.outline_color = this.outline_color
        text.outline_startcolor = this.outline_startcolor
        text.outline_endcolor = this.outline_endcolor
    }
    text.rotate = 0.0f
    text.startTime = textEntity.startTime
    text.endTime = textEntity.endTime
    text.textModifyViewWidth = mediaController.glViewWidth.toFloat()
    text.textModifyViewHeight = mediaController.glViewHeight.toFloat()
    mMediaCollection.textList.add(text)
    val comparator: Comparator<TextEntity> = Comparator { n1, n2 ->
        n1.startTime.compareTo(n2.startTime)
    }
    //按特效开始时间排序
    Collections.sort(mMediaCollection.textList, comparator)
    return text
}

/**
 * Does nothing when the path is null. Otherwise it stores the path with a trailing separator,
 * passes the parent directory to getFxSubtitleStyleU3D, turns off fade-in and, for a new text, may
 * snap it to a preset position.
 */
fun MediaDatabase.initCoverSubtitleStyleU3D(findText: TextEntity, subtitleU3dId: Int?, mSubtitleU3dPath: String?, mediaController: EnMediaController, isUpdate: Boolean) {
    if (mSubtitleU3dPath == null) {
        return
    }
    val subtitlePath = mSubtitleU3dPath
    val mGlViewWidth = mediaController.glViewWidth
    val mGlViewHeight = mediaController.glViewHeight
    var svPath: String
    findText.subtitleU3dPath = subtitlePath
    if (!subtitlePath.endsWith("/")) {
        // For example, "a/b/style" gives svPath "a/b/" and a stored path of "a/b/style/".
        svPath = subtitlePath.substring(0, subtitlePath.lastIndexOf("/") + 1)
        findText.subtitleU3dPath = subtitlePath + File.separator
    } else {
        svPath = subtitlePath.substring(0, subtitlePath.length - 1)
        svPath = svPath.substring(0, svPath.lastIndexOf("/") + 1)
    }
    findText.subtitleU3dId = subtitleU3dId
    this.getFxSubtitleStyleU3D(findText, mGlViewWidth, svPath)
    findText.subtitleIsFadeShow = 0
    //字幕文件带参数
    if (!isUpdate) {
        // Presets apply only when not updating and when the style sets subtitleInitIsGravity to 1.
        // Values 1 to 9 walk a 3x3 grid row by row from top-left to bottom-right. Offsets are the
        // text center, so half the cell size keeps it inside the view; with a view 1080 wide and a
        // cell 200 wide, the right column gives offset_x 980. Any other value leaves the offsets
        // unchanged.
        when {
            findText.subtitleInitIsGravity == 1 -> {
                when {
                    //顶左
                    findText.subtitleInitGravity == 1 -> {
                        findText.offset_x = (findText.cellWidth / 2.0f)
                        findText.offset_y = (findText.cellHeight / 2.0f)
                    }
                    //顶中
                    findText.subtitleInitGravity == 2 -> {
                        findText.offset_x = mGlViewWidth / 2.0f
                        findText.offset_y = (findText.cellHeight / 2.0f)
                    }
                    //顶右
                    findText.subtitleInitGravity == 3 -> {
                        findText.offset_x = mGlViewWidth - (findText.cellWidth / 2.0f)
                        findText.offset_y = (findText.cellHeight / 2.0f)
                    }
                    //中左
                    findText.subtitleInitGravity == 4 -> {
                        findText.offset_x = (findText.cellWidth / 2.0f)
                        findText.offset_y = mGlViewHeight / 2.0f
                    }
                    //中间
                    findText.subtitleInitGravity == 5 -> {
                        findText.offset_x = mGlViewWidth / 2.0f
                        findText.offset_y = mGlViewHeight / 2.0f
                    }
                    //中右
                    findText.subtitleInitGravity == 6 -> {
                        findText.offset_x = mGlViewWidth - (findText.cellWidth / 2.0f)
                        findText.offset_y = mGlViewHeight / 2.0f
                    }
                    //底左
                    findText.subtitleInitGravity == 7 -> {
                        findText.offset_x = (findText.cellWidth / 2.0f)
                        findText.offset_y = mGlViewHeight - (findText.cellHeight / 2)
                    }
                    //底中
                    findText.subtitleInitGravity == 8 -> {
                        findText.offset_x = mGlViewWidth / 2.0f
                        findText.offset_y = mGlViewHeight - (findText.cellHeight / 2.0f)
                    }
                    //底右
                    findText.subtitleInitGravity == 9 -> {
                        findText.offset_x = mGlViewWidth - (findText.cellWidth / 2.0f)
                        findText.offset_y = mGlViewHeight - (findText.cellHeight / 2.0f)
                    }
                }
            }
        }

    }

}

fun MediaDatabase.updateCoverTextMirror(mediaController: EnMediaController, textEntity: TextEntity) {
    // Cycles the mirror state 0, 1, 2, 3 and back to 0. Any other value is left unchanged.
    if (textEntity.mirrorType == 0) {
        //左右翻转
        textEntity.mirrorType = 1
    } else if (textEntity.mirrorType == 1) {
        //上下翻转
        textEntity.mirrorType = 2
    } else if (textEntity.mirrorType == 2) {
        //左右+上下翻转
        textEntity.mirrorType = 3
    } else if (textEntity.mirrorType == 3) {
        //恢复正常
        textEntity.mirrorType = 0
    }

    // An effect text is drawn from a generated image, so the image is rebuilt with the same
    // directory logic as settingApplyAllCoverText before the refresh.
    if (textEntity.effectMode == 1) {
        //重新创建图片
        var path: String? = null
        try {
            val subtitleTextPath = textEntity.subtitleTextPath
            if (subtitleTextPath != null) {
                path = subtitleTextPath.substring(0, subtitleTextPath.lastIndexOf(EnFileManager.U3D_TEXT_PIC_PATH))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val subtitleU3dPath = textEntity.subtitleU3dPath
            if (subtitleU3dPath != null) {
                if (!subtitleU3dPath.endsWith("/")) {
                    path = subtitleU3dPath.substring(0, subtitleU3dPath.lastIndexOf("/") + 1)
                } else {
                    path = subtitleU3dPath.substring(0, subtitleU3dPath.length - 1)
                    path = path.substring(0, path.lastIndexOf("/") + 1)
                }
            }
        }
        BitMapUtils.getSubtitleStyleTextBitMap(textEntity, mediaController.glViewWidth, path)
    }
    //刷新文字特效
    mediaController.refreshCurrentCoverText(this, textEntity, EffectOperateType.Update)
}


/**
 * 更新当前文字信息
 * @param findText TextEntity
 * @param subtitleU3dId Int
 * @param subtitleU3dPath String
 * @param mediaController EnMediaController
 * @return TextEntity
 */
fun MediaDatabase.updateCoverTextFxEffect(findText: TextEntity, subtitleU3dId: Int?, subtitleU3dPath: String?, mediaController: EnMediaController): TextEntity {
    deleteText(findText)
    val textEntity = getCoverText(mediaController, findText)
    if (subtitleU3dId == 0 || subtitleU3dPath == null) {
        //未指定特效或者指定为空特效,则默认显示为正常身字幕
        textEntity.subtitleU3dId = 0
        textEntity.subtitleU3dPath = null
        textEntity.effectMode = 0
        val widthAndHeight = GLFont.getTextWidthHeightNew(textEntity)
        textEntity.text_width = widthAndHeight[0]
        textEntity.text_height = widthAndHeight[1]
        textEntity.cellWidth = widthAndHeight[0].toFloat()
        textEntity.cellHeight = widthAndHeight[1].toFloat()
    } else {
        //马上刷新一次特效数据--文字
        isUpdateTextFxEffect = true
        textEntity.effectMode = 1
        initCoverSubtitleStyleU3D(textEntity, subtitleU3dId, subtitleU3dPath, mediaController, false)
    }
    //以下防止文字特效之后拖动不了
    textEntity.border = intArrayOf(0, 0, textEntity.text_width, textEntity.text_height)
    textEntity.gVideoStartTime = (textEntity.startTime * 1000).toLong()
    textEntity.gVideoEndTime = (textEntity.endTime * 1000).toLong()
    textEntity.isCoverText = true
    return textEntity
}

/**
 * refresh text overlay
 * @param mMediaDB MediaDatabase
 * @param textEntity TextEntity
 * @param effectOperateType EffectOperateType
 */
fun EnMediaController.refreshCurrentCoverText(mMediaDB: MediaDatabase, textEntity: TextEntity,
                                         effectOperateType: EffectOperateType) {
    // While multiplexing is on, each text refreshed through here becomes the template for the next
    // cover text.
    if (isCoverMultiplexing) {
        copyCoverTextEntity = textEntity
    }
    fxMediaDatabase = mMediaDB
    // The stored rotation is rounded to a whole value before the controller reads the text.
    textEntity.textRotation = Math.round(textEntity.rotate_rest)
    // The renderer type is chosen by mode: 11 for U3D effect texts and 1 for plain texts.
    if (textEntity.effectMode == 1) {
        //u3d 文字特效
        this.refreshTextData(11, effectOperateType, textEntity)
    } else {
        this.refreshTextData(1, effectOperateType, textEntity)
    }
}

/**
 * Returns without change when the controller has no video track, or when the track has no more
 * clips than the cover's index. Otherwise it inserts the cover at track position 0 with its start
 * and end converted to microseconds.
 */
fun EnMediaController.refreshCoverClip(mMediaDB: MediaDatabase, coverMediaClip: MediaClip) {
    fxMediaDatabase = mMediaDB
    val aimaVideoClipList = aimaVideoTrack?.clipList
    if (aimaVideoClipList == null || aimaVideoClipList.size <= coverMediaClip.index) {
        return
    }
    val aimVideoClip = aimaVideoTrack.insertClip(coverMediaClip.path, 0,
            TimeUtil.getMsToUs(coverMediaClip.startTime),
            TimeUtil.getMsToUs(coverMediaClip.endTime))
    if (coverMediaClip.mediaType == VideoEditData.IMAGE_TYPE) {
        // Image clips have no media length of their own, so the clip duration is enforced as a
        // minimum.
        aimVideoClip.setMinDuration(TimeUtil.getMsToUs(coverMediaClip.duration))
    }
    // The track's clip list is read again after the insert so resetClipTime sees the cover.
    val mAimaVideoClipList = aimaVideoTrack.clipList
    //编辑界面更新Clip内特效滤镜参数
    this.initSingleClipEffect(aimVideoClip, coverMediaClip, coverMediaClip)
    val aspect = Utility.getAspect(glViewWidth, glViewHeight)
    // The theme is re-applied with the view's aspect after the insert, and only then are the clip
    // times reset.
    this.initThemeEffect(mMediaDB, mMediaDB.fxThemeU3DEntity, aspect)
    this.resetClipTime(mAimaVideoClipList)
}
