/*
 * Extension functions on EnMediaController turn a MediaDatabase into an engine timeline and keep
 * the two in step. A full build clears the timeline and creates one video track and three audio
 * tracks. It then adds clips, transitions, filters, highlights, texts, the theme, stickers,
 * mosaics, music and voice in a fixed order, and finally reads clip times back from the track.
 * bindResetEffects rebuilds only the groups flagged by restoreEffect, and the reset*Time functions
 * re-time objects already on the timeline. State shared through the controller includes
 * fxMediaDatabase, appendTime, the track fields, the view size and the registry in
 * enEffectManager. initOperationData must run before a build so that clip fields and appendTime
 * are ready, and isReleased() stops most steps once the controller is released.
 */
package com.obsavel.libenjoyvideoeditor

import android.graphics.Bitmap
import android.text.TextUtils

import com.obsavel.libenjoyvideoeditor.aeengine.readAEEffectConfig
import com.obsavel.libenjoyvideoeditor.aeengine.readAEEffectConfigByPath
import com.obsavel.libenjoyvideoeditor.aeengine.setupSlotConfig
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxFilterEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxMoveDragEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxTransEntityNew
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DEntity
import com.obsavel.libenjoyvideoeditor.database.mediamanager.eeFxConfig
import com.obsavel.libenjoyvideoeditor.database.mediamanager.videoFxDur
import com.obsavel.libenjoyvideoeditor.database.mediamanager.setDynalTextEffectParams
import com.obsavel.libenjoyvideoeditor.database.mediamanager.setFxEffectParams
import com.obsavel.libenjoyvideoeditor.database.mediamanager.setFxEffectParamsEng2
import com.obsavel.libenjoyvideoeditor.database.mediamanager.initFxSoundEffect
import com.obsavel.libenjoyvideoeditor.database.mediamanager.setMosaicEffectParams
import com.obsavel.libenjoyvideoeditor.database.mediamanager.setMusicFade
import com.obsavel.libenjoyvideoeditor.database.mediamanager.setStickerEffectParams
import com.obsavel.libenjoyvideoeditor.database.mediamanager.setFxTextEffectParamsEng2
import com.obsavel.libenjoyvideoeditor.database.mediamanager.setFxTextEffectParams
import com.obsavel.libenjoyvideoeditor.database.mediamanager.setTextEffectParams
import com.obsavel.libenjoyvideoeditor.database.mediamanager.syncAEEffect
import com.obsavel.libenjoyvideoeditor.database.mediamanager.setThemeTitleAndEndingEffect
import com.obsavel.libenjoyvideoeditor.database.mediamanager.getAETheme
import com.obsavel.libenjoyvideoeditor.database.mediamanager.applyThemeTrans
import com.obsavel.libenjoyvideoeditor.manager.EnEffectManager
import com.obsavel.libenjoyvideoeditor.manager.EnFileManager
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager
import com.obsavel.libenjoyvideoeditor.manager.PrefsManager
import com.obsavel.libenjoyvideoeditor.tool.VideoEditData
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.GraphicUtil
import com.obsavel.libenjoyvideoeditor.util.TimeUtil
import com.obsavel.libgeneral.log.EnToolLog

import hl.productor.aveditor.AimaVideoClip
import hl.productor.aveditor.AmLiveWindow
import hl.productor.aveditor.CustomVideoLayout
import hl.productor.aveditor.TimelineContext
import hl.productor.aveditor.Vec2
import hl.productor.aveditor.Vec3
import hl.productor.aveditor.Vec4
import hl.productor.aveditor.effect.EESlotSetting
import hl.productor.aveditor.effect.VideoNormEffect
import hl.productor.aveditor.effect.VideoTransformEffect
import hl.productor.fxlib.FxConfig
import hl.productor.fxlib.MediaType
import hl.productor.fxlib.Utility

import org.json.JSONObject

/**
 * 重制时间轴的开始时间和结束时间
 */
fun EnMediaController.resetEffectDataTime(mediaDatabase: MediaDatabase, isRemoveCover: Boolean) {
    // Only re-times engine objects that already exist, so the timeline must have been built from a
    // database with the same ids; nothing is added or removed. The database is also stored as the
    // controller's current one.
    fxMediaDatabase = mediaDatabase
    fxMediaDatabase?.apply {
        //视频
        resetClipTime(this)
        //字幕
        resetTextTime(this, isRemoveCover)
        //静态贴纸
        resetStickerTime(stickerList, EnEffectManager.KEY_STICKER_EFFECT)
        //涂鸦贴纸
        resetStickerTime(drawStickerList, EnEffectManager.KEY_STICKER_DRAW_EFFECT)
        //gif贴纸
        resetStickerTime(gifStickerList, EnEffectManager.KEY_STICKER_GIF_EFFECT)
        //视频贴纸
        resetStickerTime(videoStickerList, EnEffectManager.KEY_STICKER_VIDEO_EFFECT)
        //mark贴纸
        resetStickerTime(markStickerList, EnEffectManager.KEY_STICKER_MARK_EFFECT)
        //导出专用贴纸
        resetStickerTime(waterMarkStickerList, 16)
    }
}

/**
 * 重制字幕的开始时间和结束时间
 */
fun EnMediaController.resetTextTime(mMediaDB: MediaDatabase, isRemoveCover: Boolean) {
    // Each text entity is matched to its engine object by id, and an entity whose lookup returns
    // null is skipped. In every branch a start that falls below zero after the offset is raised to
    // 0, while the end is never clamped.
    mMediaDB.totalTextList.forEach { textEntity ->
        var appendTimeTmp = appendTime
        if (textEntity.fxDynalTextEntity != null) {//捕捉字体
            // Captured-text entities always use the plain appendTime, so the cover deduction never
            // applies to them. Their parameters are re-applied before the new in and out points
            // are set.
            enEffectManager.getDynSubtitleEffectById(textEntity.id)?.apply {
                setDynalTextEffectParams(this, textEntity)
                //设置时间轴
                var st = TimeUtil.getSToUs(textEntity.startTime) + appendTime
                var et = TimeUtil.getSToUs(textEntity.endTime) + appendTime
                if (st < 0) st = 0
                setInPoint(st)
                setOutPoint(et)
            }
        } else {
            //判断是否是封面，是的话就额外减掉300ms
            if (textEntity.isCoverText && isRemoveCover) {
                // Example: with appendTime equal to getMsToUs(2000), a cover text is offset by
                // getMsToUs(2000) minus getMsToUs(300), while a normal text in the same pass keeps
                // the full getMsToUs(2000).
                appendTimeTmp -= TimeUtil.getMsToUs(300L)
            }
            // effectMode 1 selects the engine subtitle group and any other mode the ordinary one.
            // Both branches time the object the same way and re-set its movement keyframes with
            // the same shifted offset, so the path stays aligned with the text.
            if (textEntity.effectMode == 1) { //使用特效特字
                enEffectManager.getSubtitleFxEffectById(textEntity.id)?.apply {
                    //设置时间轴
                    var st = TimeUtil.getSToUs(textEntity.startTime) + appendTimeTmp
                    var et = TimeUtil.getSToUs(textEntity.endTime) + appendTimeTmp
                    if (st < 0) st = 0
                    setInPoint(st)
                    setOutPoint(et)
                    //设置位移动画坐标点
                    effectMoveDrag(
                        this,
                        textEntity.moveDragList,
                        appendTimeTmp
                    )
                }
            } else {
                enEffectManager.getSubtitleEffectById(textEntity.id)?.apply {
                    //设置时间轴
                    var st = TimeUtil.getSToUs(textEntity.startTime) + appendTimeTmp
                    var et = TimeUtil.getSToUs(textEntity.endTime) + appendTimeTmp
                    if (st < 0) st = 0
                    setInPoint(st)
                    setOutPoint(et)
                    //设置位移动画坐标点
                    effectMoveDrag(
                        this,
                        textEntity.moveDragList,
                        appendTimeTmp
                    )
                }
            }
        }
    }
}

/**
 * 重制贴纸时间
 * @param stickerList ArrayList<FxStickerEntity>
 * @param effectId Int
 */
fun EnMediaController.resetStickerTime(
    stickerList: ArrayList<FxStickerEntity>,
    effectId: Int
) {
    // Stickers are looked up by group id plus entity id, so the same entity id in two groups
    // refers to two separate objects. Keyframes are re-applied with appendTime so the motion path
    // moves together with the in and out points.
    stickerList.forEach { stickerEntity ->
        enEffectManager.getStickerEffectById(effectId, stickerEntity.id)?.apply {
            var startTime = TimeUtil.getSToUs(stickerEntity.startTime) + appendTime
            var endTime = TimeUtil.getSToUs(stickerEntity.endTime) + appendTime
            if (startTime < 0) startTime = 0
            setInPoint(startTime)
            setOutPoint(endTime)
            //设置位移动画坐标点
            effectMoveDrag(this, stickerEntity.moveDragList, appendTime)
        }
    }
}

/**
 * 初始化所有数据
 */
fun EnMediaController.initOperationData(mMediaDB: MediaDatabase) {
    //数据初始化
    EnToolLog.i(EnVideoEditor.logCategory, TAG, "Init initOperationData() start")
    // Clip fields are normalised first because the appendTime logic below reads isAppendClip,
    // isAppendCover and duration from the first two clips.
    initMediaClipsList(mMediaDB)
    //初始化追加时间，不算封面
    mMediaDB.getClip(0)?.let { mediaClip ->
        if (mediaClip.isAppendClip) {//预知视频
            // appendTime is the offset added to every overlay time. Example: a leading append clip
            // of 3000 followed by a cover of 2000 gives getMsToUs(3000) plus getMsToUs(2000), and
            // a lone leading cover of 2000 gives getMsToUs(2000). When the first clip is neither,
            // appendTime keeps the value it already had.
            appendTime = TimeUtil.getMsToUs(mediaClip.duration)
            //这个片段又是封面
            mMediaDB.getClip(1)?.let {
                if (it.isAppendCover) {
                    appendTime += TimeUtil.getMsToUs(it.duration)
                }
            }
        } else if (mediaClip.isAppendCover) {//单独封面
            appendTime = TimeUtil.getMsToUs(mediaClip.duration)
        }
    }
    //初始化是否使用默认Ai动画效果
    FxConfig.USE_PICTURE_ANIMATION =
        if (mMediaDB.fxThemeU3DEntity != null) mMediaDB.fxThemeU3DEntity?.moveType != 0 else false
    // The global picture-animation flag set above is true only when a theme exists and its
    // moveType is not 0. The version upgrade below runs after initMediaClipsList, so clip
    // normalisation sees the data before any version-0 upgrade.
    EnToolLog.i(EnVideoEditor.logCategory, TAG, "Init initOperationData() end")
    //数据版本升级
    updateMediaDataVersion(mMediaDB)

}

fun EnMediaController.resetMediaParams(
    amLiveWindow: AmLiveWindow? = null,
    glViewWidth: Int? = null,
    glViewHeight: Int? = null,
    iMediaListener: IMediaListener? = null
) {
    // Each argument replaces the stored value only when it is non-null, so a caller can pass just
    // the fields that changed. A new listener is wrapped in EditorMediaCallBack before it is
    // stored.
    amLiveWindow?.apply {
        this@resetMediaParams.amLiveWindow = this
    }
    glViewWidth?.apply {
        this@resetMediaParams.glViewWidth = this
    }
    glViewHeight?.apply {
        this@resetMediaParams.glViewHeight = this
    }
    glViewHeight?.apply {
        this@resetMediaParams.glViewHeight = this
    }
    iMediaListener?.apply {
        this@resetMediaParams.iMediaListener = EditorMediaCallBack(this)
    }
}

/**
 * 所有效果刷新
 */
fun EnMediaController.refreshAllData(mMediaDB: MediaDatabase) {
    // The refresh runs on a new background thread and returns at once. Completion is reported
    // through onAllRefreshComplete at the end of resetMediaData, and nothing is reported if the
    // controller has been released by then.
    Thread {
        //防止刷新中异常
        if (timelineContext == null) {
            return@Thread
        }
        EnFileManager.initThemeImage()
        //当播放中刷新效果的时候,要暂停主线程的更新视图,等刷新操作结束之后再重新播放
        timelineContext.pause()
        timelineContext.pauseDraw(true)
        // With more than one clip the work runs on deepCopy(). The later field writes (clip
        // indices, transition lengths, theme paths) then land on the copy, and fxMediaDatabase
        // ends up pointing at it. With a single clip, the caller's own object is used and changed.
        val mediaDatabase = if (mMediaDB.clipList.size > 1) {
            mMediaDB.deepCopy()
        } else {
            mMediaDB
        }
        // setSingleEffectRefresh(false) is called before every rebuild here, as bind and
        // refreshExportData also do.
        setSingleEffectRefresh(false)
        mediaDatabase?.apply {
            //数据初始化
            initOperationData(this)
            //数据刷新
            resetMediaData(this)
        }
        //刷新操作结束，恢复视图更新
        timelineContext.pauseDraw(false)
    }.start()

}

/**
 * 绑定mediaDB
 */
fun EnMediaController.bind(
    mMediaDB: MediaDatabase,
    amLiveWindow: AmLiveWindow, iMediaListener: IMediaListener
) {
    // Without a timeline context nothing is stored and no callback fires. Otherwise the database
    // and the wrapped listener are stored, the window is attached and the timeline is seeked to 0
    // before the flagged groups are applied.
    if (timelineContext == null) {
        return
    }
    this@bind.fxMediaDatabase = mMediaDB
    setSingleEffectRefresh(false)
    this@bind.amLiveWindow = amLiveWindow
    this@bind.iMediaListener = EditorMediaCallBack(iMediaListener)
    timelineContext.connectWindow(amLiveWindow)
    timelineContext.seek((0))
    // Only the groups flagged by an earlier restoreEffect call are rebuilt. With no flags set, the
    // timeline keeps its current objects.
    bindResetEffects(fxMediaDatabase)
    // Total time is taken from the timeline after the rebuild and converted by getUsToS. The
    // completion callback goes straight to the listener passed in, not to the wrapped copy.
    mMediaDB.mediaTotalTime = TimeUtil.getUsToS(timeline.duration)
    iMediaListener.onAllRefreshComplete()
}

/**
 * 恢复指定的效果方法
 */
fun EnMediaController.restoreEffect(
    isRestoreFx: Boolean = false,
    isRestoreText: Boolean = false,
    isRestoreSticker: Boolean = false,
    isRestoreDraw: Boolean = false,
    isRestoreGif: Boolean = false,
    isRestoreVideo: Boolean = false,
    isRestoreMark: Boolean = false,
    isRestoreMosaic: Boolean = false,
    isRestoreMusic: Boolean = false,
    isRestoreSound: Boolean = false,
    isRestoreFilter: Boolean = false,
    isRestoreTrans: Boolean = false,
    isRestoreBackground: Boolean = false
) {
    // Every flag defaults to false, so each call replaces the whole set: any group not named is
    // cleared rather than left as it was. bindResetEffects reads these flags and resets each one
    // it acts on.
    this@restoreEffect.isRestoreFx = isRestoreFx
    this@restoreEffect.isRestoreText = isRestoreText
    this@restoreEffect.isRestoreSticker = isRestoreSticker
    this@restoreEffect.isRestoreDraw = isRestoreDraw
    this@restoreEffect.isRestoreGif = isRestoreGif
    this@restoreEffect.isRestoreVideo = isRestoreVideo
    this@restoreEffect.isRestoreMark = isRestoreMark
    this@restoreEffect.isRestoreMosaic = isRestoreMosaic
    this@restoreEffect.isRestoreMusic = isRestoreMusic
    this@restoreEffect.isRestoreSound = isRestoreSound
    this@restoreEffect.isRestoreFilter = isRestoreFilter
    this@restoreEffect.isRestoreTrans = isRestoreTrans
    this@restoreEffect.isReStoreBackground = isRestoreBackground
}

/**
 * 恢复指定的效果方法
 */
fun EnMediaController.bindResetEffects(mMediaDB: MediaDatabase) {
    // Each group follows the same order: reset its flag so it runs once, remove its objects from
    // enEffectManager and from the timeline, then rebuild it from the database. Removal comes
    // first so that the rebuilt objects replace the old ones.
    if (isRestoreFx) {
        isRestoreFx = false
        // 精彩片段
        enEffectManager.removeAllFxEffect(EnEffectManager.KEY_FX_EFFECT)
        // Highlight effects also carry sound, so their sound registry entries and the clips on
        // fxSoundAudioTrack are cleared before initFxEffect adds effects and sounds again.
        enEffectManager.removeAllFxSoundEffect()
        fxSoundAudioTrack.removeAllClips()
        timeline.videoStickerMgr.removeAllEffect(EnEffectManager.KEY_FX_EFFECT)
        initFxEffect(mMediaDB, mMediaDB.fxU3DEntityList, EnEffectManager.KEY_FX_EFFECT)
    }
    if (isRestoreText) {
        isRestoreText = false
        // 字幕
        enEffectManager.removeAllSubtitleEffect()
        timeline.videoStickerMgr.removeAllEffect(EnEffectManager.KEY_DYNA_SUBTITLE_EFFECT)
        timeline.videoStickerMgr.removeAllEffect(EnEffectManager.KEY_SUBTITLE_FX_EFFECT)
        timeline.videoStickerMgr.removeAllEffect(EnEffectManager.KEY_SUBTITLE_EFFECT)
        initTextEffect(mMediaDB)
    }
    if (isRestoreSticker) {
        isRestoreSticker = false
        // 静态贴纸
        enEffectManager.removeAllStickerEffect(EnEffectManager.KEY_STICKER_EFFECT)
        timeline.videoStickerMgr.removeAllEffect(EnEffectManager.KEY_STICKER_EFFECT)
        initStickerEffect(mMediaDB, mMediaDB.stickerList, EnEffectManager.KEY_STICKER_EFFECT)
    }
    if (isRestoreDraw) {
        isRestoreDraw = false
        // 涂鸦
        enEffectManager.removeAllStickerEffect(EnEffectManager.KEY_STICKER_DRAW_EFFECT)
        timeline.videoStickerMgr.removeAllEffect(EnEffectManager.KEY_STICKER_DRAW_EFFECT)
        initStickerEffect(mMediaDB, mMediaDB.drawStickerList, EnEffectManager.KEY_STICKER_DRAW_EFFECT)
    }
    if (isRestoreGif) {
        isRestoreGif = false
        // gif贴纸
        enEffectManager.removeAllStickerEffect(EnEffectManager.KEY_STICKER_GIF_EFFECT)
        timeline.videoStickerMgr.removeAllEffect(EnEffectManager.KEY_STICKER_GIF_EFFECT)
        initStickerEffect(
            mMediaDB,
            mMediaDB.gifStickerList,
            EnEffectManager.KEY_STICKER_GIF_EFFECT
        )
    }
    if (isRestoreVideo) {
        isRestoreVideo = false
        // video视频贴纸
        enEffectManager.removeAllStickerEffect(EnEffectManager.KEY_STICKER_VIDEO_EFFECT)
        timeline.videoStickerMgr.removeAllEffect(EnEffectManager.KEY_STICKER_VIDEO_EFFECT)
        initStickerEffect(
            mMediaDB,
            mMediaDB.videoStickerList,
            EnEffectManager.KEY_STICKER_VIDEO_EFFECT
        )
    }
    if (isRestoreMark) {
        isRestoreMark = false
        // mark贴纸
        timeline.videoStickerMgr.removeAllEffect(EnEffectManager.KEY_STICKER_MARK_EFFECT)
        enEffectManager.removeAllStickerEffect(EnEffectManager.KEY_STICKER_MARK_EFFECT)
        initStickerEffect(
            mMediaDB,
            mMediaDB.markStickerList,
            14
        )
    }
    if (isRestoreMosaic) {
        isRestoreMosaic = false
        // 马赛克
        timeline.videoEffectMgr.removeAllEffect(EnEffectManager.KEY_MOSAIC_EFFECT)
        enEffectManager.removeAllMosaicEffect()
        initMosaicEffect(mMediaDB)
        timeline.videoStickerMgr.removeAllEffect(EnEffectManager.KEY_MOSAIC_EFFECT)
        enEffectManager.removeAllFxEffect(EnEffectManager.KEY_MOSAIC_EFFECT)
        initFxEffect(mMediaDB, mMediaDB.mosaicFxList, EnEffectManager.KEY_MOSAIC_EFFECT)
    }
    if (isRestoreMusic) {
        isRestoreMusic = false
        // 音乐
        enEffectManager.removeAllMusicEffect()
        // Music clips are removed from musicAudioTrack and re-appended in database order. Voice
        // clips below use soundAudioTrack in the same way.
        musicAudioTrack.removeAllClips()
        initMusicEffect(mMediaDB)
    }
    if (isRestoreSound) {
        isRestoreSound = false
        // 音效
        enEffectManager.removeAllSoundEffect()
        soundAudioTrack.removeAllClips()
        initSoundEffect(mMediaDB)
    }
    if (isRestoreFilter) {
        isRestoreFilter = false
        // 滤镜
        enEffectManager.removeAllFilterEffect()
        // Filters belong to clips, so the track clips stay in place and only their filter effects
        // are replaced. The aspect from the current view size selects the material variant.
        val aspect = Utility.getAspect(glViewWidth, glViewHeight)
        initFilterEffect(mMediaDB, aspect)
    }
    if (isRestoreTrans) {
        isRestoreTrans = false
        // 转场
        val aspect = Utility.getAspect(glViewWidth, glViewHeight)
        // Transitions are rebuilt on the existing track with no removal here, because
        // initTransEffect removes every transition itself before adding new ones.
        initTransEffect(mMediaDB, aspect)
    }
    if (isReStoreBackground) {
        // The background step only re-applies settings to each clip's normEffect and removes
        // nothing first.
        isReStoreBackground = false
        // 背景
        initBackGroundEffect(mMediaDB)
    }
}

/**
 * 重置时间轴并刷新所有效果
 * @param mMediaDB MediaDatabase
 */
fun EnMediaController.resetMediaData(mMediaDB: MediaDatabase) {
    // After release nothing is rebuilt and onAllRefreshComplete is not sent.
    if (isReleased()) {
        return
    }
    //强制全部重置所有数据
    timeline.changeVideoSize(glViewWidth, glViewHeight)
    // The timeline size is set from the same glViewWidth and glViewHeight that initDataEffect uses
    // for its aspect, so the rebuilt materials match the output size.
    timelineContext.connectWindow(amLiveWindow)
    initDataEffect(mMediaDB)
    // A new listener is installed after each rebuild and replaces any earlier one. Its callbacks
    // forward timeline events to iMediaListener and frameCallback.
    timelineContext.setEditorListener(object : TimelineContext.EditorListener {
        override fun onChangeTlDur(durationMs: Long) {
        }

        override fun onEndTlPlay() {
            // At the end of playback the timeline is paused first and onPlayStop fires afterwards.
            timelineContext.pause()
            iMediaListener?.onPlayStop()
        }

        override fun onUpdateCurTlPosition(durationMs: Long, curPostionMs: Long) {
            // Both values go through getUsToMs and are narrowed to Int before they reach the
            // listener.
            iMediaListener?.onUpdateCurrentTime(
                TimeUtil.getUsToMs(durationMs).toInt(),
                TimeUtil.getUsToMs(curPostionMs).toInt()
            )
        }

        override fun onCapturedFrame(captureId: Int, bitmap: Bitmap?) {
            bitmap?.apply {
                // framePath is created only when empty and then reused, so later captures write to
                // the same file unless framePath changes. The frame is saved as JPEG at quality
                // 85, and only the path is passed to frameCallback, because the bitmap is recycled
                // right afterwards.
                if (TextUtils.isEmpty(framePath)) {
                    framePath = EnFileManager.getCaptureVideoSaveFilePath()
                }
                FileUtil.saveBitmapToSdCardJPG(this, framePath, 85)
                frameCallback?.onBack(framePath)
                if (!isRecycled) {
                    recycle()
                }
            } ?: run {
                // A null bitmap still produces a callback, with a null path.
                frameCallback?.onBack(null)
            }

        }

    })
    // After the rebuild the playhead returns to 0, and the database becomes the current one before
    // the listener is told.
    timelineContext.seek((0))
    fxMediaDatabase = mMediaDB
    iMediaListener?.onAllRefreshComplete()
}

/**
 * 初始化时间轴
 * @param mMediaDB MediaDatabase
 */
fun EnMediaController.initDataEffect(mMediaDB: MediaDatabase) {
    // Clearing the registry and the whole timeline first means every call builds from nothing. The
    // order of the later steps matters, because transitions, themes and clip times depend on the
    // clips already being on the track.
    if (isReleased()) {
        return
    }
    //清除所有效果对象
    enEffectManager.clearAllEffect()
    //清除之前所有的效果
    timeline.clear(true, true)
    //创建视频和音频轨道
    aimaVideoTrack = timeline.appendVideoTrack()
    // musicAudioTrack receives soundList and soundAudioTrack receives voiceList. fxSoundAudioTrack
    // is cleared together with the highlight effects in bindResetEffects.
    musicAudioTrack = timeline.appendAudioTrack()
    soundAudioTrack = timeline.appendAudioTrack()
    fxSoundAudioTrack = timeline.appendAudioTrack()
    //根据窗口计算比例
    val aspect = Utility.getAspect(glViewWidth, glViewHeight)
    //对多主题做适配 主题比例适配必须先于片段 片段滤镜也需要替换
    var aeThemeConfig = mMediaDB.aeThemeConfig
    aeThemeConfig?.let {
        // oldAspectRatio is saved before selectAspectByWindowSize so it can be compared
        // afterwards. Paths are rewritten only when that call returns non-zero and selectAspect
        // has changed.
        val oldAspectRatio = it.selectAspect
        val nowAspectRatio = it.selectAspectByWindowSize(glViewWidth, glViewHeight)
        if ((nowAspectRatio != 0) && (oldAspectRatio != it.selectAspect)) {
            // Only theme-owned filter paths and theme transition paths are edited, by a
            // case-sensitive replace of the old aspect text with the new one. This must run before
            // initClipEffect, which reads these paths.
            mMediaDB.clipList?.apply {
                forEach { mediaClip ->
                    if (mediaClip.fxFilterEntity.isTheme) {
                        mediaClip.fxFilterEntity.filterPath =
                            mediaClip.fxFilterEntity.filterPath?.replace(
                                oldAspectRatio,
                                it.selectAspect,
                                false
                            )
                    }
                    if (mediaClip.fxTransEntityNew?.isTheme == true) {
                        mediaClip.fxTransEntityNew!!.effectPath =
                            mediaClip.fxTransEntityNew!!.effectPath?.replace(
                                oldAspectRatio,
                                it.selectAspect,
                                false
                            )
                        mediaClip.fxTransEntityNew!!.aeConfigPath =
                            mediaClip.fxTransEntityNew!!.aeConfigPath?.replace(
                                oldAspectRatio,
                                it.selectAspect,
                                false
                            )
                    }
                }
            }
        }
    }


    //判断当前主题是否是ae卡点主题，是则初始化ae卡点主题信息
    mMediaDB.fxThemeU3DEntity?.apply {
        //如果是ae卡点主题 提前获取ae卡点主题配置
        if (engineType == 3 && eeFxConfig == null) {
            //写入ae卡点主题配置
            val configStr =
                FileUtil.read("${u3dThemePath}config.json")
                    ?: return@apply
            // config.json is read only while eeFxConfig is unset, and the result is kept there. If
            // the file cannot be read, eeFxConfig stays unset and the rest of the timeline is
            // still built.
            eeFxConfig =
                readAEEffectConfig(configStr, u3dThemePath ?: "", fxThemeId)
        }
    }
    //初始化数据
    initClipEffect(mMediaDB, aspect)
    // Highlights and texts come after the clips. The theme follows: engineType 3 uses the
    // card-point template built from eeFxConfig, and any other type uses initThemeEffect.
    initFxEffect(mMediaDB, mMediaDB.fxU3DEntityList, EnEffectManager.KEY_FX_EFFECT)
    initTextEffect(mMediaDB)
    mMediaDB.fxThemeU3DEntity?.apply {
        if (engineType == 3) {
            initAeCardPointTheme(this)
        } else {
            initThemeEffect(mMediaDB, this, aspect)
        }
    }
    syncAEEffect(mMediaDB)
    // Sticker groups are added in a fixed order: static, drawing, GIF, video and mark, then the
    // list created with the argument 16.
    initStickerEffect(mMediaDB, mMediaDB.stickerList, EnEffectManager.KEY_STICKER_EFFECT)
    initStickerEffect(mMediaDB, mMediaDB.drawStickerList, EnEffectManager.KEY_STICKER_DRAW_EFFECT)
    initStickerEffect(mMediaDB, mMediaDB.gifStickerList, EnEffectManager.KEY_STICKER_GIF_EFFECT)
    initStickerEffect(mMediaDB, mMediaDB.videoStickerList, EnEffectManager.KEY_STICKER_VIDEO_EFFECT)
    initStickerEffect(mMediaDB, mMediaDB.markStickerList, EnEffectManager.KEY_STICKER_MARK_EFFECT)
    initStickerEffect(
        mMediaDB,
        mMediaDB.waterMarkStickerList,
        16
    )
    initMosaicEffect(mMediaDB)
    initFxEffect(mMediaDB, mMediaDB.mosaicFxList, EnEffectManager.KEY_MOSAIC_EFFECT)
    initMusicEffect(mMediaDB)
    initSoundEffect(mMediaDB)
    // Clip times are read only after every clip and transition is on the track, because they are
    // taken from the track's own in and out points.
    resetClipTime(mMediaDB)
    setMusicFade(mMediaDB.isMusicFade)
    // mediaTotalTime is stored as getUsToS(timeline.duration) once all tracks are filled.
    mMediaDB.mediaTotalTime = TimeUtil.getUsToS(timeline.duration)
}

/**
 * 卡点主题处理
 */
fun EnMediaController.initAeCardPointTheme(fxThemeU3DEntity: FxThemeU3DEntity) {
    if (isReleased()) {
        return
    }
    // Without an eeFxConfig (set in initDataEffect when the theme's config.json was readable)
    // nothing is added. The config duration, converted with getMsToUs, sets the track out point,
    // the effect range and the JSON duration, so all three agree.
    eeFxConfig?.apply {
        val eeSlotSettings: ArrayList<EESlotSetting> = setupSlotConfig(this)
        val engineEffect = aimaVideoTrack.addEngVideoTemplate(3)
        aimaVideoTrack.setTimelineIn(0)
        aimaVideoTrack.setTimelineOut(TimeUtil.getMsToUs(duration.toLong()))
        engineEffect.setInOutPoint(0, TimeUtil.getMsToUs(duration.toLong()))
        engineEffect?.run {
            this.setEng3Slots(eeSlotSettings)
            this.setJsonDuration(TimeUtil.getMsToUs((this@apply.duration).toLong()))
            this.setEng23VideoFxFile(fxThemeU3DEntity.u3dThemePath + "/1.videofx")
        }
    }

}

/**
 * 卡点主题片段处理
 */
fun EnMediaController.initCardPointClipProperties(
    aimaVideoClip: AimaVideoClip,
    curClip: MediaClip
) {
    // The clip is placed on the track from its card-point start to its card-point end, both
    // converted with getMsToUs, and given the card-point output aspect. A scale is computed from
    // that ratio and the clip's videoAspect and applied equally on both axes.
    val startTime = curClip.cardPointStartTime
    val endTime = curClip.cardPointEndTime
    aimaVideoClip.setTrackRange(
        TimeUtil.getMsToUs(startTime.toLong()),
        TimeUtil.getMsToUs(endTime.toLong())
    )
    aimaVideoClip.setOutApsect(curClip.cardPointRatio)
    val cutscale = VideoNormEffect.calNoncustomLayoutScale(
        curClip.cardPointRatio,
        aimaVideoClip.videoAspect, 1, 0.0f
    )
    aimaVideoClip.normEffect.setScale(Vec2(cutscale, cutscale))
}

/**
 * 初始化片段信息
 */
fun EnMediaController.initClipEffect(
    mMediaDB: MediaDatabase,
    aspect: Double
) {
    if (isReleased()) {
        return
    }
    //设置视频音量
    if (mMediaDB.isVideosMute) {
        // Track volume divides the database value by 100, so videoVolume 80 gives 0.8. Muting
        // forces 0.0 whatever value is stored.
        aimaVideoTrack?.volume = 0.0
    } else {
        aimaVideoTrack?.volume = (mMediaDB.videoVolume / 100f).toDouble()
    }
    //是否使用ai动画
    val isAddMoveEffect = PrefsManager.usePictureAnimationState
    var isZoomFlag = false
    val clipList = mMediaDB.clipList
    val clipsize = clipList.size
    // With no clips the function returns before isChangeVideoScale is reset.
    if (clipsize <= 0) { //判断当前是否有数据
        return
    }
    // szoom and ezoom are the two zoom levels that swap order between consecutive image clips.
    val szoom = 1.15
    val ezoom = 1.0

    // 初始化数据

    if (clipsize > 0) {
        // i is incremented as each clip is read, so inside the body i already points at the next
        // clip and i - 1 is the current one. The loop ends once i reaches clipsize.
        var i = 0
        while (true) {
            //防空判断
            if (isReleased()) {
                return
            }
            val curClip = clipList[i++] //获取片段信息
            //判断当前需要播放的片段是视频还是图像
            val aimaVideoClip = aimaVideoTrack?.appendClip(curClip.path)
            aimaVideoClip?.apply {
                // Video clips are trimmed from startTime to endTime. Images have no source length
                // and instead get a minimum duration from duration.
                if (curClip.mediaType == VideoEditData.VIDEO_TYPE) {
                    trimIn = TimeUtil.getMsToUs(curClip.startTime)
                    trimOut = TimeUtil.getMsToUs(curClip.endTime)
                } else {
                    setMinDuration(TimeUtil.getMsToUs(curClip.duration))
                }
                // Per-clip volume uses the same division by 100, so 50 gives 0.5.
                volume = (curClip.videoVolume / 100f).toDouble()
                setSpeed(curClip.videoPlaySpeed.toDouble())
                setVaraintSpeed(curClip.videoPlayVariantSpeed)
                //初始化图像多边形中层
                normEffect?.apply {
                    this.setRotateDegree(curClip.lastRotation.toFloat())
                    this.setHMirror(curClip.isClipMirrorH)
                    //预知片段和封面不设置ai动画，只有图片设置默认动画
                    if (!curClip.isAppendClip && !curClip.isAppendCover && curClip.mediaType == VideoEditData.IMAGE_TYPE) {
                        // Only ordinary image clips get the move-zoom effect, and isZoomFlag flips
                        // only when one is created. Image clips therefore alternate between
                        // setZoom(1.15, 1.0) and setZoom(1.0, 1.15), even with video clips between
                        // them. Each effect is registered so that setClipMoveZoomEnable can toggle
                        // it.
                        var effect = aimaVideoClip.videoEffectMgr.addMoveZoomEffect(EnEffectManager.KEY_CLIP_ZOOM_EFFECT)
                        effect?.apply {
                            setEnable(isAddMoveEffect)
                            if (isZoomFlag) {
                                setZoom(ezoom, szoom)
                            } else {
                                setZoom(szoom, ezoom)
                            }
                            enEffectManager.addMoveZoomEffect(this)
                            isZoomFlag = !isZoomFlag
                        }
                    }
                    //添加辅助动画信息
                    initZoomEffect(mMediaDB, aimaVideoClip, this, curClip)
                    setBackgroundEffect(this, curClip)
                }
                //美颜
                initAdjustEffect(aimaVideoClip, curClip)
                //美颜+美型美肤
                initEnhanceEffect(aimaVideoClip, curClip)
                //设置滤镜效果
                if (curClip.hasFiterEffect) {
                    // The filter is added only when initFxMediaClipEntity or the AE theme step in
                    // initMediaClipsList has marked the clip as having one.
                    setClipFilterEffect(aimaVideoClip, curClip, aspect)
                }
                var fxDuration: Float
                var nextClipType = MediaType.Image
                var nextIndex = i
                var nextClip: MediaClip? = null
                var hasEffect = false
                // A transition is considered only when a next clip exists. If that next clip is an
                // append clip or a cover, it gets a transition only under an AE theme. fxDuration
                // is the next clip's effectDuration.
                if (nextIndex < clipList.size) {
                    nextClip = clipList[nextIndex]
                    nextClipType = nextClip.mediaClipType
                    //判断当前是否需要转场
                    if (!(nextClip.isAppendClip || nextClip.isAppendCover)
                        || mMediaDB.getAETheme() != null
                    ) {//追加视频或者封面在非ae主题下不需要进行转场
                        hasEffect = true
                        fxDuration = nextClip.effectDuration
                    } else {
                        fxDuration = 0f
                    }
                } else {
                    fxDuration = 0f
                }

                //计算出转场
                if (hasEffect) {
                    // Unless the project came from Vcp, the transition length is checked against
                    // both clips' lengths; an image followed by an image is not checked. Example:
                    // current 3.0, next 0.8, effectDuration 1.5 drops the transition, because the
                    // next clip is not over 1. With the next clip at 1.2 the transition is kept
                    // but cut to 1.
                    if (!mMediaDB.isOpenFromVcp) {
                        if (MediaType.Image == curClip.mediaClipType) {
                            if (nextClipType == MediaType.Video) {
                                if (nextClip!!.fxDuration <= fxDuration || curClip.fxDuration <= fxDuration) {
                                    if (curClip.fxDuration > 1 && nextClip.fxDuration > 1) { //转场太长，暂时设为1s
                                        nextClip.effectDuration = 1f
                                    } else {
                                        nextClip.hasEffect = false
                                        nextClip.effectDuration = 0f
                                    }
                                }
                            }
                        } else {
                            if (nextClip!!.fxDuration <= fxDuration || curClip.fxDuration <= fxDuration) {
                                if (curClip.fxDuration > 1 && nextClip.fxDuration > 1.0f) { //转场太长，暂时设为1s
                                    nextClip.effectDuration = 1f
                                } else {
                                    nextClip.hasEffect = false
                                    nextClip.effectDuration = 0f
                                }
                            }
                        }
                    }
                    // The transition is attached at i - 1, the current clip's position on the
                    // track, and uses the next clip's transition settings.
                    if (nextClip!!.hasEffect) {
                        setClipTransEffect(mMediaDB, nextClip, i - 1, aspect)
                    }
                }
                // Theme-dependent setup runs for every clip, with or without a transition:
                // card-point ranges when eeFxConfig exists, then a picture-in-picture engine
                // effect when the clip has u3dEffectEntityPinP.
                mMediaDB.fxThemeU3DEntity?.apply {
                    if (eeFxConfig != null) {
                        //处理卡点设置
                        initCardPointClipProperties(aimaVideoClip, curClip)
                    }
                    //如果存在 画中画
                    if (curClip.u3dEffectEntityPinP == null) return@apply
                    val type = engineType
                    //如果存在 画中画
                    if (type == 1) {
                        // Engine 1 picture-in-picture takes an effect directory, with local mode
                        // off and clip-range mode on.
                        val crtPip = aimaVideoClip.videoEffectMgr
                                .addEngineEffect(1, 1)
                        if (crtPip != null) {
                            crtPip.setEng1LocalFx(false)
                            crtPip.setClipRangeMode(true)
                            crtPip.setEng1EffectDir(curClip.u3dEffectEntityPinP?.u3dEffectPath)
                        }
                    } else if (type == 2) {
                        val crtPip = aimaVideoClip.videoEffectMgr
                                .addEngineEffect(1, 2)
                        if (crtPip != null) {
                            // Engine 2 first tries the file named for the current material type.
                            // If that file does not exist, it falls back to 1.videofx and 1.webp
                            // in the same folder, and the webp is set only when that file exists.
                            val materialType = Utility.getMaterialTypeFromAspect(aspect)
                            var volfxpath = curClip.u3dEffectEntityPinP?.u3dEffectPath + EnFxManager.getEngine2PathName(
                                materialType
                            )
                            var vpollwebppath = curClip.u3dEffectEntityPinP?.u3dEffectPath + EnFxManager.getEngine2PathWebpName(
                                materialType
                            )
                            if (!FileUtil.isFile(volfxpath)) {
                                volfxpath = curClip.u3dEffectEntityPinP?.u3dEffectPath + "/1.videofx"
                                vpollwebppath = curClip.u3dEffectEntityPinP?.u3dEffectPath + "/1.webp"
                            }
                            crtPip.setEng23VideoFxFile(volfxpath)
                            //存在webp时设置webp
                            if (FileUtil.isFile(vpollwebppath)) {
                                crtPip.setEng2Webp(vpollwebppath, true)
                            }
                            // Vcp projects limit the JSON effect to the entity's start and end
                            // times and use videoFxDur as the JSON length. Otherwise playControl,
                            // when present, sets play mode 1 with the effect's own duration.
                            if (mMediaDB.isOpenFromVcp) {
                                crtPip.setEng2JsonEffectRange(
                                        TimeUtil.getSToUs(curClip.u3dEffectEntityPinP!!.gVideoStartTime),
                                        TimeUtil.getSToUs(curClip.u3dEffectEntityPinP!!.gVideoEndTime)
                                )
                                crtPip.setJsonDuration(TimeUtil.getSToUs(videoFxDur))
                                crtPip.setClipRangeMode(true)
                            } else {
                                curClip.u3dEffectEntityPinP?.playControl?.apply {
                                    crtPip.setJsonPlayMode(1L)
                                    crtPip.setJsonDuration(TimeUtil.getSToUs(effectSelfDuration))
                                }
                                crtPip.setClipRangeMode(true)
                            }
                        }
                    }
                }

            }
            if (i >= clipsize) {
                break
            }
        }
    }
    // The flag is reset after all clips are built, so the forced layout in initZoomEffect applies
    // to this build only.
    mMediaDB.isChangeVideoScale = false
}

/**
 * 重置所有片段的时间
 */
fun EnMediaController.resetClipTime(mMediaDB: MediaDatabase) {
    if (isReleased()) {
        return
    }
    // Clip times are read from the engine track, not computed. Each database clip at the same
    // position gets its start from the previous clip's out point and its end from its own out
    // point, both without transitions and converted with getUsToMs. Clip 0 always starts at 0.
    var curTime: Long = 0
    if (aimaVideoTrack?.clipList == null) {
        return
    }
    var index = 0
    for (aimVideoClip in aimaVideoTrack!!.clipList) {
        // A null clip from getClip is skipped before curTime is updated, but the index still
        // advances, so later pairings stay by position.
        val curClip = mMediaDB.getClip(index++) ?: continue
        curClip.gVideoClipStartTime = TimeUtil.getUsToMs(curTime).toInt()
        curTime = aimVideoClip.trackClipOutExcludeTransition
        curClip.gVideoClipEndTime = TimeUtil.getUsToMs(curTime).toInt()
        // clipShowTime comes from the clip's own in point without transition, not from the
        // previous clip's out point.
        curClip.clipShowTime = TimeUtil.getUsToMs(
            aimVideoClip.trackClipInExcludeTransition
        ).toInt()
    }
}

/**
 * 初始化精彩片段的基本信息
 * @param mMediaDB MediaDatabase
 * @param mFxU3DList ArrayList<FxU3DEntity>
 */
private fun EnMediaController.initFxEffect(
    mMediaDB: MediaDatabase,
    mFxU3DList: ArrayList<FxU3DEntity>,
    effectId: Int
) {
    if (isReleased()) {
        return
    }
    // Only engineType 1 and 2 create objects; any other value, including an un-upgraded 0, adds
    // nothing. Each created sticker gets its parameters and then its sound effect.
    mFxU3DList.forEach { findFxEntity ->
        when (findFxEntity.engineType) {
            1 -> {
                timeline.videoStickerMgr.addEngineSticker(
                    effectId,
                    1
                )?.apply {
                    setFxEffectParams(this, findFxEntity, effectId)
                    initFxSoundEffect(findFxEntity)
                }
            }

            2 -> {
                timeline.videoStickerMgr.addEngineSticker(effectId, 2)
                    ?.apply {
                        setFxEffectParamsEng2(this, findFxEntity, effectId)
                        initFxSoundEffect(findFxEntity)
                    }
            }
        }
    }
}

//常规主题处理
fun EnMediaController.initThemeEffect(
    mMediaDB: MediaDatabase,
    fxThemeU3DEntity: FxThemeU3DEntity?,
    aspect: Double
) {
    // The theme's earlier effects are removed from both the effect manager and the sticker
    // manager, so a repeated call starts from an empty theme group.
    if (isReleased() || fxThemeU3DEntity == null) {
        return
    }
    //主题效果先删除
    timeline.videoEffectMgr.removeAllEffect(EnEffectManager.KEY_THEME_EFFECT)
    timeline.videoStickerMgr.removeAllEffect(EnEffectManager.KEY_THEME_EFFECT)
    //时间轴总时长(秒)
    val duration: Float = totalDuration / 1000f
    var titleDuration = 0f
    var endingDuration = 0f
    // Title and ending lengths come from append clips at the two ends of the list. With an empty
    // list the function returns after the old theme effects have already been removed.
    if (mMediaDB.clipList.isEmpty()) {
        return
    }
    //片头的追加时长
    mMediaDB.clipList[0].apply {
        if (isAppendClip) {
            titleDuration = fxDuration
        }
    }
    //片尾的追加时长
    mMediaDB.clipList[mMediaDB.clipList.size - 1].apply {
        if (isAppendClip) {
            endingDuration = fxDuration
        }
    }
    if (fxThemeU3DEntity.u3dThemeEffectArr.size > 0) {
        for (themeEffectEntity in fxThemeU3DEntity.u3dThemeEffectArr) {
            if (themeEffectEntity.type == 1 || themeEffectEntity.type == 3 || themeEffectEntity.type == 4) {
                if (FileUtil.isExistFile(themeEffectEntity.u3dEffectPath)) {
                    // 1代码精彩片段 3片头 4片尾
                    if (themeEffectEntity.type == 1) {
                        // Highlight ranges shift right by titleDuration, and their end is clipped
                        // to stop before the ending part. Example: duration 20, endingDuration 3
                        // and gVideoEndTime 19 give endTime 17.
                        var startTime = themeEffectEntity.gVideoStartTime + titleDuration
                        var endTime = themeEffectEntity.gVideoEndTime
                        if (endTime > duration - endingDuration) {
                            endTime = duration - endingDuration
                        }
                        // 引擎1
                        if (fxThemeU3DEntity.engineType == 1) {
                            val enginesticker =
                                    timeline.videoStickerMgr.addEngineSticker(EnEffectManager.KEY_THEME_EFFECT, 1)
                            enginesticker?.apply {
                                //设置时间轴
                                setInPoint(TimeUtil.getSToUs(startTime))
                                setOutPoint(TimeUtil.getSToUs(endTime))
                                setEng1EffectDir(themeEffectEntity.u3dEffectPath)
                            }
                        } else if (fxThemeU3DEntity.engineType == 2) { // 引擎2
                            val enginesticker =
                                    timeline.videoStickerMgr.addEngineSticker(EnEffectManager.KEY_THEME_EFFECT, 2)
                            enginesticker?.apply {
                                //设置时间轴
                                setInPoint(TimeUtil.getSToUs(startTime))
                                setOutPoint(TimeUtil.getSToUs(endTime))
                                val materialType = Utility.getMaterialTypeFromAspect(aspect)
                                setEng23VideoFxFile(themeEffectEntity.u3dEffectPath + EnFxManager.getEngine2PathName(materialType))
                                val vpollwebppath = themeEffectEntity.u3dEffectPath + EnFxManager.getEngine2PathWebpName(materialType)
                                if (FileUtil.isFile(vpollwebppath)) {
                                    setEng2Webp(vpollwebppath, true)
                                }
                                themeEffectEntity.playControl?.apply {
                                    setJsonPlayMode(1L)
                                    setJsonDuration(TimeUtil.getSToUs(effectSelfDuration))
                                }
                            }
                        }
                    } else if (themeEffectEntity.type == 3) {
                        // 片头
                        if (fxThemeU3DEntity.clipStartFlag) {
                            // A title is skipped when it is video, or when it is marked as an
                            // append clip but no append clip leads the list. Otherwise it spans 0
                            // to its own duration.
                            if (titleDuration == 0f && themeEffectEntity.isAppendClip) {
                                continue
                            }
                            var startTime = 0f
                            var endTime = themeEffectEntity.duration
                            if (themeEffectEntity.isVideo) {
                                continue
                            }
                            setThemeTitleAndEndingEffect(
                                fxThemeU3DEntity, themeEffectEntity, startTime, endTime, aspect
                            )
                        }
                        // 片尾
                    } else if (themeEffectEntity.type == 4) {
                        if (fxThemeU3DEntity.clipEndFlag) {
                            if (endingDuration == 0f && themeEffectEntity.isAppendClip) {
                                continue
                            }
                            // The ending is placed at the end of the timeline, starting at
                            // duration minus its length but never below 0. A 5-long ending on a
                            // duration of 20 gives 15 to 20, and a 25-long ending gives 0 to 20.
                            var startTime = 0f.coerceAtLeast(duration - themeEffectEntity.duration)
                            var endTime = duration
                            if (themeEffectEntity.isVideo) {
                                continue
                            }
                            setThemeTitleAndEndingEffect(
                                fxThemeU3DEntity,
                                themeEffectEntity,
                                startTime,
                                endTime,
                                aspect
                            )
                        }
                    }
                }
            }
            if (themeEffectEntity.type == 6) {
                // 解析精彩片配置
                if (FileUtil.isExistFile(themeEffectEntity.u3dEffectPath)) {
                    var startTime = themeEffectEntity.gVideoStartTime + titleDuration
                    var endTime = themeEffectEntity.gVideoEndTime
                    if (endTime > duration - endingDuration) {
                        endTime = duration - endingDuration
                    }
                    // index is still 0 when setEng1LocalFx is called, so local mode is off. After
                    // that, index only counts the text entries: the first three fill slots 1, 2
                    // and 3, and any further entries are ignored.
                    var index = 0
                    val engineEffect = timeline.videoEffectMgr.addEngineEffect(
                        4,
                        1
                    )
                    engineEffect?.apply {
                        //设置时间轴
                        setInPoint(TimeUtil.getSToUs(startTime))
                        setOutPoint(TimeUtil.getSToUs(endTime))
                        setEng1LocalFx(index != 0)
                        setEng1EffectDir(themeEffectEntity.u3dEffectPath)
                        themeEffectEntity.effectTextList?.forEach { textEntity ->
                            when (index++) {
                                0 -> {
                                    setEng1SlotPicPath1(
                                            "${fxThemeU3DEntity.u3dThemePath}${EnFileManager.U3D_TEXT_PIC_PATH}${textEntity.textPath}"
                                    )
                                }

                                1 -> {
                                    setEng1SlotPicPath2(
                                            "${fxThemeU3DEntity.u3dThemePath}${EnFileManager.U3D_TEXT_PIC_PATH}${textEntity.textPath}"
                                    )
                                }

                                2 -> {
                                    setEng1SlotPicPath3(
                                            "${fxThemeU3DEntity.u3dThemePath}${EnFileManager.U3D_TEXT_PIC_PATH}${textEntity.textPath}"
                                    )
                                }
                            }
                        }
                    }

                }
            }
        }
    }
}

/**
 * 初始化字幕基本信息
 * @param mMediaDB MediaDatabase
 */
private fun EnMediaController.initTextEffect(
    mMediaDB: MediaDatabase,
) {
    if (isReleased()) {
        return
    }
    // Each text entity yields at most one sticker, chosen in order as captured text, engine text
    // or plain subtitle.
    mMediaDB.totalTextList.forEach { textEntity ->
        if (textEntity.fxDynalTextEntity != null) {//捕捉字
            timeline.videoStickerMgr.addDynSubtitleSticker(EnEffectManager.KEY_DYNA_SUBTITLE_EFFECT)
                    ?.apply {
                        setDynalTextEffectParams(this, textEntity)
                    }
        } else if (textEntity.effectMode == 1) {
            // Engine texts without a subtitleU3dPath are skipped. engineType 2 uses engine 2, and
            // every other value, including 0, falls to engine 1; both are created with the
            // argument 12.
            if (textEntity.subtitleU3dPath == null) {
                return@forEach
            }
            if (textEntity.engineType == 2) {//引擎2
                timeline.videoStickerMgr.addEngineSubtitleSticker(
                    12,
                    2
                )?.apply {
                    setFxTextEffectParamsEng2(this, textEntity)
                }
            } else {//引擎1
                timeline.videoStickerMgr.addEngineSubtitleSticker(
                        12,
                        1
                )?.apply {
                    setFxTextEffectParams(this, textEntity)
                }
            }
        } else {//普通字幕
            timeline.videoStickerMgr.addSubtitleSticker(EnEffectManager.KEY_SUBTITLE_EFFECT)
                    ?.apply {
                        setTextEffectParams(this, textEntity)
                    }
        }
    }
}

/**
 * 初始化贴纸基本信息的基本信息
 * @param mMediaDB MediaDatabase
 * @param stickerList ArrayList<FxStickerEntity>
 * @param effectId Int
 */
private fun EnMediaController.initStickerEffect(
    mMediaDB: MediaDatabase,
    stickerList: ArrayList<FxStickerEntity>,
    effectId: Int
) {
    if (isReleased()) {
        return
    }
    // One sticker per entity is created with the given effectId. A null result from
    // addVideoClipSticker skips that entity.
    stickerList.forEach { stickerEntity ->
        timeline.videoStickerMgr.addVideoClipSticker(effectId)?.apply {
            setStickerEffectParams(this, stickerEntity, effectId)
        }
    }
}

/**
 * 初始化马赛克基本信息
 * @param mMediaDB MediaDatabase
 */
fun EnMediaController.initMosaicEffect(mMediaDB: MediaDatabase) {
    if (isReleased()) {
        return
    }
    // Each mosaic entity becomes one effect added through addWaterMarkRemoveEffect(5) on the
    // timeline effect manager.
    mMediaDB.mosaicList.forEach { mosaicEntity ->
        timeline.videoEffectMgr.addWaterMarkRemoveEffect(5)
            ?.apply {
                setMosaicEffectParams(this, mosaicEntity)
            }
    }
}

/**
 * 初始化音乐
 * @param mMediaDB MediaDatabase
 */
fun EnMediaController.initMusicEffect(mMediaDB: MediaDatabase) {
    if (isReleased()) {
        return
    }
    try {
        // Times are corrected in place, so the database keeps the corrected values. Example: start
        // -20 with end 0 becomes start 0 and end 150, and a negative start_time becomes 0. An
        // exception stops the remaining music clips but is caught here.
        mMediaDB.soundList.forEach { soundEntity ->
            //时间异常时纠正时间
            if (soundEntity.gVideoStartTime < 0) {
                soundEntity.gVideoStartTime = 0
            }
            if (soundEntity.gVideoEndTime <= soundEntity.gVideoStartTime) {
                soundEntity.gVideoEndTime = soundEntity.gVideoStartTime + 150
            }
            if (soundEntity.start_time < 0) {
                soundEntity.start_time = 0
            }
            // Each clip is placed on the track from gVideoStartTime to gVideoEndTime and trimmed
            // from start_time to end_time in the source; end_time itself is not corrected. The
            // clip is registered under the entity uuid.
            musicAudioTrack.appendClip(soundEntity.path)?.apply {
                //初始化数据信息
                trackIn = TimeUtil.getMsToUs(soundEntity.gVideoStartTime)
                trackOut = TimeUtil.getMsToUs(soundEntity.gVideoEndTime)
                trimIn = TimeUtil.getMsToUs(soundEntity.start_time)
                trimOut = TimeUtil.getMsToUs(soundEntity.end_time)
                isLoop = soundEntity.isLoop
                volume = (soundEntity.volume / 100f).toDouble()
                enEffectManager.addMusicEffect(soundEntity.uuid, this)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 初始化配音
 * @param mMediaDB MediaDatabase
 */
fun EnMediaController.initSoundEffect(mMediaDB: MediaDatabase) {
    if (isReleased()) {
        return
    }
    // Voice clips get the same corrections and placement as music, on soundAudioTrack. Unlike
    // initMusicEffect there is no try/catch here, so an exception reaches the caller.
    mMediaDB.voiceList.forEach { soundEntity ->
        //配音时间异常时纠正时间
        if (soundEntity.gVideoStartTime < 0) {
            soundEntity.gVideoStartTime = 0
        }
        if (soundEntity.gVideoEndTime <= soundEntity.gVideoStartTime) {
            soundEntity.gVideoEndTime = soundEntity.gVideoStartTime + 150
        }
        if (soundEntity.start_time < 0) {
            soundEntity.start_time = 0
        }
        soundAudioTrack.appendClip(soundEntity.path)?.apply {
            //初始化数据信息
            trackIn = TimeUtil.getMsToUs(soundEntity.gVideoStartTime)
            trackOut = TimeUtil.getMsToUs(soundEntity.gVideoEndTime)
            trimIn = TimeUtil.getMsToUs(soundEntity.start_time)
            trimOut = TimeUtil.getMsToUs(soundEntity.end_time)
            isLoop = soundEntity.isLoop
            volume = (soundEntity.volume / 100f).toDouble()
            enEffectManager.addSoundEffect(soundEntity.uuid, this)
        }
    }
}

/**
 * 初始化视频背景信息
 * @param mMediaDB MediaDatabase
 */
fun EnMediaController.initBackGroundEffect(mMediaDB: MediaDatabase) {
    if (isReleased()) {
        return
    }
    // Track clips and database clips are paired by position. A null database clip or a clip
    // without normEffect skips that pair, but the index still advances.
    if (aimaVideoTrack?.clipList == null) {
        return
    }
    var index = 0
    for (aimVideoClip in aimaVideoTrack.clipList) {
        val curClip = mMediaDB.getClip(index++) ?: continue
        val videoNormEffect = aimVideoClip.normEffect ?: continue
        setBackgroundEffect(videoNormEffect, curClip)
    }
}

/**
 * 初始化滤镜效果
 * @param mMediaDB MediaDatabase
 * @param aspect Double
 */
fun EnMediaController.initFilterEffect(
    mMediaDB: MediaDatabase, aspect: Double
) {
    if (isReleased()) {
        return
    }
    if (aimaVideoTrack?.clipList == null) {
        return
    }
    var index = 0
    // Every clip's filter effects are removed, then setClipFilterEffect adds one only if the
    // clip's filter entity allows it, so a clip whose filter was removed ends up with none.
    for (aimVideoClip in aimaVideoTrack.clipList) {
        val curClip = mMediaDB.getClip(index++) ?: continue
        aimVideoClip.videoEffectMgr.removeAllEffect(EnEffectManager.KEY_FILTER_EFFECT)
        setClipFilterEffect(aimVideoClip, curClip, aspect)
    }
}

/**
 * 初始化转场信息
 * @param mMediaDB MediaDatabase
 * @param aspect Double
 */
fun EnMediaController.initTransEffect(
    mMediaDB: MediaDatabase,
    aspect: Double
) {
    if (isReleased()) {
        return
    }
    if (aimaVideoTrack?.clipList == null) {
        return
    }
    // All transitions are removed up front, so the loop decides each one anew.
    aimaVideoTrack?.removeAllTransition()

    val clipList = mMediaDB.clipList
    val clipsize = clipList.size

    //初始化片段的转场数据
    clipList.forEachIndexed { index, curClip ->
        //判断当前是否需要转场
        var nextClipType: MediaType = MediaType.Image
        var fxDuration: Float = 0f
        var hasEffect = false
        var nextClip: MediaClip? = null
        var nextIndex = index + 1
        // Unlike initClipEffect, an append clip or cover as the next clip never gets a transition
        // here, the next clip's own hasEffect flag is respected, and the length check runs
        // whatever isOpenFromVcp is.
        if (index < (clipsize - 1)) {
            nextClip = clipList.get(nextIndex)
            nextClipType = nextClip.mediaClipType
            if (!(nextClip.isAppendClip || nextClip.isAppendCover)) {
                hasEffect = nextClip.hasEffect
                if (hasEffect) {
                    fxDuration = nextClip.effectDuration
                    hasEffect = true
                } else {
                    fxDuration = 0f
                }
            } else {
                fxDuration = 0f
            }
        } else {
            nextClip = null
            fxDuration = 0f
        }
        //计算出转场
        if (hasEffect) {
            if (MediaType.Image == curClip.mediaClipType) {
                if (nextClipType == MediaType.Video) {
                    if (nextClip!!.fxDuration <= fxDuration || curClip.fxDuration <= fxDuration) {
                        if (curClip.fxDuration > 1 && nextClip.fxDuration > 1) { //转场太长，暂时设为1s
                            nextClip.effectDuration = 1f
                        } else {
                            nextClip.hasEffect = false
                            nextClip.effectDuration = 0f
                        }
                    }
                }
            } else {
                if (nextClip!!.fxDuration <= fxDuration || curClip.fxDuration <= fxDuration) {
                    if (curClip.fxDuration > 1 && nextClip.fxDuration > 1) { //转场太长，暂时设为1s
                        nextClip.effectDuration = 1f
                    } else {
                        nextClip.hasEffect = false
                        nextClip.effectDuration = 0f
                    }
                }
            }
            if (nextClip!!.hasEffect) {
                // The transition is attached at index, the current clip's position, and takes its
                // settings from the next clip.
                setClipTransEffect(mMediaDB, nextClip, index, aspect)
            }
        }
    }
}

/**
 * 单个片段设置转场
 * @param aimaVideoClip AimaVideoClip
 * @param previousClip MediaClip
 * @param curClip MediaClip
 */
fun EnMediaController.initSingleClipEffect(
    aimaVideoClip: AimaVideoClip,
    previousClip: MediaClip,
    curClip: MediaClip
) {
    // Works on one clip already on the track after previousClip. It reapplies speed, rotation,
    // layout, background, adjust, enhance and filter, then sets up the transition and theme parts
    // against fxMediaDatabase.
    val aspect = Utility.getAspect(glViewWidth, glViewHeight)
    aimaVideoClip.setSpeed(curClip.videoPlaySpeed.toDouble())
    aimaVideoClip.setVaraintSpeed(curClip.videoPlayVariantSpeed)
    //初始化图像多边形中层
    aimaVideoClip.normEffect?.apply {
        setRotateDegree(curClip.lastRotation.toFloat())
        setHMirror(curClip.isClipMirrorH)
        initZoomEffect(fxMediaDatabase, aimaVideoClip, this, curClip)
        setBackgroundEffect(this, curClip)
    }
    //美颜
    initAdjustEffect(aimaVideoClip, curClip)
    //美颜+美型美肤
    initEnhanceEffect(aimaVideoClip, curClip)
    //设置滤镜效果
    if (curClip.hasFiterEffect) {
        setClipFilterEffect(aimaVideoClip, curClip, aspect)
    }
    //当前是否需要转场
    var nextClipType = MediaType.Image
    var fxDuration: Float = 0f
    var hasEffect = false
    nextClipType = curClip.mediaClipType
    // Here curClip is the later clip of the pair, so its own transition fields decide. An append
    // clip or cover never gets a transition.
    if (!(curClip.isAppendClip || curClip.isAppendCover)) {
        hasEffect = curClip.hasEffect
        if (hasEffect) {
            fxDuration = curClip.effectDuration
            hasEffect = true
        } else {
            fxDuration = 0f
        }
    } else {
        fxDuration = 0f
    }
    //计算出转场
    if (hasEffect) {
        // The length rule matches initClipEffect, with previousClip as the current clip and
        // curClip as the next, but it runs even for Vcp projects. An image followed by an image is
        // not checked.
        if (MediaType.Image == previousClip.mediaClipType) {
            if (nextClipType == MediaType.Video) {
                if (previousClip.fxDuration <= fxDuration || curClip.fxDuration <= fxDuration) {
                    if (previousClip.fxDuration > 1 && curClip.fxDuration > 1) { //转场太长，暂时设为1s
                        curClip.effectDuration = 1f
                    } else {
                        curClip.hasEffect = false
                        curClip.effectDuration = 0f
                    }
                }
            }
        } else {
            if (previousClip.fxDuration <= fxDuration || curClip.fxDuration <= fxDuration) {
                if (curClip.fxDuration > 1 && previousClip.fxDuration > 1) { //转场太长，暂时设为1s
                    curClip.effectDuration = 1f
                } else {
                    curClip.hasEffect = false
                    curClip.effectDuration = 0f
                }
            }
        }
        if (curClip.hasEffect) {
            fxMediaDatabase?.apply {
                // The transition goes at previousClip.index, the earlier clip's slot, where
                // the split and copy callers place clips by index. Its length is checked
                // against previousClip with the same 1 s rule as in initClipEffect.
                setClipTransEffect(this, curClip, previousClip.index, aspect)
            }
        }
    }
    // Card-point and picture-in-picture setup follow initClipEffect's non-Vcp path: playControl,
    // when present, sets the JSON mode and duration.
    fxMediaDatabase.fxThemeU3DEntity?.apply {
        if (eeFxConfig != null) {
            //处理卡点设置
            initCardPointClipProperties(aimaVideoClip, curClip)
        }

        if (curClip.u3dEffectEntityPinP == null) return@apply
        val type = engineType
        //如果存在 画中画
        if (type == 1) {
            val crtPip = aimaVideoClip.videoEffectMgr
                    .addEngineEffect(1, 1)
            if (crtPip != null) {
                crtPip.setEng1LocalFx(false)
                crtPip.setClipRangeMode(true)
                crtPip.setEng1EffectDir(curClip.u3dEffectEntityPinP?.u3dEffectPath)
            }
        } else if (type == 2) {
            val crtPip = aimaVideoClip.videoEffectMgr
                    .addEngineEffect(1, 2)
            if (crtPip != null) {
                val materialType = Utility.getMaterialTypeFromAspect(aspect)
                var volfxpath = curClip.u3dEffectEntityPinP?.u3dEffectPath + EnFxManager.getEngine2PathName(
                    materialType
                )
                var vpollwebppath = curClip.u3dEffectEntityPinP?.u3dEffectPath + EnFxManager.getEngine2PathWebpName(
                    materialType
                )
                if (!FileUtil.isFile(volfxpath)) {
                    volfxpath = curClip.u3dEffectEntityPinP?.u3dEffectPath + "/1.videofx"
                    vpollwebppath = curClip.u3dEffectEntityPinP?.u3dEffectPath + "/1.webp"
                }
                crtPip.setEng23VideoFxFile(volfxpath)
                //存在webp时设置webp
                if (FileUtil.isFile(vpollwebppath)) {
                    crtPip.setEng2Webp(vpollwebppath, true)
                }
                curClip.u3dEffectEntityPinP?.playControl?.apply {
                    crtPip.setJsonPlayMode(1L)
                    crtPip.setJsonDuration(TimeUtil.getSToUs(effectSelfDuration))
                }
                crtPip.setClipRangeMode(true)
            }
        }
    }

    // The flag is reset here too, so the next forced layout needs isChangeVideoScale to be set
    // again.
    fxMediaDatabase.isChangeVideoScale = false
}

//***********************************************请在此处扩充具体的效果**************************************************//
/**
 * 设置ai动画是否启用
 * @param isEnable Boolean
 */
fun EnMediaController.setClipMoveZoomEnable(isEnable: Boolean) {
    // The preference is saved before toggling, so later builds read the same state in
    // initClipEffect. Only move-zoom effects registered in enEffectManager are changed.
    if (enEffectManager == null) {
        return
    }
    //更换全局控制
    PrefsManager.usePictureAnimationState = isEnable
    enEffectManager.moveZoomEffectList.forEach {
        it.setEnable(isEnable)
    }
}

fun EnMediaController.initZoomEffect(
    mMediaDB: MediaDatabase,
    aimaVideoClip: AimaVideoClip,
    videoNormEffect: VideoNormEffect,
    mediaClip: MediaClip
) {
    // The layout is recomputed only for non-append clips, when the database scale changed or the
    // clip is an operate-zone clip. The results are written back into the clip for later builds.
    // The view aspect is width over height as a float; for example, 1080 by 1920 gives 0.5625.
    if (!mediaClip.isAppendClip && (mMediaDB.isChangeVideoScale || mediaClip.isOperateZoneClip)) {
        val size = Vec2(mediaClip.positionX, mediaClip.positionY)
        val layout = CustomVideoLayout(videoNormEffect)
        layout.setParameter(
            (glViewWidth * 1f / glViewHeight),
            aimaVideoClip.videoAspect,
            size,
            mediaClip.scale,
            mediaClip.lastRotation,
            mediaClip.mode
        )
        mediaClip.apply {
            positionX = layout.position.x
            positionY = layout.position.y
            scale = layout.scale
            mode = layout.mode
        }
    } else {
        // Otherwise the stored scale is applied equally on both axes, and the stored position is
        // set with z at 0.
        val scale = Vec2(mediaClip.scale, mediaClip.scale)
        videoNormEffect.setScale(scale)
        val position = Vec3(mediaClip.positionX, mediaClip.positionY, 0f)
        videoNormEffect.setPosition(position, false)
    }
}

/**
 * 设置图像模式
 * @param videoNormEffect VideoNormEffect
 * @param mediaClip MediaClip
 */
fun EnMediaController.setBackgroundEffect(
    videoNormEffect: VideoNormEffect,
    mediaClip: MediaClip
) {
    //判断是单色还是图片
    if (FileUtil.isFile(mediaClip.imageBKPath)) {
        // An existing background image file takes priority over a colour. The blur level is
        // imageBKBlurValue divided by 8, so 40 gives 5, and mode 0 uses the same level.
        videoNormEffect.setBackGroundImage(mediaClip.imageBKPath)
        videoNormEffect.setBackGroundMode(3)
        videoNormEffect.setBackGroundBlurLevel(mediaClip.imageBKBlurValue / 8)
    } else if (mediaClip.isUseColor && mediaClip.red_value >= 0 && mediaClip.green_value >= 0 && mediaClip.blue_value >= 0) {
        // Colour mode needs isUseColor and all three channels at 0 or above; a single negative
        // channel drops to mode 0. The fourth component is set to 0.
        val color = Vec4(
            mediaClip.red_value,
            mediaClip.green_value,
            mediaClip.blue_value,
            0f
        )
        videoNormEffect.setBackGroundColor(color)
        videoNormEffect.setBackGroundMode(1)
    } else {
        videoNormEffect.setBackGroundMode(0)
        videoNormEffect.setBackGroundBlurLevel(mediaClip.imageBKBlurValue / 8)
    }
}

/**
 * 初始化美颜滤镜
 * @param aimaVideoClip AimaVideoClip
 * @param mediaClip MediaClip
 */
fun EnMediaController.initAdjustEffect(
    aimaVideoClip: AimaVideoClip,
    mediaClip: MediaClip
) {
    //Adjust
    aimaVideoClip.adjustEffect?.apply {
        // All nine adjust values are copied from the clip, and the effect is enabled on every
        // call.
        setLuminance(mediaClip.luminanceAdjustVal.toDouble())
        setContrast(mediaClip.contrastAdjustVal.toDouble())
        setSaturation(mediaClip.saturationAdjustVal.toDouble())
        setSharpness(mediaClip.sharpnessAdjustVal.toDouble())
        setTemperature(mediaClip.temperatureAdjustVal.toDouble())
        setHue(mediaClip.hueAdjustVal.toDouble())
        setShadows(mediaClip.shadowAdjustVal.toDouble())
        setHighlight(mediaClip.highLightAdjustVal.toDouble())
        setVignette(mediaClip.vignetteAdjustVal.toDouble())
        setEnable(true)
    }
}

/**
 * 美颜+美型美肤
 * @param aimaVideoClip AimaVideoClip
 * @param mediaClip MediaClip
 */
fun EnMediaController.initEnhanceEffect(
    aimaVideoClip: AimaVideoClip,
    mediaClip: MediaClip
) {
    //Enhance
    aimaVideoClip.enhanceEffect?.apply {
        // The enhance effect is switched on or off to match isEnhance; no other setting is applied
        // here.
        setEnable(mediaClip.isEnhance)
    }
}

/**
 * 高级滤镜
 * @param aimaVideoClip AimaVideoClip
 * @param mediaClip MediaClip
 * @param aspect Double
 */
fun EnMediaController.setClipFilterEffect(
    aimaVideoClip: AimaVideoClip,
    mediaClip: MediaClip,
    aspect: Double
) {
    // A clip without a filter entity gets nothing. A built-in filter (filterId not -1) takes
    // priority over any path; otherwise the path must exist on disk.
    val engFxFilter = mediaClip.fxFilterEntity ?: return
    //内置滤镜-直接添加
    if (engFxFilter.filterId != -1) {
        val resID = EnFxManager.getFilterKey(engFxFilter.filterId)
        aimaVideoClip.videoEffectMgr?.addBuiltInEffect(
            2, resID
        )
    } else if (FileUtil.isExistFile(engFxFilter.filterPath)) {
        when (engFxFilter.engineType) {
            2 -> { //引擎2
                val engFilter = aimaVideoClip.videoEffectMgr.addEngineFilter(
                    2,
                    2
                ) ?: return
                // Engine 2 tries the material-type file first and falls back to 1.videofx. The
                // filter gets its power and is registered under the clip's serialUUID.
                val materialType = Utility.getMaterialTypeFromAspect(aspect)
                var volfxpath = engFxFilter.filterPath + EnFxManager.getEngine2PathName(
                    materialType
                )
                if (!FileUtil.isFile(volfxpath)) {
                    volfxpath = engFxFilter.filterPath + "/1.videofx"
                }
                engFilter.setEng23VideoFxFile(volfxpath)
                engFilter.setPower(engFxFilter.filterPower)
                enEffectManager.addFilterEffect(mediaClip.serialUUID, engFilter)
            }

            3 -> { //引擎3也就是AE卡点
                // Engine 3 reads the AE config found at filterPath; if the path or the config is
                // absent, no effect is added. Unlike engines 1 and 2, this filter is not
                // registered in enEffectManager.
                val engFxConfigPath = engFxFilter.filterPath ?: return
                val engFxConfig = readAEEffectConfigByPath(engFxConfigPath)
                        ?: return
                val eeSlotSettings: ArrayList<EESlotSetting> = setupSlotConfig(engFxConfig)
                val engineEffect = aimaVideoClip.videoEffectMgr
                        .addEngineEffect(2, 3)
                        ?: return
                engineEffect.run {
                    this.setEng23VideoFxFile(engFxConfig.localFolder + engFxConfig.path)
                    this.setEng3Slots(eeSlotSettings)
                }

            }

            else -> { //引擎1
                //外置滤镜处理
                val engFilter = aimaVideoClip.videoEffectMgr
                    .addEngineFilter(2, 1)
                    ?: return
                // Any engineType other than 2 or 3, including 0, is treated as engine 1 here.
                engFilter.setEng1HLFilter(engFxFilter.filterPath)
                engFilter.setPower(engFxFilter.filterPower)
                enEffectManager.addFilterEffect(mediaClip.serialUUID, engFilter)
            }
        }
    }

}

/**
 * 获取转场
 * @param mMediaDB MediaDatabase
 * @param mediaClip MediaClip
 * @param transIndex Int
 * @param aspect Double
 */
fun EnMediaController.setClipTransEffect(
    mMediaDB: MediaDatabase,
    mediaClip: MediaClip,
    transIndex: Int,
    aspect: Double
) {
    // A clip without a transition entity gets none. A built-in transition (transId not -1) takes
    // priority over any path, and the clip's effectDuration sets its length.
    val fxTransNew = mediaClip.fxTransEntityNew ?: return
    //是否是内置转场
    if (fxTransNew.transId != -1) {
        //内置转场
        val resID =
            EnFxManager.getTransKey(fxTransNew.transId)
        aimaVideoTrack?.addBuiltInTransition(resID, transIndex)?.apply {
            setTransitionDuration(TimeUtil.getSToUs(mediaClip.effectDuration))
        }
    } else if (FileUtil.isExistFile(fxTransNew.effectPath)) {
        when (fxTransNew.engineType) {
            2 -> { //引擎2
                // Engine 2 transitions whose duration is below 0.1 are not added. The
                // material-type file falls back to 1.videofx.
                if (fxTransNew.duration < 0.1f) return
                val materialType = Utility.getMaterialTypeFromAspect(aspect)
                var volfxpath =
                    fxTransNew.effectPath + EnFxManager.getEngine2PathName(materialType)
                if (!FileUtil.isFile(volfxpath)) {
                    volfxpath = fxTransNew.effectPath + "/1.videofx"
                }
                val engineTrans =
                    aimaVideoTrack?.addEngineTransition(
                        transIndex,
                        2
                    )
                engineTrans?.setEng23VideoFxFile(volfxpath)
                engineTrans?.setTransitionDuration(TimeUtil.getSToUs(mediaClip.effectDuration))
                //vcp模式使用json时间范围
                if (mMediaDB.isOpenFromVcp) {
                    // In Vcp projects the JSON duration is videoFxDur, and the range comes from
                    // the entity's start and end converted with getMsToUs.
                    engineTrans?.setJsonDuration(TimeUtil.getSToUs(videoFxDur))
                    engineTrans?.setEng2JsonEffectRange(
                            TimeUtil.getMsToUs(mediaClip.fxTransEntityNew!!.gVideoStartTime.toLong()),
                            TimeUtil.getMsToUs(mediaClip.fxTransEntityNew!!.gVideoEndTime.toLong())
                    )
                }
            }

            3 -> { //引擎3也就是AE卡点
                //素材配置路径
                val engFxConfigPath = fxTransNew.aeConfigPath ?: return
                // Engine 3 needs both aeConfigPath and a readable config. The config duration sets
                // both the transition length and the JSON duration, so the clip's effectDuration
                // plays no part for this engine.
                val engFxConfig = readAEEffectConfigByPath(engFxConfigPath)
                    ?: return
                val eeSlotSettings: ArrayList<EESlotSetting> = setupSlotConfig(engFxConfig)
                val engineTrans =
                    aimaVideoTrack.addEngineTransition(
                        transIndex,
                        3
                    ) ?: return
                engineTrans.run {
                    this.setEng23VideoFxFile(fxTransNew.effectPath)
                    this.setTransitionDuration(TimeUtil.getMsToUs(engFxConfig.duration.toLong()))
                    this.setJsonDuration(TimeUtil.getMsToUs(engFxConfig.duration.toLong()))
                    this.setEng3Slots(eeSlotSettings)
                }
            }

            else -> {//引擎1转场
                val engineTrans =
                    aimaVideoTrack?.addEngineTransition(
                        transIndex,
                        1
                    )
                // Any other engineType, including 0, uses engine 1 with the effect directory and
                // the clip's effectDuration.
                engineTrans?.setEng1EffectDir(fxTransNew.effectPath)
                engineTrans?.setTransitionDuration(TimeUtil.getSToUs(mediaClip.effectDuration))
            }
        }
    }
}

/**
 * 刷新导出用的数据
 */
fun EnMediaController.refreshExportData(
    mMediaDB: MediaDatabase
) {
    // Prepares data as a preview refresh does, but on the caller's thread and without a deep copy.
    // The database is stored as current first.
    if (timelineContext == null) {
        return
    }
    fxMediaDatabase = mMediaDB
    setSingleEffectRefresh(false)
    //数据初始化
    initOperationData(mMediaDB)
    //进行数据导出
    exportMediaData(mMediaDB)

}

/**
 * 进行导出工作
 * @param mMediaDB MediaDatabase
 */
fun EnMediaController.exportMediaData(mMediaDB: MediaDatabase) {
    // Rebuilds the timeline and installs the export listener; progress and results arrive through
    // iExportListener.
    timeline.changeVideoSize(glViewWidth, glViewHeight)
    initDataEffect(mMediaDB)
    timelineContext.setExportListener(object : TimelineContext.ExporterListener {
        override fun onExportEnd() {
            iExportListener?.onExportFinish("")
        }

        override fun onUpdateCurExportPosition(duration: Long, curPostion: Long) {
            // Progress is curPostion as a percentage of duration; for example, 250 of 1000 gives
            // 25.
            iExportListener?.onExportUpdateProcess(((curPostion * 100f) / duration).toInt())
        }

        override fun onExportError(result: String?) {
            // A null error text is sent as an empty string, and hardware encoder failures send the
            // fixed text "HardwareVideoEncoder".
            iExportListener?.onExportUnException(result ?: "")
        }

        override fun onHwVideoEncodeError() {
            iExportListener?.onExportUnException("HardwareVideoEncoder")
        }

    })
}

/**
 * 设置拍摄需要的时间轴
 * @param mMediaDB MediaDatabase
 * @param iCameraListener ICameraListener
 */
fun EnMediaController.initCameraData(
    mMediaDB: MediaDatabase,
    iCameraListener: ICameraListener
) {
    // The camera timeline has only a video track holding a camera clip and a music track; no voice
    // or highlight sound track is created. The first database clip's filter is applied to the
    // camera clip.
    this.iCameraListener = iCameraListener
    enEffectManager.clearAllEffect()
    timeline.clear(true, true)
    aimaVideoTrack = timeline.appendVideoTrack()
    musicAudioTrack = timeline.appendAudioTrack()
    cameraClip = aimaVideoTrack?.addCameraClip()
    val aspect = Utility.getAspect(glViewWidth, glViewHeight)
    if (mMediaDB.clipList.size > 0) {
        setClipFilterEffect(
            cameraClip, mMediaDB.clipList.get(0),
            aspect
        )
    }
    initMusicEffect(mMediaDB)
    //开始播放
    timeline.changeVideoSize(glViewWidth, glViewHeight)
    timelineContext.connectWindow(amLiveWindow)
    timelineContext.seek((0))
    // The caller receives the camera clip's surfaceTexture only after the window is attached and
    // the timeline is seeked to 0.
    this.iCameraListener.onCameraComplete(cameraClip.surfaceTexture)
}

/**
 * 设置相机的尺寸
 * @param width Int
 * @param height Int
 */
fun EnMediaController.setCameraSize(width: Int, height: Int) {
    // Does nothing until initCameraData has created the camera clip.
    cameraClip?.run {
        setCameraSize(width, height)
    }
}

/**
 * 设置正在拍摄的滤镜
 * @param mMediaDB MediaDatabase
 */
fun EnMediaController.refreshCameraFilter(
    mMediaDB: MediaDatabase
) {
    // The filter effects are removed and rebuilt from the first database clip. With no clips, the
    // existing filter stays.
    cameraClip?.apply {
        if (mMediaDB.clipList.size > 0) {
            val aspect: Double = Utility.getAspect(glViewWidth, glViewHeight)
            videoEffectMgr.removeAllEffect(EnEffectManager.KEY_FILTER_EFFECT)
            setClipFilterEffect(
                    cameraClip, mMediaDB.clipList.get(0),
                    aspect
            )
        }
    }
}

//~~~~~~~~~~~~~~~~~~~~~~~~刷新片段的信息方法~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
/**
 * 初始化片段信息
 * @param mMediaDB MediaDatabase
 */
fun EnMediaController.initMediaClipsList(
    mMediaDB: MediaDatabase
) {

    // Runs before a build: it normalises each clip, numbers the clips and, under an AE theme,
    // fills in theme transitions and filters.
    if (mMediaDB.clipList.size == 0) {
        return
    }
    var videoIndex = 0
    val mediaClips = mMediaDB.clipList
    val clipcount = mediaClips.size

    //是否存在追加片段或封面
    var hasAe: Boolean = false

    // Without an AE theme, the first visible clip (the second when the first is an append clip and
    // there are at least two) gets a new FxTransEntityNew, which replaces any transition it had.
    if (mMediaDB.aeThemeConfig == null) {
        run {
            var curindex = 0
            //设置转场
            var curClip = mediaClips.get(curindex)
            if ((curClip.isAppendClip) && clipcount > 1) {
                curindex = 1
                curClip = mediaClips.get(curindex)
            }
            curClip.fxTransEntityNew = FxTransEntityNew()
        }
    }

    if (clipcount > 0) {
        var i = 0
        while (i < clipcount) {
            var curClip = mediaClips[i]
            // A serialUUID of 1 is replaced with the database's serialUUID.
            if (curClip.serialUUID == 1) {
                curClip.serialUUID = mMediaDB.serialUUID
            }
            //追加片段不计入片段序号
            if (!curClip.isAppendClip) {
                // index counts only non-append clips, so with an append clip first, the next clip
                // gets index 0. Covers are counted.
                curClip.index = videoIndex
                videoIndex++
            }

            val clip = initFxMediaClipEntity(curClip, i)
            if (mMediaDB.aeThemeConfig != null) {
                //当前片段没有转场
                if (!clip.hasEffect) {
                    //如果是预知片头或者是封面 不需要赋予转场
                    if (clip.isAppendClip || clip.isAppendCover) {
                        // Under an AE theme, for clips without a transition: append clips and
                        // covers are skipped entirely and set hasAe. The first clip, or the second
                        // clip after an append clip or cover, has its transition removed.
                        hasAe = true
                        i++
                        continue
                    }
                    //说明有追加的封皮，第一个片段是预知封皮时，不会赋予转场
                    if (hasAe && i == 1 || i == 0) {
                        clip.hasEffect = false
                        clip.fxTransEntityNew = null
                        i++
                        continue
                    }
                    val transSize = mMediaDB.aeThemeConfig?.transition?.paths?.size ?: 0
                    if (transSize > 0) {
                        // Other clips take a theme transition in turn by i modulo the number of
                        // paths: with 2 paths, clip 3 gets path 1 and clip 4 gets path 0. An
                        // absent path or an unreadable config skips the rest of that clip, the
                        // theme filter included.
                        val trsno = i % transSize
                        val trsfilePath = mMediaDB.aeThemeConfig?.getTransPath(trsno)
                        if (trsfilePath == null) {
                            i++
                            continue
                        }
                        val trsconfig =
                            readAEEffectConfigByPath(trsfilePath)
                        if (trsconfig == null) {
                            i++
                            continue
                        }
                        clip.applyThemeTrans(trsconfig)
                    }
                }
                // Clips with no filter, other than append clips and covers, get an engine 3 theme
                // filter chosen the same way. isTheme marks it for the aspect rewrite in
                // initDataEffect.
                if (!clip.hasFiterEffect && !(clip.isAppendClip || clip.isAppendCover)) {
                    val filterSize = mMediaDB.aeThemeConfig?.filter?.paths?.size ?: 0
                    if (filterSize > 0) {
                        val filno = i % filterSize
                        val filfilePath = mMediaDB.aeThemeConfig?.getFilterPath(filno)
                        if (filfilePath != null) {
                            val fxfils = FxFilterEntity()
                            fxfils.engineType = 3
                            fxfils.filterPath = filfilePath
                            fxfils.isTheme = true
                            clip.fxFilterEntity = fxfils
                            clip.hasFiterEffect = true
                        }
                    }
                }
            }
            i++
        }
    }

}

/**
 * 检查转场素材是否存在，不存在则清除转场路径
 */
fun MediaDatabase.checkTrans() {
    // A transition path is cleared when neither effectPath plus "data.xml" nor effectPath plus
    // "1.videofx" exists, and "1.videofx" is not appended again when the path already ends with
    // it. Example: "/fx/t/" checks "/fx/t/data.xml" and "/fx/t/1.videofx".
    val clipArray = mMediaCollection.clipArray
    for (linfo in clipArray) {
        //片内转场
        if (linfo.fxTransEntityNew?.effectPath == null) continue
        val path: String = linfo.fxTransEntityNew!!.effectPath + "data.xml"
        var pathNew: String = linfo.fxTransEntityNew!!.effectPath!!
        if (!pathNew.endsWith("1.videofx")) {
            pathNew = pathNew + "1.videofx"
        }
        if (!FileUtil.isExistFile(path) && !FileUtil.isExistFile(pathNew)) {
            linfo.fxTransEntityNew!!.effectPath = null
        }
    }
}

/**
 * 初始化片段的播放信息
 * @param mediaClip MediaClip
 * @param clipIndex Int
 * @return MediaClip
 */
fun EnMediaController.initFxMediaClipEntity(
    mediaClip: MediaClip,
    clipIndex: Int
): MediaClip {
    //根据类型判断当前的片段类型
    if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
        // Returns the same object after writing into it. fxIndex is one-based, so clipIndex 0
        // gives 1.
        mediaClip.mediaClipType = MediaType.Video
    } else {
        mediaClip.mediaClipType = MediaType.Image
    }
    //设置初始化的片段位置
    mediaClip.fxIndex = clipIndex + 1
    mediaClip.videoCollageProperties = mediaClip.videoCollageProperties
    //设置截取的信息
    if (mediaClip.startTime < 0) {
        // Trim values are normalised first: a negative start becomes 0, and an end of 0 or less
        // becomes duration.
        mediaClip.startTime = 0
    }
    if (mediaClip.endTime <= 0) {
        mediaClip.endTime = mediaClip.duration
    }
    //设置片段的时间间隔
    if (mediaClip.endTime > mediaClip.startTime) {
        // fxDuration is the trimmed length divided by 1000; for example, start 1000 and end 4000
        // give 3.0. When the end is not after the start, the full duration is used.
        mediaClip.fxDuration =
            (mediaClip.endTime - mediaClip.startTime) / 1000f
    } else {
        mediaClip.fxDuration = (mediaClip.duration) / 1000f
    }
    //初始化转场信息
    if (mediaClip.fxTransEntityNew == null) {
        // A clip without a transition entity gets a new one so the copies below always run.
        // hasEffect is true when transId is not -1 or effectPath is non-null.
        mediaClip.fxTransEntityNew = FxTransEntityNew()
    }
    val fxTransNew = mediaClip.fxTransEntityNew
    if (fxTransNew != null) { //选转场信息为空则不进行处理
        mediaClip.effectDuration = fxTransNew.duration
        mediaClip.effectID = fxTransNew.transId
        mediaClip.effectPath = fxTransNew.effectPath
        mediaClip.effectMode = fxTransNew.effectMode
        mediaClip.hasEffect = fxTransNew.transId != -1 || fxTransNew.effectPath != null
    }
    //初始化滤镜信息
    val fxFilterEntity = mediaClip.fxFilterEntity
    // hasFiterEffect is true for a built-in filter id or an existing filter path. A null filter
    // entity leaves the earlier flag as it was.
    if (fxFilterEntity != null) {
        mediaClip.fiterEffectID = fxFilterEntity.filterId
        mediaClip.filterEffectPath = fxFilterEntity.filterPath
        mediaClip.hasFiterEffect =
            fxFilterEntity.filterId != -1 || FileUtil.isExistFile(fxFilterEntity.filterPath)
    }
    //设置图片的播放信息
    if (mediaClip.mediaClipType == MediaType.Image) {
        //拿到中间层图片
        var picWidth: Int
        var picHeight: Int
        val cacheImageExist: Boolean =
            mediaClip.cacheImagePath != null && FileUtil.isFile(mediaClip.cacheImagePath)
        // For images, the size comes from the cached image when it is a file, and otherwise from
        // video_w_real and video_h_real. A 0 in either stored value triggers a read of the image,
        // using entries 1 and 2 of the returned array.
        if (cacheImageExist) { //有中间层表示做过裁剪
            picWidth = mediaClip.video_w_real_cache_image
            picHeight = mediaClip.video_h_real_cache_image
            if (picWidth == 0 || picHeight == 0) {
                val infos: IntArray = GraphicUtil.getImageInfo(mediaClip.cacheImagePath)
                picWidth = infos.get(1)
                picHeight = infos.get(2)
                // If the cached image still reads as 0, its path is cleared and the original size
                // is used. A good read is stored back, so later calls skip the file read.
                if (picWidth == 0 || picHeight == 0) { //当中间层图片被删除的时候，置空中间层图片路径
                    mediaClip.cacheImagePath = null
                    picWidth = mediaClip.video_w_real
                    picHeight = mediaClip.video_h_real
                } else { //当中间层图片保存的宽高参数为空时，重新给中间层图片的宽高赋值
                    mediaClip.video_w_real_cache_image = (picWidth)
                    mediaClip.video_h_real_cache_image = (picHeight)
                }
            }
        } else { //拿到原图尺寸
            picWidth = mediaClip.video_w_real
            picHeight = mediaClip.video_h_real
            if ((picWidth == 0) || (picHeight == 0)) {
                val infos: IntArray = GraphicUtil.getImageInfo(mediaClip.path)
                picWidth = infos[1]
                picHeight = infos[2]
            }
        }
        mediaClip.width = (picWidth)
        mediaClip.height = (picHeight)
    } else { //读取视频的
        //设置宽高信息
        mediaClip.width = (mediaClip.video_w_real)
        // Video clips take both width/height and picWidth/picHeight from the real video size. The
        // rotation line below applies to both kinds of clip.
        mediaClip.height = (mediaClip.video_h_real)
        //原始视频宽度
        mediaClip.picWidth = (mediaClip.video_w_real)
        mediaClip.picHeight = (mediaClip.video_h_real)
    }
    mediaClip.rotation = (mediaClip.video_rotate)
    return mediaClip
}

/**
 * 根据刷新类型获取对应的效果id
 *
 * @param type 刷新类型
 * @return effectId
 */
fun getRefreshEffectId(type: Int): Int {
    // Unlisted types give 5; for example, type 2 returns 5 and type 15 returns 14.
    var effectId: Int
    effectId = 5
    when (type) {
        1 -> effectId = 4
        4 -> effectId = 8
        6 -> effectId = 6
        11 -> effectId = 55
        12 -> effectId = 47
        13 -> effectId = 7
        14 -> effectId = 50
        15 -> effectId = 14
        17 -> effectId = 49
        19 -> effectId = 10
    }
    return effectId
}

//************************************************************数据版本升级*******************************************************************
/**
 * 数据升级
 */
private fun updateMediaDataVersion(mediaDatabase: MediaDatabase) {
    //判断当前数据的版本
    if (mediaDatabase.version == 0) {
        // Only version-0 data is upgraded, and the version is set to 3 first, so the upgrade runs
        // once per database.
        mediaDatabase.version = 3
        val fxThemeU3DEntity = mediaDatabase.fxThemeU3DEntity
        if (fxThemeU3DEntity != null) {
            // Entities whose uuid is 1 get the database's serialUUID. For most lists the id is set
            // to the same value, but the theme, music and voice entries change only uuid.
            if (fxThemeU3DEntity.uuid == 1) {//当uuid为1的情况下，信息要改
                fxThemeU3DEntity.uuid = mediaDatabase.serialUUID
            }
            //主题信息也要添加type 当engineType为0的时候更改
            if (fxThemeU3DEntity.engineType == 0) {
                // A theme with engineType 0 is classified from its config.json: an "EngineType"
                // value of true gives 2 and anything else gives 1. If the file cannot be read,
                // engineType stays 0.
                var jstr = FileUtil.read(
                    fxThemeU3DEntity.u3dThemePath + "/config.json"
                )
                if (jstr != null) {
                    var jsondata = JSONObject(jstr)
                    var isDynamic: Boolean
                    if (jsondata.has("EngineType")) {
                        isDynamic = jsondata.getBoolean("EngineType")
                    } else {
                        isDynamic = false
                    }
                    if (isDynamic) {
                        fxThemeU3DEntity.engineType = 2
                    } else {
                        fxThemeU3DEntity.engineType = 1
                    }
                }

            }
        }
        //精彩片段信息也要添加type 当engineType为0的时候更改
        for (findFxEntity in mediaDatabase.fxU3DEntityList) {
            if (findFxEntity.uuid == 1) {//当uuid为1的情况下，信息要改
                findFxEntity.uuid = mediaDatabase.serialUUID
                findFxEntity.id = findFxEntity.uuid
            }
            if (findFxEntity.engineType == 0) {
                // Highlights, mosaic highlights, engine texts, clip filters and transitions are
                // classified by whether "/1.videofx" exists in their folder: present gives 2,
                // absent gives 1.
                if (FileUtil.isFile(findFxEntity.u3dFxPath + "/1.videofx")) {
                    findFxEntity.engineType = 2
                } else {
                    findFxEntity.engineType = 1
                }
            }
        }
        //字幕也要添加type 当engineType为0的时候更改
        for (textEntity in mediaDatabase.totalTextList) {
            if (textEntity.uuid == 1) {//当uuid为1的情况下，信息要改
                textEntity.uuid = mediaDatabase.serialUUID
                textEntity.id = textEntity.uuid
            }
            //开启特效特字
            if (textEntity.engineType == 0 && textEntity.fxDynalTextEntity == null && textEntity.effectMode == 1) {
                if (FileUtil.isFile(textEntity.subtitleU3dPath + "/1.videofx")) {
                    textEntity.engineType = 2
                } else {
                    textEntity.engineType = 1
                }
            }
        }
        //贴纸 gif 涂鸦等的uuid
        for (findFxEntity in mediaDatabase.stickerList) {
            if (findFxEntity.uuid == 1) {//当uuid为1的情况下，信息要改
                findFxEntity.uuid = mediaDatabase.serialUUID
                findFxEntity.id = findFxEntity.uuid
            }
        }
        for (gifFxEntity in mediaDatabase.gifStickerList) {
            if (gifFxEntity.uuid == 1) {//当uuid为1的情况下，信息要改
                gifFxEntity.uuid = mediaDatabase.serialUUID
                gifFxEntity.id = gifFxEntity.uuid
            }
        }
        for (drawFxEntity in mediaDatabase.drawStickerList) {
            if (drawFxEntity.uuid == 1) {//当uuid为1的情况下，信息要改
                drawFxEntity.uuid = mediaDatabase.serialUUID
                drawFxEntity.id = drawFxEntity.uuid
            }
        }
        for (videoFxEntity in mediaDatabase.videoStickerList) {
            if (videoFxEntity.uuid == 1) {//当uuid为1的情况下，信息要改
                videoFxEntity.uuid = mediaDatabase.serialUUID
                videoFxEntity.id = videoFxEntity.uuid
            }
        }
        for (markFxEntity in mediaDatabase.markStickerList) {
            if (markFxEntity.uuid == 1) {//当uuid为1的情况下，信息要改
                markFxEntity.uuid = mediaDatabase.serialUUID
                markFxEntity.id = markFxEntity.uuid
            }
        }
        //马赛克
        for (mosaic in mediaDatabase.mosaicList) {
            if (mosaic.uuid == 1) {//当uuid为1的情况下，信息要改
                mosaic.uuid = mediaDatabase.serialUUID
                mosaic.id = mosaic.uuid
            }
        }

        //马赛克精彩片段信息也要添加type 当engineType为0的时候更改
        for (mosaicFxEntity in mediaDatabase.mosaicFxList) {
            if (mosaicFxEntity.uuid == 1) {//当uuid为1的情况下，信息要改
                mosaicFxEntity.uuid = mediaDatabase.serialUUID
                mosaicFxEntity.id = mosaicFxEntity.uuid
            }
            if (mosaicFxEntity.engineType == 0) {
                if (FileUtil.isFile(mosaicFxEntity.u3dFxPath + "/1.videofx")) {
                    mosaicFxEntity.engineType = 2
                } else {
                    mosaicFxEntity.engineType = 1
                }
            }
        }
        //音乐
        for (musicFxEntity in mediaDatabase.soundList) {
            if (musicFxEntity.uuid == 1) {//当uuid为1的情况下，信息要改
                musicFxEntity.uuid = mediaDatabase.serialUUID
            }
        }
        //录音
        for (soundFxEntity in mediaDatabase.voiceList) {
            if (soundFxEntity.uuid == 1) {//当uuid为1的情况下，信息要改
                soundFxEntity.uuid = mediaDatabase.serialUUID
            }
        }
        //片段里的效果也要做判断处理
        for (k in mediaDatabase.clipList.indices) {
            val clip = mediaDatabase.clipList[k]
            // Clip filters and transitions are upgraded only when the clip's hasFiterEffect or
            // hasEffect flag is set.
            if (clip.hasFiterEffect) {//有滤镜效果,才需要添加判断
                //高级滤镜强制更新本地滤镜的状态
                if (clip.fxFilterEntity?.engineType == 0) {
                    if (FileUtil.isFile(clip.fxFilterEntity?.filterPath + "/1.videofx")) {
                        clip.fxFilterEntity?.engineType = 2
                    } else {
                        clip.fxFilterEntity?.engineType = 1
                    }
                }
            }
            if (clip.hasEffect) {
                //片内转场
                if (clip.fxTransEntityNew?.engineType == 0) {
                    if (FileUtil.isFile(clip.fxTransEntityNew?.effectPath + "/1.videofx")) {
                        clip.fxTransEntityNew?.engineType = 2
                    } else {
                        clip.fxTransEntityNew?.engineType = 1
                    }
                }
            }
        }
    }
}

/**
 * 设置位移动画坐标点
 * @param videoTransformEffect VideoTransformEffect
 * @param moveDragList ArrayList<FxMoveDragEntity>
 * @param appendTime Long
 */
fun EnMediaController.effectMoveDrag(
    videoTransformEffect: VideoTransformEffect,
    moveDragList: ArrayList<FxMoveDragEntity>,
    appendTime: Long
) {
    videoTransformEffect.apply {
        // Existing keyframes are removed so the list fully replaces them. Positions are divided by
        // the view size, so posY 960 on a view 1920 high gives 0.5, and each keyframe's time is
        // startTime plus appendTime.
        removeAllPosition()
        moveDragList.forEach {
            val posVec3 =
                    Vec3(it.posX / glViewWidth, it.posY / (glViewHeight.toFloat()), 0.0f)
            val st: Long = TimeUtil.getSToUs(it.startTime) + appendTime
            setPositionAtTime(posVec3, false, st)
        }
    }
}
