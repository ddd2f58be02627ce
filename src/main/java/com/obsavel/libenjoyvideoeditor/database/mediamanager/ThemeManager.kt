/*
 * Builds, applies and removes video themes on a MediaDatabase project, and mirrors the active
 * theme onto the playback engine through EnMediaController. There are two theme kinds. AE themes
 * come from parseThemeConfigFile: applyAeThemeV1 edits the clips and sound, then syncAEEffect or
 * addAEThemeTitleAndEndingEffect adds engine effects. u3d themes come from a folder's config.json:
 * getTheme reads the file and initThemeU3D lays out the clips, then addThemeTitleAndEndingEffect
 * adds header and tail stickers. Applying a theme also sets the background colour and theme music.
 * clearTheme and deleteTheme undo this, including removing the appended placeholder clips at
 * either end of clipList. addTheme and deleteTheme run on a new worker thread and report through
 * ThemeCallback from that thread.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import android.graphics.Color
import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.R
import com.obsavel.libenjoyvideoeditor.aeengine.AEThemeConfig
import com.obsavel.libenjoyvideoeditor.aeengine.EEFxConfig
import com.obsavel.libenjoyvideoeditor.aeengine.EffectConfig
import com.obsavel.libenjoyvideoeditor.aeengine.parseThemeConfigFile
import com.obsavel.libenjoyvideoeditor.aeengine.readAEEffectConfigByPath
import com.obsavel.libenjoyvideoeditor.aeengine.setupSlotConfig
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxFilterEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEffectEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEffectTextEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxTransEntityNew
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.libenjoyvideoeditor.manager.EnFileManager
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager
import com.obsavel.libenjoyvideoeditor.tool.VideoEditData
import com.obsavel.libenjoyvideoeditor.util.BitMapUtils
import com.obsavel.libenjoyvideoeditor.util.DeviceUtil
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.TimeUtil
import com.obsavel.libenjoyvideoeditor.util.appContext
import com.obsavel.libgeneral.EnToolDevice
import com.obsavel.libgeneral.EnToolScreen
import hl.productor.aveditor.MediaSourceInfo
import hl.productor.aveditor.Timeline
import hl.productor.aveditor.Vec4
import hl.productor.aveditor.effect.EngineEffect
import hl.productor.fxlib.FxConfig
import hl.productor.fxlib.MediaType
import hl.productor.fxlib.Utility
import hl.productor.fxlib.fx.FxPlayControl
import java.io.File
import kotlin.math.max
import kotlin.random.Random
import org.json.JSONObject

/**
 * Engine effect made by syncAEEffect for the first entry of the AE theme's globalList. It is held
 * at file level so resetAeThemeEffectTime can later move its in and out points. Each syncAEEffect
 * run with a non-empty globalList replaces it.
 */
private var aeThemeGlobalEffects: EngineEffect? = null

/**
 * Second file-level engine effect handle; when it is non-null, resetAeThemeEffectTime shifts it by
 * the same appendTime as the global effect.
 */
private var aeThemePIPEffects: EngineEffect? = null

/**
 * Adds engine stickers for a u3d theme's opening (type 3) and closing (type 4) entries, placed at
 * the start and end of the current timeline. It does nothing once the controller is released, when
 * no u3d theme is stored, or when the project has no clips.
 */
fun EnMediaController.addThemeTitleAndEndingEffect(mMediaDB: MediaDatabase) {
    if (isReleased) {
        return
    }
    val u3dEntity = mMediaDB.fxThemeU3DEntity
    if (u3dEntity == null) {
        return
    }
    // totalDuration is divided by 1000 and the result is later passed to getSToUs, so it is read
    // as milliseconds and turned into seconds; for example, 12000 becomes 12.0.
    val totalTime = totalDuration / 1000f
    var appendStartTime = 0f
    var appendEndTime = 0f
    // This empty-list return also guards the clipList[0] and last-element reads below.
    if (mMediaDB.clipList.isEmpty()) {
        return
    }
    val first = mMediaDB.clipList[0]
    // appendStartTime stays 0 unless the first clip is an appended placeholder with a non-zero
    // fxDuration; below, 0 means there is no header placeholder.
    if (first.isAppendClip) {
        appendStartTime = first.fxDuration
    }

    // The same test is applied to the last clip, for the tail placeholder that initThemeU3D or
    // initThemeU3DClipTitle inserts.
    val last = mMediaDB.clipList[mMediaDB.clipList.size - 1]
    if (last.isAppendClip) {
        appendEndTime = last.fxDuration
    }

    // The aspect is computed once from the current GL view size and shared by every entry, because
    // engine 2 picks its effect file variant from it.
    if (u3dEntity.u3dThemeEffectArr.size > 0) {
        val aspect = Utility.getAspect(glViewWidth, glViewHeight)
        u3dEntity.u3dThemeEffectArr.forEach { entity ->
            if (entity.type == 3 || entity.type == 4) {
                // An entry whose effect folder does not exist on disk is skipped silently.
                if (FileUtil.isExistFile(entity.u3dEffectPath)) {
                    if (entity.type == 3) {
                        // An entry marked isAppendClip is meant to sit over a placeholder clip, so
                        // it is skipped when no such placeholder exists (appendStartTime is 0).
                        if (u3dEntity.clipStartFlag && !(appendStartTime == 0f && entity.isAppendClip)) {
                            val startTime = 0f
                            val gVideoEndTime = entity.duration
                            // Video entries (isVideo) get no sticker here, because initThemeU3D
                            // inserts them as real video clips through
                            // addClipAppendForVideoHeader.
                            if (!entity.isVideo) {
                                setThemeTitleAndEndingEffect(
                                    u3dEntity,
                                    entity,
                                    startTime,
                                    gVideoEndTime,
                                    aspect
                                )
                            }
                        }
                    } else if (entity.type == 4) {
                        // Mirrors the opening case: a closing entry that needs a tail placeholder
                        // is skipped when the last clip is not one.
                        if (u3dEntity.clipEndFlag && !(appendEndTime == 0f && entity.isAppendClip)) {
                            // The closing effect is placed in the last seconds of the timeline,
                            // clamped at 0. With totalTime 12 and duration 3 it runs from 9 to 12;
                            // with duration 15 it runs from 0 to 12.
                            val startTime = (totalTime - entity.duration).coerceAtLeast(0f)
                            val endTime = totalTime
                            if (!entity.isVideo) {
                                setThemeTitleAndEndingEffect(
                                    u3dEntity,
                                    entity,
                                    startTime,
                                    endTime,
                                    aspect
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * 主题 开头 结尾视频 u3d 的特效设置
 */
fun EnMediaController.setThemeTitleAndEndingEffect(
    fxThemeU3DEntity: FxThemeU3DEntity,
    fxEntity: FxThemeU3DEffectEntity,
    startTime: Float,
    endTime: Float,
    aspect: Double
) {
    // engineType is 1 or 2 as set by getTheme, from the config's EngineType boolean. Engine 1 uses
    // a plain sticker when the entry has no text image file, and a subtitle sticker otherwise.
    // Engine 2 always uses a subtitle sticker whose effect file depends on the aspect.
    if (fxThemeU3DEntity.engineType == 1) {
        // engine 1
        if (!FileUtil.isFile(fxEntity.textPath)) {
            val mEngineEffectType: Int = 1
            val engineSticker = timeline.videoStickerMgr
                .addEngineSticker(4, mEngineEffectType)
            // addEngineSticker may return null, and in that case nothing is added for this entry.
            if (null != engineSticker) {
                // 设置开始位置
                engineSticker.inPoint = TimeUtil.getSToUs(startTime)
                // 设置结束位置
                engineSticker.outPoint = TimeUtil.getSToUs(endTime)
                // The effect is loaded from the entry's folder, not from a local built-in effect.
                engineSticker.setEng1LocalFx(false)
                engineSticker.setEng1EffectDir(fxEntity.u3dEffectPath)
            }
        } else {
            // A text-bearing engine 1 sticker: same timing and folder as above, plus the title
            // text and its styling.
            val subtitleSticker = timeline.videoStickerMgr
                .addEngineSubtitleSticker(4, 1)
            if (null != subtitleSticker) {
                // 设置开始位置
                subtitleSticker.inPoint = TimeUtil.getSToUs(startTime)
                // 设置结束位置
                subtitleSticker.outPoint = TimeUtil.getSToUs(endTime)
                subtitleSticker.setEng1LocalFx(false)
                subtitleSticker.setEng1EffectDir(fxEntity.u3dEffectPath)
                // textTitle is filled by initThemeU3D, from themeTitle, themeTail or a default
                // string resource, before this runs.
                subtitleSticker.attributeApplier.setText(fxEntity.textTitle)
                subtitleSticker.attributeApplier.setTextFontName("3")
                subtitleSticker.attributeApplier.setTextFontSize(50f)
                subtitleSticker.attributeApplier.setTextAligin(2)
                // The entry's ARGB int is converted to a Vec4, and its z component is then forced
                // to 1 whatever colour was parsed.
                val textColor = Vec4.argb2Vec4(fxEntity.textColor)
                textColor.z = 1f
                subtitleSticker.attributeApplier.setTextColor(textColor)
                // The engine gets the inverse of the config's text width-to-height ratio; for
                // example, text_wh_ratio 2.0 is passed as 0.5.
                subtitleSticker.setEng1TextFixAspect(1 / fxEntity.textWhRatio)
            }
        }
    } else if (fxThemeU3DEntity.engineType == 2) {
        //引擎2: 使用字幕类
        val subtitleSticker = timeline.videoStickerMgr
            .addEngineSubtitleSticker(4, 2)
        // The engine 2 sticker is configured only if the manager created it; a null result leaves
        // no effect for this entry.
        if (null != subtitleSticker) {
            // 设置开始位置
            subtitleSticker.inPoint = TimeUtil.getSToUs(startTime)
            // 设置结束位置
            subtitleSticker.outPoint = TimeUtil.getSToUs(endTime)
            // 设置标题文字
            subtitleSticker.attributeApplier.setText(fxEntity.textTitle)
            // 文字字体
            subtitleSticker.attributeApplier.setTextFontName("3")
            subtitleSticker.attributeApplier.setTextAligin(2)
            val textColor = Vec4.argb2Vec4(fxEntity.textColor)
            textColor.z = 1f
            subtitleSticker.attributeApplier.setTextColor(textColor)

            // The material type derived from the view aspect picks which aspect-specific file name
            // EnFxManager appends to the effect folder.
            val materialType = Utility.getMaterialTypeFromAspect(aspect)

            // The file name is appended directly to u3dEffectPath, so that path must already end
            // with a separator for the result to resolve.
            subtitleSticker.setEng23VideoFxFile(
                fxEntity.u3dEffectPath + EnFxManager.getEngine2PathName(
                    materialType
                )
            )
            val webp =
                fxEntity.u3dEffectPath + EnFxManager.getEngine2PathWebpName(
                    materialType
                )
            // The WebP companion is optional and is attached only when that file exists.
            if (FileUtil.isFile(webp)) {
                subtitleSticker.setEng2Webp(webp, true)
            }
            // getTheme gives every entry it parses from config.json a playControl, so for those
            // entries the effect is driven in JSON play mode. Its self duration, in seconds, is
            // converted to microseconds.
            fxEntity.playControl?.let {
                subtitleSticker.setJsonPlayMode(1L)
                subtitleSticker.setJsonDuration(TimeUtil.getSToUs(it.effectSelfDuration))
            }
        }
    }
}

/**
 * Reports whether the stored u3d theme lists the given size id in supportSize. It returns false
 * when there is no theme, when supportSize is null, or when no entry matches.
 */
fun MediaDatabase.getIsThemeSupportSize(size: Int): Boolean {
    fxThemeU3DEntity?.let {
        it.supportSize?.forEach { supportSizeId ->
            if (size == supportSizeId) {
                return true
            }
        }
    } ?: return false
    return false
}

/**
 * Same check against an explicit theme entity. isNeedResize uses it for a theme that getTheme has
 * parsed but that is not stored on the database.
 */
fun MediaDatabase.getIsThemeSupportSize(size: Int, fxThemeU3DEntity: FxThemeU3DEntity): Boolean {
    fxThemeU3DEntity.supportSize?.forEach { supportSizeId ->
        if (size == supportSizeId) {
            return true
        }
    } ?: return false
    return false
}

/**
 * 重建主题
 */
fun MediaDatabase.rebuildTheme() {
    // A theme id of 0 or less counts as no theme, and nothing is rebuilt.
    fxThemeU3DEntity?.let {
        if (it.fxThemeId <= 0) {
            return
        }
        // isImage is true only when load_type is "image"; initThemeU3D rewrites image clip
        // durations only in that case.
        val isImage = (load_type == "image")
        initThemeU3D(it, isImage)

        // Only a single non-camera track flagged isTheme is stretched to the new total duration;
        // user music and multiple tracks are left as they are.
        if (soundList.size == 1) {
            if (!soundList[0].isCamera) {
                if (soundList[0].isTheme) {
                    // 修改主题音乐结束时间
                    soundList[0].gVideoEndTime = getTotalDuration().toLong()
                }
            }
        }
    }
}

/**
 * Does the theme-music stretch of rebuildTheme without re-laying clips, for use after the total
 * duration changes.
 */
fun MediaDatabase.rebuildThemeSoundTime() {
    fxThemeU3DEntity?.let {
        if (it.fxThemeId > 0) {
            if (soundList.size == 1) {
                if (!soundList[0].isCamera) {
                    if (soundList[0].isTheme) {
                        // 修改主题音乐结束时间
                        soundList[0].gVideoEndTime = getTotalDuration().toLong()
                    }
                }
            }
        }
    }
}

/**
 * 第一次应用主题 不去做清理逻辑
 */
fun MediaDatabase.applyTheme(
    fxThemeId: Int,
    themeFilePath: String,
    glViewWidth: Int = 1080,
    glViewHeight: Int = 1080
) {
    // The AE config is tried first. Only version 1 is applied, and any other version leaves the
    // project unchanged with no fallback to the u3d format.
    val aeThemeConfig = parseThemeConfigFile(themeFilePath, fxThemeId)
    if (aeThemeConfig != null) {
        // Unlike addTheme, no clearTheme runs here, so this is meant for a project that does not
        // yet carry theme state.
        if (aeThemeConfig.version == 1) {
            applyAeThemeV1(aeThemeConfig, glViewWidth, glViewHeight)
        }
    } else {
        // Width and height 0 are passed, so for the built-in theme id 1 getTheme sees 0 == 0 and
        // chooses moveType 1.
        val fxThemeU3DEntity = getTheme(fxThemeId, themeFilePath, 0, 0) ?: return
        // 导入工程不需要重置视频时长
        val isImage = false
        initThemeU3D(fxThemeU3DEntity, isImage)
        // The steps run in order: clips are laid out first, then the background colour is set,
        // then the entity is stored, and only then is the sound set up. initThemeSound reads
        // u3dThemePath from the entity it is given.
        applyThemeBackgroundColor(fxThemeU3DEntity)
        this.fxThemeU3DEntity = fxThemeU3DEntity
        // initThemeSound adds theme music only when the sound list is empty or holds just one
        // theme track.
        initThemeSound(fxThemeU3DEntity)
    }
}

fun MediaDatabase.addTheme(
    fxThemeId: Int,
    themeFilePath: String,
    glViewWidth: Int,
    glViewHeight: Int,
    themeCallback: ThemeCallback
) {
    // Everything runs on a new thread, and ThemeCallback is invoked on that thread, not the
    // caller's.
    Thread(Runnable {
        // 清理之前的主题特效
        clearTheme()
        val aeThemeConfig = parseThemeConfigFile(themeFilePath, fxThemeId)
        if (aeThemeConfig != null) {
            if (aeThemeConfig.version == 1) {
                applyAeThemeV1(aeThemeConfig, glViewWidth, glViewHeight)
            }
        } else {
            // When getTheme fails, the worker returns here and the callback is never invoked.
            val fxThemeU3DEntity = getTheme(fxThemeId, themeFilePath, glViewWidth, glViewHeight) ?: return@Runnable
            // 导入工程不需要重置视频时长
            val isImage = false
            initThemeU3D(fxThemeU3DEntity, isImage)

            applyThemeBackgroundColor(fxThemeU3DEntity)
            this.fxThemeU3DEntity = fxThemeU3DEntity

            initThemeSound(fxThemeU3DEntity)
        }

        // calculateGlViewSizeDynamic is given the current view size and the screen width; elements
        // 1 and 2 of its result are read as the new width and height.
        val newSizeArray =
            calculateGlViewSizeDynamic(glViewWidth, glViewHeight, EnToolScreen.getScreenWidth(appContext))
        val newGlViewWidth = newSizeArray[1]
        val newGlViewHeight = newSizeArray[2]

        // onSuccess(false) means the view size is unchanged. onSuccess(true) also sets
        // isChangeVideoScale so later code knows the scale changed.
        if (glViewWidth == newGlViewWidth && glViewHeight == newGlViewHeight) {
            themeCallback.onSuccess(false)
        } else {
            themeCallback.onSuccess(true)
            isChangeVideoScale = true
        }
    }).start()
}

/**
 * Applies a version 1 AE theme to the project. It stores the config, picks an aspect, inserts
 * header and tail placeholders with their transitions, assigns filters and transitions to user
 * clips, and sets up music. The header and tail are inserted before the filter and transition
 * passes, so those passes see the final clip indices and skip the placeholders.
 */
fun MediaDatabase.applyAeThemeV1(
    themeConfig: AEThemeConfig,
    glViewWidth: Int,
    glViewHeight: Int
) {
    // The config is stored on the database so syncAEEffect, ThemeSubtitlesCount and the subtitle
    // helpers can read it later; unloadAETheme sets it back to null.
    aeThemeConfig = themeConfig
    //查找匹配的比例
    val ret = themeConfig.selectAspectByWindowSize(glViewWidth, glViewHeight)
    //更改视频尺寸值
    updateVideoMode(ret)

    //更新片头
    val headerConfig = themeConfig.header
    // Each step needs its config to be present and its file to resolve; a missing piece skips that
    // step silently.
    if (headerConfig != null) {
        val path = themeConfig.getHeaderPath()
        if (path != null) {
            val localConfig = readAEEffectConfigByPath(path)
            if (localConfig != null) {
                // userClipsNum 0 means the header effect uses none of the user's clips, so it gets
                // its own placeholder clip of the config's duration at index 0.
                if (localConfig.userClipsNum == 0) {
                    //添加片头素材
                    addClipAppend(0, localConfig.duration)

                    //使用配置文件中推荐的转场特效
                    val transPath = themeConfig.getTransPath(0, relativePath = "/200")
                    if (transPath != null) {
                        val fxConfig = readAEEffectConfigByPath(transPath)
                        if (fxConfig != null) {
                            // After the insert, index 1 is the first user clip, so the recommended
                            // transition goes into that clip from the header.
                            val clipAt = getClip(1)
                            if (clipAt != null) {
                                clipAt.applyThemeTrans(fxConfig)
                            }
                        }
                    }
                }
                //检查是否包含字幕类型
                run breaking@{
                    // The named run block lets return@breaking stop the scan at the first text
                    // slot. containSubtitle feeds ThemeSubtitlesCount.
                    localConfig.slotList.forEach { item ->
                        if (item.type == "text") {
                            headerConfig.containSubtitle = true
                            return@breaking
                        }
                    }
                }
            }
        }
    }

    //更新片尾
    var independTail = false
    val tailConfig = themeConfig.tail
    // The tail follows the header logic, but its placeholder is appended after the last clip.
    if (tailConfig != null) {
        val path = themeConfig.getTailPath()
        if (path != null) {
            val localConfig = readAEEffectConfigByPath(path)
            if (localConfig != null) {
                if (localConfig.userClipsNum == 0) {
                    //添加片尾素材
                    addClipAppend(mMediaCollection.clipArray.size, localConfig.duration)

                    //使用配置文件中推荐的转场特效
                    val transPath =
                        themeConfig.getTransPath(mMediaCollection.clipArray.size - 1, relativePath = "/299")
                    if (transPath != null) {
                        val fxConfig = readAEEffectConfigByPath(transPath)
                        if (fxConfig != null) {
                            getClip(mMediaCollection.clipArray.size - 1)?.let {
                                it.applyThemeTrans(fxConfig)
                            }
                        }
                    }
                    // independTail tells the transition pass below to stop one clip earlier, so
                    // the tail's own transition is not overwritten.
                    independTail = true
                }
                //检查是否包含字幕类型
                run breaking@{
                    localConfig.slotList.forEach { item ->
                        if (item.type == "text") {
                            tailConfig.containSubtitle = true
                            return@breaking
                        }
                    }
                }
            }
        }
    }

    //更新滤镜列表
    val filterConfig = themeConfig.filter
    if (filterConfig != null) {
        // An empty paths list leaves every clip's filter untouched.
        val filterPathCount = filterConfig.paths.size
        if (filterPathCount > 0) {
            // Placeholder clips get no theme filter. In sequential mode the path index is the
            // clip's position in the whole array, placeholders included. With 3 paths and a header
            // at index 0, user clips at indices 1 to 4 get paths 1, 2, 0 and 1.
            mMediaCollection.clipArray.forEachIndexed { index, item ->
                if (!item.isAppendCover && !item.isAppendClip) {
                    val filterEntity = FxFilterEntity()

                    filterEntity.engineType = 3
                    var pathIndex = index
                    // Random mode draws a path index uniformly for each clip; the modulo below
                    // leaves it unchanged.
                    if (filterConfig.applyMode == "random") {
                        //随机模式
                        pathIndex = (0 until filterPathCount).random(Random)
                    }
                    // isTheme marks the filter so clearTheme and deleteTheme replace it with an
                    // empty FxFilterEntity.
                    filterEntity.filterPath = themeConfig.getFilterPath(pathIndex % filterPathCount)
                    filterEntity.isTheme = true

                    item.fxFilterEntity = filterEntity
                }
            }
        }
    }

    //更新转场
    val transConfig = themeConfig.transition
    // Transitions are stored on the clip they lead into, so the clip at index sets the transition
    // of the clip at index + 1.
    if (transConfig != null) {
        val openTransPathCount = transConfig.paths.size
        if (openTransPathCount > 0) {
            // With [H, U1, U2, U3, T] and independTail set, lastTransIndex is 3. Index 0 is the
            // header and is skipped, indices 1 and 2 set transitions on U2 and U3, and indices 3
            // and 4 fall to the else branch. U1 keeps the header transition and T keeps its own.
            mMediaCollection.clipArray.forEachIndexed { index, clipAt ->
                var lastTransIndex = mMediaCollection.clipArray.size - 1
                if (independTail) {
                    lastTransIndex = mMediaCollection.clipArray.size - 2
                }
                // Without an independent tail, lastTransIndex is size - 1, so the last clip never
                // sets a transition on a clip after it and index + 1 stays in range.
                if (index < lastTransIndex) {
                    if (!clipAt.isAppendCover && !clipAt.isAppendClip) {
                        var openTransPathIndex = index
                        if (transConfig.applyMode == "random") {
                            //随机模式
                            openTransPathIndex = (0 until openTransPathCount).random(Random)
                        }
                        val path = themeConfig.getTransPath(openTransPathIndex % openTransPathCount)
                        if (path != null) {
                            val fxConfig = readAEEffectConfigByPath(path)
                            if (fxConfig != null) {
                                // The next clip may be a placeholder, which is how the last user
                                // clip's transition into a non-independent tail gets set.
                                val nextClip = mMediaCollection.clipArray[index + 1]
                                nextClip.applyThemeTrans(fxConfig)
                            }
                        }
                    }
                } else {
                    // return@forEachIndexed only ends this iteration, so the later indices are
                    // still visited and also skipped.
                    return@forEachIndexed
                }
            }
        }
    }

    //更新背景音乐
    val musicConfig = themeConfig.music
    // Theme music is added only when there is no music or only one theme track; other lists are
    // left in place, apart from the end-time stretch below.
    if (musicConfig != null) {
        val soundList = this.soundList
        //无音乐 或 仅有1个主题音乐 才能添加主题音乐
        if (soundList.size == 0 || (soundList.size == 1 && soundList[0].isTheme)) {
            soundList.clear()
            val musicPath = themeConfig.getMusicPath()
            if (!musicPath.isNullOrEmpty()) {
                val musicFile = File(musicPath)
                if (musicFile.isFile) {
                    var startTime = musicConfig.startTime
                    var endTime = musicConfig.endTime
                    val name = "music"
                    val currentDur = MediaSourceInfo.getMediaSourceDurationMs(musicPath)
                    // Out-of-range trim points fall back to the whole file. With a 30000 ms file,
                    // a startTime of -5 becomes 0 and an endTime of 0 becomes 30000.
                    if (startTime < 0 || startTime >= currentDur) {
                        startTime = 0
                    }
                    // endTime 0 or less, or at or past the file length, means play to the end of
                    // the file.
                    if (endTime <= 0 || endTime >= currentDur) {
                        endTime = currentDur.toInt()
                    }
                    // The track's timeline end is the project's total duration at this point,
                    // which includes any header or tail placeholders inserted above.
                    val totalDuration = getTotalDuration(true)
                    val duration = currentDur
                    if (duration > 0) {
                        addClipAudio(
                            0, name, musicPath,
                            startTime.toLong(), endTime.toLong(), duration, true, 0, totalDuration,
                            false, true
                        )
                        // The newly added track is read back at index 0 and set to volume 100.
                        this.soundList[0].volume = 100
                    }
                }
            }
        } else if (soundList.size == 1 && !soundList[0].isCamera) {
            // 修改音乐结束时间
            this.soundList[0].gVideoEndTime = (mediaTotalTime * 1000).toLong()
        }
    }
}

/**
 * Turns an AE effect config into a theme transition on this clip. The effect file and its
 * config.json are both resolved inside the config's local folder, and isTheme lets theme clearing
 * find it again.
 */
fun MediaClip.applyThemeTrans(
    fxConfig: EEFxConfig
) {
    val fxTransEntity = FxTransEntityNew()

    fxTransEntity.engineType = 3
    // localFolder and path are joined by plain concatenation, so path is expected to begin with
    // its own separator.
    fxTransEntity.effectPath = fxConfig.localFolder + fxConfig.path
    fxTransEntity.aeConfigPath = fxConfig.localFolder + "/config.json"

    // hasEffect is set on the clip along with the theme flag.
    fxTransEntity.isTheme = true
    hasEffect = true

    fxTransEntityNew = fxTransEntity
}

/**
 * 删除主题 PIP，转场
 */
fun MediaDatabase.deleteTheme(glViewWidth: Int, glViewHeight: Int, themeCallback: ThemeCallback) {
    // The work runs on a new thread. It matches clearTheme, but also resets the background,
    // empties fxU3DEntityList and uses initThemeSound(null) instead of removing only theme sounds.
    // The callback fires on this thread.
    Thread(Runnable {
        val clips = clipList
        for (mediaClip in clips) {
            val entity = mediaClip.fxTransEntityNew
            if (entity != null) {
                if (entity.isTheme) {
                    mediaClip.fxTransEntityNew = FxTransEntityNew()
                }
            }

            val fxFilterEntity = mediaClip.fxFilterEntity

            if (fxFilterEntity != null) {
                if (fxFilterEntity.isTheme) {
                    mediaClip.fxFilterEntity = FxFilterEntity()
                }
            }

            // Restores the original image duration that initThemeU3D saved in durationTmp before
            // applying the theme's clip_duration; a durationTmp of 0 means nothing was saved.
            if (mediaClip.mediaClipType === MediaType.Image) {
                if (mediaClip.durationTmp > 0) {
                    mediaClip.duration = mediaClip.durationTmp
                    mediaClip.durationTmp = 0
                }
            }
            // Both fields are nulled for every clip, whether or not they came from the theme, so
            // after this loop no clip keeps a transition.
            mediaClip.u3dEffectEntityPinP = null
            mediaClip.fxTransEntityNew = null
        }

        // At most one placeholder is removed from each end. The tail is checked first so that
        // removing index 0 afterwards does not shift it, and the second size check covers a list
        // that held only one placeholder.
        if (clips.size > 0) {
            if (clips[clips.size - 1].isAppendClip) {
                clips.removeAt(clips.size - 1)
            }
        }
        if (clips.size > 0) {
            if (clips[0].isAppendClip) {
                clips.removeAt(0)
            }
        }

        // 清除背景
        applyThemeBackgroundColor(null)
        fxThemeU3DEntity = null
        val u3dEntityList = mMediaCollection.fxU3DEntityList
        u3dEntityList?.clear()
        // 删除主题音乐
        initThemeSound(null)
        unloadAETheme()

        // The size check matches addTheme, but isChangeVideoScale is not set here; the caller acts
        // on the boolean.
        val newSizeArray =
            calculateGlViewSizeDynamic(glViewWidth, glViewHeight, EnToolScreen.getScreenWidth(appContext))
        val newGlViewWidth = newSizeArray[1]
        val newGlViewHeight = newSizeArray[2]
        if (glViewWidth == newGlViewWidth && glViewHeight == newGlViewHeight) {
            themeCallback.onSuccess(false)
        } else {
            themeCallback.onSuccess(true)
        }
    }).start()
}

/**
 * Runs synchronously on the caller's thread; addTheme calls it before applying a new theme. It
 * leaves the background and fxU3DEntityList alone.
 */
fun MediaDatabase.clearTheme() {
    val clips = clipList
    for (mediaClip in clips) {
        val entity = mediaClip.fxTransEntityNew
        if (entity != null) {
            if (entity.isTheme) {
                mediaClip.fxTransEntityNew = FxTransEntityNew()
            }
        }

        val fxFilterEntity = mediaClip.fxFilterEntity

        if (fxFilterEntity != null) {
            if (fxFilterEntity.isTheme) {
                mediaClip.fxFilterEntity = FxFilterEntity()
            }
        }

        if (mediaClip.mediaClipType === MediaType.Image) {
            if (mediaClip.durationTmp > 0) {
                mediaClip.duration = mediaClip.durationTmp
                mediaClip.durationTmp = 0
            }
        }
        mediaClip.u3dEffectEntityPinP = null
        mediaClip.fxTransEntityNew = null
    }

    if (clips.size > 0) {
        if (clips[clips.size - 1].isAppendClip) {
            clips.removeAt(clips.size - 1)
        }
    }
    if (clips.size > 0) {
        if (clips[0].isAppendClip) {
            clips.removeAt(0)
        }
    }

    fxThemeU3DEntity = null
    // Theme sounds are gathered first and removed afterwards, because removing inside the for-each
    // loop would change the list during iteration.
    val removes = ArrayList<SoundEntity>()
    for (entity in soundList) {
        if (entity.isTheme) {
            removes.add(entity)
        }
    }
    soundList.removeAll(removes)
    // The AE config is dropped too, so hasAETheme returns false after clearing.
    unloadAETheme()
}

/**
 * Tells whether applying theme fxThemeId needs a different view size for the given window. Ids 1
 * or below never do, and neither does a theme getTheme cannot parse.
 */
fun MediaDatabase.isNeedResize(fxThemeId: Int, themeFilePath: String, glViewWidth: Int, glViewHeight: Int): Boolean {
    if (fxThemeId <= 1) {
        return false
    }
    val fxThemeU3DEntity = getTheme(fxThemeId, themeFilePath, 0, 0) ?: return false

    // A zero height gives an infinite or NaN ratio, which fails both comparisons and returns
    // false.
    val ratio = glViewWidth.toFloat() / glViewHeight
    // For a tall window (for example 720x1280, ratio 0.5625), the answer is whether the theme
    // supports size 3, asked only when it supports neither 5 nor 4. A theme with 5 or 4 returns
    // false.
    if (ratio < 0.64285713f) {
        if (!getIsThemeSupportSize(5, fxThemeU3DEntity) && !getIsThemeSupportSize(4, fxThemeU3DEntity)) {
            return getIsThemeSupportSize(3, fxThemeU3DEntity)
        }
    } else if (ratio < 0.9f && !getIsThemeSupportSize(4, fxThemeU3DEntity)) {
        return getIsThemeSupportSize(3, fxThemeU3DEntity)
    }
    return false
}

/**
 * Only the first effect entry is checked. getTheme creates effectTextList only for type 6 entries
 * that have a non-empty textPicList.
 */
fun MediaDatabase.isPIPText(): Boolean {
    val u3DEntity = fxThemeU3DEntity ?: return false
    return u3DEntity.u3dThemeEffectArr.size > 0 && u3DEntity.u3dThemeEffectArr[0].effectTextList != null
}

/**
 * 描述: 解析u3d 特效 config.json 生成主题实体
 */
fun getTheme(fxThemeId: Int, themeFilePath: String, glViewWidth: Int, glViewHeight: Int): FxThemeU3DEntity? {
    // The built-in theme has one type 2 transition entry with an empty path and duration 1.0. It
    // has no header or tail, uses background code 3 and uses fixed clip durations of 2.4 and 1.4
    // seconds.
    if (fxThemeId == 1) {
        val fxThemeU3DEntity = FxThemeU3DEntity()
        when {
            // A square view gives moveType 1 and any other shape gives 2; callers passing 0, 0
            // always get 1.
            glViewWidth == glViewHeight -> {
                //正方形
                fxThemeU3DEntity.moveType = 1
            }
            else -> {
                fxThemeU3DEntity.moveType = 2
            }
        }

        fxThemeU3DEntity.fxThemeId = fxThemeId
        fxThemeU3DEntity.u3dThemePath = ""
        fxThemeU3DEntity.isTransRand = 0

        fxThemeU3DEntity.backgroundColor = 3
        fxThemeU3DEntity.musicConfig = "music_romantic_moonlight.aac"
        fxThemeU3DEntity.clipDuration = floatArrayOf(2.4f, 1.4f)

        fxThemeU3DEntity.clipStartFlag = false
        fxThemeU3DEntity.clipEndFlag = false

        val u3dThemeEffectEntity = FxThemeU3DEffectEntity()
        u3dThemeEffectEntity.type = 2
        u3dThemeEffectEntity.duration = 1.0f
        u3dThemeEffectEntity.u3dEffectId = fxThemeId
        u3dThemeEffectEntity.u3dEffectPath = ""

        fxThemeU3DEntity.u3dThemeEffectArr.add(u3dThemeEffectEntity)

        return fxThemeU3DEntity
    }

    // Any exception during parsing, such as a missing effectList, type, duration, start_time,
    // end_time or path key, is caught below and the result is null.
    try {
        val fxThemeU3DEntity = FxThemeU3DEntity()
        fxThemeU3DEntity.fxThemeId = fxThemeId
        fxThemeU3DEntity.clipStartFlag = false
        fxThemeU3DEntity.clipEndFlag = false
        // A null read from FileUtil makes the let return null, and the elvis returns null from
        // getTheme.
        FileUtil.read("$themeFilePath${File.separator}config.json")?.let {
            val obj = JSONObject(it)
            var engineType: Boolean
            // A boolean EngineType of true selects engine 2; a missing or false value selects
            // engine 1.
            if (obj.has("EngineType")) {
                engineType = obj.getBoolean("EngineType")
            } else {
                engineType = false
            }
            if (engineType) {
                fxThemeU3DEntity.engineType = 2
            } else {
                fxThemeU3DEntity.engineType = 1
            }
            // 特效列表
            val jsonArr = obj.getJSONArray("effectList")
            val size = jsonArr.length()
            if (size > 0) {
                for (i in 0 until size) {
                    val jsonobj = jsonArr.getJSONObject(i)
                    val u3dThemeEffectEntity = FxThemeU3DEffectEntity()
                    u3dThemeEffectEntity.type = jsonobj.getInt("type")
                    //播放控制信息
                    u3dThemeEffectEntity.playControl = FxPlayControl()
                    u3dThemeEffectEntity.playControl?.play_mode = if (jsonobj.has("play_mode")) {
                        jsonobj.getInt("play_mode")
                    } else {
                        0
                    }
                    // Integer milliseconds are divided by 1000f, so a duration of 2500 becomes
                    // 2.5.
                    u3dThemeEffectEntity.playControl?.effectSelfDuration = jsonobj.getInt("duration") / 1000f

                    u3dThemeEffectEntity.duration = jsonobj.getInt("duration") / 1000f
                    u3dThemeEffectEntity.gVideoStartTime = jsonobj.getInt("start_time") / 1000f
                    u3dThemeEffectEntity.gVideoEndTime = jsonobj.getInt("end_time") / 1000f
                    u3dThemeEffectEntity.u3dEffectId = fxThemeId
                    val path = jsonobj.getString("path")
                    // A leading slash resolves against the parent of the theme folder. With
                    // themeFilePath "/a/themes/t1", path "/shared/fx" becomes
                    // "/a/themes/shared/fx", while "fx" becomes "/a/themes/t1/fx".
                    if (path.startsWith("/")) {
                        u3dThemeEffectEntity.u3dEffectPath = themeFilePath.substring(
                            0, themeFilePath.lastIndexOf("/") + 1
                        ) + path.substring(1)
                    } else {
                        u3dThemeEffectEntity.u3dEffectPath = "$themeFilePath${File.separator}$path"
                    }
                    // text_color is read only when text_wh_ratio is present. A color string that
                    // Color.parseColor rejects is logged and the default color is kept.
                    if (jsonobj.has("text_wh_ratio")) {
                        if (jsonobj.has("text_color")) {
                            try {
                                val color = jsonobj.getString("text_color")
                                u3dThemeEffectEntity.textColor = Color.parseColor(color)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        u3dThemeEffectEntity.textWhRatio = jsonobj.getDouble("text_wh_ratio").toFloat()
                    }

                    if (jsonobj.has("is_append_clip")) {
                        // Values 1 and 3 mark an entry that needs an appended placeholder clip,
                        // and 3 also marks it as a video header; any other value leaves both flags
                        // at their defaults.
                        u3dThemeEffectEntity.isAppendClip = (jsonobj.getInt("is_append_clip") == 1 || jsonobj.getInt("is_append_clip") == 3)
                        if (jsonobj.getInt("is_append_clip") == 3) {
                            u3dThemeEffectEntity.isVideo = true
                        }
                    }

                    // is_water is true only for the value 1.
                    if (jsonobj.has("is_water")) {
                        val hasNewClipSize = jsonobj.getInt("is_water")
                        u3dThemeEffectEntity.isWater = (hasNewClipSize == 1)
                    }

                    // The header and tail flags depend only on whether a type 3 or type 4 entry
                    // appears; initThemeU3D and addThemeTitleAndEndingEffect need both the flag
                    // and the entry.
                    if (u3dThemeEffectEntity.type == 3) {
                        fxThemeU3DEntity.clipStartFlag = true
                    }

                    if (u3dThemeEffectEntity.type == 4) {
                        fxThemeU3DEntity.clipEndFlag = true
                    }

                    // Type 6 entries carry PIP text layouts. Missing keys default to alignment 2
                    // and width, height and scale 1.0.
                    if (u3dThemeEffectEntity.type == 6) {
                        if (jsonobj.has("textPicList")) {
                            val textPicListArray = jsonobj.getJSONArray("textPicList")
                            val arraySize = textPicListArray.length()
                            if (arraySize > 0) {
                                for (index in 0 until arraySize) {
                                    val pipTextJson = textPicListArray.getJSONObject(index)
                                    val pipTextEntity = FxThemeU3DEffectTextEntity()
                                    // 文字对齐方式
                                    pipTextEntity.textAlign = if (pipTextJson.has("text_align")) {
                                        pipTextJson.getInt("text_align")
                                    } else {
                                        2
                                    }
                                    if (pipTextJson.has("text_color")) {
                                        try {
                                            val color = pipTextJson.getString("text_color")
                                            pipTextEntity.textColor = Color.parseColor(color)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                    // 文字宽度
                                    pipTextEntity.textWidth = if (pipTextJson.has("text_width")) {
                                        pipTextJson.getDouble("text_width").toFloat()
                                    } else {
                                        1.0f
                                    }
                                    // 文字高度
                                    pipTextEntity.textHeight = if (pipTextJson.has("text_height")) {
                                        pipTextJson.getDouble("text_height").toFloat()
                                    } else {
                                        1.0f
                                    }
                                    // 缩放类型
                                    pipTextEntity.textScale = if (pipTextJson.has("text_scale")) {
                                        pipTextJson.getDouble("text_scale").toFloat()
                                    } else {
                                        1.0f
                                    }
                                    // Chinese content is used only when the device language is
                                    // exactly zh-CN, ignoring case.
                                    val language = EnToolDevice.language
                                    if (language.equals("zh-CN", ignoreCase = true)) {
                                        if (pipTextJson.has("text_content_zh")) {
                                            val content = pipTextJson.getString("text_content_zh")
                                            pipTextEntity.textTitle = content
                                        }
                                    }
                                    // English content is the fallback whenever the title is still
                                    // empty, including when the zh-CN content was present but
                                    // empty.
                                    if (pipTextEntity.textTitle.isEmpty()) {
                                        if (pipTextJson.has("text_content_en")) {
                                            val content = pipTextJson.getString("text_content_en")
                                            pipTextEntity.textTitle = content
                                        }
                                    }
                                    // The list is created lazily, so entries with no textPicList
                                    // items keep a null effectTextList, which isPIPText relies on.
                                    if (u3dThemeEffectEntity.effectTextList == null) {
                                        u3dThemeEffectEntity.effectTextList = ArrayList()
                                    }
                                    u3dThemeEffectEntity.effectTextList!!.add(pipTextEntity)
                                }
                            }
                        }
                    }
                    fxThemeU3DEntity.u3dThemeEffectArr.add(u3dThemeEffectEntity)
                }
            }
            // musicConfig is kept as raw text; initThemeSound only acts on it when it is a
            // brace-wrapped JSON object.
            fxThemeU3DEntity.musicConfig = if (obj.has("musicConfig")) {
                obj.getString("musicConfig")
            } else {
                ""
            }
            fxThemeU3DEntity.isTransRand = if (obj.has("isTransRand")) {
                obj.getInt("isTransRand")
            } else {
                0
            }
            // Missing keys keep the entity's default backgroundColor, moveType and filterId.
            fxThemeU3DEntity.backgroundColor = if (obj.has("backgroundColor")) {
                obj.getInt("backgroundColor")
            } else {
                fxThemeU3DEntity.backgroundColor
            }
            fxThemeU3DEntity.moveType = if (obj.has("moveType")) {
                obj.getInt("moveType")
            } else {
                fxThemeU3DEntity.moveType
            }
            fxThemeU3DEntity.filterId = if (obj.has("filterId")) {
                obj.getInt("filterId")
            } else {
                fxThemeU3DEntity.filterId
            }
            // Two millisecond values become seconds for the first clip and for the rest; [3000,
            // 2000] becomes [3.0, 2.0]. Fewer than two elements throw, the error is logged, and
            // the previous value is kept.
            if (obj.has("clip_duration")) {
                try {
                    val clipDuration = obj.getJSONArray("clip_duration")
                    fxThemeU3DEntity.clipDuration = floatArrayOf(
                        clipDuration.getInt(0).toFloat() / 1000,
                        clipDuration.getInt(1).toFloat() / 1000
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // supportSizes is copied element by element into an IntArray of the same length; an
            // empty array gives an empty IntArray.
            if (obj.has("supportSizes")) {
                try {
                    val jsonSupportSizes = obj.getJSONArray("supportSizes")
                    fxThemeU3DEntity.supportSize = IntArray(jsonSupportSizes.length())
                    val u3dSize = jsonSupportSizes.length() - 1
                    if (u3dSize >= 0) {
                        for (i in 0..u3dSize) {
                            fxThemeU3DEntity.supportSize!![i] = jsonSupportSizes.getInt(i)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The stored theme path ends with a separator because initThemeSound and BitMapUtils
            // append relative names to it directly.
            fxThemeU3DEntity.u3dThemePath = themeFilePath + File.separator
        } ?: return null
        return fxThemeU3DEntity
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}

//设置主题切换时间
fun MediaDatabase.initThemeU3D(themeU3DEntity: FxThemeU3DEntity, isImageType: Boolean) {
    // Placeholders left by an earlier layout are removed first, one at each end, so reapplying
    // does not stack them.
    val clips = clipList
    if (clips.size > 0) {
        if (clips[clips.size - 1].isAppendClip) {
            clips.removeAt(clips.size - 1)
        }
    }

    if (clips.size > 0) {
        if (clips[0].isAppendClip) {
            clips.removeAt(0)
        }
    }

    // Entries are sorted by type: 2 are transitions, 3 the opening, 4 the closing, 5 PIP effects,
    // and 6 the PIP-text entry.
    val u3dEffectEntityTransList = ArrayList<FxThemeU3DEffectEntity>()
    val u3dEffectEntityPinPList = ArrayList<FxThemeU3DEffectEntity>()
    var u3DEffectStartEntity: FxThemeU3DEffectEntity? = null
    var u3DEffectEndEntity: FxThemeU3DEffectEntity? = null
    var u3dThemePipNewEntity: FxThemeU3DEffectEntity? = null
    // For types 3 and 4 the last matching entry wins, while for type 6 only the first is kept.
    for (u3dThemeEffectEntity in themeU3DEntity.u3dThemeEffectArr) {
        if (u3dThemeEffectEntity.type == 2) {
            u3dEffectEntityTransList.add(u3dThemeEffectEntity)
        } else if (u3dThemeEffectEntity.type == 3) {
            u3DEffectStartEntity = u3dThemeEffectEntity
        } else if (u3dThemeEffectEntity.type == 4) {
            u3DEffectEndEntity = u3dThemeEffectEntity
        } else if (u3dThemeEffectEntity.type == 5) {
            u3dEffectEntityPinPList.add(u3dThemeEffectEntity)
        } else if (u3dThemeEffectEntity.type == 6) {
            // When a type 6 entry exists, the whole per-clip section below is skipped, and only
            // the header, tail and PIP text bitmaps are handled.
            if (u3dThemePipNewEntity == null) {
                u3dThemePipNewEntity = u3dThemeEffectEntity
            }
        }
    }

    val u3dEffectSizeTransSize = u3dEffectEntityTransList.size
    val u3dEffectSizePinPSize = u3dEffectEntityPinPList.size
    // With no type 6 entry, clips get either a default theme transition or theme-driven
    // transitions, PIPs, filters and durations.
    if (u3dThemePipNewEntity == null) {
        // With neither transitions nor PIP effects, every clip, the first included, gets a theme
        // transition with effectMode 0 and transId 2010, and loses its PIP effect.
        if (u3dEffectSizeTransSize <= 0 && u3dEffectSizePinPSize <= 0) {
            val clipSize = clips.size
            for (i in 0 until clipSize) {
                val mediaClip = clips[i]
                val entity = FxTransEntityNew()
                entity.isTheme = true
                entity.effectMode = 0
                entity.transId = 2010
                mediaClip.u3dEffectEntityPinP = null
                mediaClip.fxTransEntityNew = entity
            }
        } else {
            var u3dTransSeq = 0
            var u3dPinPSeq = 0
            // When isTransRand is 0, effects are assigned in turn by counters. With 3 transitions
            // and 5 clips, clips 1 to 4 get transitions 0, 1, 2, 0. With 2 PIP effects, clips 0 to
            // 4 get 0, 1, 0, 1, 0.
            if (themeU3DEntity.isTransRand == 0) {
                val lastIndex = clips.size - 1
                if (lastIndex >= 0) {
                    for (i in 0..lastIndex) {
                        val mediaClip = clips[i]
                        // In this sequential branch, durations are left alone for projects opened
                        // from vcp; the random branch below has no such check.
                        if (!isOpenFromVcp) {
                            // 修改视频时长
                            if (isImageType) {
                                // The theme's clip_duration applies only to image clips, only when
                                // isUpDurtion is false, and only when it has at least two values.
                                // The first value goes to clip 0 and the second to the others, in
                                // seconds times 1000, with the old duration saved in durationTmp.
                                // With the built-in theme's [2.4, 1.4], clip 0 becomes 2400 and
                                // the others 1400.
                                if (mediaClip.mediaClipType === MediaType.Image && (!isUpDurtion && themeU3DEntity.clipDuration != null && themeU3DEntity.clipDuration?.size ?: 0 > 1)) {
                                    if (i == 0 && themeU3DEntity.clipDuration?.get(0)!! > 0) {
                                        mediaClip.durationTmp = mediaClip.duration
                                        mediaClip.duration = (themeU3DEntity.clipDuration?.get(0)!! * 1000).toLong()
                                    } else if (i > 0 && themeU3DEntity.clipDuration?.get(1)!! > 0) {
                                        mediaClip.durationTmp = mediaClip.duration
                                        mediaClip.duration = (themeU3DEntity.clipDuration?.get(1)!! * 1000).toLong()
                                    } else if (mediaClip.durationTmp > 0) {
                                        mediaClip.duration = mediaClip.durationTmp
                                        mediaClip.durationTmp = 0
                                    }
                                } else {
                                    if (mediaClip.mediaClipType === MediaType.Image) {
                                        if (mediaClip.durationTmp > 0) {
                                            mediaClip.duration = mediaClip.durationTmp
                                            mediaClip.durationTmp = 0
                                        }
                                    }
                                }
                            } else {
                                if (mediaClip.mediaClipType === MediaType.Image) {
                                    if (mediaClip.durationTmp > 0) {
                                        mediaClip.duration = mediaClip.durationTmp
                                        mediaClip.durationTmp = 0
                                    }
                                }
                            }
                        }
                        // A positive theme filterId replaces the clip's filter only when that
                        // filter came from the theme or has no positive filterId, so a filter the
                        // user picked is kept. With no theme filter, only theme filters are
                        // cleared.
                        if (themeU3DEntity.filterId > 0) {
                            if (mediaClip.fxFilterEntity?.filterId ?: -1 > 0) {
                                if (mediaClip.fxFilterEntity?.isTheme == true) {
                                    val fxFilterEntity = FxFilterEntity()
                                    fxFilterEntity.isTheme = true
                                    fxFilterEntity.engineType = themeU3DEntity.engineType
                                    fxFilterEntity.filterId = themeU3DEntity.filterId
                                    fxFilterEntity.startTime = 0.0f
                                    fxFilterEntity.endTime = 10000000000f
                                    mediaClip.fxFilterEntity = fxFilterEntity
                                }
                            } else {
                                val fxFilterEntity = FxFilterEntity()
                                fxFilterEntity.isTheme = true
                                fxFilterEntity.engineType = themeU3DEntity.engineType
                                fxFilterEntity.filterId = themeU3DEntity.filterId
                                fxFilterEntity.startTime = 0.0f
                                fxFilterEntity.endTime = 10000000000f
                                mediaClip.fxFilterEntity = fxFilterEntity
                            }
                        } else {
                            // A filterId of 0 or less removes theme filters but leaves user
                            // filters in place.
                            if (mediaClip.fxFilterEntity?.isTheme == true) {
                                mediaClip.fxFilterEntity = FxFilterEntity()
                            }
                        }
                        var pinPEffect: FxThemeU3DEffectEntity? = null

                        // PIP effects are assigned to every clip, index 0 included, and a theme
                        // without type 5 entries sets each clip's PIP to null.
                        if (u3dEffectSizePinPSize > 0) {
                            pinPEffect = u3dEffectEntityPinPList[u3dPinPSeq++ % u3dEffectSizePinPSize]
                        }
                        mediaClip.u3dEffectEntityPinP = pinPEffect
                        // Clip 0 has no incoming transition, so its fxTransEntityNew is not
                        // changed here.
                        if (i != 0) {
                            var u3dEffectEntityTrans: FxThemeU3DEffectEntity? = null
                            if (u3dEffectSizeTransSize > 0) {
                                u3dEffectEntityTrans = u3dEffectEntityTransList[u3dTransSeq++ % u3dEffectSizeTransSize]
                            }
                            if (u3dEffectEntityTrans != null) {
                                val transEntity = FxTransEntityNew()
                                // The built-in theme (id 1) has one type 2 entry, so each clip
                                // from index 1 gets effectMode 0 and transId 2010 with duration
                                // 1.0. File themes get index and transId -1, effectMode 1 and the
                                // entry's effect path.
                                if (themeU3DEntity.fxThemeId == 1) {
                                    transEntity.effectMode = 0
                                    transEntity.transId = 2010
                                } else {
                                    transEntity.index = -1
                                    transEntity.transId = -1
                                    transEntity.effectMode = 1
                                }
                                transEntity.isTheme = true
                                transEntity.engineType = themeU3DEntity.engineType
                                transEntity.effectPath = u3dEffectEntityTrans.u3dEffectPath
                                // Durations and start and end times are copied only from entries
                                // with a positive duration; times go from seconds to integer
                                // milliseconds, so 1.5 becomes 1500.
                                if (u3dEffectEntityTrans.duration > 0) {
                                    transEntity.duration = u3dEffectEntityTrans.duration
                                    transEntity.gVideoStartTime = (u3dEffectEntityTrans.gVideoStartTime * 1000).toInt()
                                    transEntity.gVideoEndTime = (u3dEffectEntityTrans.gVideoEndTime * 1000).toInt()
                                }
                                mediaClip.fxTransEntityNew = transEntity
                            } else {
                                mediaClip.fxTransEntityNew = null
                            }
                        }
                    }
                }
            } else {
                // Random mode takes one value per clip for transitions and for PIPs from
                // EnFxManager; each value is read as a 1-based index into its list.
                val clipSize = clips.size
                val trValues = EnFxManager.getALLValuesThemeTrans(clipSize, u3dEffectSizeTransSize)
                val pinpValues = EnFxManager.getALLValuesThemeTrans(clipSize, u3dEffectSizePinPSize)

                if (clipSize > 0) {
                    var i = 0
                    // The do-while is guarded by the clipSize check above, so an empty list never
                    // reaches clips[0].
                    do {
                        val mediaClip = clips[i]
                        if (isImageType) {
                            if (mediaClip.mediaClipType === MediaType.Image && (!isUpDurtion && themeU3DEntity.clipDuration != null && themeU3DEntity.clipDuration?.size ?: 0 > 1)) {
                                if (i == 0 && themeU3DEntity.clipDuration?.get(0)!! > 0) {
                                    mediaClip.durationTmp = mediaClip.duration
                                    mediaClip.duration = (themeU3DEntity.clipDuration?.get(0)!! * 1000).toLong()
                                } else if (i > 0 && themeU3DEntity.clipDuration?.get(1)!! > 0) {
                                    mediaClip.durationTmp = mediaClip.duration
                                    mediaClip.duration = (themeU3DEntity.clipDuration?.get(1)!! * 1000).toLong()
                                } else if (mediaClip.durationTmp > 0) {
                                    mediaClip.duration = mediaClip.durationTmp
                                    mediaClip.durationTmp = 0
                                }
                            } else {
                                if (mediaClip.mediaClipType === MediaType.Image) {
                                    if (mediaClip.durationTmp > 0) {
                                        mediaClip.duration = mediaClip.durationTmp
                                        mediaClip.durationTmp = 0
                                    }
                                }
                            }
                        } else {
                            if (mediaClip.mediaClipType === MediaType.Image) {
                                if (mediaClip.durationTmp > 0) {
                                    mediaClip.duration = mediaClip.durationTmp
                                    mediaClip.durationTmp = 0
                                }
                            }
                        }
                        if (themeU3DEntity.filterId > 0) {
                            if (mediaClip.fxFilterEntity?.filterId ?: -1 > 0) {
                                if (mediaClip.fxFilterEntity?.isTheme == true) {
                                    val fxFilterEntity = FxFilterEntity()
                                    fxFilterEntity.isTheme = true
                                    fxFilterEntity.filterId = themeU3DEntity.filterId
                                    fxFilterEntity.startTime = 0.0f
                                    fxFilterEntity.endTime = 10000000000f
                                    mediaClip.fxFilterEntity = fxFilterEntity
                                }
                            } else {
                                val fxFilterEntity = FxFilterEntity()
                                fxFilterEntity.isTheme = true
                                fxFilterEntity.filterId = themeU3DEntity.filterId
                                fxFilterEntity.startTime = 0.0f
                                fxFilterEntity.endTime = 10000000000f
                                mediaClip.fxFilterEntity = fxFilterEntity
                            }
                        } else {
                            if (mediaClip.fxFilterEntity?.isTheme == true) {
                                mediaClip.fxFilterEntity = FxFilterEntity()
                            }
                        }

                        var pinPEffect: FxThemeU3DEffectEntity? = null

                        if (u3dEffectSizePinPSize > 0) {
                            // Index from the precomputed random sequence; pinpValues[i] of 1
                            // selects the first PIP entry.
                            pinPEffect = u3dEffectEntityPinPList[pinpValues[i] - 1]
                        }

                        mediaClip.u3dEffectEntityPinP = pinPEffect
                        if (i != 0) {
                            var u3dEffectEntityTrans: FxThemeU3DEffectEntity? = null
                            if (u3dEffectSizeTransSize > 0) {
                                // trValues is indexed the same way, and only for clips after the
                                // first.
                                u3dEffectEntityTrans = u3dEffectEntityTransList[trValues[i] - 1]
                            }
                            if (u3dEffectEntityTrans != null) {
                                val transEntity = FxTransEntityNew()
                                transEntity.isTheme = true
                                if (themeU3DEntity.fxThemeId == 1) {
                                    transEntity.effectMode = 0
                                    transEntity.transId = 2010
                                } else {
                                    transEntity.index = -1
                                    transEntity.transId = -1
                                    transEntity.effectMode = 1
                                }
                                transEntity.effectPath = u3dEffectEntityTrans.u3dEffectPath
                                if (u3dEffectEntityTrans.duration > 0) {
                                    transEntity.duration = u3dEffectEntityTrans.duration
                                }
                                mediaClip.fxTransEntityNew = transEntity
                            } else {
                                mediaClip.fxTransEntityNew = null
                            }
                        }
                        i++
                    } while (i < clipSize)
                }
            }
        }
    }
    // The opening is handled only when the theme has clipStartFlag set and a type 3 entry was
    // found. An entry with a positive text ratio first gets its title, from themeTitle or a
    // default string resource, and a rendered text bitmap.
    if (themeU3DEntity.clipStartFlag && u3DEffectStartEntity != null) {
        // setThemeTitleAndEndingEffect later reads the textTitle set here for the engine 1 and
        // engine 2 subtitle stickers.
        if (u3DEffectStartEntity.textWhRatio > 0) {
            if (themeTitle == null) {
                u3DEffectStartEntity.textTitle = appContext.getString(R.string.theme_clip_start_default_text)
            } else {
                u3DEffectStartEntity.textTitle = themeTitle
            }
            BitMapUtils.getThemeClipBitMap(themeU3DEntity.u3dThemePath, u3DEffectStartEntity)
        }
        // The placeholder duration goes from seconds to milliseconds; 3.5 becomes 3500. Video
        // headers become real video clips from the effect folder, and other entries get the image
        // placeholder.
        if (u3DEffectStartEntity.isAppendClip) {
            if (u3DEffectStartEntity.isVideo) {
                addClipAppendForVideoHeader(0, (u3DEffectStartEntity.duration * 1000).toInt(), u3DEffectStartEntity.u3dEffectPath, u3DEffectStartEntity.textTitle)
            } else {
                addClipAppend(0, (u3DEffectStartEntity.duration * 1000).toInt())
            }
        }
    }
    // The closing entry follows the same steps, using themeTail and the end default string.
    if (themeU3DEntity.clipEndFlag && u3DEffectEndEntity != null) {
        if (u3DEffectEndEntity.textWhRatio > 0) {
            if (themeTail == null) {
                u3DEffectEndEntity.textTitle = appContext.getString(R.string.theme_clip_end_default_text)
            } else {
                u3DEffectEndEntity.textTitle = themeTail
            }
            BitMapUtils.getThemeClipBitMap(themeU3DEntity.u3dThemePath, u3DEffectEndEntity)
        }
        if (u3DEffectEndEntity.isAppendClip) {
            if (u3DEffectEndEntity.isVideo) {
                // clips.size here means after the last clip, so the tail lands at the end of the
                // list.
                addClipAppendForVideoHeader(clips.size, (u3DEffectEndEntity.duration * 1000).toInt(), u3DEffectEndEntity.u3dEffectPath, u3DEffectEndEntity.textTitle)
            } else {
                addClipAppend(clips.size, (u3DEffectEndEntity.duration * 1000).toInt())
            }
        }
    }

    // A text bitmap is rendered for each PIP text layout of the first type 6 entry.
    if (u3dThemePipNewEntity != null) {
        if (u3dThemePipNewEntity.effectTextList != null) {
            if (u3dThemePipNewEntity.effectTextList!!.size > 0) {
                u3dThemePipNewEntity.effectTextList!!.forEach {
                    BitMapUtils.getThemePipBitMap(themeU3DEntity.u3dThemePath, u3dThemePipNewEntity.u3dEffectPath, it)
                }
            }
        }
    }
}

//设置主题片头片尾
fun MediaDatabase.initThemeU3DClipTitle(themeU3DEntity: FxThemeU3DEntity?, isCreateBitMap: Boolean) {
    // Re-inserts only the opening and closing placeholders without touching transitions, filters
    // or durations. It returns early when there is no theme or the clip list is empty.
    if (themeU3DEntity == null || themeU3DEntity.u3dThemeEffectArr == null) {
        return
    }
    val clips = clipList
    if (clips.isEmpty()) {
        return
    }

    // The list is known to be non-empty here; the size check before removing index 0 covers a list
    // that held only the tail placeholder.
    if (clips[clips.size - 1].isAppendClip) {
        clips.removeAt(clips.size - 1)
    }

    if (clips.size > 0) {
        if (clips[0].isAppendClip) {
            clips.removeAt(0)
        }
    }

    var u3DEffectStartEntity: FxThemeU3DEffectEntity? = null
    var u3DEffectEndEntity: FxThemeU3DEffectEntity? = null

    // Scanning stops once both a type 3 and a type 4 entry have been seen, so later entries of
    // either type are ignored; initThemeU3D keeps the last one instead.
    for (u3dThemeEffectEntity in themeU3DEntity.u3dThemeEffectArr) {
        if (u3dThemeEffectEntity.type == 3) {
            u3DEffectStartEntity = u3dThemeEffectEntity
        } else if (u3dThemeEffectEntity.type == 4) {
            u3DEffectEndEntity = u3dThemeEffectEntity
        }
        // Before both are found, a later entry of the same type still replaces the earlier one.
        if (u3DEffectStartEntity != null && u3DEffectEndEntity != null) {
            break
        }
    }

    if (themeU3DEntity.clipStartFlag && u3DEffectStartEntity != null) {
        // Bitmaps are rendered only when isCreateBitMap is false, and only for entries with a
        // positive text ratio.
        if (!isCreateBitMap && u3DEffectStartEntity.textWhRatio > 0) {
            BitMapUtils.getThemeClipBitMap(themeU3DEntity.u3dThemePath, u3DEffectStartEntity)
        }
        // Placeholders here are always image clips, even for entries marked isVideo.
        if (u3DEffectStartEntity.isAppendClip) {
            addClipAppend(0, (u3DEffectStartEntity.duration * 1000).toInt())
        }
    }
    if (themeU3DEntity.clipEndFlag && u3DEffectEndEntity != null) {
        if (!isCreateBitMap && u3DEffectEndEntity.textWhRatio > 0) {
            BitMapUtils.getThemeClipBitMap(themeU3DEntity.u3dThemePath, u3DEffectEndEntity)
        }
        if (u3DEffectEndEntity.isAppendClip) {
            addClipAppend(clips.size, (u3DEffectEndEntity.duration * 1000).toInt())
        }
    }
}

/**
 * Inserts an image placeholder clip at index with the given duration in milliseconds. It points to
 * "1.png" in the hidden workspace with a fixed 4x6 size, and isAppendClip lets every theme routine
 * find and remove it.
 */
fun MediaDatabase.addClipAppend(index: Int, duration: Int) {
    val clip = MediaClip()
    clip.path = EnFileManager.getAppWorkSpaceHidePath() + "1.png"
    clip.fileSize = 0
    clip.video_w_real = 4
    clip.video_h_real = 6
    clip.video_w = 4
    clip.video_h = 6
    clip.duration = duration.toLong()
    clip.mediaType = VideoEditData.IMAGE_TYPE
    clip.mediaClipType = MediaType.Image
    clip.isAppendClip = true
    clip.isNewEngineHeadTailText = false
    // Index -1 marks a header placeholder and -2 any other position; this is decided only by
    // whether index is 0.
    if (index == 0) {
        clip.index = -1
    } else {
        clip.index = -2
    }
    clipList.add(index, clip)
}

/**
 * Inserts a video placeholder clip that plays "0.mp4" from the effect folder at a fixed 800x800
 * size. It records the folder and title text for new-engine head/tail text rendering.
 */
fun MediaDatabase.addClipAppendForVideoHeader(index: Int, duration: Int, videoPath: String?, text: String?) {
    val clip = MediaClip()
    // A null videoPath makes the string template produce "null/0.mp4".
    clip.path = "$videoPath/0.mp4"
    clip.fileSize = 0
    clip.video_w_real = 800
    clip.video_h_real = 800
    clip.video_w = 800
    clip.video_h = 800
    clip.duration = duration.toLong()
    clip.mediaType = VideoEditData.VIDEO_TYPE
    clip.mediaClipType = MediaType.Video
    clip.isAppendClip = true
    clip.isNewEngineHeadTailText = true
    clip.newEngineHeadEffectPath = videoPath
    clip.newEngineHeadEffectText = text
    if (index == 0) {
        clip.index = -1
    } else {
        clip.index = -2
    }
    clipList.add(index, clip)
}

/***
 * 设置主题渲染时背景颜色
 */
fun MediaDatabase.applyThemeBackgroundColor(fxThemeU3DEntity: FxThemeU3DEntity?) {
    // With no theme, the colour is reset to code 2 (black), unless the Gause background state is
    // on.
    if (fxThemeU3DEntity == null) {
        if (!FxConfig.getGauseBackgroundState()) {
            // 默认黑色
            background_color = 2
            FxConfig.setBackgroundColor(2)
            FxConfig.openglview_background_color = Color.BLACK
        }
    } else {
        // Theme colour codes map to the GL clear colour: 1 is white, 2 black, 3 black with the
        // Gause background turned on, and anything else black.
        if (!FxConfig.getGauseBackgroundState()) {
            background_color = fxThemeU3DEntity.backgroundColor
            FxConfig.setBackgroundColor(fxThemeU3DEntity.backgroundColor)
            FxConfig.setGauseBackgroundState(false)
            // The colour is read back from FxConfig after being set, so the mapping follows
            // whatever FxConfig stores.
            if (FxConfig.getBackgroundColor() == 1) {
                FxConfig.openglview_background_color = Color.WHITE
            } else if (FxConfig.getBackgroundColor() == 2) {
                FxConfig.openglview_background_color = Color.BLACK
            } else if (FxConfig.getBackgroundColor() == 3) {
                FxConfig.openglview_background_color = Color.BLACK
                FxConfig.setGauseBackgroundState(true)
                // Code 3 needs render-target support; without it the setting falls back to code 2,
                // black, with the Gause background off.
                if (!FxConfig.VTEX_RENDER_TARGET_SUPPORT_OR_NOT) {
                    FxConfig.setBackgroundColor(2)
                    FxConfig.openglview_background_color = Color.BLACK
                    FxConfig.setGauseBackgroundState(false)
                }
            } else {
                FxConfig.setGauseBackgroundState(false)
                FxConfig.openglview_background_color = Color.BLACK
            }
        } else {
            // When the Gause background is already on, the theme colour is ignored. The only
            // change is a fallback to black when render targets are unsupported.
            if (!FxConfig.VTEX_RENDER_TARGET_SUPPORT_OR_NOT) {
                FxConfig.setBackgroundColor(2)
                FxConfig.openglview_background_color = Color.BLACK
                FxConfig.setGauseBackgroundState(false)
            }
        }
    }

}


/**
 * 初始化主题音乐
 */
fun MediaDatabase.initThemeSound(fxThemeU3DEntity: FxThemeU3DEntity?) {
    // Theme music is added only if the list is empty or holds just one theme track, and the theme
    // has a non-empty musicConfig. Otherwise the else branch adjusts or removes the existing
    // tracks.
    val soundList = this.soundList
    if ((soundList.size == 0 || (soundList.size == 1 && soundList[0].isTheme))
        && (fxThemeU3DEntity != null && fxThemeU3DEntity.musicConfig?.isNotEmpty() == true)
    ) {
        try {
            var volume = 100
            // The volume of an existing single non-camera track is carried over to the new theme
            // track; otherwise it is 100.
            if (soundList.size >= 1 && !soundList[0].isCamera) {
                volume = soundList[0].volume
            }
            // The list is cleared before the config is validated, so a musicConfig that is not
            // brace-wrapped leaves no music at all.
            soundList.clear()
            upCameraClipAudio()
            val totalDuration = getTotalDuration(true)// 获取原视频总长度
            val configLocalPath = fxThemeU3DEntity.musicConfig
            // musicConfig must be JSON object text, starting with "{" and ending with "}", before
            // it is parsed.
            if (configLocalPath == null || !configLocalPath.startsWith("{")) {
                return
            }
            if (!configLocalPath.endsWith("}")) {
                return
            }
            val configJson = JSONObject(configLocalPath)
            // The JSON "path" is relative to u3dThemePath, which getTheme ends with a separator.
            val filePath = fxThemeU3DEntity.u3dThemePath + configJson.getString("path")
            val musicFile = File(filePath)
            if (musicFile.exists()) {
                var name = ""
                val language = EnToolDevice.language
                val displayLanguage = DeviceUtil.getLang()
                // The display name comes from the device language key, then the display language
                // key, then "en", and stays empty if none is present.
                if (!configJson.isNull(language)) {
                    name = configJson.getString(language)
                } else if (!configJson.isNull(displayLanguage)) {
                    name = configJson.getString(displayLanguage)
                } else if (!configJson.isNull("en")) {
                    name = configJson.getString("en")
                }
                // The file's duration in milliseconds is both the trim end and the source length,
                // so the whole file plays from 0 up to the project's total duration.
                val duration = MediaSourceInfo.getMediaSourceDurationMs(filePath)

                if (duration > 0) {
                    addClipAudio(
                        0, name, filePath,
                        0, duration, duration, true, 0, totalDuration,
                        false, true
                    )
                    this.soundList[0].volume = volume
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    } else {
        // Without theme music: a lone theme track is removed, a lone non-camera track is stretched
        // to mediaTotalTime times 1000, and any other non-empty list goes through
        // addCameraClipAudio.
        if (soundList.size > 0) {
            if (soundList.size == 1 && soundList[0].isTheme) {
                this.soundList.clear()
            } else {
                if (soundList.size == 1 && !soundList[0].isCamera) {
                    // 修改音乐结束时间
                    this.soundList[0].gVideoEndTime = (mediaTotalTime * 1000).toLong()
                } else {
                    addCameraClipAudio()
                }
            }
        }
    }
}

fun EnMediaController.syncAEEffect(mediaDatabase: MediaDatabase) {
    // Pushes a stored AE theme onto the engine timeline. It adds the header and tail effects, the
    // first global effect, the first global sticker, and PIP effects on each user clip; without an
    // AE theme or clips it does nothing.
    val aeThemeConfig = mediaDatabase.aeThemeConfig ?: return

    val folder = aeThemeConfig.getAspectFolder()

    val clips = mediaDatabase.clipList
    if (clips.size == 0) {
        return
    }
    // The placeholder checks use the database's first and last clips, while the tail's engine clip
    // index below comes from the engine track.
    val clipIndex = (clips.size - 1)
    val appendStartClip = clips[0]
    val appendEndClip = clips[clipIndex]

    var hasAppendWithOutUserHeader = false

    //片头
    val headerConfig = aeThemeConfig.header
    if (headerConfig != null) {
        // A header that needs no user clips (userClipsNum 0) sets hasAppendWithOutUserHeader,
        // which shifts the PIP index sequence further down.
        val localConfig =
            syncHeaderTailEffect(appendStartClip.isAppendClip, this, headerConfig, folder)
        if (localConfig != null) {
            if (localConfig.userClipsNum == 0) {
                hasAppendWithOutUserHeader = true
            }
        }
    }
    //更新片尾
    val tailConfig = aeThemeConfig.tail
    if (tailConfig != null) {
        // The tail is synced only when the engine track has at least two clips, and it goes on the
        // last one.
        val clipSize = (aimaVideoTrack?.clipList?.size ?: 0)
        val clipIndex = (clipSize - 1)

        if (clipIndex > 0) {
            //只有两个以上的素材，才有片尾
            syncHeaderTailEffect(
                appendEndClip.isAppendClip,
                this,
                tailConfig,
                folder,
                clipIndex
            )
        }
    }
    //处理全局层的 特效
    val globalList = aeThemeConfig.globalList
    if (globalList != null) {
        globalList.forEachIndexed { index, _ ->
            if (index == 0) { //只处理第一个，同时只支持一个
                // Only the first global entry is used; the effect is added before its config is
                // read and is kept in aeThemeGlobalEffects for later time shifts.
                aeThemeGlobalEffects = timeline.videoEffectMgr.addEngineEffect(4, 3)
                val configPath = aeThemeConfig.getGlobalPath(index)
                if (configPath != null) {
                    val localConfig = readAEEffectConfigByPath(configPath)
                    if (localConfig != null) {
                        val slots = setupSlotConfig(localConfig)
                        aeThemeGlobalEffects?.setEng3Slots(slots)
                        // The effect spans from the header's end to the total duration minus the
                        // tail's endTime, both in seconds. With totalDuration 20000, a header
                        // endTime of 3000 and a tail endTime of 2000, it runs from 3 s to 18 s.
                        var firstHeaderTime = 0f
                        mediaDatabase.getClip(0)?.let {
                            if (it.isAppendClip) {
                                firstHeaderTime = it.endTime.toFloat() / 1000
                            }
                        }
                        var lastTailTime = 0f
                        mediaDatabase.getClip(mediaDatabase.mMediaCollection.clipArray.size - 1)?.let {
                            if (it.isAppendClip) {
                                lastTailTime = it.endTime.toFloat() / 1000
                            }
                        }
                        // The in and out points are set in microseconds, and the JSON duration is
                        // the config duration converted from milliseconds.
                        aeThemeGlobalEffects?.inPoint = TimeUtil.getSToUs(firstHeaderTime)
                        aeThemeGlobalEffects?.outPoint =
                            TimeUtil.getSToUs(totalDuration / 1000f - lastTailTime)
                        aeThemeGlobalEffects?.setJsonPlayMode(1)
                        aeThemeGlobalEffects?.setJsonDuration(TimeUtil.getMsToUs(localConfig.duration.toLong()))
                        aeThemeGlobalEffects?.setEng23VideoFxFile(
                            localConfig.localFolder + localConfig.path
                        )
                    }
                }
            }
        }
    }

    //处理全局层的 贴纸特效
    val globalStickerList = aeThemeConfig.globalStickerList
    if (globalStickerList != null) {
        globalStickerList.forEachIndexed { index, _ ->
            if (index == 0) { //只处理第一个，同时只支持一个
                // The sticker follows the same timing rules as the global effect, but it is held
                // only locally, so resetAeThemeEffectTime does not move it.
                val videoSticker = timeline.videoStickerMgr.addEngineSticker(4, 3)
                val configPath = aeThemeConfig.getStickerPath(index)
                if (configPath != null) {
                    val localConfig = readAEEffectConfigByPath(configPath)
                    if (localConfig != null) {
                        val slots = setupSlotConfig(localConfig)
                        videoSticker?.setEng3Slots(slots)
                        var firstHeaderTime = 0f
                        mediaDatabase.getClip(0)?.let {
                            if (it.isAppendClip) {
                                firstHeaderTime = it.endTime.toFloat() / 1000
                            }
                        }
                        var lastTailTime = 0f
                        mediaDatabase.getClip(mediaDatabase.mMediaCollection.clipArray.size - 1)?.let {
                            if (it.isAppendClip) {
                                lastTailTime = it.endTime.toFloat() / 1000
                            }
                        }
                        videoSticker?.inPoint = TimeUtil.getSToUs(firstHeaderTime)
                        videoSticker?.outPoint =
                            TimeUtil.getSToUs(totalDuration / 1000f - lastTailTime)
                        videoSticker?.setJsonPlayMode(1)
                        videoSticker?.setJsonDuration(TimeUtil.getMsToUs(localConfig.duration.toLong()))
                        videoSticker?.setEng23VideoFxFile(
                            localConfig.localFolder + localConfig.path
                        )
                    }
                }
            }
        }
    }



    //PIP处理添加效果
    //叠带效果处理
    val pipList = aeThemeConfig.pipList
    // Each user clip gets its own PIP effect on the engine clip with the same index, and
    // placeholders are skipped.
    if ((pipList?.size ?: 0) > 0) {
        //为所有素材，添加叠带效果
        var addAppend = 0
        mediaDatabase.clipList.forEachIndexed { index, clip ->

            if (clip.isAppendClip) {
            } else {
                // addAppend is set only when clip 0 is a user clip but the header config needs no
                // user clips; from then on the PIP sequence is shifted by one.
                if (index == 0 && !clip.isAppendClip && hasAppendWithOutUserHeader) {
                    addAppend = 1
                }
                // Database clip indices are used directly as engine track indices, so both lists
                // must line up.
                val itemClip = aimaVideoTrack.getClipByIndex(index)
                val sticker = itemClip.videoEffectMgr?.addEngineEffect(4, 3)

                // PIP configs cycle by clip index. With 3 paths and clips U0, U1, U2 they get 0,
                // 1, 2, or 1, 2, 0 when addAppend is set.
                var pipIndex = index % aeThemeConfig.pipList!!.size
                if (addAppend == 1) {
                    pipIndex = (index + 1) % aeThemeConfig.pipList!!.size
                }
                val configPath = aeThemeConfig.getPipPath(pipIndex)
                if (configPath != null) {
                    val localConfig = readAEEffectConfigByPath(configPath)
                    if (localConfig != null) {
                        val slots = setupSlotConfig(localConfig)
                        sticker?.setEng3Slots(slots)
                        sticker?.setJsonPlayMode(1)
                        sticker?.setJsonDuration(TimeUtil.getMsToUs(localConfig.duration.toLong()))
                        sticker?.setClipRangeMode(true)
                        sticker?.setEng23VideoFxFile(localConfig.localFolder + localConfig.path)
                    }
                }
            }
        }
    }

}


/**
 * Dropping the config makes hasAETheme false and makes syncAEEffect and
 * addAEThemeTitleAndEndingEffect do nothing.
 */
fun MediaDatabase.unloadAETheme() {
    aeThemeConfig = null
}

/** AETheme get supported subtitles layout count */
fun MediaDatabase?.ThemeSubtitlesCount(): Int {
    // The result is 0 to 2: one for a header and one for a tail that applyAeThemeV1 marked as
    // having a text slot. A null receiver or no AE theme gives 0.
    var ret = 0
    if (this != null) {
        val aeThemeConfig = this.aeThemeConfig
        if (aeThemeConfig != null) {
            aeThemeConfig.header?.let {
                if (it.containSubtitle == true) {
                    ret++
                }
            }
            aeThemeConfig.tail?.let {
                if (it.containSubtitle == true) {
                    ret++
                }
            }
        }
    }
    return ret
}

/**
 * change subtitles layout text in AETheme
 * @return [true] dealt [headerSubtitleOpt] and [tailSubtitleOpt] successfully
 *          [false] failed
 * @param headerSubtitleOpt if [ThemeSubtitlesCount] equal 2, maybe be empty when it's for tail
 * @param tailSubtitleOpt if [ThemeSubtitlesCount] greater than 0, maybe be empty when it's for header
 */
fun MediaDatabase?.changeAEThemeSubtitles(
    headerSubtitleOpt: String? = null,
    tailSubtitleOpt: String? = null
): Boolean {
    // A null receiver or no AE theme returns false. A null argument leaves that side's input
    // unchanged, and a non-null one replaces it with that single string.
    val aeThemeConfig = this?.aeThemeConfig ?: return false
    headerSubtitleOpt?.let {
        aeThemeConfig.header?.let {
            it.subtitleUserInput.clear()
            it.subtitleUserInput.add(headerSubtitleOpt)
        }
    }

    tailSubtitleOpt?.let {
        aeThemeConfig.tail?.let {
            it.subtitleUserInput.clear()
            it.subtitleUserInput.add(tailSubtitleOpt)
        }
    }
    // True is returned whenever an AE theme exists, even if it has no header or tail to receive
    // the text.
    return true
}

/**
 * 是否设置了AETheme
 * @return [true] yes, [false] no
 */
fun MediaDatabase?.hasAETheme(): Boolean {
    return (this?.aeThemeConfig != null)
}

/**
 * get AETheme
 */
fun MediaDatabase?.getAETheme(): AEThemeConfig? {
    return this?.aeThemeConfig
}

/**
 * 片头，与片尾的 AE 特效
 */
private fun syncHeaderTailEffect(
    hasAppend: Boolean,
    mediaController: EnMediaController,
    effectConfig: EffectConfig,
    aspectFolder: String?,
    clipIndex: Int = 0
): EEFxConfig? {
    // The aspect folder and the relative config path are joined by plain concatenation.
    val configPath = aspectFolder + effectConfig.configPath
    val localConfig = readAEEffectConfigByPath(configPath)
    if (localConfig == null) {
        return null
    }
    val slots = setupSlotConfig(localConfig)
    // userClipsNum 0 marks an overlay that runs with its clip's own length, so it is attached only
    // to an existing placeholder clip at clipIndex. When hasAppend is false nothing is added, and
    // the config is still returned.
    if (localConfig.userClipsNum == 0) {
        //叠带类型，不用控制长度
        if (hasAppend) {
            // A missing engine track, or a track too short for clipIndex, returns the config
            // without adding an effect.
            val animaVideoClip = mediaController.aimaVideoTrack?.clipList?.let {
                if (it.size > clipIndex) {
                    it[clipIndex]
                } else {
                    null
                }
            } ?: return localConfig
            val sticker = animaVideoClip.videoEffectMgr?.addEngineEffect(4, 3)
            sticker?.setEng23VideoFxFile(localConfig.localFolder + localConfig.path)
            sticker?.setJsonDuration(TimeUtil.getMsToUs(localConfig.duration.toLong()))
            sticker?.setEng3Slots(slots)
        }
    } else {
        //自定义输入类，固定效果长度
        val timeline: Timeline = mediaController.timeline
        // Effects that use user clips are placed on the timeline with a fixed length, taken from
        // the config duration in milliseconds and converted to microseconds.
        val addAeSticker = timeline.videoEffectMgr?.addEngineEffect(4, 3)
        // localConfig.duration单位为毫秒，inPoint为微秒
        val endAeDuration = TimeUtil.getMsToUs(localConfig.duration.toLong())

        // The header runs from 0 to its duration. The tail ends at the timeline end and starts its
        // duration earlier, clamped at 0. With a 10,000,000 us timeline and a 3000 ms effect, the
        // tail runs from 7,000,000 to 10,000,000.
        if (clipIndex == 0) {
            addAeSticker?.setInOutPoint(0, endAeDuration)
        } else {
            addAeSticker?.setInOutPoint(
                max(0L, timeline.getDuration() - endAeDuration),
                timeline.getDuration()
            )
        }
        addAeSticker?.setEng23VideoFxFile(localConfig.localFolder + localConfig.path)
        addAeSticker?.setJsonPlayMode(1)
        addAeSticker?.setJsonDuration(TimeUtil.getMsToUs(localConfig.duration.toLong()))
        addAeSticker?.setEng3Slots(slots)
    }
    return localConfig
}

fun EnMediaController.addAEThemeTitleAndEndingEffect(
    mediaDatabase: MediaDatabase,
    appendTime: Long
) {
    // Re-adds only the clip-attached header and tail effects (userClipsNum 0) to the engine clips,
    // then shifts the global effects by appendTime.
    val aeThemeConfig = mediaDatabase.aeThemeConfig ?: return

    val folder = aeThemeConfig.getAspectFolder()

    //片头
    val headerConfig = aeThemeConfig.header
    if (headerConfig != null) {
        restoreAEHeaderTailEffect(this, headerConfig, folder)
    }
    //片尾
    val tailConfig = aeThemeConfig.tail
    if (tailConfig != null) {
        // As in syncAEEffect, a tail needs at least two engine clips and goes on the last one.
        val clipIndex = (aimaVideoTrack?.clipList?.size ?: 0) - 1
        if (clipIndex > 0) {
            restoreAEHeaderTailEffect(this, tailConfig, folder, clipIndex)
        }
    }
    // appendTime is added as given to the global effect times, which are in microseconds.
    resetAeThemeEffectTime(appendTime)
}

/**
 * 在前头添加素材，需要调整效果的开始、结束时间
 */
fun EnMediaController.resetAeThemeEffectTime(appendTime: Long) {
    // A zero appendTime means nothing was inserted in front, so the effect times stay as they are.
    if (appendTime == 0L) { //没有添加附加素材
        return
    }
    aeThemeGlobalEffects?.let {
        // Both the in point and the out point move by the same amount, so the effect keeps its
        // length; an in point of 3,000,000 with appendTime 500,000 becomes 3,500,000.
        it.inPoint = it.inPoint + appendTime
        it.outPoint = it.outPoint + appendTime
    }
    aeThemePIPEffects?.let {
        it.inPoint = it.inPoint + appendTime
        it.outPoint = it.outPoint + appendTime
    }
}


/**
 * 片头，与片尾的 AE 特效
 */
private fun restoreAEHeaderTailEffect(
    mediaController: EnMediaController,
    effectConfig: EffectConfig,
    aspectFolder: String?,
    clipIndex: Int = 0
): Boolean {
    // It returns false, adding nothing, when the config cannot be read or uses user clips; only
    // clip-attached overlays are restored here.
    val configPath = aspectFolder + effectConfig.configPath
    val localConfig = readAEEffectConfigByPath(configPath)
    if (localConfig == null || localConfig.userClipsNum != 0) {
        return false
    }
    val slots = setupSlotConfig(localConfig)

    // The effect is attached to the engine clip at clipIndex. A missing track or an index past its
    // end returns false.
    val animaVideoClip = mediaController.aimaVideoTrack?.clipList?.let {
        if (it.size > clipIndex) {
            it[clipIndex]
        } else {
            null
        }
    } ?: return false
    // As in syncHeaderTailEffect, the overlay gets its effect file, JSON duration and slots; true
    // means the effect was added to the clip's effect manager.
    val sticker = animaVideoClip.videoEffectMgr?.addEngineEffect(4, 3)
    sticker?.setEng23VideoFxFile(localConfig.localFolder + localConfig.path)
    sticker?.setJsonDuration(TimeUtil.getMsToUs(localConfig.duration.toLong()))
    sticker?.setEng3Slots(slots)

    return true
}
