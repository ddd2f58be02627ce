/*
 * Extension functions that edit a project's clips and mirror each edit onto the engine's video
 * track. The MediaDatabase functions change the MediaClip list first (trim, split, copy, delete,
 * speed, crop, reverse, colour, enhance), call updateIndex where the order changes, and then hand
 * off to an EnMediaController refresh function. That refresh function finds the engine clip at the
 * same position through mediaClip.index, updates it, and then recomputes every clip's timeline
 * times in resetClipTime and notifies iMediaListener. Engine clip i and database clip i are
 * assumed to be the same clip throughout. The three file-level slots hold start, end and cover
 * clips between removeAppendClip and a later addAppendClip.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import android.graphics.PointF
import android.graphics.RectF
import android.widget.Toast

import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.R
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.tool.VideoEditData
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.GraphicUtil
import com.obsavel.libenjoyvideoeditor.util.MediaInfoUtil
import com.obsavel.libenjoyvideoeditor.util.TimeUtil
import com.obsavel.libenjoyvideoeditor.util.getAppContext
import com.obsavel.libenjoyvideoeditor.resetEffectDataTime
import com.obsavel.libenjoyvideoeditor.refreshAllData
import com.obsavel.libenjoyvideoeditor.initSingleClipEffect
import com.obsavel.libenjoyvideoeditor.initThemeEffect
import com.obsavel.libenjoyvideoeditor.initAdjustEffect
import com.obsavel.libenjoyvideoeditor.initEnhanceEffect
import com.obsavel.libgeneral.EnToolScreen
import com.obsavel.libgeneral.log.EnToolLog

import hl.productor.aveditor.AimaVideoClip
import hl.productor.aveditor.CustomVideoLayout
import hl.productor.aveditor.Vec2
import hl.productor.aveditor.Vec3
import hl.productor.aveditor.effect.EngineEffect
import hl.productor.aveditor.opengl.GlUtil
import hl.productor.fxlib.FxConfig
import hl.productor.fxlib.MediaType
import hl.productor.fxlib.Utility

/**
 * Holds the head clip that removeAppendClip took off because it was flagged isAppendClip.
 * addAppendClip puts it back at index 0 and sets this to null.
 */
private var appendStartClip: MediaClip? = null
/**
 * Holds the tail clip that removeAppendClip took off. addAppendClip appends it again, and its
 * duration is never counted in appendTime.
 */
private var appendEndClip: MediaClip? = null
/**
 * Holds the cover clip that removeAppendClip took off when isRemoveCover was set. addAppendClip
 * re-inserts it before the start clip.
 */
private var appendCoverClip: MediaClip? = null

/**
 * 移除已添加的首尾片段(及封面片段)
 */
fun MediaDatabase.removeAppendClip(mediaController: EnMediaController?, isRemoveCover: Boolean): Int {
    // The controller's appendTime is reset up front. The local appendTime below shadows it and
    // counts only the removed start and cover durations, in the clips' ms. That count is the
    // return value.
    mediaController?.apply {
        appendTime = 0L
    }
    var appendTime = 0
    val allClips = clipList
    if (allClips.size == 0) {
        return appendTime
    }
    // The tail is parked in appendEndClip before its flag is read, and the slot is cleared again
    // when the clip is an ordinary one.
    var index = allClips.size - 1
    var curMediaClip = allClips[index]
    appendEndClip = curMediaClip
    curMediaClip?.apply {
        if (isAppendClip) {
            // The list entry and the engine clip are removed at the same index, which keeps the
            // track aligned with the list.
            allClips.removeAt(index)
            //step2:移除切片特效;
            mediaController?.apply {
                removeClipEffect(index)
            }
        } else {
            appendEndClip = null
        }
    }

    // Removing the tail may have emptied a one-clip list, so this returns 0 before reading index
    // 0.
    if (allClips.size == 0) {
        return appendTime
    }
    index = 0;
    curMediaClip = allClips[index]
    appendStartClip = curMediaClip
    curMediaClip?.apply {
        if (isAppendClip) {
            allClips.removeAt(index)
            // This is an assignment rather than an addition because the start clip is the first
            // contribution. For example, a 3000 ms start plus a 2000 ms cover returns 5000.
            appendTime = (this@apply.duration).toInt()
            //step2:移除切片特效;
            mediaController?.apply {
                removeClipEffect(index)
            }
        } else {
            appendStartClip = null
        }
    }
    // The cover is looked for only after the start clip has gone, so it is whichever clip is now
    // first.
    if (isRemoveCover) {
        if (allClips.size > 0) {
            curMediaClip = allClips[0]
            appendCoverClip = curMediaClip
            curMediaClip?.apply {
                if (isAppendCover) {
                    allClips.removeAt(0)
                    appendTime += this@apply.duration.toInt()
                    //step2:移除切片特效;
                    mediaController?.apply {
                        removeClipEffect(0)
                    }
                } else {
                    appendCoverClip = null
                }
            }
        }
    }
    // Effects are re-timed only when leading time was removed. Removing only an end clip leaves
    // effect times and mediaTotalTime unchanged.
    if (appendTime > 0) {
        mediaController?.apply {
            mediaController.resetEffectDataTime(this@removeAppendClip, isRemoveCover)
            //step4:设置3D主题特效时间;
            mediaController.resetAeThemeEffectTime(-TimeUtil.getMsToUs(appendTime.toLong()))
            //step5:获取媒体总时长;
            this@removeAppendClip.mediaTotalTime = TimeUtil.getUsToS(timeline!!.duration)
        }
    }
    return appendTime
}

/**
 * Restores whatever removeAppendClip parked, each slot only if it is set. Every slot is cleared
 * after use, so a second call adds nothing until the next removal.
 */
fun MediaDatabase.addAppendClip(mediaController: EnMediaController?) {
    var isAddAppendClip = false
    var isAddAppendCover = false
    val allClips = clipList
    var appendTime = 0L
    // The cover goes to index 0 first, and then the start clip goes to index 0 in front of it. The
    // final order is start, cover, then the ordinary clips.
    appendCoverClip?.apply {
        isAddAppendCover = true
        allClips.add(0, this)
        mediaController?.addClipEffect(this@addAppendClip, 0, this)
        // Unlike removeAppendClip, this total is in µs because it is converted with getMsToUs. It
        // covers only the cover and start clips.
        appendTime = TimeUtil.getMsToUs(this.duration)
        isAddAppendClip = true
        appendCoverClip = null
    }
    appendStartClip?.apply {
        allClips.add(0, this)
        mediaController?.addClipEffect(this@addAppendClip, 0, this)
        appendTime += TimeUtil.getMsToUs(this.duration)
        isAddAppendClip = true
        appendStartClip = null
    }
    // The controller's appendTime is set before the end clip is handled, so it counts only leading
    // time.
    mediaController?.apply {
        this.appendTime = appendTime
    }
    appendEndClip?.apply {
        // The end clip is appended after the last clip, and then its engine clip is inserted with
        // the list size read after the add.
        allClips.add(allClips.size, this)
        mediaController?.addClipEffect(this@addAppendClip, allClips.size, this)
        isAddAppendClip = true
        appendEndClip = null
    }
    // The effect times are rebased, and the title and ending theme effects are added again using
    // the leading appendTime in µs.
    if (isAddAppendClip) {
        mediaController?.apply {
            mediaController.resetEffectDataTime(this@addAppendClip, isAddAppendCover)
            //步骤3:添加片头特效;
            mediaController.addThemeTitleAndEndingEffect(this@addAppendClip)
            //步骤3:添加与3D特效;
            mediaController.addAEThemeTitleAndEndingEffect(this@addAppendClip, appendTime)
            //步骤5:获取媒体总时长;
            this@addAppendClip.mediaTotalTime = TimeUtil.getUsToS(timeline!!.duration)
        }
    }
}

/**
 * 移除单片效果
 */
fun EnMediaController.removeClipEffect(index: Int) {
    // A missing track is a no-op here. addClipEffect below dereferences the track with !! instead.
    if (aimaVideoTrack == null) {
        return
    }
    aimaVideoTrack!!.removeClip(index)
}

/**
 * 添加单片效果
 */
fun EnMediaController.addClipEffect(mMediaDB: MediaDatabase, index: Int, curClip: MediaClip) {
    //添加切片效果---开始
    curClip.apply {
        // The engine clip takes the MediaClip's path and its ms start and end trim, converted to
        // µs, at the given track index.
        val clip = aimaVideoTrack!!.insertClip(this.path,
                index,
                TimeUtil.getMsToUs(this.startTime),
                TimeUtil.getMsToUs(this.endTime))
        clip?.apply {
            // For an image, the engine clip's minimum duration comes from the clip's duration. A
            // video's length comes from the trim range above.
            if (curClip.mediaType == VideoEditData.IMAGE_TYPE) {
                this.setMinDuration(TimeUtil.getMsToUs(curClip.duration))
            }
            // The engine effect is added only when the database has an fxThemeU3DEntity and this
            // clip has a u3dEffectEntityPinP. The effect's directory comes from the clip's entity.
            if (mMediaDB.fxThemeU3DEntity != null && curClip.u3dEffectEntityPinP != null) {
                val videoEffectMgr = this.getVideoEffectMgr()
                val curEffect: EngineEffect? =
                        videoEffectMgr.addEngineEffect(1, 1)
                curEffect?.apply {
                    this.setEng1LocalFx(false)
                    this.setClipRangeMode(true)
                    this.setEng1EffectDir(curClip.u3dEffectEntityPinP?.u3dEffectPath)
                }
            }
        }
    }
    //添加切片效果---结束
}

/**
 * 将MediaClip加入单切片模式数据中
 */
fun MediaDatabase.addSingleClip(mediaClip: MediaClip) {
    // Clearing the collection first means it holds exactly this one clip afterwards.
    mMediaCollection.clipArray.clear()
    //字幕处理:保存首个字幕的startTime,并将textList中的startTime都减去它;
    mediaClip.apply {
        // The first text's start is saved, and every text is moved back by it, so the first starts
        // at 0. resetMediaClipText adds it back. For example, texts at 4.5 and 6.0 go to 0 and 1.5.
        if (textList.size > 0) {
            textStartTime = textList[0].startTime
            textList.forEach {
                it.startTime -= textStartTime
            }
        }
    }
    // The clip is added after its texts have been shifted, so the stored clip already has a first
    // text at 0.
    mMediaCollection.clipArray.add(mediaClip)
}

/**
 * 重置MediaClip上的字幕时间;
 */
fun MediaDatabase.resetMediaClipText() {
    // Undoes the shift from addSingleClip on every clip in clipList, using each clip's saved
    // textStartTime.
    for (i in 0 until clipList.size) {
        val curClip = clipList[i]
        run {
            // A saved start of 0 is skipped. Adding it back would change nothing.
            if (!(curClip.textStartTime > 0f)) return@run
            curClip.textList.forEach {
                it.startTime += curClip.textStartTime
            }
            // The saved start is zeroed so that calling this again does not add it a second time.
            curClip.textStartTime = 0f
        }
    }
}

/**
 * 根据显示搓获取当前MediaClip;
 */
fun MediaDatabase.getMediaClipByTime(time: Int): MediaClip? {
    // Negative time returns null without scanning.
    if (time < 0) {
        return null
    }
    try {
        val clipList_ = clipList
        // The time is divided by 1000 before comparing, so 4500 becomes 4.5. A clip whose display
        // range is 3.0 to 5.0 then matches.
        val currentTime = time / 1000f
        for (index in 0 until clipList_.size) {
            val mediaClipEntity = clipList_.get(index)
            // The display range is start-inclusive and end-exclusive, and the forward scan returns
            // the first clip that contains the time.
            if (mediaClipEntity.clipDisplayStartTime > currentTime) {
                continue
            }
            if (currentTime < mediaClipEntity.clipDisplayEndTime) {
                return mediaClipEntity
            }
        }
    } catch (ex: Exception) {
        // Any exception while scanning is printed and leads to the null return below.
        ex.printStackTrace()
    }
    return null
}

/**
 * 根据索引获取当前MediaClip;
 */
fun MediaDatabase.getMediaClipByIndex(index: Int): MediaClip? {
    var curMediaClip: MediaClip? = null
    // Reads mMediaCollection.clipArray directly, and returns null for any index outside 0 until
    // size.
    if (index < mMediaCollection.clipArray.size && index >= 0) {
        curMediaClip = mMediaCollection.clipArray.get(index)
    }
    return curMediaClip
}

/**
 * 根据显示搓获取当前MediaClip索引;
 */
fun MediaDatabase.getMediaClipIndexByTime(time: Int): Int {
    // Both negative time and "no clip found" return 0, which cannot be told apart from the first
    // clip.
    if (time < 0) {
        return 0
    }
    val clipList_ = clipList
    try {
        val total = clipList_.size
        val currentTime = time / 1000f
        // The scan runs backwards, so if two display ranges overlap, the later clip's index wins.
        // getMediaClipByTime would return the earlier one.
        for (index in total - 1 downTo 0) {
            val mediaClipEntity = clipList_.get(index)
            if (mediaClipEntity.clipDisplayStartTime > currentTime) {
                continue
            }
            if (currentTime < mediaClipEntity.clipDisplayEndTime) {
                return index
            }
        }
    } catch (ex: Exception) {
        ex.printStackTrace()
    }
    return 0
}

/**
 * 删除MediaClip,但不执行编辑操作;
 */
fun MediaDatabase.deleteClip(mediaClip: MediaClip) {
    // Only the list changes and is renumbered. The engine track is left alone, so it no longer
    // matches the list until it is rebuilt.
    mMediaCollection.clipArray.remove(mediaClip)
    updateIndex()
}

/**
 * 删除切片操作;
 */
fun MediaDatabase.clipDelete(mediaClip: MediaClip, mediaController: EnMediaController) {
    // The last remaining clip cannot be deleted. A toast is shown and nothing changes.
    if (mMediaCollection.clipArray.size <= 1) {
        Toast.makeText(
                getAppContext(),
                R.string.should_retain_one_clip,
                Toast.LENGTH_LONG
        ).show()
        return
    }
    // The list is changed and renumbered first. refreshClipDelete then removes the engine clip at
    // mediaClip.index, so that field must still hold the deleted clip's former position.
    mMediaCollection.clipArray.remove(mediaClip)
    updateIndex()
    //移除切片;
    mediaController.apply {
        refreshClipDelete(this@clipDelete, mediaClip)
    }
}

/**
 * 交换Clip前后位置, 执行编辑操作;
 */
fun MediaDatabase.clipPositionChange(mediaController: EnMediaController) {
    // The caller has already reordered the list. This renumbers it and rebuilds all engine data
    // through refreshAllData.
    this.updateIndex()
    mediaController.apply {
        //刷新所有数据;
        this.refreshAllData(this@clipPositionChange)
    }
}

/**
 * 切片修剪操作;
 * 修剪长度;
 */
fun MediaDatabase.clipTrim(mediaClip: MediaClip, startTime: Int, endTime: Int, mediaController: EnMediaController) {
    // Both bounds pass through the clip's getRealTime before being stored as trim times. The
    // engine clip then gets them as trim in and out.
    mediaClip.startTime = mediaClip.getRealTime(startTime)
    mediaClip.endTime = mediaClip.getRealTime(endTime)
    mediaController.apply {
        refreshClipTrim(this@clipTrim, mediaClip, false)
    }
}

/**
 * 切片时长操作;
 */
fun MediaDatabase.clipDuration(
        mediaClip: MediaClip,
        duration: Int,
        isApplyAll: Boolean,
        mediaController: EnMediaController
) {
    // Apply-all changes only image clips and skips appended start, end and cover clips. A single
    // change applies to the given clip whatever its type.
    if (isApplyAll) {
        clipList.forEach {
            if (it.isAppendClip || it.isAppendCover) {
                return@forEach
            }
            if (it.mediaType == VideoEditData.IMAGE_TYPE) {
                it.duration = duration.toLong()
                // durationTmp is zeroed and endTime follows the new duration, so the image's range
                // becomes 0 to duration.
                it.durationTmp = 0L
                it.endTime = it.duration
            }
        }
    } else {
        mediaClip.duration = duration.toLong()
        mediaClip.durationTmp = 0L
        mediaClip.endTime = mediaClip.duration
    }

    mediaController.apply {
        // The single clip passed in is also used by the apply-all refresh, which needs its index
        // to be in range.
        refreshClipTrim(this@clipDuration, mediaClip, isApplyAll)
    }
}

/**
 * 更新所有图片时长;
 */
fun MediaDatabase.updateAllClipDuration(
        duration: Int
) {
    // Same rules as the apply-all branch of clipDuration, but the engine track is not refreshed.
    clipList.forEach {
        if (it.isAppendClip || it.isAppendCover) {
            return@forEach
        }
        if (it.mediaType == VideoEditData.IMAGE_TYPE) {
            it.duration = duration.toLong()
            it.durationTmp = 0L
            it.endTime = it.duration
        }
    }
}

/**
 * 切片分割操作;
 */
fun MediaDatabase.clipSplit(mediaClip: MediaClip, splitTime: Int, mediaController: EnMediaController): Boolean {
    // The second half starts as a copy of the clip and is then given the database's serialUUID.
    val splitMediaClip = mediaClip.copy()
    splitMediaClip.serialUUID = serialUUID

    // The split point is measured from the clip's start. With startTime 2000 and getRealTime(3000)
    // = 3000, the first half ends at 5000 and the second starts at 5001.
    mediaClip.endTime = mediaClip.getRealTime(splitTime) + mediaClip.startTime
    splitMediaClip.startTime = mediaClip.endTime + 1

    // An endTime of 0, as createClip gives images, means "up to duration".
    if (splitMediaClip.endTime == 0L) {
        splitMediaClip.endTime = splitMediaClip.duration
    }
    // If either half would be shorter than 1000 ms, the original end is restored and false is
    // returned. The list and the engine track are left untouched.
    if (mediaClip.endTime - mediaClip.startTime < 1000 || splitMediaClip.endTime - splitMediaClip.startTime < 1000) {
        mediaClip.endTime = splitMediaClip.endTime
        return false
    }

    // Indexes are renumbered before mediaClip.index is read, so the second half goes directly
    // after the first. They are renumbered again after the insert.
    updateIndex()
    clipList.add(mediaClip.index + 1, splitMediaClip)
    updateIndex()
    splitMediaClip.index = mediaClip.index + 1
    mediaController.apply {
        refreshClipSplit(this@clipSplit, mediaClip, splitMediaClip, splitTime)
    }
    return true
}

/**
 * 切片复制操作;
 */
fun MediaDatabase.clipCopy(mediaClip: MediaClip, mediaController: EnMediaController) {
    // The copy is given the database's serialUUID and inserted directly after the source. This
    // relies on the source's index being current.
    val copyMediaClip = mediaClip.copy()
    copyMediaClip.serialUUID = serialUUID

    clipList.add(mediaClip.index + 1, copyMediaClip)
    updateIndex()
    mediaController.apply {
        refreshClipCopy(this@clipCopy, mediaClip, copyMediaClip)
    }
}

/**
 * 切片速度操作;
 */
fun MediaDatabase.clipSpeed(mediaClip: MediaClip, speed: Float, mediaController: EnMediaController) {
    // The speed is stored on the clip, and then the engine clip at the same index takes it and all
    // clip times are recomputed.
    mediaClip.videoPlaySpeed = speed
    mediaController.apply {
        refreshClipSpeed(this@clipSpeed, mediaClip)
    }
}

/**
 * 切片变速操作;
 */
fun MediaDatabase.clipVariantSpeed(mediaClip: MediaClip, mediaController: EnMediaController) {
    // The caller must already have set the clip's videoPlayVariantSpeed, because only the engine
    // refresh happens here.
    mediaController.apply {
        refreshVariantClipSpeed(this@clipVariantSpeed, mediaClip)
    }
}

/**
 * 切片调色操作;
 */
fun MediaDatabase.clipAdjust(
        mediaController: EnMediaController,
        mediaClip: MediaClip,
        luminanceAdjustVal: Float? = null,
        contrastAdjustVal: Float? = null,
        saturationAdjustVal: Float? = null,
        sharpnessAdjustVal: Float? = null,
        temperatureAdjustVal: Float? = null,
        hueAdjustVal: Float? = null,
        shadowAdjustVal: Float? = null,
        highLightAdjustVal: Float? = null,
        vignetteAdjustVal: Float? = null
) {
    // Each value is written only when it is passed. A null argument keeps the clip's current
    // value.
    luminanceAdjustVal?.apply {
        mediaClip.luminanceAdjustVal = this
    }
    contrastAdjustVal?.apply {
        mediaClip.contrastAdjustVal = this
    }
    saturationAdjustVal?.apply {
        mediaClip.saturationAdjustVal = this
    }
    sharpnessAdjustVal?.apply {
        mediaClip.sharpnessAdjustVal = this
    }
    temperatureAdjustVal?.apply {
        mediaClip.temperatureAdjustVal = this
    }
    hueAdjustVal?.apply {
        mediaClip.hueAdjustVal = this
    }
    shadowAdjustVal?.apply {
        mediaClip.shadowAdjustVal = this
    }
    highLightAdjustVal?.apply {
        mediaClip.highLightAdjustVal = this
    }
    vignetteAdjustVal?.apply {
        mediaClip.vignetteAdjustVal = this
    }
    mediaController.apply {
        // The refresh re-applies the adjust effect to every clip, not just this one.
        refreshClipAdjust(this@clipAdjust)
    }
}

/**
 * 切片旋转90度操作;
 */
fun MediaDatabase.clipRotate(mediaClip: MediaClip, mediaController: EnMediaController) {
    // Each call adds 90 degrees, and GlUtil.rotateNormal brings the sum back into its range. The
    // engine clip is updated directly, without notifying iMediaListener.
    mediaClip.lastRotation = GlUtil.rotateNormal(mediaClip.lastRotation + 90)
    mediaController.apply {
        val aimList = aimaVideoTrack?.clipList;
        aimList?.apply {
            if (mediaClip.index in 0 until size) {
                val aimaVideoClip = this[mediaClip.index]
                aimaVideoClip.normEffect?.apply {
                    setRotateDegree(mediaClip.lastRotation.toFloat())
                }
            }
        }
    }
}

/**
 * 切片水平翻转操作;
 */
fun MediaDatabase.clipFlip(mediaClip: MediaClip, mediaController: EnMediaController) {
    // This toggles the flag, so two calls restore the original. Only the matching engine clip's
    // mirror is updated.
    mediaClip.isClipMirrorH = !mediaClip.isClipMirrorH
    mediaController.apply {
        val aimList = aimaVideoTrack?.clipList;
        aimList?.apply {
            if (mediaClip.index in 0 until size) {
                val aimaVideoClip = this[mediaClip.index]
                aimaVideoClip.normEffect?.apply {
                    setHMirror(mediaClip.isClipMirrorH)
                }
            }
        }
    }
}

/**
 * 获取AimaVideoClip;
 */
fun EnMediaController.getAimaVideoClip(mediaClip: MediaClip): AimaVideoClip? {
    // Returns null when there is no track or the clip's index is outside the engine list.
    val aimList = aimaVideoTrack?.clipList;
    aimList?.apply {
        if (mediaClip.index in 0 until size) {
            return this[mediaClip.index]
        }
    }
    return null
}

/**
 * 切片裁剪操作;
 * rectF:裁剪后的宽高边框位置;
 */
fun MediaDatabase.clipZoneCrop(mediaClip: MediaClip, clipVideoWidth: Int, clipVideoHeight: Int, rectF: RectF, mediaController: EnMediaController): Boolean {
    // The crop rectangle is truncated to whole pixels. Its width and height are used as the crop
    // size from the top-left corner.
    val leftPos = rectF.left.toInt()
    val topPos = rectF.top.toInt()
    val rightPos = rectF.right.toInt()
    val bottomPos = rectF.bottom.toInt()
    val clippedWidth = rightPos - leftPos
    val clippedHeight = bottomPos - topPos
    val topleftXLoc = leftPos
    val topleftYLoc = topPos
    val adjustWidth = clippedWidth
    val adjustHeight = clippedHeight
    // A zero-width or zero-height crop returns false before any state changes.
    if (clippedWidth == 0 || clippedHeight == 0) {
        return false
    }

    // The pre-crop size is saved only on the first crop. resetClipZoneCrop can then restore it
    // even after repeated crops.
    if (!mediaClip.isOperateZoneClip) {
        mediaClip.clipOldVideoWidth = clipVideoWidth
        mediaClip.clipOldVideoHeight = clipVideoHeight
    }

    var clipVideoWidthTmp = clipVideoWidth
    var clipVideoHeightTmp = clipVideoHeight
    // The crop's longer side is set to the screen width, and the other side keeps the crop's
    // ratio. With a 1080 screen, an 800x400 crop gives 1080x540, and a 400x800 crop gives
    // 540x1080.
    if (clippedWidth >= clippedHeight) {
        clipVideoWidthTmp = EnToolScreen.getScreenWidth(getAppContext())
        clipVideoHeightTmp = clipVideoWidthTmp * clippedHeight / clippedWidth
    } else {
        clipVideoHeightTmp = EnToolScreen.getScreenWidth(getAppContext())
        clipVideoWidthTmp = clipVideoHeightTmp * clippedWidth / clippedHeight
    }

    mediaClip.apply {
        isOperateZoneClip = true
        this.clipVideoWidth = clipVideoWidthTmp
        this.clipVideoHeight = clipVideoHeightTmp

        val aimList = mediaController.aimaVideoTrack?.clipList;
        mediaController.apply {
            // The GL view and the timeline are resized to the crop size before the layout's aspect
            // is computed from them.
            glViewWidth = mediaClip.clipVideoWidth
            glViewHeight = mediaClip.clipVideoHeight
            timeline?.changeVideoSize(glViewWidth, glViewHeight)
        }
        aimList?.apply {
            if (mediaClip.index in 0 until size) {
                val aimaVideoClip = this[mediaClip.index]
                aimaVideoClip.normEffect?.apply {
                    // The mode is set to 1 first and then overwritten by the layout's result. If
                    // the engine clip has no normEffect, none of these fields change, but true is
                    // still returned.
                    mediaClip.mode = 1
                    val customLayout = CustomVideoLayout(this)
                    customLayout.setOldParameter(mediaController.glViewWidth * 1.0f / mediaController.glViewHeight, aimaVideoClip.videoAspect,
                            topleftXLoc, topleftYLoc, adjustWidth, adjustHeight, mediaClip.picWidth, mediaClip.picHeight, mediaClip.lastRotation)
                    // The position, scale and mode from the layout are stored on the clip, so that
                    // this state is kept on the MediaClip.
                    mediaClip.positionX = customLayout.position.x
                    mediaClip.positionY = customLayout.position.y
                    mediaClip.scale = customLayout.scale
                    mediaClip.mode = customLayout.mode
                }
            }
        }
    }

    return true
}

/**
 * 重置切片裁剪操作;
 */
fun MediaDatabase.resetClipZoneCrop(mediaClip: MediaClip, mediaController: EnMediaController) {
    // These values mean centred, unscaled and mode 0, the state that the crop replaced.
    mediaClip.positionX = 0.5f
    mediaClip.positionY = 0.5f
    mediaClip.scale = 1f
    mediaClip.mode = 0

    mediaController.apply {
        // The size saved by the first clipZoneCrop is restored to the GL view and the timeline.
        glViewWidth = mediaClip.clipOldVideoWidth
        glViewHeight = mediaClip.clipOldVideoHeight
        timeline?.changeVideoSize(glViewWidth, glViewHeight)
    }

    val aimList = mediaController.aimaVideoTrack?.clipList;
    aimList?.apply {
        if (mediaClip.index in 0 until size) {
            val aimaVideoClip = this[mediaClip.index]
            aimaVideoClip.normEffect?.apply {
                // The reset scale and position are pushed to the engine clip, because the fields
                // above only change the MediaClip.
                val scale = Vec2(mediaClip.scale, mediaClip.scale)
                setScale(scale)

                val position = Vec3(mediaClip.positionX, mediaClip.positionY, 0f)
                setPosition(position, false)
            }
        }
    }
}

/**
 * 切片倒放操作;
 */
fun MediaDatabase.clipReverse(mediaClip: MediaClip, outPutPath: String, mediaController: EnMediaController) {
    // When the reversed file cannot be read, initClipReverse returns null and nothing is
    // refreshed.
    val curMediaClip = initClipReverse(mediaClip, outPutPath)
    // 倒放处理;
    curMediaClip?.apply {
        mediaController.apply {
            refreshClipReverse(this@clipReverse, curMediaClip)
        }
    }
}

/**
 * 初始化倒放后片段时长;
 */
fun MediaDatabase.initClipReverse(mediaClip: MediaClip, outPutPath: String): MediaClip? {
    // The reversed file is read into a temporary clip, and its values are copied into mediaClip,
    // which is returned as the same object.
    val mediaClipReverse = createClip(outPutPath)
    // 倒放处理;
    mediaClipReverse?.apply {
        mediaClip.path = this.path;
        mediaClip.fileSize = this.fileSize;
        mediaClip.startTime = this.startTime
        mediaClip.endTime = this.endTime
        mediaClip.duration = this.duration
        // Sizes are compared ignoring orientation. 1920x1080 against 1080x1920 counts as equal, so
        // the crop and matrix values are kept. Any other difference resets them.
        if (Math.max(mediaClip.video_w_real, mediaClip.video_h_real) != Math.max(this.video_w_real, this.video_h_real) ||
                Math.min(mediaClip.video_w_real, mediaClip.video_h_real) != Math.min(this.video_w_real, this.video_h_real)
        ) {
            mediaClip.adjustHeight = 0
            mediaClip.adjustWidth = 0
            mediaClip.topleftXLoc = 0
            mediaClip.topleftYLoc = 0
            mediaClip.lastMatrixValue = FloatArray(9)
        }
        mediaClip.video_w = this.video_w
        mediaClip.video_h = this.video_h
        mediaClip.video_w_real = this.video_w_real
        mediaClip.video_h_real = this.video_h_real
        mediaClip.video_rotate = this.video_rotate
        // picWidth and picHeight are zeroed and the clip is marked as reversed.
        mediaClip.picWidth = 0
        mediaClip.picHeight = 0
        mediaClip.isVideoReverse = true
        return mediaClip
    }
    return null;
}

/**
 * 根据文件路径创建MediaClip(倒放时用于获取新片段信息);
 */
fun MediaDatabase.createClip(path: String): MediaClip? {
    val clip = MediaClip()
    clip.path = path
    clip.fileSize = FileUtil.getFileSize(path)
    // A path is accepted when it is a file or has a supported media format. Anything else returns
    // null.
    if (FileUtil.isFile(path) || MediaInfoUtil.isSupMediaFormat(path)) {
        if (MediaInfoUtil.isSupVideoFormat(path)) {
            clip.mediaType = VideoEditData.VIDEO_TYPE
            clip.mediaClipType = MediaType.Video
            val mediaInfo = Tools.getMediaInfoHelper(clip.path)
            // Videos above the largest allowed input area return null, and the media info is
            // released before returning.
            if ((mediaInfo.width * mediaInfo.height) > (FxConfig.MAX_INPUT_VIDEO_HEIGHT * FxConfig.MAX_INPUT_VIDEO_WIDTH)) {
                mediaInfo.release()
                return null
            }
            // For 90 or 270 degrees, the display width and height are swapped. 1920x1080 at 90
            // degrees gives video_w 1080 and video_h 1920, while the _real fields keep the
            // unrotated size.
            if ((mediaInfo.rotation % 180) == 0) {
                clip.video_w = mediaInfo.width
                clip.video_h = mediaInfo.height
            } else {
                clip.video_h = mediaInfo.width
                clip.video_w = mediaInfo.height
            }
            clip.video_w_real = mediaInfo.width
            clip.video_h_real = mediaInfo.height
            clip.video_rotate = mediaInfo.rotation
            clip.duration = mediaInfo.durationMs
            mediaInfo.release()
        } else {
            clip.mediaType = VideoEditData.IMAGE_TYPE
            clip.mediaClipType = MediaType.Image
            clip.duration = 2
            val resolution = GraphicUtil.getImageInfo(clip.path)
            // getImageInfo's result is read as width, height and rotation at indexes 0, 1 and 2.
            clip.video_w_real = resolution[0]
            clip.video_h_real = resolution[1]
            clip.video_rotate = resolution[2]
            clip.startTime = 0
            clip.endTime = 0
        }
    } else {
        return null
    }
    return clip
}

/**
 * 多片修剪操作;
 */
fun EnMediaController.refreshClipTrim(mMediaDB: MediaDatabase, mediaClip: MediaClip, isApplyAll: Boolean) {
    // The database is stored on the controller because the loop below reads clips through
    // fxMediaDatabase.getClip.
    fxMediaDatabase = mMediaDB
    val aimaVideoClipList = aimaVideoTrack?.clipList;
    aimaVideoClipList?.apply {
        if (mediaClip.index in 0 until size) {
            // For a single clip, a video gets new trim in and out, while an image gets a new
            // minimum duration.
            if (!isApplyAll) {
                val aimaVideoClip = this[mediaClip.index]
                if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                    aimaVideoClip.setTrimIn(TimeUtil.getMsToUs(mediaClip.startTime))
                    aimaVideoClip.setTrimOut(TimeUtil.getMsToUs(mediaClip.endTime))
                } else {
                    aimaVideoClip.setMinDuration(TimeUtil.getMsToUs(mediaClip.duration))
                }
            }
            var tmpTime = 0L
            for (i in 0 until size) {
                val aimaVideoClip = this[i]
                // In apply-all mode, each engine image clip takes the duration of the database
                // clip at the same index.
                if (isApplyAll) {
                    val curClip = fxMediaDatabase.getClip(i)
                    if (curClip != null && curClip.mediaType == VideoEditData.IMAGE_TYPE) {
                        aimaVideoClip.setMinDuration(TimeUtil.getMsToUs(curClip.duration))
                    }
                }
                val mediaClip = fxMediaDatabase.getClip(i)
                mediaClip?.apply {
                    this.gVideoClipStartTime = TimeUtil.getUsToMs(tmpTime).toInt()
                    // Each clip starts where the previous engine clip ends, excluding transitions.
                    // This is the same calculation as resetClipTime, except that the image
                    // duration is set inside the loop.
                    tmpTime = aimaVideoClip.trackClipOutExcludeTransition
                    this.gVideoClipEndTime = TimeUtil.getUsToMs(tmpTime!!).toInt()
                    this.clipShowTime = TimeUtil.getUsToMs(aimaVideoClip.trackClipInExcludeTransition).toInt()
                }
            }
            iMediaListener?.onEffectRefreshComplete(EffectOperateType.Update)
        }
    }
}

/**
 * 多片分割操作;
 */
fun EnMediaController.refreshClipSplit(mMediaDB: MediaDatabase, mediaClip: MediaClip, splitMediaClip: MediaClip, splitTime: Int) {
    fxMediaDatabase = mMediaDB
    val aimaVideoClipList = aimaVideoTrack?.clipList;
    aimaVideoClipList?.apply {
        if (mediaClip.index in 0 until size) {
            // 步骤5:分割视频切片;
            var isSplit = aimaVideoTrack!!.splitClip(mediaClip.index, TimeUtil.getMsToUs(splitTime.toLong()))
            if (!isSplit) {
                val aimaVideoClip = this[mediaClip.index]
                aimaVideoClip.setTrimIn(TimeUtil.getMsToUs(mediaClip.startTime))
                aimaVideoClip.setTrimOut(TimeUtil.getMsToUs(mediaClip.endTime))
                aimaVideoTrack!!.insertClip(splitMediaClip.path, splitMediaClip.index, TimeUtil.getMsToUs(splitMediaClip.startTime), TimeUtil.getMsToUs(splitMediaClip.endTime))
            }
            // The list is re-read after the split, and the second half is taken at the index
            // clipSplit gave it.
            val mAimaVideoClipList = aimaVideoTrack!!.clipList
            val splitAimaVideoClip = mAimaVideoClipList[splitMediaClip.index]
            splitAimaVideoClip?.apply {
                // 步骤6:恢复VideoClip操作记录数据;
                this@refreshClipSplit.initSingleClipEffect(splitAimaVideoClip, mediaClip, splitMediaClip)
                // 步骤6:初始化切片-特效;
                val aspect = Utility.getAspect(this@refreshClipSplit.glViewWidth, this@refreshClipSplit.glViewHeight)
                // 步骤6:初始化剪切-主题,改变主题时长;
                this@refreshClipSplit.initThemeEffect(mMediaDB, mMediaDB!!.fxThemeU3DEntity, aspect)
            }
            resetClipTime(mAimaVideoClipList)
        }
    }
}

/**
 * 多片复制操作;
 */
fun EnMediaController.refreshClipCopy(mMediaDB: MediaDatabase, mediaClip: MediaClip, copyMediaClip: MediaClip) {
    fxMediaDatabase = mMediaDB
    val aimaVideoClipList = aimaVideoTrack?.clipList;
    aimaVideoClipList?.apply {
        if (size > mediaClip.index) {
            // The copy is inserted at its own index. An image copy's minimum duration comes from
            // the source clip's duration, which is the same value.
            val aimVideoClip = aimaVideoTrack!!.insertClip(copyMediaClip.path,
                    copyMediaClip.index,
                    TimeUtil.getMsToUs(copyMediaClip.startTime),
                    TimeUtil.getMsToUs(copyMediaClip.endTime)
            )
            aimVideoClip.apply {
                if (mediaClip.mediaType == VideoEditData.IMAGE_TYPE) {
                    aimVideoClip.setMinDuration(TimeUtil.getMsToUs(mediaClip.duration))
                }
            }

            val mAimaVideoClipList = aimaVideoTrack!!.clipList
            with(aimVideoClip) {
                // 步骤6:恢复VideoClip操作记录数据;
                this@refreshClipCopy.initSingleClipEffect(aimVideoClip, mediaClip, copyMediaClip)
                // 步骤6:初始化切片-特效;
                val aspect = Utility.getAspect(this@refreshClipCopy.glViewWidth, this@refreshClipCopy.glViewHeight)
                // 步骤6:初始化剪切-主题,改变主题时长;
                this@refreshClipCopy.initThemeEffect(mMediaDB, mMediaDB!!.fxThemeU3DEntity, aspect)
            }
            resetClipTime(mAimaVideoClipList)
        }
    }
}

/**
 * 多片改变倍速操作;
 */
fun EnMediaController.refreshClipSpeed(mMediaDB: MediaDatabase, mediaClip: MediaClip) {
    fxMediaDatabase = mMediaDB
    val aimaVideoClipList = aimaVideoTrack?.clipList;
    aimaVideoClipList?.apply {
        if (mediaClip.index in 0 until size) {
            val aimaVideoClip = this[mediaClip.index]
            // The speed is converted to Double for the engine clip. Clip times are recomputed
            // because the track length changes.
            aimaVideoClip.setSpeed(mediaClip.videoPlaySpeed.toDouble());
            resetClipTime(this)
        }
    }
}

/**
 * 多片改变变速操作;
 */
fun EnMediaController.refreshVariantClipSpeed(mMediaDB: MediaDatabase, mediaClip: MediaClip) {
    fxMediaDatabase = mMediaDB
    val aimaVideoClipList = aimaVideoTrack?.clipList;
    aimaVideoClipList?.apply {
        if (mediaClip.index in 0 until size) {
            val aimaVideoClip = this[mediaClip.index]
            // The engine clip takes the clip's variant speed, and all clip times are recomputed.
            aimaVideoClip.setVaraintSpeed(mediaClip.videoPlayVariantSpeed);
            resetClipTime(this)
        }
    }
}

/**
 * 多片缩放操作;
 */
fun EnMediaController.refreshClipZoom(mediaClip: MediaClip, scale: Float, pointF: PointF) {
    //进行缩放及位移操作的底层接口映射数据
    val aimaVideoClipList = aimaVideoTrack?.clipList;
    aimaVideoClipList?.apply {
        if (mediaClip.index in 0 until size) {
            val aimaVideoClip = this[mediaClip.index]
            // Nothing is stored on the MediaClip and fxMediaDatabase is not set. Only the engine
            // clip changes.
            var scaleVec = Vec2(scale, scale)
            aimaVideoClip.normEffect.setScale(scaleVec)
            // The point is an offset from the centre, and the engine puts the centre at 0.5. An
            // offset of (0.1, -0.2) becomes (0.6, 0.3).
            var position = Vec3(pointF.x + 0.5f, pointF.y + 0.5f, 0f);
            aimaVideoClip.normEffect.setPosition(position, false)
        }
    }
}

/**
 * 多片倒放操作;
 */
fun EnMediaController.refreshClipReverse(mMediaDB: MediaDatabase, mediaClip: MediaClip) {
    fxMediaDatabase = mMediaDB
    val aimaVideoClipList = aimaVideoTrack?.clipList;
    aimaVideoClipList?.apply {
        if (mediaClip.index in 0 until size) {
            val aimaVideoClip = this[mediaClip.index]
            // The engine clip is pointed at the reversed file and re-trimmed to the range from
            // initClipReverse.
            aimaVideoClip.setFilePath(mediaClip.path);
            aimaVideoClip.setTrimIn(TimeUtil.getMsToUs(mediaClip.startTime))
            aimaVideoClip.setTrimOut(TimeUtil.getMsToUs(mediaClip.endTime))
            resetClipTime(this);
        }
    }
}

/**
 * 多片删除操作;
 */
fun EnMediaController.refreshClipDelete(mMediaDB: MediaDatabase, mediaClip: MediaClip) {
    fxMediaDatabase = mMediaDB
    val aimaVideoClipList = aimaVideoTrack?.clipList;
    aimaVideoClipList?.apply {
        if (size > mediaClip.index) {
            // The engine clip at the deleted clip's former index is removed, and then the times of
            // the remaining clips are recomputed.
            aimaVideoTrack!!.removeClip(mediaClip.index)
            val mAimaVideoClipList = aimaVideoTrack!!.clipList
            resetClipTime(mAimaVideoClipList)
        }
    }
}

/**
 * This relies on engine clip i and fxMediaDatabase clip i being the same clip. Each clip starts
 * where the previous one ends, excluding transitions. For example, outs at 3,000,000 and 5,500,000
 * µs give the second clip 3000–5500 ms.
 */
fun EnMediaController.resetClipTime(aimaVideoClipList: ArrayList<AimaVideoClip>) {
    var tmpTime = 0L
    aimaVideoClipList.forEachIndexed { index, aimaVideoClip ->
        val mediaClip = fxMediaDatabase.getClip(index)
        mediaClip?.apply {
            this.gVideoClipStartTime = TimeUtil.getUsToMs(tmpTime).toInt()
            tmpTime = aimaVideoClip.trackClipOutExcludeTransition
            this.gVideoClipEndTime = TimeUtil.getUsToMs(tmpTime!!).toInt()
            // clipShowTime comes from the engine clip's track-in time excluding transitions,
            // converted to ms.
            this.clipShowTime = TimeUtil.getUsToMs(aimaVideoClip.trackClipInExcludeTransition).toInt()
        }
    }
    // The listener is notified once, after every clip has been updated.
    iMediaListener?.onEffectRefreshComplete(EffectOperateType.Update)
}

/**
 * 调色操作;
 */
fun EnMediaController.refreshClipAdjust(mMediaDB: MediaDatabase) {
    fxMediaDatabase = mMediaDB
    refreshClipAdjustData()
}

/**
 * 调色操作;
 */
fun EnMediaController.refreshClipAdjustData() {
    // mutex_init_data is shared with other data setup. A call made while it is set logs and
    // returns without applying any adjustment.
    if (mutex_init_data) {
        EnToolLog.i(EnVideoEditor.logCategory, TAG, "EnMediaController.initData return-1")
        return
    }
    mutex_init_data = true
    val aimaVideoClipList = aimaVideoTrack?.clipList;
    aimaVideoClipList?.apply {
        forEachIndexed { index, aimaVideoClip ->
            val mediaClip = fxMediaDatabase.getClip(index)
            mediaClip?.apply {
                this@refreshClipAdjustData.initAdjustEffect(aimaVideoClip, this@apply
                )
            }

        }
    }
    iMediaListener?.onEffectRefreshComplete(EffectOperateType.Update)
    // The flag is cleared only after the listener has been notified, which lets the next adjust
    // refresh run.
    mutex_init_data = false
}


/**
 * 切片极清操作;
 */
fun MediaDatabase.clipEnhance(mediaController: EnMediaController, mediaClip: MediaClip, isEnhance: Boolean, isApplyAll: Boolean) {
    // Apply-all also sets the database's isOneClickEnhance and flags every clip, including
    // appended ones.
    if (isApplyAll) {
        isOneClickEnhance = isEnhance;
        clipList.forEach {
            it.isEnhance = isEnhance
        }
    } else {
        mediaClip.isEnhance = isEnhance;
    }
    mediaController.apply {
        refreshClipEnhance(mediaClip, isApplyAll)
    }
}

/**
 * 切片极清刷新操作;
 */
fun EnMediaController.refreshClipEnhance(mediaClip: MediaClip, isApplyAll: Boolean) {
    // This does not set fxMediaDatabase and relies on an earlier refresh having stored the same
    // database.
    val aimaVideoClipList = aimaVideoTrack?.clipList;
    aimaVideoClipList?.apply {
        if (isApplyAll) {
            forEachIndexed { index, aimaVideoClip ->
                val mediaClip = fxMediaDatabase.getClip(index)
                mediaClip?.apply {
                    this@refreshClipEnhance.initEnhanceEffect(aimaVideoClip, this@apply)
                }
            }
        } else {
            // For a single clip, only the engine clip at its index is updated, and nothing happens
            // if that index is out of range.
            if (mediaClip.index in 0 until size) {
                val aimaVideoClip = this[mediaClip.index]
                this@refreshClipEnhance.initEnhanceEffect(aimaVideoClip, mediaClip)
            }
        }
    }
    iMediaListener?.onEffectRefreshComplete(EffectOperateType.Update)
}
