/*
 * Works out clip durations for a card-point theme and writes them onto a MediaDatabase's clips.
 * Durations come from per-slot EEFxConfig data or from the theme folder's config.json.
 * initDurationJsonArr parses that file into the shared top-level cache (durationJsonArr,
 * effectList, transType, materialPath) and reuses it while the same folder is requested again.
 * After a clip is appended, addClip reads that cache and uses the previous clip's type and the
 * transition type to shorten or lengthen the JSON duration; applyCardPointTheme does the same for
 * every existing clip. releaseCardPointMaterial clears the cache between themes.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.aeengine.EEFxConfig
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEffectEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEntity
import com.obsavel.libenjoyvideoeditor.tool.VideoEditData
import com.obsavel.libenjoyvideoeditor.util.getAppContext
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.MediaInfoUtil

import java.io.File
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

/**
 * Entry i is the duration in milliseconds of clip i, read from clip_duration in config.json.
 */
var durationJsonArr = JSONArray()
/**
 * Only type 2 effects are kept, so position n is the nth type 2 effect; initNextClipDuration reads
 * position n-1 as the effect before clip n.
 */
var effectList = ArrayList<FxThemeU3DEffectEntity>()
var eeFxConfig: EEFxConfig? = null

/**
 * The folder whose config.json filled the cache; it is compared with the requested path to decide
 * whether to read the file again.
 */
var materialPath = ""
/**
 * The translationType from config.json. 0 uses JSON durations unchanged and 1 to 3 pick an
 * adjustment table in initNextClipDuration. It keeps its old value when a config omits the key.
 */
var transType = 0
/**
 * The largest effect end time seen, in seconds.
 */
var videoFxDur = 0f

/**
 * 带卡点的主题要回收的数据
 */
fun releaseCardPointMaterial() {
    materialPath = ""
    transType = 0
    durationJsonArr = JSONArray()
    effectList = ArrayList()
    eeFxConfig = null
}

/**
 * 获取配置
 */
fun MediaDatabase.getMaterialDurationArray(materialPath: String): JSONArray {
    // Returns the cached array itself rather than a copy, so changes made by the caller alter the
    // durations used later.
    initDurationJsonArr(materialPath)
    return durationJsonArr
}

/**
 * 添加
 */
fun MediaDatabase.addClip(path: String, isSupport4K: Boolean, materialPath: String): Int {
    // The materialPath parameter shadows the top-level cache key throughout this function. Returns
    // 10 for a missing theme folder, 1 for an oversized video, and otherwise the status from the
    // two-argument addClip.
    if (!FileUtil.isExistFile(materialPath)) {
        return 10; //文件不存在的错误码
    }
    val isVideoType = MediaInfoUtil.isSupVideoFormat(path);
    if (isVideoType && FileUtil.isTooLargeForVideoSize(getAppContext(), path, true)) {
        return 1; //添加的视频太大
    } else {
        // transType still holds whatever the last config load set; the config for materialPath is
        // read only afterwards, inside getCurrentClipDuration.
        translationType = transType
        val status = addClip(path, isSupport4K)
        if (status == 0) {
            // A successful add appends, so the last index is the new clip; the first clip is index
            // 0, which takes clip_duration[0] directly.
            val curIndex = clipList.size - 1
            val mediaClip = getClip(curIndex)
            if (null != mediaClip) {
                // Not wrapped in try, so an empty clip_duration or a missing effect entry throws
                // out of addClip after the clip is already in the list.
                val mediaDuration = getCurrentClipDuration(this, isVideoType, materialPath, curIndex)
                if (isVideoType) {
                    // For a video the source length is kept in durationTmp and only endTime moves,
                    // e.g. startTime 1000 with 3000 ms gives endTime 4000.
                    mediaClip.durationTmp = mediaClip.duration
                    mediaClip.endTime = mediaClip.startTime + mediaDuration
                } else {
                    //注意mediaClip图片的时长是毫秒
                    mediaClip.duration = mediaDuration.toLong()
                }
            }
        }
        return status
    }
}

/**
 * AE主题模板的添加
 */
fun MediaDatabase.addClipForAETheme(
    path: String,
    isSupport4K: Boolean,
    duration: Int,
    transType: Int
): Int {
    // Same flow as addClip, but the caller supplies the duration and transition type, so no
    // config.json is read; transType here is the parameter, not the shared value.
    val isVideoType = MediaInfoUtil.isSupVideoFormat(path)
    if (isVideoType && FileUtil.isTooLargeForVideoSize(getAppContext(), path, true)) {
        return 1;
        //添加的视频太大
    } else {
        this.translationType = transType
        val status = addClip(path, isSupport4K)
        if (status == 0) {
            val mediaClip = getClip(clipList.size - 1)
            if (null != mediaClip) {
                if (isVideoType) {
                    mediaClip.durationTmp = mediaClip.duration
                    mediaClip.endTime = mediaClip.startTime + duration
                } else {
                    //注意mediaClip图片的时长是毫秒
                    mediaClip.duration = duration.toLong()
                }
            }
        }
        return status
    }
}


/**
 * 应用卡点模板
 * [mEeFxConfig] 卡点的配置
 */
fun MediaDatabase.applyCardPointTheme(
    fxThemeId: Int,
    themeFilePath: String, mEeFxConfig: EEFxConfig?
) {
    isOpenFromVcp = true
    // Stored in the shared state, so the applyTheme check at the end sees null exactly when
    // mEeFxConfig is null.
    eeFxConfig = mEeFxConfig
    var currentIndex = 0
    // currentIndex is the clip's position and serves as both the EEFxConfig slot number and the
    // index into clip_duration.
    clipList.forEach { mediaClip ->
        try {
            val isVideoType = (mediaClip.mediaType == VideoEditData.VIDEO_TYPE)
            var mediaDuration: Int? = null
            //有卡点配置，则使用卡点的配置
            eeFxConfig?.let { mEeFxConfig ->
                val eeSlotConfig = mEeFxConfig.getEESlotConfigBySlotNum(currentIndex)
                // A slot for this index sets mediaDuration, so the JSON lookup below is skipped
                // for this clip; clips without a slot fall back to config.json.
                eeSlotConfig?.let { slotConfig ->
                    mediaDuration = slotConfig.getDurationMil()
                    mediaClip.cardPointStartTime = slotConfig.getStartTime()
                    mediaClip.cardPointEndTime = slotConfig.getEndTime()
                    mediaClip.cardPointRatio = slotConfig.ratio
                }
            }

            //没有 mEeFxConfig 配置，则使用json中的配置
            if (mediaDuration == null) {
                // An exception here, such as from an empty clip_duration, is caught below and
                // leaves this clip's times unchanged.
                mediaDuration = getCurrentClipDuration(this, isVideoType, themeFilePath, currentIndex)
            }

            if (isVideoType) {
                mediaClip.endTime = mediaClip.startTime + mediaDuration!!
            } else {
                mediaClip.duration = mediaDuration!!.toLong()
            }
            // The index advances for every clip, so each clip keeps its own slot even after a
            // thrown clip.
            currentIndex++
        } catch (e: Throwable) {
            e.printStackTrace()
            currentIndex++
        }
    }

    // Inside this block eeFxConfig is the lambda parameter, the same object as mEeFxConfig.
    mEeFxConfig?.let { eeFxConfig ->
        this.fxThemeU3DEntity = FxThemeU3DEntity().apply {
            this.fxThemeId = fxThemeId
            u3dThemePath = "$themeFilePath${File.separator}"
            engineType = 3
        }


        eeFxConfig.music?.let {
            // it.path is joined to themeFilePath directly, without the separator that u3dThemePath
            // adds.
            val finalMusicPath = themeFilePath + it.path
            this.addClipAudio(
                0,
                "musicName", finalMusicPath, 0L,
                eeFxConfig.duration.toLong(),
                eeFxConfig.duration.toLong(),
                true,
                0, eeFxConfig.duration.toLong(),
                false, true
            )
        }

    }

    if (eeFxConfig == null) {
        // Without a card-point config the theme goes through applyTheme instead of the U3D entity
        // and music set above.
        applyTheme(fxThemeId, themeFilePath)
    }
}

/**
 * 获取下一个片簇的 时长
 */
private fun getNextMediaClipRealDuring(
    mMediaDB: MediaDatabase, isVideoType: Boolean,
    materialPath: String
): Int {
    initDurationJsonArr(materialPath)
    // The clip count is the index the next clip will take, so this gives a duration before the
    // clip is added.
    val nextClipIndex = mMediaDB.clipList.size
    if (nextClipIndex == 0) {
        // JSONArray.get throws JSONException when clip_duration is empty, and the cast fails for a
        // value that is not an Integer.
        return durationJsonArr[0] as Int
    }
    return initNextClipDuration(mMediaDB, isVideoType, nextClipIndex)
}

/**
 * 获取当前片簇的 时长
 */
private fun getCurrentClipDuration(
    mMediaDB: MediaDatabase, isVideoType: Boolean, materialPath: String,
    nextClipIndex: Int
): Int {
    initDurationJsonArr(materialPath)
    // Unlike getNextMediaClipRealDuring, the index is passed in, so this can price a clip that is
    // already in the list.
    if (nextClipIndex == 0) {
        return durationJsonArr[0] as Int
    }
    return initNextClipDuration(mMediaDB, isVideoType, nextClipIndex)
}

/**
 * 初始化下一个 片簇的 时长
 */
private fun initNextClipDuration(
    mMediaDB: MediaDatabase,
    isVideoType: Boolean,
    nextClipIndex: Int
): Int {

    // The previous clip's type picks the branch below; with no previous clip every transition
    // branch leaves 0.
    val mPreviousClip = mMediaDB.getClip(nextClipIndex - 1)
    val previousType = mPreviousClip?.mediaType
    var mediaduring: Int
    // Clips past the end of clip_duration get 0 instead of an exception.
    if (durationJsonArr.length() <= nextClipIndex) {
        return 0
    }

    mediaduring = 0
    //无 转场效果， 转场时长
    if (transType == 0) {
        mediaduring = durationJsonArr[nextClipIndex] as Int
    } else if (transType == 1) {
        // transType 1 subtracts the previous effect after an image, whatever this clip is, and
        // uses the JSON value after a video. For example, 2000 minus 500.5 gives 1499.5, which is
        // truncated to 1499.
        if (previousType != null && previousType == VideoEditData.IMAGE_TYPE && !isVideoType) {
            mediaduring =
                (durationJsonArr.getInt(nextClipIndex) - effectList[nextClipIndex - 1].duration).toInt()
        } else if (previousType != null && previousType == VideoEditData.IMAGE_TYPE && isVideoType) {
            mediaduring =
                (durationJsonArr.getInt(nextClipIndex) - effectList[nextClipIndex - 1].duration).toInt()
        } else if (previousType != null && previousType == VideoEditData.VIDEO_TYPE && isVideoType) {
            mediaduring = durationJsonArr.getInt(nextClipIndex)
        } else if (previousType != null && previousType == VideoEditData.VIDEO_TYPE && !isVideoType) {
            mediaduring = durationJsonArr.getInt(nextClipIndex)
        }
    } else if (transType == 2) {
        // transType 2 subtracts the previous effect whenever this clip is an image and uses the
        // JSON value for a video.
        if (previousType != null && previousType == VideoEditData.IMAGE_TYPE && !isVideoType) {
            mediaduring =
                (durationJsonArr.getInt(nextClipIndex) - effectList[nextClipIndex - 1].duration).toInt()
        } else if (previousType != null && previousType == VideoEditData.IMAGE_TYPE && isVideoType) {
            mediaduring = durationJsonArr.getInt(nextClipIndex)
        } else if (previousType != null && previousType == VideoEditData.VIDEO_TYPE && isVideoType) {
            mediaduring = durationJsonArr.getInt(nextClipIndex)
        } else if (previousType != null && previousType == VideoEditData.VIDEO_TYPE && !isVideoType) {
            mediaduring =
                (durationJsonArr.getInt(nextClipIndex) - effectList[nextClipIndex - 1].duration).toInt()
        }
    } else if (transType == 3) {
        // transType 3 subtracts after image to image, adds after video to video (2000 + 500 gives
        // 2500), and otherwise uses the JSON value.
        if (previousType != null && previousType == VideoEditData.IMAGE_TYPE && !isVideoType) {
            mediaduring =
                (durationJsonArr.getInt(nextClipIndex) - effectList[nextClipIndex - 1].duration).toInt()
        } else if (previousType != null && previousType == VideoEditData.IMAGE_TYPE && isVideoType) {
            mediaduring = durationJsonArr.getInt(nextClipIndex)
        } else if (previousType != null && previousType == VideoEditData.VIDEO_TYPE && isVideoType) {
            mediaduring =
                (durationJsonArr.getInt(nextClipIndex) + effectList[nextClipIndex - 1].duration).toInt()
        } else if (previousType != null && previousType == VideoEditData.VIDEO_TYPE && !isVideoType) {
            mediaduring = durationJsonArr.getInt(nextClipIndex)
        }
    }

    // Stays 0 for a transType outside 0 to 3, or when the previous type is neither image nor
    // video.
    return mediaduring
}


/**
 * 初始化配置
 */
private fun initDurationJsonArr(themeFilePath: String) {
    // The read is skipped only for the same folder with both arrays non-empty. A theme without
    // type 2 effects leaves effectList empty, so its config.json is read on every call.
    if (themeFilePath == materialPath && durationJsonArr.length() > 0 && effectList.size > 0) {
        return
    } else {
        // The key changes before the read, so if config.json cannot be read the earlier arrays
        // stay in place.
        materialPath = themeFilePath
    }

    val jsonStr = FileUtil.read("$themeFilePath${File.separator}config.json") ?: return

    val configJson = JSONObject(jsonStr)
    // getJSONArray throws JSONException when clip_duration or effectList is absent.
    val jsonArray = configJson.getJSONArray("clip_duration")
    durationJsonArr = jsonArray

    val effectJSON = configJson.getJSONArray("effectList")

    if (configJson.has("translationType")) {
        transType = configJson.getInt("translationType")
    }

    // Rebuilt from scratch, so effects from an earlier theme do not remain.
    effectList = ArrayList()
    var length = effectJSON.length()
    var i = 0
    if (length > 0) {
        // Runs once per effect object, with j going from 0 to length-1; the length guard keeps the
        // do-while from reading index 0 of an empty array.
        do {
            var j = i
            i++

            val jsonObject_parent = effectJSON.getJSONObject(j) // 得到每个对象     
            var effectEntity = FxThemeU3DEffectEntity()
            effectEntity.type = jsonObject_parent.getInt("type")
            effectEntity.duration = jsonObject_parent.getInt("duration").toFloat()
            // start_time and end_time are divided by 1000, e.g. 2500 becomes 2.5.
            effectEntity.gVideoStartTime = jsonObject_parent.getInt("start_time") / 1000.0f
            effectEntity.gVideoEndTime = jsonObject_parent.getInt("end_time") / 1000.0f

            // Every entry is parsed, but only type 2 entries are added to effectList.
            if (effectEntity.type == 2) {
                effectList.add(effectEntity)
            }

            // Taken over all effect types and starting from the current value, so it never
            // decreases when a theme is reloaded.
            videoFxDur = Math.max(videoFxDur, effectEntity.gVideoEndTime)

        } while (i < length)
    }


}
