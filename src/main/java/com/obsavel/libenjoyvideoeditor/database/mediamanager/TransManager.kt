/*
 * Manages the transition stored on the later clip of each pair. Two MediaDatabase functions set a
 * FxTransEntityNew on a clip. One builds the entity from a material id and path. The other takes a
 * given entity and fills its engine type and duration from the effect folder's config.json. A
 * third function resets the entity, and all three end by calling addCameraClipAudio.
 * EnMediaController.refreshCurrentTrans then takes that entity to the playback track: it removes
 * the transition before the clip, copies the entity onto the clip, shortens or drops the effect
 * for short clips, reapplies it, and recomputes clip times and total length, so it is called after
 * a database edit.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.R
import com.obsavel.libenjoyvideoeditor.setClipTransEffect
import com.obsavel.libenjoyvideoeditor.aeengine.isAeConfig
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxTransEntityNew
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.TimeUtil

import hl.productor.fxlib.MediaType
import hl.productor.fxlib.Utility

import org.json.JSONObject

/**
 * A material id's position in this array is the index used for trans_duration and passed to
 * EnFxManager.getFxTransIdByPosition; an id not listed gives -1.
 */
private var trans_id = intArrayOf(90001, 90002, 90003, 90004, 90005, 90006, 90007, 90008, 90009, 90010, 90011, 90012, 90013, 90014, 90015, 90016, 90017, 90018, 90019, 90020, 90021, 90022, 90023, 90024)

/**
 * String resources in the same order as trans_id.
 */
private var text_trans = intArrayOf(
        R.string.trans_new_90001,
        R.string.trans_new_90002,
        R.string.trans_new_90003,
        R.string.trans_new_90004,
        R.string.trans_new_90005,
        R.string.trans_new_90006,
        R.string.trans_new_90007,
        R.string.trans_new_90008,
        R.string.trans_new_90009,
        R.string.trans_new_90010,
        R.string.trans_new_90011,
        R.string.trans_new_90012,
        R.string.trans_new_90013,
        R.string.trans_new_90014,
        R.string.trans_new_90015,
        R.string.trans_new_90016,
        R.string.trans_new_90017,
        R.string.trans_new_90018,
        R.string.trans_new_90019,
        R.string.trans_new_90020,
        R.string.trans_new_90021,
        R.string.trans_new_90022,
        R.string.trans_new_90023,
        R.string.trans_new_90024)
/**
 * 转场显示时长，单位毫秒，0表示没有特效，与trans_id按位置对应
 */
private val trans_duration = intArrayOf(0, 1000, 2000, 3000, 2000, 1000, 3000, 3000, 3000, 3000, 2000, 2000, 1000, 3000, 2000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 3000, 3000)


/**
 * 编辑页面删除特效，FxTransEntityNew对象重置
 * param mediaClip
 */
fun MediaDatabase.deleteTrans(mediaClip: MediaClip) {
    // A fresh default entity replaces the old one instead of null.
    val fxTransEntityNew = FxTransEntityNew()
    mediaClip.fxTransEntityNew = fxTransEntityNew
    // Each of the three database edits ends with this call.
    this.addCameraClipAudio()
}

/**
 * 编辑页面，给媒体设置特效，特效的FxTransEntityNew对象，特效两个媒体之间特效管理
 * param fxTransEntityNew
 * param mediaClip
 */
fun MediaDatabase.addOrUpdateTrans(mediaClip: MediaClip, fxTransEntityNew: FxTransEntityNew) {
    mediaClip.fxTransEntityNew = fxTransEntityNew

    // If config.json is missing or unreadable, engineType and duration keep whatever the passed
    // entity already holds.
    val path = fxTransEntityNew.effectPath + "/config.json"
    var configJson: JSONObject? = null
    if (FileUtil.isFile(path)) {
        val jsonStr = FileUtil.read(path)
        if (jsonStr != null) {
            configJson = JSONObject(jsonStr)
            // When isAeConfig accepts the config, engineType is 3 and duration always comes from
            // the config, overriding the caller's value: milliseconds divided by 1000, e.g. 1500
            // becomes 1.5 s; a missing duration key makes org.json throw JSONException here.
            if (isAeConfig(configJson)) {
                if (mediaClip.fxTransEntityNew != null) {
                    mediaClip.fxTransEntityNew!!.engineType = 3
                }
                if (mediaClip.fxTransEntityNew != null) {
                    //配置中的时长为毫秒，转换为秒
                    mediaClip.fxTransEntityNew!!.duration = configJson.getInt("duration").toFloat() / 1000f
                }
            } else {
                // Otherwise the boolean EngineType key gives 2 when true and 1 when false or
                // absent.
                val sup = configJson.has("EngineType")
                val oldEngine = if (sup) configJson.getBoolean("EngineType") else false
                if (oldEngine) {
                    if (mediaClip.fxTransEntityNew != null) {
                        mediaClip.fxTransEntityNew!!.engineType = 2
                    }
                } else {
                    if (mediaClip.fxTransEntityNew != null) {
                        mediaClip.fxTransEntityNew!!.engineType = 1
                    }
                }
            }
            // Applies only to a non-positive duration: the config's milliseconds over 1000, or 1
            // second when the key is absent; in the isAeConfig branch this runs only if the config
            // value was 0 or less.
            if (fxTransEntityNew.duration <= 0f) {
                fxTransEntityNew.duration = if (configJson.has("duration")) configJson
                    .getInt("duration")
                    .toFloat() / 1000f else 1.0f
            }
        }
    }
    this.addCameraClipAudio()
}

/**
 * 编辑页面，转场操作
 * param materialId
 * param materialPath
 * param materialDuration
 * param mediaClip
 */
fun MediaDatabase.addOrUpdateTrans(materialId: Int, materialPath: String, materialDuration: Int, mediaClip: MediaClip) {
    // For an id not in trans_id, index is -1 and the caller's materialDuration is used, e.g. 2500
    // ms gives 2.5 s; for the second listed id the table gives 1000 ms, so 1.0 s.
    val index = trans_id.indexOf(materialId)
    val fxTransEntityNew = FxTransEntityNew()

    fxTransEntityNew.uuid = serialUUID
    fxTransEntityNew.effectPath = materialPath
    fxTransEntityNew.transId = EnFxManager.getFxTransIdByPosition(index)
    if (index == -1) {
        fxTransEntityNew.duration = (materialDuration.toFloat() / 1000f)
    } else {
        fxTransEntityNew.duration = (trans_duration[index].toFloat() / 1000f)
    }
    fxTransEntityNew.index = index
    //使用文件是否存在判断特效下载状态
    val isFx = FileUtil.isExistFile(fxTransEntityNew.effectPath)
    if (isFx) {
        fxTransEntityNew.effectMode = 1
    } else {
        fxTransEntityNew.effectMode = 0
    }
    if (!isFx) {
        fxTransEntityNew.effectPath = null
    }
    mediaClip.fxTransEntityNew = fxTransEntityNew
    this.addCameraClipAudio()
}

/**
 * 在编辑界面，刷新并复原MediaClip的特效配置
 * @param mMediaDB
 * @param mediaClip 转场所在的后一个媒体
 * @param effectOperateType 操作类型
 */
fun EnMediaController.refreshCurrentTrans(mMediaDB: MediaDatabase, mediaClip: MediaClip, effectOperateType: EffectOperateType) {
    // Without a video track nothing is refreshed, and mediaTotalTime is not updated either.
    if (aimaVideoTrack == null) {
        return
    }
    // The transition sits in the gap before mediaClip, so it is keyed by the previous clip's
    // index; e.g. clip 3 removes transition 2 and pairs clip 2 with clip 3.
    val removeIndex = mediaClip.index - 1
    // Removed for every operation; Delete leaves it removed, and other operations add it back
    // below when the effect survives.
    aimaVideoTrack!!.removeTransition(removeIndex)
    if (effectOperateType != EffectOperateType.Delete) {
        val curClip = mMediaDB.getClip(removeIndex)
        if (curClip != null) {
            val mediaClipEntityNext = mediaClip
            val secondMediaType = mediaClipEntityNext.mediaClipType
            if (mediaClip.fxTransEntityNew == null) {
                mediaClip.fxTransEntityNew = FxTransEntityNew()
            }

            // Copies the entity onto the clip's own effect fields; hasEffect is true when transId
            // is not -1 or an effect path is set.
            if (mediaClip.fxTransEntityNew != null) {
                mediaClip.effectDuration = mediaClip.fxTransEntityNew!!.duration
                mediaClip.effectID = mediaClip.fxTransEntityNew!!.transId
                mediaClip.effectPath = mediaClip.fxTransEntityNew!!.effectPath
                mediaClip.effectMode = mediaClip.fxTransEntityNew!!.effectMode
                mediaClip.hasEffect = mediaClip.fxTransEntityNew!!.transId != -1 || mediaClip.fxTransEntityNew!!.effectPath != null
            }
            if (mediaClipEntityNext.hasEffect) {
                val transtionTime = mediaClipEntityNext.effectDuration
                // If either clip's fxDuration is not longer than the transition, the effect is cut
                // to 1 second when both clips exceed 1 s, otherwise disabled. With an image first,
                // this check runs only when the second clip is a video. E.g. a 3 s transition
                // between clips of 2.5 s and 4 s becomes 1 s; with 0.8 s and 4 s it is removed.
                if (MediaType.Image === curClip.mediaClipType) {
                    if (secondMediaType === MediaType.Video && (mediaClipEntityNext.fxDuration <= transtionTime || curClip.fxDuration <= transtionTime)) {
                        if (mediaClipEntityNext.fxDuration > 1f && curClip.fxDuration > 1f) {
                            mediaClipEntityNext.effectDuration = 1.0f
                        } else {
                            mediaClipEntityNext.hasEffect = false
                            mediaClipEntityNext.effectDuration = 0.0f
                        }
                    }
                } else {
                    if (mediaClipEntityNext.fxDuration <= transtionTime || curClip.fxDuration <= transtionTime) {
                        if (curClip.fxDuration > 1f && mediaClipEntityNext.fxDuration > 1f) {
                            mediaClipEntityNext.effectDuration = 1.0f
                        } else {
                            mediaClipEntityNext.hasEffect = false
                            mediaClipEntityNext.effectDuration = 0.0f
                        }
                    }
                }
                // Only an effect that survived the check is applied, with the GL view's aspect
                // ratio.
                if (mediaClipEntityNext.hasEffect) {
                    val dAspect = Utility.getAspect(glViewWidth, glViewHeight)
                    this.setClipTransEffect(mMediaDB,mediaClipEntityNext, removeIndex, dAspect)
                }
            }
        }
    }
    // Runs for every operation including Delete, so clip times and mediaTotalTime, converted from
    // the timeline duration by TimeUtil.getUsToS, follow the track's current transitions.
    val mAimaVideoClipList = aimaVideoTrack!!.getClipList()
    this.resetClipTime(mAimaVideoClipList)
    mMediaDB.mediaTotalTime = TimeUtil.getUsToS(timeline!!.getDuration())
}
