/*
 * Keeps the text stickers (subtitles) of a MediaDatabase and pushes them to the render timeline
 * through EnMediaController. The MediaDatabase extensions create, find, restyle, retime and delete
 * TextEntity records in totalTextList or mMediaCollection.textList, then call refreshAllText or
 * refreshCurrentText. Those route each entity either to a plain SubtitleSticker (effectMode 0) or
 * to a template-driven EngineSubtitleSticker (effectMode 1), and the sticker's engine type 1 or 2
 * picks which parameter writer runs. File-level state is shared across calls: a style template
 * (copyTextEntity, switched on by isMultiplexing), a per-uuid snapshot map for undoing a
 * copy-to-all, a list of generated picture folders that releaseTextCache cleans up, and
 * isUpdateTextFxEffect, which asks the next template refresh to recheck the engine type. Template
 * texts get their sizes, duration and scale from initSubtitleStyleU3D, which reads the template's
 * config.json, and the engine writers read those values back.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.effectMoveDrag
import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity
import com.obsavel.libenjoyvideoeditor.manager.EnEffectManager
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.getAppContext
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.TimeUtil
import com.obsavel.libgeneral.EnToolScreen
import com.obsavel.libgeneral.log.EnToolLog

import hl.productor.aveditor.Vec2
import hl.productor.aveditor.Vec3
import hl.productor.aveditor.Vec4
import hl.productor.aveditor.effect.EngineSubtitleSticker
import hl.productor.aveditor.effect.SubtitleSticker

import java.io.File
import java.util.Collections

import ljh.opengl.command.GLFont

import org.json.JSONObject

/**
 * Style template for new texts. refreshCurrentText assigns the edited entity itself here (a
 * reference, not a copy) while isMultiplexing is on, so later edits to that entity also change the
 * template.
 */
var copyTextEntity: TextEntity? = null

/**
 * Switches style reuse on for the getText overload that takes a title; while it is true,
 * refreshCurrentText keeps recording the last refreshed text as copyTextEntity.
 */
var isMultiplexing = false
/*********文字*********/
/**
 * 标志字幕贴纸特效是否更新，
 * */
var isUpdateTextFxEffect = false

/**
 * 保存文字时遍历所有字幕，删除拷贝文字模板生成的文字贴纸图片
 * */
var textPicAddList = arrayListOf<String>()

/**
 * 保存当前所有文字模板
 * */
var copyTextList = arrayListOf<TextEntity>()


/**
 * Snapshots taken by copyStyleToAllText, keyed by TextEntity.uuid and kept in insertion order;
 * undoCopyStyleToAllText reads them and releaseTextCache empties them, after which undo does
 * nothing.
 */
private val copyTextMap = linkedMapOf<Int, TextEntity>()

/**
 * 重置文字样式复用参数
 * */
fun resetTextParam(){
    // Clears both the text template state and the cover-text counterparts, so the next text starts
    // from default style.
    isMultiplexing = false
    copyTextEntity = null
    isCoverMultiplexing = false
    copyCoverTextEntity = null
}

/**
 * 文字样式复用
 * @param isMultiplex 是否复用字幕样式
 * */
fun MediaDatabase.setMultiplexingTextValue(isMultiplex:Boolean) {
    // Turning reuse off drops the stored template, while turning it on keeps any existing one;
    // refreshCurrentText fills the template later.
    isMultiplexing = isMultiplex
    if (!isMultiplex) {
        copyTextEntity = null
    }
}

fun MediaDatabase.releaseTextCache(isSave: Boolean) {
    // Emptying the snapshot map ends the chance to undo a copy-to-all, because
    // undoCopyStyleToAllText returns at once on an empty map.
    copyTextMap.clear()
    isMultiplexing = false
    // The folder list is copied before being cleared, so the background thread works on its own
    // list while new paths can be appended to textPicAddList.
    val picList = ArrayList(textPicAddList)
    textPicAddList.clear()
    Thread(Runnable {
        try {
            // This runs on a background thread, and all exceptions are swallowed. Only folders
            // under subtitle-style/textPic/ are deleted. When saving, a folder is kept if a plain
            // U3D text still points at it through subtitleTextPath. The list is emptied beforehand
            // either way.
            for (textPic in picList) {
                //删除复制字幕生成的文件夹
                if (textPic.contains("subtitle-style/textPic/")) {
                    //保存的时候不删，退出时移除不用的贴纸图片
                    var isDel = true
                    // Without saving, every collected folder under that path is deleted; with
                    // saving, each one is checked against all current texts first.
                    if (isSave) {
                        for (text in totalTextList){
                            if (text.fxDynalTextEntity == null && !text.isCoverText && !text.isMarkText ) {
                                if (text.effectMode == 1) {
                                    //EffectMode判断是否是U3D文字贴纸
                                    if (text.subtitleTextPath == textPic) {
                                        //U3D文字贴纸对应的文字贴纸图片
                                        isDel = false
                                    }
                                }
                            }
                        }
                    }
                    //删除不再使用的文件夹
                    if (isDel) {
                        // This is reached only when no plain text with effectMode 1 still names
                        // this folder as its subtitleTextPath.
                        FileUtil.deleteAll(textPic)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }).start()
}

/**
 * 获取当前渲染时间的文字贴纸特效
 */
fun MediaDatabase.getTextByTime(renderTime: Int): TextEntity? {
    // Picks the topmost plain text visible at renderTime, a value in milliseconds that is compared
    // with startTime and endTime in seconds. Dynamic, cover and mark texts are ignored.
    var tmpText: TextEntity? = null
    // Milliseconds to seconds: for example, 2500 becomes 2.5, which matches a text spanning 2.0 to
    // 3.0 because the range includes its start and excludes its end.
    val nowTime = renderTime / 1000f
    for (text in totalTextList) {
        if (text.fxDynalTextEntity == null && !text.isCoverText && !text.isMarkText ) {
            if (nowTime >= text.startTime && nowTime < text.endTime) {
                if (tmpText == null) {
                    tmpText = text
                } else {
                    // Of overlapping texts, the larger sort wins; for example, sort 7 beats sort
                    // 3. With equal sort values, the text found first in totalTextList stays.
                    if (text.sort > tmpText.sort) {
                        tmpText = text
                    }
                }
            }
        }
    }
    return tmpText
}


/**
 * 根据ID获取字幕贴纸特效
 */
fun MediaDatabase.getTextById(textId: Int): TextEntity? {
    // Linear search by TextId among plain texts only; a dynamic, cover or mark text with the same
    // TextId is never returned, and null means no match.
    for (text in totalTextList) {
        if (text.fxDynalTextEntity == null && !text.isCoverText && !text.isMarkText && text.TextId == textId) {
            return text
        }
    }
    return null
}

/**
 * 获取当前渲染时间的文字贴纸特效的个数
 */
fun MediaDatabase.getTextCount(renderTime: Int): Int {
    var count = 0
    for (text in totalTextList) {
        // Unlike the lookups above, this counts only texts with a dynamic entity attached, and it
        // compares renderTime in milliseconds directly with gVideoStartTime and gVideoEndTime.
        if (text.fxDynalTextEntity != null && !text.isCoverText && !text.isMarkText) {
            if (renderTime >= text.gVideoStartTime && renderTime < text.gVideoEndTime) {
                count++
            }
        }
    }
    return count
}

/**
 * 删除文字贴纸特效
 */
fun MediaDatabase.deleteText(textEntity: TextEntity) {
    // For a template text (effectMode 1), the shared template effect is cleared only when no other
    // text uses the same subtitleU3dPath; other texts are removed by matching id.
    val textAll = totalTextList
    if (textEntity.effectMode == 1) {
        //EffectMode判断是否是U3D文字贴纸
        var flag = false
        var flag2 = false
        for (text in textAll) {
            // flag records that the text itself is in the list, and flag2 records that a different
            // entry shares its template path; entries with a null path never count as sharing.
            if (text.id == textEntity.id) {
                flag = true
            } else {
                if (text.subtitleU3dPath == null) {
                    continue
                }
                if (text.subtitleU3dPath == textEntity.subtitleU3dPath) {
                    //U3D文字贴纸删除前判断是否还有其他相同的U3D文字贴纸
                    flag2 = true
                }
            }
            // The scan stops once both facts are known, because further entries cannot change the
            // outcome.
            if (flag && flag2) {
                break
            }
        }
        if (flag) {
            // Removal happens after the loop, so the list is not changed while it is being
            // iterated.
            textAll.remove(textEntity)
        }
        if (!flag2) {
            // With no other user of the path, EnFxManager drops the template effect, even when
            // flag is false and the entity was not found in the list.
            EnFxManager.clearSubtitleFxFromU3dPath(textEntity.subtitleU3dPath)
        }
    } else {
        // Here removal happens inside the loop; the break right after it is what avoids iterating
        // a list that has just been modified, which would throw ConcurrentModificationException.
        for (text in textAll) {
            if (text.id == textEntity.id) {
                textAll.remove(text)
                break
            }
        }
    }
}

/**
 * 删除文字贴纸特效
 */
fun MediaDatabase.deleteText(mediaClip: MediaClip,textItem: TextEntity) {
    // Clip-level text lists are used only by the slideshow editor, so outside it this overload
    // changes nothing; the break after remove keeps the loop from continuing over the changed
    // list.
    if (EnVideoEditor.isSlideShowEditor) {
        for (text in mediaClip.textList) {
            if (text.id == textItem.id) {
                mediaClip.textList.remove(text)
                break
            }
        }
    }
}

/**
 * 拷贝文字样式到所有文字
 */
fun MediaDatabase.copyStyleToAllText(
    mediaController: EnMediaController,
    textEntity: TextEntity,
) {
    // Old snapshots are dropped first, so an undo restores only the most recent copy-to-all.
    copyTextMap.clear()
    for (textMode in totalTextList) {
        // The source text itself and dynamic, mark and cover texts are skipped, so each of them
        // keeps its own style.
        if (textMode.fxDynalTextEntity == null && !textMode.isMarkText && !textMode.isCoverText && textMode.id != textEntity.id) {
            // The snapshot is taken before any field is overwritten; undoCopyStyleToAllText puts
            // this copy back at the same list position.
            val copyText = textMode.copy()
            copyTextMap[copyText.uuid] = copyText

            textMode.subtitleTextAlign = textEntity.subtitleTextAlign
            textMode.isBold = textEntity.isBold
            textMode.isSkew = textEntity.isSkew
            textMode.isShadow = textEntity.isShadow
            textMode.outline_width = textEntity.outline_width
            textMode.textAlpha = textEntity.textAlpha

            textMode.color = textEntity.color
            textMode.startColor = textEntity.startColor
            textMode.endColor = textEntity.endColor

            textMode.outline_color = textEntity.outline_color
            textMode.outline_startcolor = textEntity.outline_startcolor
            textMode.outline_endcolor = textEntity.outline_endcolor

            textMode.font_type = textEntity.font_type

            textMode.spacing = textEntity.spacing

            textMode.size = textEntity.size
            textMode.scale = textEntity.scale

            // Template fields and engineType are copied too, so a plain text can turn into a
            // template text here and the reverse.
            textMode.effectMode = textEntity.effectMode
            textMode.subtitleU3dId = textEntity.subtitleU3dId
            textMode.subtitleU3dPath = textEntity.subtitleU3dPath
            //支持第二引擎
            textMode.engineType = textEntity.engineType

            // Template branch: a non-zero id with a path reloads config.json through
            // initSubtitleStyleU3D, which also resizes the text and may shorten endTime. The
            // global flag makes the next template refresh check whether the sticker's engine type
            // still matches.
            if (textMode.subtitleU3dId != 0 && textMode.subtitleU3dPath != null) {
                //U3D文字特效初始化
                isUpdateTextFxEffect = true
                textMode.effectMode = 1
                initSubtitleStyleU3D(
                    textMode,
                    textMode.subtitleU3dId,
                    textMode.subtitleU3dPath,
                    mediaController,
                    false
                )
            }else {
                // Plain branch: the template link is cleared and the text box is measured again
                // from the copied font, size and spacing.
                textMode.subtitleU3dId = 0
                textMode.subtitleU3dPath = null
                // EffectMode默认文字贴纸
                textMode.effectMode = 0
                val textWH = GLFont.getTextWidthHeightNew(textMode)
                textMode.text_width = textWH[0]
                textMode.text_height = textWH[1]
                textMode.cellWidth = textWH[0].toFloat()
                textMode.cellHeight = textWH[1].toFloat()
            }
            // The border and the millisecond times are rebuilt after either branch, because the
            // template branch may have changed the size and endTime; for example, an endTime of
            // 4.25 s gives 4250.
            textMode.border =
                intArrayOf(0, 0, textMode.text_width, textMode.text_height)
            textMode.gVideoStartTime =
                (textMode.startTime * 1000).toLong()
            textMode.gVideoEndTime =
                (textMode.endTime * 1000).toLong()

        }
    }
    // One batch refresh covers every changed entry; refreshAllText skips cover, mark and dynamic
    // texts in the same way.
    mediaController.refreshAllText(this, EffectOperateType.Update, totalTextList)
}

/**
 * 对拷贝文字样式到所有文字的操作进行撤回
 */
fun MediaDatabase.undoCopyStyleToAllText(mediaController: EnMediaController) {
    // Nothing to undo when no snapshot exists, either because no copy-to-all ran or because
    // releaseTextCache cleared the map.
    if (copyTextMap.size == 0) {
        return
    }

    val textList = totalTextList
    textList.forEachIndexed { index, textMode ->
        if (textMode.fxDynalTextEntity == null && !textMode.isMarkText) {
            if (!textMode.isCoverText) {
                // Entries without a snapshot, such as the source text, are left as they are;
                // return@forEachIndexed only skips to the next element.
                val copyText = copyTextMap[textMode.uuid] ?: return@forEachIndexed
                // ArrayList.set swaps the element without changing the list's size, so the
                // iteration goes on normally. The map is not cleared, so a second undo puts the
                // same snapshots back again.
                textList[index] = copyText
            }
        }
    }

    mediaController.refreshAllText(this, EffectOperateType.Update, totalTextList)
}

/**
 * 应用到所有文字
 */
fun MediaDatabase.settingApplyAllText(
    mediaController: EnMediaController,
    textEntity: TextEntity,
) {
    for (textMode in totalTextList) {
        // The picture path is cleared on every entry, including the source text and dynamic ones,
        // before the filter below is applied.
        textMode.subtitleTextPath = null

        // Unlike copyStyleToAllText, mark and cover texts are not excluded here, and size, spacing
        // and template fields are not copied, so no text is measured again.
        if (textMode.fxDynalTextEntity == null && textMode.id != textEntity.id) {

            textMode.subtitleTextAlign = textEntity.subtitleTextAlign
            textMode.isBold = textEntity.isBold
            textMode.isSkew = textEntity.isSkew
            textMode.isShadow = textEntity.isShadow
            textMode.outline_width = textEntity.outline_width
            textMode.textAlpha = textEntity.textAlpha

            textMode.color = textEntity.color
            textMode.startColor = textEntity.startColor
            textMode.endColor = textEntity.endColor

            textMode.outline_color = textEntity.outline_color
            textMode.outline_startcolor = textEntity.outline_startcolor
            textMode.outline_endcolor = textEntity.outline_endcolor


            textMode.font_type = textEntity.font_type
        }
    }
    // Only the entries that refreshAllText accepts are re-rendered; changes to mark or cover texts
    // wait for their own refresh.
    mediaController.refreshAllText(this, EffectOperateType.Update, totalTextList)
}

/**
 * 应用到所有STT字幕
 */
fun MediaDatabase.settingApplyAllSttText(
    mediaController: EnMediaController,
    textEntity: TextEntity,
) {
    for (textMode in totalTextList) {

        // Only speech-to-text entries take the style, and this call also copies mirrorType,
        // spacing and outline_direction, which the general apply-to-all leaves alone.
        if (textMode.isStt && textMode.fxDynalTextEntity == null && textMode.id != textEntity.id) {

            textMode.subtitleTextAlign = textEntity.subtitleTextAlign
            textMode.isBold = textEntity.isBold
            textMode.isSkew = textEntity.isSkew
            textMode.isShadow = textEntity.isShadow
            textMode.outline_width = textEntity.outline_width
            textMode.textAlpha = textEntity.textAlpha

            textMode.color = textEntity.color
            textMode.startColor = textEntity.startColor
            textMode.endColor = textEntity.endColor

            textMode.outline_color = textEntity.outline_color
            textMode.outline_startcolor = textEntity.outline_startcolor
            textMode.outline_endcolor = textEntity.outline_endcolor


            textMode.font_type = textEntity.font_type
            textMode.mirrorType = textEntity.mirrorType
            textMode.spacing = textEntity.spacing
            textMode.outline_width = textEntity.outline_width
            textMode.outline_direction = textEntity.outline_direction
        }
    }
    mediaController.refreshAllText(this, EffectOperateType.Update, totalTextList)
}

/**
 * 字幕文字--镜像
 */
fun MediaDatabase.updateTextMirror(
    mediaController: EnMediaController,
    textEntity: TextEntity,
) {
    // The mirror state cycles 0→1→2→3→0; any other value stays unchanged, but the text is still
    // refreshed.
    if (textEntity.mirrorType == 0) {
        textEntity.mirrorType = 1
    } else if (textEntity.mirrorType == 1) {
        textEntity.mirrorType = 2
    } else if (textEntity.mirrorType == 2) {
        textEntity.mirrorType = 3
    } else if (textEntity.mirrorType == 3) {
        textEntity.mirrorType = 0
    }
    mediaController.refreshCurrentText(this, textEntity, EffectOperateType.Update)
}

/**
 * 字幕特效时间更新
 */
fun MediaDatabase.updateTextTime(
    mediaController: EnMediaController,
    findText: TextEntity,
    startTime: Long,
    endTime: Long,
): Boolean {
    return updateFxTextTime(mediaController,findText,startTime,endTime,1)
}

/**
 * 字幕特效时间更新
 */
fun MediaDatabase.updateFxTextTime(
    mediaController: EnMediaController,
    findText: TextEntity,
    startTime: Long,
    endTime: Long,
    effectType:Int
): Boolean {
    var result = false
    // When both ends change, both are stored; otherwise only the end that differs is stored.
    // Seconds are derived from milliseconds, for example 3200 becomes 3.2. If nothing changed, the
    // result is false and no refresh is sent.
    if (startTime != findText.gVideoStartTime && endTime != findText.gVideoEndTime) {
        findText.gVideoStartTime = startTime
        findText.startTime = findText.gVideoStartTime / 1000f
        findText.gVideoEndTime = endTime
        findText.endTime = findText.gVideoEndTime / 1000f
        result = true
    } else if (startTime != findText.gVideoStartTime) {
        findText.gVideoStartTime = startTime
        findText.startTime = findText.gVideoStartTime / 1000f
        result = true
    } else if (endTime != findText.gVideoEndTime) {
        findText.gVideoEndTime = endTime + 1
        findText.endTime = findText.gVideoEndTime / 1000f
        result = true
    }
    if (result) {
        // effectType 14 routes to the dynamic-text refresh, and every other value uses the normal
        // text refresh; updateTextTime always passes 1.
        if(effectType == 14){
            mediaController.refreshCurrentDynalText(this, findText, EffectOperateType.Update)
        }else{
            mediaController.refreshCurrentText(this, findText, EffectOperateType.Update)
        }
    }
    return result
}

/**
 * 文字特效设置更新
 */
fun MediaDatabase.updateTextSetting(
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
    textFontType: String? = null,
    colorProcess: Int? = null,
    spacing: Float? = null,
) {
    // Each null argument leaves its field unchanged, so callers pass only the values they are
    // changing.
    if (null != subtitleTextAlign) {
        textEntity.subtitleTextAlign = subtitleTextAlign
    }
    if (null != isBold) {
        textEntity.isBold = isBold
    }
    if (null != isSkew) {
        textEntity.isSkew = isSkew
    }
    if (null != isShadow) {
        textEntity.isShadow = isShadow
    }
    if (null != outlineWidth) {
        textEntity.outline_width = outlineWidth
    }
    if (null != textAlpha) {
        textEntity.textAlpha = textAlpha
    }
    // The gradient ends are applied only together with textColor; a startColor passed without
    // textColor is ignored. The same rule holds for the outline colors below.
    if (null != textColor) {
        textEntity.color = textColor
        if (null != startColor) {
            textEntity.startColor = startColor
        }
        if (null != endColor) {
            textEntity.endColor = endColor
        }
    }
    if (null != colorProcess) {
        textEntity.color_process = colorProcess
    }
    if (null != outlineColor) {
        textEntity.outline_color = outlineColor
        if (null != outline_startcolor) {
            textEntity.outline_startcolor = outline_startcolor
        }
        if (null != outline_endcolor) {
            textEntity.outline_endcolor = outline_endcolor
        }
    }
    // A new font changes the glyph metrics, so plain texts are measured again and their border is
    // rebuilt; template texts keep the size that came from their config.
    if (null != textFontType) {
        textEntity.font_type = textFontType
        if (textEntity.effectMode != 1) {
            val textWH = GLFont.getTextWidthHeightNew(textEntity)
            textEntity.text_width = textWH[0]
            textEntity.text_height = textWH[1]
            textEntity.cellWidth = textWH[0].toFloat()
            textEntity.cellHeight = textWH[1].toFloat()
            textEntity.border =
                intArrayOf(0, 0, textEntity.text_width, textEntity.text_height)
        }
    }
    if (null != spacing) {
        textEntity.spacing = spacing
    }

    // Cover texts go through their own refresh path, because refreshCurrentText would also record
    // them as the style template while reuse is on.
    if (textEntity.isCoverText) {
        mediaController.refreshCurrentCoverText(this, textEntity, EffectOperateType.Update)
    } else {
        mediaController.refreshCurrentText(this, textEntity, EffectOperateType.Update)
    }
}

/**
 * 文字特效文字更新
 */
fun MediaDatabase.updateTextTitle(
    findText: TextEntity,
    title: String,
    mediaController: EnMediaController,
): TextEntity {
    // Only the entity changes here; no refresh call is made inside this function.
    findText.title = title
    // Only plain texts are measured again for the new title; template texts keep their width and
    // height, but their border below is still rebuilt from those values.
    if (findText.effectMode == 0) {
        findText.subtitleU3dId = 0
        findText.subtitleU3dPath = null
        val textWH = GLFont.getTextWidthHeightNew(findText)
        findText.text_width = textWH[0]
        findText.text_height = textWH[1]
        findText.cellWidth = textWH[0].toFloat()
        findText.cellHeight = textWH[1].toFloat()
    }
    // Millisecond times are derived from the second-based times; for example, a startTime of 1.5
    // gives 1500.
    findText.border = intArrayOf(0, 0, findText.text_width, findText.text_height)
    findText.gVideoStartTime = (findText.startTime * 1000f).toLong()
    findText.gVideoEndTime = (findText.endTime * 1000f).toLong()
    return findText
}

/**
 * 文字特效特效更新
 */
fun MediaDatabase.updateTextFxEffect(
    findText: TextEntity,
    subtitleU3dId: Int?,
    subtitleU3dPath: String?,
    mediaController: EnMediaController,
): TextEntity {
    // The old record is removed first (for a template text this may clear its template effect),
    // and getText then appends a fresh entity that keeps uuid, title and times but returns to the
    // centred default position and size.
    deleteText(findText)
    val textUpdate = getText(
        mediaController, findText
    )
    // Because subtitleU3dId is nullable, a null id is also not 0, so any non-null path takes the
    // template branch.
    if (subtitleU3dId != 0 && subtitleU3dPath != null) {
        //U3D文字特效初始化
        isUpdateTextFxEffect = true
        textUpdate.effectMode = 1
        initSubtitleStyleU3D(
            textUpdate,
            subtitleU3dId,
            subtitleU3dPath,
            mediaController,
            false
        )
    } else {
        textUpdate.subtitleU3dId = 0
        textUpdate.subtitleU3dPath = null
        // EffectMode默认文字贴纸
        textUpdate.effectMode = 0
        val textWH = GLFont.getTextWidthHeightNew(textUpdate)
        textUpdate.text_width = textWH[0]
        textUpdate.text_height = textWH[1]
        textUpdate.cellWidth = textWH[0].toFloat()
        textUpdate.cellHeight = textWH[1].toFloat()
    }
    textUpdate.border =
        intArrayOf(0, 0, textUpdate.text_width, textUpdate.text_height)
    textUpdate.gVideoStartTime =
        (textUpdate.startTime * 1000).toLong()
    textUpdate.gVideoEndTime =
        (textUpdate.endTime * 1000).toLong()

    return textUpdate
}


/**
 * 手写的文字初始化设置语音文字
 */
fun MediaDatabase.addVoiceText(textEntity: TextEntity, mediaController: EnMediaController): TextEntity {
    // The passed entity itself is changed and appended, and one serial number serves as uuid,
    // TextId, id and sort, so the newest text also draws on top in getTextByTime.
    val voiceText = textEntity
    val id: Int = getSerialUUID()
    voiceText.uuid = id
    voiceText.TextId = id
    voiceText.id = id
    voiceText.sort = id
    voiceText.textModifyViewWidth = mediaController.glViewWidth.toFloat()
    voiceText.textModifyViewHeight = mediaController.glViewHeight.toFloat()
    voiceText.offset_x = voiceText.textModifyViewWidth / 2
    // The passed entity is changed in place and added. It is centred horizontally at 90% of the
    // height; for example, 1080×1920 gives 540, 1728.
    voiceText.offset_y = voiceText.textModifyViewHeight * 9 / 10
    // Size 50 with scale 0.052 is the same pairing as the default size of the title-based getText,
    // where 100 goes with 0.104.
    voiceText.size = 50f
    voiceText.scale = 0.052f
    voiceText.font_type = "3"
    val textWH = GLFont.getTextWidthHeightNew(voiceText)
    voiceText.text_width = textWH[0]
    voiceText.text_height = textWH[1]
    voiceText.cellWidth = textWH[0].toFloat()
    voiceText.cellHeight = textWH[1].toFloat()
    voiceText.border = intArrayOf(0, 0, voiceText.text_width, voiceText.text_height)
    // Unlike getText, this appends without sorting the list by start time.
    mMediaCollection.textList.add(voiceText)
    return voiceText
}

/**
 * 手写的文字初始化设置
 *
 * @param title 初始文字
 * @param mediaController 播放器控制器
 */
fun MediaDatabase.addText(
    title: String,
    mediaController: EnMediaController,
): TextEntity? {
    // 新添加的文字时间长度
    val effectTime: Int = 2000 // 默认2秒
    // The text starts at the current render time, converted from milliseconds to seconds; the
    // slideshow branch may replace it with the clip start.
    var startTime: Float = mediaController.getRenderTime() / 1000f
    var endTime = 0f
    var mediaClip:MediaClip? = null
    // In the slideshow editor, the text spans the clip under the playhead and ends 1 ms before the
    // clip end. If no clip matches, start stays at the render time, end stays 0, and the length
    // check below is not applied.
    if(EnVideoEditor.isSlideShowEditor){
        mediaClip = getMediaClipByTime(mediaController.getRenderTime())
        mediaClip?.let {
            startTime = it.gVideoClipStartTime / 1000f
            endTime = it.gVideoClipEndTime / 1000f - 0.001f
        }
    }else{
        // The end is clamped to the media length; for example, with 10 s of media and the playhead
        // at 9 s, end becomes 10 and the text lasts 1 s.
        if (effectTime / 1000f >= mediaTotalTime) {
            endTime = mediaTotalTime
        } else {
            endTime = startTime + effectTime / 1000f
            if (endTime > mediaTotalTime) {
                endTime = mediaTotalTime
            }
        }
        // A span under half a second is refused; for example, a playhead at 9.7 s in 10 s of media
        // leaves 0.3 s, so the function returns null and adds nothing.
        if (endTime - startTime < 0.50f) {
            return null
        }
    }

    val effectMode = 0
    // 获取文字贴纸
    val findText = getText(
        title,startTime,endTime,effectMode,mediaController,mediaClip
    )

    // effectMode starts at 0, but style reuse in getText can copy effectMode 1 from a template
    // text, and that is why the template setup may still run.
    if (findText.effectMode == 1) {
        //U3D文字特效初始化
        initSubtitleStyleU3D(
            findText,
            findText.subtitleU3dId,
            findText.subtitleU3dPath,
            mediaController,
            false
        )
    }
    // The border and millisecond times are derived after any template setup, because
    // initSubtitleStyleU3D can change the size and endTime.
    findText.border =
        intArrayOf(0, 0, findText.text_width, findText.text_height)
    findText.gVideoStartTime = (findText.startTime * 1000).toLong()
    findText.gVideoEndTime = (findText.endTime * 1000).toLong()

    return findText
}

/**
 * 获取字幕贴纸特效
 *
 * @param mediaController 编辑器控制器
 * @param textEntity 操作的字幕拷贝文件
 * */
fun MediaDatabase.getText(
    mediaController: EnMediaController,
    textEntity: TextEntity
): TextEntity {
    // 默认显示位置居中显示
    // 默认初始化文字位置
    val offsetX: Float = mediaController.glViewWidth / 2.0f
    val offsetY: Float = mediaController.glViewHeight / 2.0f
    // 默认初始化文字大小
    val textSize = 50f
    // 默认初始化字体3
    val fontType = "3"
    //开始添字（拷贝模板贴纸）
    val mText: TextEntity
    // This overload rebuilds an existing text: it keeps uuid, title and times, but resets
    // position, size and font before any template style is applied.
    mText = TextEntity()
    // Reusing the caller's uuid keeps id, TextId and sort unchanged, so snapshots keyed by uuid
    // and stickers keyed by id still match the new object.
    mText.uuid = textEntity.uuid

    mText.TextId = mText.uuid            //当前文字特效的唯一id
    mText.id = mText.uuid                //当前文字特效的唯一id
    mText.sort = mText.uuid


    mText.title = textEntity.title
    mText.size = textSize
    mText.font_type = fontType
    mText.offset_x = offsetX
    // The block below copies style from copyTextEntity whenever it is non-null, without checking
    // isMultiplexing, and leaves the centred position as it is.
    mText.offset_y = offsetY
    // 拷贝模板贴纸
    if (copyTextEntity != null) {
        //字体类型
        mText.font_type = copyTextEntity?.font_type!!
        //粗体
        mText.isBold = copyTextEntity?.isBold!!
        //字斜体
        mText.isSkew = copyTextEntity?.isSkew!!
        //字阴影
        mText.isShadow = copyTextEntity?.isShadow!!
        //不透明度
        mText.textAlpha = copyTextEntity?.textAlpha!!
        //对齐方式
        mText.subtitleTextAlign = copyTextEntity?.subtitleTextAlign!!
        //大小
        mText.size = copyTextEntity?.size!!
        // 复制文字缩放比例
        mText.scale = copyTextEntity?.scale!!
        // 字幕颜色
        mText.color = copyTextEntity?.color!!
        //渐变色
        mText.startColor = copyTextEntity?.startColor!!
        mText.endColor = copyTextEntity?.endColor!!
        //文字描边
        mText.outline_color = copyTextEntity?.outline_color!!
        //文字描边渐变色
        mText.outline_startcolor = copyTextEntity?.outline_startcolor!!
        mText.outline_endcolor = copyTextEntity?.outline_endcolor!!
    }

    mText.rotate = 0f
    mText.startTime = textEntity.startTime
    mText.endTime = textEntity.endTime
    mText.textModifyViewWidth = mediaController.glViewWidth.toFloat()
    mText.textModifyViewHeight = mediaController.glViewHeight.toFloat()
    mMediaCollection.textList.add(mText)
    // The list is kept ordered by startTime. Collections.sort is stable, so texts with equal
    // starts keep the order in which they were added.
    Collections.sort(mMediaCollection.textList) { arg0, arg1 -> arg0.startTime.compareTo(arg1.startTime) }
    return mText
}

/**
 * 获取手写的字幕贴纸特效
 *
 * @param title 初始文字
 * @param effectMode 字幕类型
 * @param mediaController 播放器控制器
 */
fun MediaDatabase.getText(
    title: String,
    startTime: Float,
    endTime: Float,
    effectMode: Int,
    mediaController: EnMediaController,
    mediaClip: MediaClip?
): TextEntity {
    // A new serial number identifies the text; as in addVoiceText, it also serves as sort, so the
    // newer text ranks above older ones.
    val uuid: Int = getSerialUUID()
    // 默认显示位置居中显示
    // 默认初始化文字位置
    val offsetX: Float = mediaController.glViewWidth / 2.0f
    val offsetY: Float = mediaController.glViewHeight / 2.0f
    // 默认初始化文字大小
    var textSize: Float = 50f
    // 默认初始化文字特效
    val isBold = false
    val isShadow = true
    val isSkew = false
    val textAlpha = 255
    val textAlign = 0
    // 默认初始化字体3
    val fontType = "3"
    //开始添字（两种情况，默认模板贴纸、拷贝模板贴纸）
    val mText = TextEntity()
    mText.uuid = uuid
    mText.effectMode = effectMode
    mText.TextId = uuid            //当前文字特效的唯一id
    mText.id = uuid                //当前文字特效的唯一id
    mText.sort = uuid


    mText?.title = title
    mText?.size = textSize
    // 大屏上的短文字使用更大的字号
    if (EnToolScreen.getScreenWidth(getAppContext()) >= 1080 && mText.size == 50f) {
        // Short titles on wide screens get double size and scale. UTF-8 takes 1 byte per ASCII
        // letter and 3 per CJK character, so "Hello" (5 bytes) and three CJK characters (9 bytes)
        // qualify, but four CJK characters (12 bytes) do not.
        if (title.toByteArray(Charsets.UTF_8).size <= 10) {
            mText.size = 100f
            mText.scale = 0.104f
        }
    }
    mText?.font_type = fontType
    mText?.isBold = isBold
    mText?.isSkew = isSkew
    mText?.isShadow = isShadow
    mText?.textAlpha = textAlpha
    mText?.subtitleTextAlign = textAlign
    mText?.offset_x = offsetX
    mText?.offset_y = offsetY
    // 拷贝模板贴纸
    if (isMultiplexing) {
        // With reuse on, the template also supplies position, the template path and id, and
        // effectMode, so a new text can start out as a template text.
        if (copyTextEntity != null) {
            //显示位置横坐标
            mText?.offset_x = copyTextEntity?.offset_x!!
            //显示位置纵坐标
            mText?.offset_y = copyTextEntity?.offset_y!!
            //字体类型
            mText?.font_type = copyTextEntity?.font_type!!
            //字颜色
            mText?.color = copyTextEntity?.color!!
            //大小
            mText?.size = copyTextEntity?.size!!
            // 复制文字缩放
            mText.scale = copyTextEntity?.scale!!
            // The copied effectMode decides whether addText runs the template setup afterwards.
            mText?.effectMode = copyTextEntity?.effectMode!!
            if (mText?.effectMode == 0) {
                mText?.size = copyTextEntity?.size!!
            }
            mText?.subtitleU3dPath = copyTextEntity?.subtitleU3dPath
            mText?.subtitleU3dId = copyTextEntity?.subtitleU3dId
            mText?.isBold = copyTextEntity?.isBold!!
            mText?.isSkew = copyTextEntity?.isSkew!!
            mText?.isShadow = copyTextEntity?.isShadow!!
            mText?.textAlpha = copyTextEntity?.textAlpha!!
            mText?.subtitleTextAlign = copyTextEntity?.subtitleTextAlign!!
            //渐变色
            mText?.startColor = copyTextEntity?.startColor!!
            mText?.endColor = copyTextEntity?.endColor!!
            //文字描边
            mText?.outline_color = copyTextEntity?.outline_color!!
            //文字描边渐变色
            mText?.outline_startcolor = copyTextEntity?.outline_startcolor!!
            mText?.outline_endcolor = copyTextEntity?.outline_endcolor!!
        }
    }
    // Measuring depends on the effectMode argument, not on the value that may have been copied
    // into mText, so a text added with 0 is measured even when the template turned it into mode 1.
    if (effectMode == 0) {
        // 默认文字贴纸更新数据
        val textWH = GLFont.getTextWidthHeightNew(mText)
        mText?.text_width = textWH[0]
        mText?.text_height = textWH[1]
        mText?.cellWidth = textWH[0].toFloat()
        mText?.cellHeight = textWH[1].toFloat()
    }
    //新建的文字
    mText?.rotate = 0f
    mText?.startTime = startTime
    mText?.endTime = endTime
    mText?.textModifyViewWidth = mediaController.glViewWidth.toFloat()
    mText?.textModifyViewHeight = mediaController.glViewHeight.toFloat()


    // Slideshow texts belong to their clip, and all other texts go to the collection-wide list;
    // each list is sorted by start time after the insert.
    if(EnVideoEditor.isSlideShowEditor && mediaClip != null){
        mediaClip.textList.add(mText)
        Collections.sort(mediaClip.textList) { arg0, arg1 -> arg0.startTime.compareTo(arg1.startTime) }
    }else{
        mMediaCollection.textList.add(mText)
        Collections.sort(mMediaCollection.textList) { arg0, arg1 -> arg0.startTime.compareTo(arg1.startTime) }
    }
    return mText
}

/**
 * 当前文字特效更新
 *
 * @param findText 当前Item的文字特效
 * @param subtitleU3dId U3D的ID
 * @param mSubtitleU3dPath U3D保存加载的路径
 * */
fun MediaDatabase.initSubtitleStyleU3D(
    findText: TextEntity,
    subtitleU3dId: Int?,
    mSubtitleU3dPath: String?,
    mediaController: EnMediaController,
    isUpdate: Boolean
) {
    // A null path leaves the entity untouched.
    mSubtitleU3dPath ?: return
    val subtitleU3dPath = mSubtitleU3dPath
    val glViewWidth = mediaController.glViewWidth
    val glViewHeight = mediaController.glViewHeight
    //设置U3D模板选中路径并且读取配置文件显示画布居中
    var textPicPath = ""
    findText.subtitleU3dPath = subtitleU3dPath
    // The stored path is made to end with a separator, because config.json is appended to it
    // directly. For example, "/a/b/tpl" gives textPicPath "/a/b/" and stores "/a/b/tpl/", and
    // "/a/b/tpl/" gives the same textPicPath with the path unchanged.
    if (!subtitleU3dPath.endsWith("/")) {
        textPicPath = subtitleU3dPath.substring(0, subtitleU3dPath.lastIndexOf("/") + 1)
        findText.subtitleU3dPath = subtitleU3dPath + File.separator
    } else {
        val pathStr = subtitleU3dPath.substring(0, subtitleU3dPath.length - 1)
        val i = pathStr.lastIndexOf("/") + 1
        textPicPath = pathStr.substring(0, i)
    }
    findText.subtitleU3dId = subtitleU3dId
    // This loads config.json and sets duration, sizes, scale, gravity and engineType, which the
    // steps below and the sticker writers depend on.
    getFxSubtitleStyleU3D(findText, glViewWidth, textPicPath)

    // The text is stretched or cut to the template duration, limited by the media length. For
    // example, start 3, duration 4 and media 5 give end 5; if the media is no longer than the
    // duration, end becomes the media length and start is kept.
    if (findText.subtitleDuration != findText.endTime - findText.startTime) {
        if (mediaTotalTime <= findText.subtitleDuration) {
            findText.endTime = mediaTotalTime
        } else {
            findText.endTime = findText.startTime + findText.subtitleDuration
            if (findText.endTime > mediaTotalTime) {
                findText.endTime = mediaTotalTime
            }
        }
    }
    // The fade flag is reset every time a template is applied.
    findText.subtitleIsFadeShow = 0

    // Placement applies only when a template is first applied, and only when its config asks for
    // it. Gravity 1 to 9 is a 3×3 grid read row by row, and any other value keeps the current
    // position.
    if (!isUpdate && findText.subtitleInitIsGravity == 1) {
        when (findText.subtitleInitGravity) {
            1 -> {
                // Corners and edges are offset by half a cell so that the whole sticker stays
                // inside the view.
                findText.offset_x = findText.cellWidth / 2.0f
                findText.offset_y = findText.cellHeight / 2.0f
            }
            2 -> {
                findText.offset_x = glViewWidth / 2.0f
                findText.offset_y = findText.cellHeight / 2.0f
            }
            3 -> {
                findText.offset_x = glViewWidth - findText.cellWidth / 2.0f
                findText.offset_y = findText.cellHeight / 2.0f
            }
            4 -> {
                findText.offset_x = findText.cellWidth / 2.0f
                findText.offset_y = glViewHeight / 2.0f
            }
            5 -> {
                findText.offset_x = glViewWidth / 2.0f
                findText.offset_y = glViewHeight / 2.0f
            }
            6 -> {
                findText.offset_x = glViewWidth - findText.cellWidth / 2.0f
                findText.offset_y = glViewHeight / 2.0f
            }
            7 -> {
                findText.offset_x = findText.cellWidth / 2.0f
                findText.offset_y = glViewHeight - findText.cellHeight / 2
            }
            8 -> {
                findText.offset_x = glViewWidth / 2.0f
                findText.offset_y = glViewHeight - findText.cellHeight / 2.0f
            }
            9 -> {
                // For example, a 1080×1920 view with a 400×200 cell and gravity 9 gives offset
                // (880, 1820).
                findText.offset_x = glViewWidth - findText.cellWidth / 2.0f
                findText.offset_y = glViewHeight - findText.cellHeight / 2.0f
            }
            else -> {

            }
        }
    }
}

/**
 * The database is set on the controller before the guard, so it changes even when the refresh is
 * skipped.
 */
fun EnMediaController.refreshAllText(
    mMediaDB:MediaDatabase,
    effectOperateType: EffectOperateType,
    textList:ArrayList<TextEntity>
){
    //设置待应用的媒体库
    setFxMediaDatabase(mMediaDB)

    //解决并发安全 (start)
    if (mutex_init_data) return
    // The flag is plain state, not a lock: a call made while it is set returns without doing
    // anything, and that request is lost rather than queued.
    mutex_init_data = true
    for (textEntity in textList) {
        // Dynamic, mark and cover texts are not rendered by this path, so batch edits leave their
        // stickers as they are.
        if (textEntity.fxDynalTextEntity != null || textEntity.isMarkText || textEntity.isCoverText) continue
        // The stored rotation is rounded to whole degrees before rendering; for example, 12.6
        // becomes 13.
        textEntity.textRotation = Math.round(textEntity.rotate_rest)

        if( textEntity.effectMode == 1){
            refreshU3DEffectText(effectOperateType, textEntity)
        }else{
            refreshText(effectOperateType, textEntity)
        }
    }
    // The listener is told once per batch, after every text has been pushed.
    iMediaListener?.onEffectRefreshComplete(effectOperateType)
    mutex_init_data = false
    //解决并发安全 (end)

    EnToolLog.i(
        EnVideoEditor.getLogCategory(),
        TAG, "initData end~"
    )
}

/**
 * Refreshes a single text. While style reuse is on, this also makes the text the template for
 * later texts.
 */
fun EnMediaController.refreshCurrentText(
    mMediaDB:MediaDatabase,
    textEntity: TextEntity,
    effectOperateType: EffectOperateType,
){
    //当从复制文字模板调用该方法，存放当前文字样式，否则不进行操作
    if(isMultiplexing) {
        copyTextEntity = textEntity
    }
    //设置待应用的媒体库
    setFxMediaDatabase(mMediaDB)
    // Rounded here for the same reason as in the batch refresh, because both writers read
    // textRotation.
    textEntity.textRotation = Math.round(textEntity.rotate_rest)
    if(textEntity.effectMode == 1){
        refreshTextData(11, effectOperateType, textEntity)
    }else{
        refreshTextData(1, effectOperateType, textEntity)
    }
}

/**
 * The same skip-while-busy guard as refreshAllText; the type values 1 and 11 come from
 * refreshCurrentText.
 */
fun EnMediaController.refreshTextData(type:Int, effectOperateType: EffectOperateType, textEntity: TextEntity){
    //解决并发安全 (start)
    if (mutex_init_data) return
    mutex_init_data = true
    // Any other type renders nothing, but the listener is still notified.
    when (type) {
        1 -> refreshText(effectOperateType, textEntity)
        11 -> refreshU3DEffectText(effectOperateType, textEntity)
    }
    iMediaListener?.onEffectRefreshComplete(effectOperateType)
    //解决并发安全 (end)
    mutex_init_data = false

    EnToolLog.i(
        EnVideoEditor.getLogCategory(),
        TAG, "initData end~"
    )
}

/**
 * 刷新文字贴纸特效
 */
fun EnMediaController.refreshText(effectOperateType:EffectOperateType,
                          textEntity: TextEntity
){
    // Renders a plain text as a SubtitleSticker kept in enEffectManager under the text's id.
    var subtitleSticker: SubtitleSticker?
    subtitleSticker = enEffectManager.getSubtitleEffectById(textEntity.id)
    // Delete removes the sticker from the timeline and from the manager only when one exists, so
    // deleting twice is harmless.
    if(effectOperateType == EffectOperateType.Delete){
        //如果集合中存在该贴纸则清除
        if (null != subtitleSticker) {
            // 从编辑器中移除该文字贴纸
            subtitleSticker.removeFromParent()
            //从集合中清除
            enEffectManager.removeSubtitleEffect(textEntity.id)
        }
    }else{
        // 初始化文字贴纸数据
        if(effectOperateType == EffectOperateType.Update){
            // On update, any template sticker under the same id is removed, so a text that has
            // switched back to plain mode is not drawn twice.
            val engine1SubtitleSticker = enEffectManager.getSubtitleFxEffectById(
                textEntity.id)
            if (engine1SubtitleSticker != null) {
               enEffectManager.removeSubtitleFxEffect(textEntity.id)
               engine1SubtitleSticker.removeFromParent()
            }
            //重新获取字幕
            if(subtitleSticker == null){
                // Update reuses an existing plain sticker and creates one only when none exists.
                subtitleSticker = timeline.getVideoStickerMgr()
                    .addSubtitleSticker(EnEffectManager.KEY_SUBTITLE_EFFECT)
            }
        }else if(effectOperateType == EffectOperateType.Add){
            // Add always creates a new sticker, even if one is already registered under this id.
            subtitleSticker =
                timeline.getVideoStickerMgr().addSubtitleSticker(EnEffectManager.KEY_SUBTITLE_EFFECT)
        }
        // 保存文字和字幕的所有参数
        if (subtitleSticker != null) {
            // For any other operation type, the sticker found by the lookup, if any, simply gets
            // its parameters written again.
            setTextEffectParams(subtitleSticker,textEntity)
        }
    }
}

/**
 * Writes every plain-text attribute to the sticker and then registers it under the text's id.
 */
fun EnMediaController.setTextEffectParams(
    subtitleSticker: SubtitleSticker,
    textEntity: TextEntity
){
    var startTime: Long = TimeUtil.getSToUs(textEntity!!.startTime)
    var endTime: Long = TimeUtil.getSToUs(textEntity!!.endTime)

    // appendTime shifts the text on the timeline; only the start is clamped at 0, the end is not.
    startTime += appendTime
    endTime += appendTime
    if (startTime < 0) {
        startTime = 0
    }
    // 设置时间
    subtitleSticker.setInPoint(startTime)
    subtitleSticker.setOutPoint(endTime)
    subtitleSticker.attributeApplier
        .setText(textEntity!!.title)
    // The rendered font size is capped at 200; the same capped value scales the stroke width
    // below.
    var fontSize = textEntity!!.size
    if (fontSize > 200) {
        fontSize = 200f
    }
    //文字大小
    subtitleSticker.attributeApplier.setTextFontSize(fontSize)
    //水印的scale
    var adjustScale = 1.0f
    // In landscape, the line height grows by the aspect ratio; for example, 1920×1080 gives 1.78,
    // so a scale of 0.052 becomes about 0.092. Portrait keeps a factor of 1.
    if (glViewWidth > glViewHeight) {
        adjustScale = glViewWidth * 1.0f / glViewHeight
    }
    subtitleSticker.setNormLineHeight(textEntity!!.scale * adjustScale)
    //文本颜色
    val color = Vec4.argb2Vec4(textEntity!!.color)
    // The color's own alpha is forced to 1 because opacity is applied separately through setAlpha.
    color.w = 1f
    subtitleSticker.attributeApplier.setTextColor(color)
    // A gradient is used only when both ends are non-zero, because 0 stands for "not set";
    // otherwise any previous gradient is cleared.
    if (textEntity!!.startColor != 0 && textEntity!!.endColor != 0) {
        val startColor =
            Vec4.argb2Vec4(textEntity!!.startColor)
        val endColor =
            Vec4.argb2Vec4(textEntity!!.endColor)
        val gradientColor = Array(2) { i ->
            when (i) {
                0 -> startColor
                1 -> endColor
                else -> throw IllegalArgumentException()
            }
        }
        subtitleSticker.attributeApplier
            .setTextGradientColor(false, gradientColor, null, 0x02)
    } else {
        subtitleSticker.attributeApplier
            .setTextGradientColor(false, null, null, 0)
    }

    //文本旋转
    subtitleSticker.rotateDegree = textEntity!!.textRotation.toFloat()
    //文本位置
    val textPos = Vec3(
        textEntity!!.offset_x / glViewWidth,
        textEntity!!.offset_y / glViewHeight,
        0f
    )
    // The position is normalised to the view; for example, x 540 in a 1080 wide view becomes 0.5.
    subtitleSticker.setPosition(textPos, false)
    //字体
    subtitleSticker.attributeApplier.setTextFontName(textEntity!!.font_type)
    //文本粗体
    subtitleSticker.attributeApplier.setTextBold(textEntity!!.isBold)
    //文本阴影
    subtitleSticker.attributeApplier.setShadow(textEntity!!.isShadow)
    //文本斜体
    subtitleSticker.attributeApplier.setTextItalic(textEntity!!.isSkew)
    //文本对齐方式
    subtitleSticker.attributeApplier.setTextAligin(textEntity!!.subtitleTextAlign)
    //间距
    subtitleSticker.attributeApplier.setTextKern(textEntity!!.spacing)

    //文本透明度
    subtitleSticker.setAlpha(textEntity!!.textAlpha / 255f)

    // Every case sets both axes: 0→1→2→3 gives none, horizontal, both, then vertical only.
    when (textEntity.mirrorType) {
        0 -> {
            // 正常
            subtitleSticker.setHMirror(false)
            subtitleSticker.setVMirror(false)
        }

        1 -> {
            // 水平镜像
            subtitleSticker.setHMirror(true)
            subtitleSticker.setVMirror(false)
        }

        2 -> {
            // 垂直镜像
            subtitleSticker.setHMirror(true)
            subtitleSticker.setVMirror(true)
        }

        3 -> {
            subtitleSticker.setHMirror(false)
            subtitleSticker.setVMirror(true)
        }

        else -> {

        }
    }

    // The outline width is scaled by the capped font size over 100; for example, width 4 at size
    // 50 gives 2.0, and at size 300 (capped to 200) gives 8.0.
    var nStrokeWidth = textEntity.outline_width.toFloat()
    // 设置描边宽度
    val scaleW = fontSize / 100
    nStrokeWidth *= scaleW
    subtitleSticker.attributeApplier.setTextStrokeWidth(nStrokeWidth)

    //文字描边颜色
    if (textEntity.outline_width >= 0) {
        // With an outline gradient, the stroke alpha is forced to 1; otherwise it follows
        // textAlpha, so 128 gives about 0.5.
        var strokeColor = Vec4.argb2Vec4(
            textEntity.outline_color
        )

        //文字描边颜色渐变色
        if (0 != textEntity.outline_startcolor && 0 != textEntity.outline_endcolor) {
            val startColor =
                Vec4.argb2Vec4(textEntity.outline_startcolor)
            val endColor =
                Vec4.argb2Vec4(textEntity.outline_endcolor)
            val strokergb = Array(2) { i ->
                when (i) {
                    0 -> startColor
                    1 -> endColor
                    else -> throw IllegalArgumentException()
                }
            }
            // 描边颜色 字段strokeColor/strokeRgb 分别对象单色和多个颜色，如果strokeRgb有值，就忽略strokeColor
            strokeColor.w = 1f
            subtitleSticker.attributeApplier
                .setTextGradientColor(true, strokergb, null, 0x02)
        } else {
            // 描边颜色 字段strokeColor/strokeRgb 分别对象单色和多个颜色，如果strokeRgb有值，就忽略strokeColor
            strokeColor.w = textEntity.textAlpha / 255f
            subtitleSticker.attributeApplier
                .setTextGradientColor(true, null, null, 0)
        }
        //描边颜色
        subtitleSticker.attributeApplier.setTextStrokeColor(strokeColor)
    }

    // 贴纸位置改变运动路径效果
    this.effectMoveDrag(subtitleSticker, textEntity.moveDragList,appendTime)
    // 保存第一引擎文字贴纸特效
    enEffectManager.addSubtitleEffect(textEntity.id, subtitleSticker)
}

/**
 *
 * 刷新当前Item的U3D文字特效
 *
 * @param effectOperateType 特效操作的类型
 * @param textEntity 更新的文本特效
 *
 */

fun EnMediaController.refreshU3DEffectText(
    effectOperateType: EffectOperateType,
    textEntity: TextEntity
){
    // Renders a template text (effectMode 1) as an EngineSubtitleSticker, registered in the
    // manager's second map under the same id.
    var fxSubtitleSticker: EngineSubtitleSticker? = null
    fxSubtitleSticker = enEffectManager.getSubtitleFxEffectById(textEntity.id)
    if(effectOperateType == EffectOperateType.Delete){
        //如果集合中存在该贴纸则清除
        if (null != fxSubtitleSticker) {
            // 从编辑器中移除该文字贴纸
            fxSubtitleSticker.removeFromParent()
            //从集合中清除
            enEffectManager.removeSubtitleFxEffect(textEntity.id)
        }
    }else{
        // 初始化文字贴纸数据
        if(effectOperateType == EffectOperateType.Update){
            // A plain sticker left under this id, such as the one a text had before it switched to
            // a template, is removed first.
            val subtitleSticker = enEffectManager.getSubtitleEffectById(textEntity.id)
            if (subtitleSticker != null) {
                //移除当前的文字贴纸（删除首次保存的默认文字贴纸）
                enEffectManager.removeSubtitleEffect(textEntity.id)
                subtitleSticker.removeFromParent()
            }
            //重新获取字幕
            if(textEntity.subtitleU3dPath != null ){
                // With no sticker yet, one is created whose engine argument follows the text's
                // engineType; a null template path creates nothing, and nothing is rendered.
                if(fxSubtitleSticker == null){
                    //没有字幕贴纸
                    if(textEntity.engineType == 2){
                        fxSubtitleSticker =
                            timeline.getVideoStickerMgr().addEngineSubtitleSticker(12,2)
                    }else{
                        fxSubtitleSticker =
                            timeline.getVideoStickerMgr().addEngineSubtitleSticker(12,1)
                    }
                }else{
                    // The global flag is consumed by the first existing sticker that reaches this
                    // point, so within one batch only that text has its engine type rechecked.
                    if(isUpdateTextFxEffect){
                        isUpdateTextFxEffect = false
                        // 有字幕贴纸
                        if(fxSubtitleSticker.getEngineType() == 1 &&
                            textEntity.engineType == 2 ){
                            //已有的是第一引擎，更新成第二引擎的则删除当前的字幕贴纸
                            enEffectManager.removeSubtitleFxEffect(textEntity.id)
                            fxSubtitleSticker.removeFromParent()
                            // A sticker's engine type cannot be switched in place, so a mismatch
                            // replaces the sticker with a new one for the other engine.
                            fxSubtitleSticker =
                                timeline.getVideoStickerMgr().addEngineSubtitleSticker(12,2)
                        }else if(fxSubtitleSticker.getEngineType() == 2  &&
                            textEntity.engineType != 2){
                            //已有的是第二引擎，更新成第一引擎的则删除当前的字幕贴纸
                            enEffectManager.removeSubtitleFxEffect(textEntity.id)
                            fxSubtitleSticker.removeFromParent()
                            fxSubtitleSticker =
                                timeline.getVideoStickerMgr().addEngineSubtitleSticker(12,1)
                        }
                    }
                }
            }
        }else if(effectOperateType == EffectOperateType.Add ){
            // Add creates a sticker only for a text with a template path, choosing the engine from
            // engineType.
            if( textEntity.subtitleU3dPath != null ){
                if(textEntity.engineType == 2){
                    //第二引擎
                    fxSubtitleSticker =
                        timeline.getVideoStickerMgr().addEngineSubtitleSticker(12,2)
                }else{
                    //第一引擎
                    fxSubtitleSticker =
                        timeline.getVideoStickerMgr().addEngineSubtitleSticker(12,1)
                }
            }
        }
        if(fxSubtitleSticker != null ){
            // The writer is chosen from the sticker's actual engine type, which can differ from
            // the text's engineType when no recheck took place.
            if(fxSubtitleSticker.getEngineType() == 2){
                //第二引擎更新字幕样式
                setFxTextEffectParamsEng2(fxSubtitleSticker,textEntity)
            }else{
                //第一引擎更新字幕样式
                setFxTextEffectParams(fxSubtitleSticker,textEntity)
            }
        }
    }
}

/**
 * Writes the template recipe and the text attributes to an engine 2 sticker and registers it under
 * the text's id.
 */
fun EnMediaController.setFxTextEffectParamsEng2(
    engine2SubtitleSticker: EngineSubtitleSticker,
    textEntity: TextEntity
){
    var startTime: Long = TimeUtil.getSToUs(textEntity!!.startTime)
    var endTime: Long = TimeUtil.getSToUs(textEntity!!.endTime)

    // appendTime shifts the text on the timeline in the same way as for plain stickers, and only
    // the start is clamped at 0.
    startTime += appendTime
    endTime += appendTime
    if (startTime < 0) {
        startTime = 0
    }
    //第二引擎特殊文字更新配方
    //引擎2 字幕配方时长
    engine2SubtitleSticker?.setJsonDuration(
        TimeUtil.getSToUs(textEntity.subtitleDuration)
    )
    //引擎2 特效配方文件
    engine2SubtitleSticker?.setEng23VideoFxFile(textEntity.subtitleU3dPath + "/1.videofx")
    //引擎2  视频配方宽高尺寸
    engine2SubtitleSticker?.setJsonAspect(Vec2(textEntity.subtitleWidth, textEntity.subtitleHeight))
    //引擎2  视频配方宽高比例
    engine2SubtitleSticker?.setJsonScale(textEntity.subtitleInitScale)


    // 设置时间
    engine2SubtitleSticker?.setInPoint(startTime)
    engine2SubtitleSticker?.setOutPoint(endTime)
    // A negative subtitleEditorTime skips the editor-time setting; the config default of 0 is
    // still applied.
    if(textEntity.subtitleEditorTime >= 0){
        //引擎2  视频时长配方
        engine2SubtitleSticker?.setJsonEditorTime(
            TimeUtil.getSToUs(textEntity.subtitleEditorTime)
        )
    }
    engine2SubtitleSticker?.attributeApplier?.setText(textEntity!!.title)

    // For engine 2, the sticker always gets a fixed font size of 128, so this capped size only
    // scales the stroke width.
    var fontSize = textEntity!!.size
    if (fontSize > 200) {
        fontSize = 200f
    }
    //文字大小
    engine2SubtitleSticker?.attributeApplier?.setTextFontSize(128f)

    //文本颜色
    val color = Vec4.argb2Vec4(textEntity!!.color)
    // Unlike the plain sticker, text opacity is also written into the color's alpha here.
    color.w = textEntity!!.textAlpha / 255f
    engine2SubtitleSticker?.attributeApplier?.setTextColor(color)
    if (textEntity!!.startColor != 0 && textEntity!!.endColor != 0) {
        val startColor =
            Vec4.argb2Vec4(textEntity!!.startColor)
        val endColor =
            Vec4.argb2Vec4(textEntity!!.endColor)
        val gradientColor = Array(2) { i ->
            when (i) {
                0 -> startColor
                1 -> endColor
                else -> throw IllegalArgumentException()
            }
        }
        engine2SubtitleSticker?.attributeApplier
            ?.setTextGradientColor(false, gradientColor, null, 0x02)
    } else {
        engine2SubtitleSticker?.attributeApplier
            ?.setTextGradientColor(false, null, null, 0)
    }

    //文本旋转
    engine2SubtitleSticker?.rotateDegree = textEntity!!.textRotation.toFloat()
    //文本位置
    val textPos = Vec3(
        textEntity!!.offset_x / glViewWidth,
        textEntity!!.offset_y / glViewHeight,
        0f
    )
    // The position is normalised in the same way as for plain stickers, as a fraction of the view
    // size.
    engine2SubtitleSticker?.setPosition(textPos, false)
    //字体
    engine2SubtitleSticker?.attributeApplier?.setTextFontName(textEntity!!.font_type)
    //文本粗体
    engine2SubtitleSticker?.attributeApplier?.setTextBold(textEntity!!.isBold)
    //文本阴影
    engine2SubtitleSticker?.attributeApplier?.setShadow(textEntity!!.isShadow)
    //文本斜体
    engine2SubtitleSticker?.attributeApplier?.setTextItalic(textEntity!!.isSkew)
    //文本对齐方式
    engine2SubtitleSticker?.attributeApplier?.setTextAligin(textEntity!!.subtitleTextAlign)
    //间距
    engine2SubtitleSticker?.attributeApplier?.setTextKern(textEntity!!.spacing)

    //文本透明度
    engine2SubtitleSticker?.setAlpha(textEntity!!.textAlpha / 255f)

    // Same mirror rule as the plain sticker: every case sets both axes.
    when (textEntity.mirrorType) {
        0 -> {
            // 正常
            engine2SubtitleSticker?.setHMirror(false)
            engine2SubtitleSticker?.setVMirror(false)
        }

        1 -> {
            // 水平镜像
            engine2SubtitleSticker?.setHMirror(true)
            engine2SubtitleSticker?.setVMirror(false)
        }

        2 -> {
            // 垂直镜像
            engine2SubtitleSticker?.setHMirror(true)
            engine2SubtitleSticker?.setVMirror(true)
        }

        3 -> {
            engine2SubtitleSticker?.setHMirror(false)
            engine2SubtitleSticker?.setVMirror(true)
        }

        else -> {

        }
    }

    // Stroke scaling uses the capped entity size, not the fixed 128 passed as the font size.
    var nStrokeWidth = textEntity.outline_width.toFloat()
    // 设置描边宽度
    val scaleW = fontSize / 100
    nStrokeWidth *= scaleW

    engine2SubtitleSticker?.attributeApplier?.setTextStrokeWidth(nStrokeWidth)

    //文字描边颜色
    if (textEntity.outline_width >= 0) {
        var strokeColor = Vec4.argb2Vec4(
            textEntity.outline_color
        )

        //文字描边颜色渐变色
        if (0 != textEntity.outline_startcolor && 0 != textEntity.outline_endcolor) {
            val startColor =
                Vec4.argb2Vec4(textEntity.outline_startcolor)
            val endColor =
                Vec4.argb2Vec4(textEntity.outline_endcolor)
            val strokergb = Array(2) { i ->
                when (i) {
                    0 -> startColor
                    1 -> endColor
                    else -> throw IllegalArgumentException()
                }
            }
            // 描边颜色 字段strokeColor/strokeRgb 分别对象单色和多个颜色，如果strokeRgb有值，就忽略strokeColor
            strokeColor.w = 1f
            engine2SubtitleSticker?.attributeApplier
                ?.setTextGradientColor(true, strokergb, null, 0x02)
        } else {
            // 描边颜色 字段strokeColor/strokeRgb 分别对象单色和多个颜色，如果strokeRgb有值，就忽略strokeColor
            strokeColor.w = textEntity.textAlpha / 255f
            engine2SubtitleSticker?.attributeApplier
                ?.setTextGradientColor(true, null, null, 0)
        }
        //描边颜色
        engine2SubtitleSticker?.attributeApplier?.setTextStrokeColor(strokeColor)
    }

    // 当前缩放相对于初始缩放的比例
    val scale =
        textEntity.subtitleScale / (glViewWidth * textEntity.subtitleInitScale / textEntity.subtitleWidth)
    // The current scale relative to the template's initial fit; for example, a 1080 wide view,
    // initScale 0.5 and width 540 give a base of 1.0, so a subtitleScale of 1.5 renders at 1.5.
    val scaleSize = Vec2(scale, scale)
    engine2SubtitleSticker?.setScale(scaleSize)

    // 贴纸位置改变运动路径效果
    this.effectMoveDrag(engine2SubtitleSticker, textEntity.moveDragList,appendTime)
    // 保存文字贴纸特效
    enEffectManager.addSubtitleFxEffect(textEntity.id, engine2SubtitleSticker)
}

/**
 * Writes the text attributes and the local template setup to an engine 1 sticker and registers it
 * under the text's id.
 */
fun EnMediaController.setFxTextEffectParams(
    engine1SubtitleSticker: EngineSubtitleSticker,
    textEntity: TextEntity
){
    var startTime: Long = TimeUtil.getSToUs(textEntity!!.startTime)
    var endTime: Long = TimeUtil.getSToUs(textEntity!!.endTime)

    startTime += appendTime
    endTime += appendTime
    if (startTime < 0) {
        startTime = 0
    }
    // 设置时间
    engine1SubtitleSticker?.setInPoint(startTime)
    engine1SubtitleSticker?.setOutPoint(endTime)
    // As with engine 2, a negative editor time leaves that setting untouched.
    if(textEntity.subtitleEditorTime >= 0){
        engine1SubtitleSticker?.setJsonEditorTime(
            TimeUtil.getSToUs(textEntity.subtitleEditorTime)
        )
    }
    engine1SubtitleSticker?.attributeApplier?.setText(textEntity!!.title)

    // Here the uncapped size goes to the sticker, while the capped value only scales the stroke.
    var fontSize = textEntity!!.size
    if (fontSize > 200) {
        fontSize = 200f
    }
    //文字大小
    engine1SubtitleSticker?.attributeApplier?.setTextFontSize(textEntity.size)
    //文本颜色
    val color = Vec4.argb2Vec4(textEntity!!.color)
    // Opacity goes into the color's alpha, as it does for engine 2.
    color.w = textEntity!!.textAlpha / 255f
    engine1SubtitleSticker?.attributeApplier?.setTextColor(color)
    if (textEntity!!.startColor != 0 && textEntity!!.endColor != 0) {
        val startColor =
            Vec4.argb2Vec4(textEntity!!.startColor)
        val endColor =
            Vec4.argb2Vec4(textEntity!!.endColor)
        val gradientColor = Array(2) { i ->
            when (i) {
                0 -> startColor
                1 -> endColor
                else -> throw IllegalArgumentException()
            }
        }
        engine1SubtitleSticker?.attributeApplier
            ?.setTextGradientColor(false, gradientColor, null, 0x02)
    } else {
        engine1SubtitleSticker?.attributeApplier
            ?.setTextGradientColor(false, null, null, 0)
    }

    //文本旋转
    engine1SubtitleSticker?.rotateDegree = textEntity!!.textRotation.toFloat()
    //文本位置
    val textPos = Vec3(
        textEntity!!.offset_x / glViewWidth,
        textEntity!!.offset_y / glViewHeight,
        0f
    )
    engine1SubtitleSticker?.setPosition(textPos, false)
    //字体
    engine1SubtitleSticker?.attributeApplier?.setTextFontName(textEntity!!.font_type)
    //文本粗体
    engine1SubtitleSticker?.attributeApplier?.setTextBold(textEntity!!.isBold)
    //文本阴影
    engine1SubtitleSticker?.attributeApplier?.setShadow(textEntity!!.isShadow)
    //文本斜体
    engine1SubtitleSticker?.attributeApplier?.setTextItalic(textEntity!!.isSkew)
    //文本对齐方式
    engine1SubtitleSticker?.attributeApplier?.setTextAligin(textEntity!!.subtitleTextAlign)
    //间距
    engine1SubtitleSticker?.attributeApplier?.setTextKern(textEntity!!.spacing)

    //文本透明度
    engine1SubtitleSticker?.setAlpha(textEntity!!.textAlpha / 255f)

    // Same mirror rule as the plain sticker: every case sets both axes.
    when (textEntity.mirrorType) {
        0 -> {
            // 正常
            engine1SubtitleSticker?.setHMirror(false)
            engine1SubtitleSticker?.setVMirror(false)
        }

        1 -> {
            // 水平镜像
            engine1SubtitleSticker?.setHMirror(true)
            engine1SubtitleSticker?.setVMirror(false)
        }

        2 -> {
            // 垂直镜像
            engine1SubtitleSticker?.setHMirror(true)
            engine1SubtitleSticker?.setVMirror(true)
        }

        3 -> {
            engine1SubtitleSticker?.setHMirror(false)
            engine1SubtitleSticker?.setVMirror(true)
        }

        else -> {

        }
    }

    var nStrokeWidth = textEntity.outline_width.toFloat()
    // 设置描边宽度
    val scaleW = fontSize / 100
    nStrokeWidth *= scaleW
    engine1SubtitleSticker?.attributeApplier?.setTextStrokeWidth(nStrokeWidth)

    //文字描边颜色
    if (textEntity.outline_width >= 0) {
        var strokeColor = Vec4.argb2Vec4(
            textEntity.outline_color
        )

        //文字描边颜色渐变色
        if (0 != textEntity.outline_startcolor && 0 != textEntity.outline_endcolor) {
            val startColor =
                Vec4.argb2Vec4(textEntity.outline_startcolor)
            val endColor =
                Vec4.argb2Vec4(textEntity.outline_endcolor)
            val strokergb = Array(2) { i ->
                when (i) {
                    0 -> startColor
                    1 -> endColor
                    else -> throw IllegalArgumentException()
                }
            }
            // 描边颜色 字段strokeColor/strokeRgb 分别对象单色和多个颜色，如果strokeRgb有值，就忽略strokeColor
            strokeColor.w = 1f
            engine1SubtitleSticker?.attributeApplier
                ?.setTextGradientColor(true, strokergb, null, 0x02)
        } else {
            // 描边颜色 字段strokeColor/strokeRgb 分别对象单色和多个颜色，如果strokeRgb有值，就忽略strokeColor
            strokeColor.w = textEntity.textAlpha / 255f
            engine1SubtitleSticker?.attributeApplier
                ?.setTextGradientColor(true, null, null, 0)
        }
        //描边颜色
        engine1SubtitleSticker?.attributeApplier?.setTextStrokeColor(strokeColor)
    }

    // Engine 1 reads its template files from the stored path, which initSubtitleStyleU3D made end
    // with a separator.
    engine1SubtitleSticker?.setEng1EffectDir(textEntity!!.subtitleU3dPath)
    // 当前缩放相对于初始缩放的比例
    val scale =
        textEntity.subtitleScale / (glViewWidth * textEntity.subtitleInitScale / textEntity.subtitleWidth)
    // The relative scale is computed as for engine 2; right after config loading it equals 1.
    val scaleSize = Vec2(scale, scale)
    engine1SubtitleSticker?.setScale(scaleSize)
    engine1SubtitleSticker?.setJsonAspect(
        Vec2(
            textEntity.subtitleWidth,
            textEntity.subtitleHeight
        )
    )
    engine1SubtitleSticker?.setJsonScale(textEntity.subtitleInitScale)
    // 第一引擎本地特效
    engine1SubtitleSticker?.setEng1LocalFx(true)
    // The fixed text aspect comes from the template's default text box; for example, textWidth 300
    // and textHeight 100 give 3.0.
    engine1SubtitleSticker?.setEng1TextFixAspect(
        textEntity.subtitleTextWidth / textEntity.subtitleTextHeight
    )

    // 贴纸位置改变运动路径效果
    this.effectMoveDrag(engine1SubtitleSticker, textEntity.moveDragList,appendTime)

    // 保存第一引擎文字贴纸特效
    enEffectManager.addSubtitleFxEffect(textEntity.id, engine1SubtitleSticker)
}

/**
 * 文字特效首次保存U3D Item的数据
 *
 * @param glViewWidth 画布的宽
 * @param textPicPath 文字贴纸图片的路径
 * */
fun MediaDatabase.getFxSubtitleStyleU3D(textEntity: TextEntity, glViewWidth: Int, textPicPath: String?) {
    // Loads the template's config.json into the entity; a missing file leaves it untouched, and a
    // parse error is printed after the fields set before it have already been written.
    try {
        // The path must already end with a separator; initSubtitleStyleU3D makes sure of that
        // before calling here.
        val itemConfigPath = textEntity.subtitleU3dPath + "config.json"
        val jsonStr = FileUtil.read(itemConfigPath)
        if (null != jsonStr) {
            val configJson = JSONObject(jsonStr)
            // The durations are stored in milliseconds in the config and in seconds on the entity;
            // for example, 3500 becomes 3.5. Missing keys fall back to 0, scale to 1, gravity to 5
            // and isGravity to 1.
            textEntity.effectMode = 1
            //特效预览持续时间
            textEntity.subtitleDuration = if (configJson.has("duration")) configJson.getInt("duration")/1000f else 0f
            //特效总持续时间
            textEntity.subtitleEditorTime = if (configJson.has("editorTime")) configJson.getInt("editorTime")/1000f else 0f
            //U3D贴纸的宽
            textEntity.subtitleWidth = if (configJson.has("width")) configJson.getDouble("width").toFloat() else 0f
            //U3D贴纸的高
            textEntity.subtitleHeight = if (configJson.has("height")) configJson.getDouble("height").toFloat() else 0f
            //U3D模板文本默认宽
            textEntity.subtitleTextWidth = if (configJson.has("textWidth")) configJson.getDouble("textWidth").toFloat() else 0f
            //U3D模板文本默认高
            textEntity.subtitleTextHeight = if (configJson.has("textHeight")) configJson.getDouble("textHeight").toFloat() else 0f
            //U3D贴纸的Scale
            textEntity.subtitleInitScale = if (configJson.has("scale")) configJson.getDouble("scale").toFloat() else 1f
            //U3D远点是否在中心，如果不在则需要手动设置，在则不需要
            textEntity.subtitleInitGravity = if (configJson.has("gravity")) configJson.getInt("gravity") else 5
            //U3D远点哟没有在中心，，需要手动设置.则值为1，否则为0
            textEntity.subtitleInitIsGravity = if (configJson.has("isGravity")) configJson.getInt("isGravity") else 1
            //U3D字幕位置，--如果为0.应用模板时就设置文字字幕居中对齐
            if(textEntity.subtitleTextAlign == 0){
                //控制文字大小、水平对齐方式，初始设置
                textEntity.subtitleTextAlign = if (configJson.has("textAlign")) configJson.getInt("textAlign") else 2
                // Alignment is taken from the config (default 2) only when the text still has
                // alignment 0, so an alignment the user has chosen survives a template change.
                textEntity.subtitleTextAlignInit = textEntity.subtitleTextAlign
            }
            //设置文字大小需要在宽度设置完成后再设置
            textEntity.subtitleScale = ((glViewWidth * textEntity.subtitleInitScale)) / textEntity.subtitleWidth
            // subtitleScale fits the template to the view width, and the text box follows it. For
            // example, view width 1080, scale 0.5 and template 540×300 give subtitleScale 1.0 and
            // a 540×300 box.
            textEntity.text_width = Math.round(textEntity.subtitleWidth * textEntity.subtitleScale)
            textEntity.text_height = Math.round(textEntity.subtitleHeight * textEntity.subtitleScale)
            textEntity.cellWidth = Math.round(textEntity.subtitleWidth * textEntity.subtitleScale).toFloat()
            textEntity.cellHeight = Math.round(textEntity.subtitleHeight * textEntity.subtitleScale).toFloat()
            //引擎类型
            val isEngine2 = if (configJson.has("EngineType")) configJson.getBoolean("EngineType") else false
            // The config's boolean EngineType maps true to engine 2 and false or missing to engine
            // 1, and refreshU3DEffectText reads the result to choose the sticker engine.
            if( !isEngine2 ) {
                //第一引擎
                textEntity.engineType = 1
            }else{
                //第二引擎
                textEntity.engineType = 2
            }
            //不在保存图片预览模式
            textEntity.subtitleTextPath = null
        }
    } catch (e: Exception) {
        // Errors are only printed, so the caller continues with whatever fields were set before
        // the failure.
        e.printStackTrace()
    }
}
