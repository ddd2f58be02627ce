/*
 * Extension functions that keep a project's mosaic regions and mosaic effects (FxU3DEntity entries
 * with optional sounds) in the MediaDatabase lists and push changes to the player through
 * EnMediaController. Each entry keeps its span twice: gVideoStartTime/gVideoEndTime on the integer
 * scale the controller's render time uses, and startTime/endTime as those values divided by 1000.
 * Lookups compare a time divided by 1000 against the float fields. Every edit path must update
 * both scales before calling refreshCurrentMosaic or refreshCurrentMosaicFx. Those calls let the
 * controller rebuild the matching timeline effect. New mosaic effects are built by reading a
 * sound.json file from the effect folder, placed on the timeline from the render time, and kept
 * sorted by start time.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DSoundEntity
import com.obsavel.libenjoyvideoeditor.database.entity.MosaicParameter
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.appContext
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.TimeUtil
import com.obsavel.libgeneral.EnToolScreen
import com.obsavel.libgeneral.log.EnToolLog

import hl.productor.aveditor.Vec2
import hl.productor.aveditor.effect.WaterMarkRemoveEffect

import java.io.File
import java.util.Collections
import java.util.Comparator

import org.json.JSONObject

/**
 * Picks the effect whose half-open span [startTime, endTime) holds the time. When spans overlap,
 * the highest sort value wins. For example, time 2500 becomes 2.5; entries [2,4) with sort 3 and
 * [1,3) with sort 7 both match, so the sort-7 entry is returned. Returns null when nothing covers
 * the time.
 */
fun MediaDatabase.getMosaicFxByTime(time: Int): FxU3DEntity? {
    val dtime = time / 1000f
    var ret: FxU3DEntity? = null
    for (f in this.mosaicFxList) {
        if (dtime >= f.startTime && dtime < f.endTime) {
            if (ret == null || f.sort > ret.sort) {
                ret = f
            }
        }
    }
    return ret
}

/**
 * Linear scan by id that returns the first match, or null.
 */
fun MediaDatabase.getMosaicFxById(id: Int): FxU3DEntity? {
    for (f in this.mosaicFxList) {
        if (f.id == id)
            return f
    }
    return null
}

/**
 * The loop only checks that an entry with the same id exists. The list removal is then done with
 * the passed object itself. The loop stops right after removing, so the iteration never continues
 * over the changed list.
 */
fun MediaDatabase.deleteMosaicFx(fxEntity: FxU3DEntity) {
    for ((id) in this.mMediaCollection.fxMosaicList) {
        if (id == fxEntity.id) {
            this.mMediaCollection.fxMosaicList.remove(fxEntity)
            break
        }
    }
}

/**
 * Unlike getMosaicFxByTime there is no priority field here. Of all regions whose [startTime,
 * endTime) holds the time, the last one in mosaicList iteration order is returned.
 */
fun MediaDatabase.getMosaicByTime(time: Int): MosaicParameter? {
    val dtime = time / 1000f
    var ret: MosaicParameter? = null
    for (f in this.mosaicList) {
        if (dtime >= f.startTime && dtime < f.endTime) {
            ret = f
        }
    }
    return ret
}

/**
 * Linear scan by id that returns the first match, or null.
 */
fun MediaDatabase.getMosaicById(id: Int): MosaicParameter? {
    for (f in this.mosaicList) {
        if (f.id == id) {
            return f
        }
    }
    return null
}

/**
 * Same pattern as deleteMosaicFx: an id match is required, then the given object is removed and
 * the function returns at once.
 */
fun MediaDatabase.deleteMosaic(mosaicParameter: MosaicParameter) {
    for ((id) in this.mMediaCollection.mosaicList) {
        if (id == mosaicParameter.id) {
            this.mMediaCollection.mosaicList.remove(mosaicParameter)
            return
        }
    }
}

/**
 * Returns true and refreshes the player only when at least one edge actually moved. Both float
 * fields are re-derived from the new integer times.
 */
fun MediaDatabase.updateMosaicTime(
    mediaController: EnMediaController, mosaicParameter: MosaicParameter, startTime: Long,
    endTime: Long, effectType: Int
): Boolean {
    var isUpdate = false
    // This first branch needs both edges to differ; a single changed edge falls through to one of
    // the two branches below.
    if (startTime != mosaicParameter.gVideoStartTime && endTime != mosaicParameter.gVideoEndTime) {
        mosaicParameter.gVideoStartTime = startTime
        mosaicParameter.startTime = mosaicParameter.gVideoStartTime.toFloat() / 1000f
        mosaicParameter.gVideoEndTime = endTime
        mosaicParameter.endTime = mosaicParameter.gVideoEndTime.toFloat() / 1000f
        isUpdate = true
    } else if (startTime != mosaicParameter.gVideoStartTime) {
        mosaicParameter.gVideoStartTime = startTime
        mosaicParameter.startTime = mosaicParameter.gVideoStartTime.toFloat() / 1000f
        isUpdate = true
    } else if (endTime != mosaicParameter.gVideoEndTime) {
        // In this end-only branch the stored end is endTime + 1. For example, endTime 5000 becomes
        // gVideoEndTime 5001 and endTime 5.001.
        mosaicParameter.gVideoEndTime = endTime + 1L
        mosaicParameter.endTime = mosaicParameter.gVideoEndTime.toFloat() / 1000f
        isUpdate = true
    }
    if (isUpdate) {
        mediaController.refreshCurrentMosaic(
            this, mosaicParameter,
            EffectOperateType.Update
        )
    }
    return isUpdate
}

/**
 * Trims a mosaic effect and moves its sounds with it. Neighbours are found by position in
 * mosaicFxList, which addMosaicFxU3DEntity keeps sorted by gVideoStartTime. Returns true and asks
 * the controller to update the effect only when an edge changed.
 */
fun MediaDatabase.updateMosaicFxTime(
    mediaController: EnMediaController, curFx: FxU3DEntity,
    startTime: Long, endTime: Long
): Boolean {
    var isTrim = false
    if (endTime != curFx.gVideoEndTime && startTime != curFx.gVideoStartTime) {
        // Each moved edge is clamped against the neighbouring entry in mosaicFxList, so the
        // effect cannot overlap the next or previous entry there.
        var indz = this.mosaicFxList.indexOf(curFx)
        // The last entry (or a lone one) has no follower to clamp against, so the new end is taken
        // as is.
        if (this.mosaicFxList.size == 1 || indz == this.mosaicFxList.size - 1) {
            curFx.gVideoEndTime = endTime
        } else {
            curFx.gVideoEndTime = endTime
            val nextFx = mosaicFxList[indz + 1]
            // For example, with a next entry starting at 6000, asking for end 7000 stores 6000.
            if (curFx.gVideoEndTime > nextFx.gVideoStartTime) {
                curFx.gVideoEndTime = nextFx.gVideoStartTime
            }
        }
        // The first entry has no predecessor, so the new start is taken as is.
        if (this.mosaicFxList.size == 1 || indz == 0) {
            curFx.gVideoStartTime = startTime
        } else {
            curFx.gVideoStartTime = startTime
            indz--
            if (indz >= 0) {
                val prevFx = mosaicFxList[indz]
                // For example, with a previous entry ending at 3000, asking for start 1000 stores
                // 3000.
                if (curFx.gVideoStartTime < prevFx.gVideoEndTime) {
                    curFx.gVideoStartTime = prevFx.gVideoEndTime
                }
            }
        }
        curFx.startTime = curFx.gVideoStartTime.toFloat() / 1000f
        curFx.endTime = curFx.gVideoEndTime.toFloat() / 1000f
        // Each sound starts fxStartTime after the effect start. A looping sound lasts to the
        // effect end; a one-shot sound lasts end_time - start_time and is cut at the effect end.
        // For example, effect 8000..10000, fxStartTime 500, clip 0..4000: start 8500, end 10000.
        if (curFx.u3dFxSoundArr.size > 0) {
            for (u3DSoundEntity in curFx.u3dFxSoundArr) {
                u3DSoundEntity.gVideoStartTime = curFx.gVideoStartTime + u3DSoundEntity.fxStartTime
                if (u3DSoundEntity.isLoop) {
                    u3DSoundEntity.gVideoEndTime = curFx.gVideoEndTime
                } else {
                    u3DSoundEntity.gVideoEndTime =
                        u3DSoundEntity.gVideoStartTime + (u3DSoundEntity.end_time - u3DSoundEntity.start_time)
                    if (u3DSoundEntity.gVideoEndTime > curFx.gVideoEndTime) {
                        u3DSoundEntity.gVideoEndTime = curFx.gVideoEndTime
                    }
                }
            }
        }
        isTrim = true
    } else if (endTime != curFx.gVideoEndTime) {
        var indz = this.mosaicFxList.indexOf(curFx)
        if (this.mosaicFxList.size == 1 || indz == this.mosaicFxList.size - 1) {
            endTime.also { curFx.gVideoEndTime = it }
        } else {
            endTime.also { curFx.gVideoEndTime = it }
            val nextFx = mosaicFxList[indz + 1]
            if (curFx.gVideoEndTime > nextFx.gVideoStartTime) {
                curFx.gVideoEndTime = nextFx.gVideoStartTime
            }
        }
        curFx.endTime = curFx.gVideoEndTime.toFloat() / 1000f
        if (curFx.u3dFxSoundArr.size > 0) {
            for (u3DSoundEntity in curFx.u3dFxSoundArr) {
                // Only the end moved, so sound starts stay put. Looping sounds follow the new end,
                // and one-shot sounds are shortened only if they now run past it.
                if (u3DSoundEntity.isLoop) {
                    u3DSoundEntity.gVideoEndTime = curFx.gVideoEndTime
                } else if (!u3DSoundEntity.isLoop && u3DSoundEntity.gVideoEndTime > curFx.gVideoEndTime) {
                    u3DSoundEntity.gVideoEndTime = curFx.gVideoEndTime
                }
            }
        }
        isTrim = true
    } else if (startTime != curFx.gVideoStartTime) {
        var indz = this.mosaicFxList.indexOf(curFx)
        if (this.mosaicFxList.size == 1 || indz == 0) {
            curFx.gVideoStartTime = startTime
        } else {
            curFx.gVideoStartTime = startTime
            indz--
            if (indz >= 0) {
                val prevFx = mosaicFxList[indz]
                if (curFx.gVideoStartTime < prevFx.gVideoEndTime) {
                    curFx.gVideoStartTime = prevFx.gVideoEndTime
                }
            }
        }
        curFx.startTime = curFx.gVideoStartTime.toFloat() / 1000f
        if (curFx.u3dFxSoundArr.size > 0) {
            for (u3DSoundEntity in curFx.u3dFxSoundArr) {
                // Only the start moved, so every sound start shifts with it. One-shot ends are
                // recomputed from their clip length and capped at the effect end, while looping
                // sounds keep their existing end.
                u3DSoundEntity.gVideoStartTime = curFx.gVideoStartTime + u3DSoundEntity.fxStartTime
                if (!u3DSoundEntity.isLoop) {
                    u3DSoundEntity.gVideoEndTime =
                        u3DSoundEntity.gVideoStartTime + (u3DSoundEntity.end_time - u3DSoundEntity.start_time)
                    if (u3DSoundEntity.gVideoEndTime > curFx.gVideoEndTime) {
                        u3DSoundEntity.gVideoEndTime = curFx.gVideoEndTime
                    }
                }
            }
        }
        isTrim = true
    }
    if (isTrim) {
        mediaController.refreshCurrentMosaicFx(this, curFx, EffectOperateType.Update)
    }
    return isTrim
}

/**
 * Places a new mosaic region inside the clip under the render time. Returns null when no clip is
 * found there or the clip is shorter than 0.5 s. Clips of 2 s or less are covered whole.
 */
fun MediaDatabase.addMosaic(mediaController: EnMediaController): MosaicParameter? {
    val mediaClip = this.getMediaClipByTime(mediaController.getRenderTime()) ?: return null
    var stickerStartTime: Float
    var stickerEndTime: Float
    val mMediaClip = mediaClip
    stickerStartTime = mMediaClip.gVideoClipStartTime.toFloat() / 1000f
    stickerEndTime = mMediaClip.gVideoClipEndTime.toFloat() / 1000f
    if (stickerEndTime - stickerStartTime < 0.5f) {
        return null
    }
    val renderTime = mediaController.getRenderTime().toFloat() / 1000f
    // For a clip from 10 to 20 with render time 12, the gap to the clip end is 8, so the region
    // becomes 12..24 and may end past the clip. With render time 12.8 on a 10..13 clip, the gap is
    // 0.2, so the region becomes 12.3..13. A gap of exactly 0.5 falls into the last branch.
    if (stickerEndTime - stickerStartTime > 2f) {
        if (stickerEndTime - renderTime > 0.5 && stickerEndTime - renderTime <= 2) {
            stickerStartTime = renderTime
        } else if (stickerEndTime - renderTime < 0.5) {
            stickerStartTime = renderTime - 0.5f
        } else {
            stickerStartTime = renderTime
            stickerEndTime = renderTime + 12
        }
    }
    return getMosaicParameter(stickerStartTime, stickerEndTime, mediaController)
}

/**
 * Builds the region at its default mosaic size, centred in the GL view, with id and uuid both
 * taken from serialUUID. It then adds the region and re-sorts the collection by startTime, so
 * callers get the entry already in list order.
 */
private fun MediaDatabase.getMosaicParameter(
    stickerStartTime: Float,
    stickerEndTime: Float,
    mediaController: EnMediaController
): MosaicParameter {
    var stickerStartTime = stickerStartTime
    var stickerEndTime = stickerEndTime
    val mosaic = MosaicParameter()
    val uuid = this.serialUUID
    mosaic.uuid = uuid
    // The border is an int rectangle from the origin to the default mosaicWidth x mosaicHeight,
    // truncated to ints.
    val border =
        intArrayOf(0, 0, mosaic.mosaicWidth.toInt(), mosaic.mosaicHeight.toInt())
    mosaic.id = uuid
    mosaic.border = border
    mosaic.startTime = stickerStartTime
    mosaic.endTime = stickerEndTime
    // Seconds are converted back to the integer scale by multiplying by 1000 and truncating. For
    // example, 12.3 becomes 12300.
    stickerStartTime *= 1000f
    stickerEndTime *= 1000f
    mosaic.gVideoStartTime = stickerStartTime.toLong()
    mosaic.gVideoEndTime = stickerEndTime.toLong()
    mosaic.viewWidth = mediaController.glViewWidth.toFloat()
    mosaic.viewHeight = mediaController.glViewHeight.toFloat()
    mosaic.offset_x = mediaController.glViewWidth / 2f
    mosaic.offset_y = mediaController.glViewHeight / 2f
    mosaic.mosaicCenterX = mosaic.offset_x
    mosaic.mosaicCenterY = mosaic.offset_y
    this.mMediaCollection.mosaicList.add(mosaic)
    val comparat = Comparator<MosaicParameter> { s1, s2 -> s1.startTime.compareTo(s2.startTime) }
    Collections.sort(this.mMediaCollection.mosaicList, comparat)
    return mosaic
}

/**
 * Builds the effect from its folder, then places it at renderTime. Returns null if the config gave
 * duration 0 or if addMosaicFxU3DEntity refuses the placement. Positioning happens after the
 * entity is already in the list.
 */
fun MediaDatabase.addMosaicFx(
    mosaicEffectId: Int,
    mosaicEffectPath: String, renderTime: Int, glViewWidth: Int, glViewHeight: Int
): FxU3DEntity? {
    val fxU3DEntity = getFxSoundU3D(
        mosaicEffectId,
        mosaicEffectPath, renderTime, glViewWidth, glViewHeight
    )
    if (fxU3DEntity.duration == 0) {
        return null
    }
    val isAdd: Boolean = this.addMosaicFxU3DEntity(fxU3DEntity, renderTime)
    if (!isAdd) {
        return null
    }
    val fxType = fxU3DEntity.fxType
    // For type 2 with gravity enabled, gravity values 1 to 9 pick a 3x3 anchor grid, where 1-3 put
    // the cell against the y=0 edge, 4-6 centre it vertically and 7-9 put it against the far edge.
    // Within each row the cell sits left, centred, or against the right edge. Any other gravity
    // value leaves the offsets unchanged.
    if (fxType == 2) {
        fxU3DEntity.fxIsFadeShow = 0
        if (fxU3DEntity.fxInitIsGravity == 1) {
            when (fxU3DEntity.fxInitGravity) {
                1 -> {
                    fxU3DEntity.offset_x = fxU3DEntity.cellWidth / 2f
                    fxU3DEntity.offset_y = fxU3DEntity.cellHeight / 2f
                }
                2 -> {
                    fxU3DEntity.offset_x = glViewWidth / 2f
                    fxU3DEntity.offset_y = fxU3DEntity.cellHeight / 2f
                }
                3 -> {
                    fxU3DEntity.offset_x = glViewWidth - fxU3DEntity.cellWidth / 2f
                    fxU3DEntity.offset_y = fxU3DEntity.cellHeight / 2f
                }
                4 -> {
                    fxU3DEntity.offset_x = fxU3DEntity.cellWidth / 2f
                    fxU3DEntity.offset_y = glViewHeight / 2f
                }
                5 -> {
                    fxU3DEntity.offset_x = glViewWidth / 2f
                    fxU3DEntity.offset_y = glViewHeight / 2f
                }
                6 -> {
                    fxU3DEntity.offset_x = glViewWidth - fxU3DEntity.cellWidth / 2f
                    fxU3DEntity.offset_y = glViewHeight / 2f
                }
                7 -> {
                    fxU3DEntity.offset_x = fxU3DEntity.cellWidth / 2f
                    fxU3DEntity.offset_y = glViewHeight - fxU3DEntity.cellHeight / 2
                }
                8 -> {
                    fxU3DEntity.offset_x = glViewWidth / 2f
                    fxU3DEntity.offset_y = glViewHeight - fxU3DEntity.cellHeight / 2f
                }
                9 -> {
                    fxU3DEntity.offset_x = glViewWidth - fxU3DEntity.cellWidth / 2f
                    fxU3DEntity.offset_y = glViewHeight - fxU3DEntity.cellHeight / 2f
                }
                else -> {}
            }
        } else {
            var offsetX = 0f
            var offsetY = 0f
            if (offsetX == 0f && offsetY == 0f) {
                offsetX = glViewWidth / 2f
                offsetY = glViewHeight / 2f
            } else {
                if (offsetX > glViewWidth) {
                    offsetX = glViewWidth.toFloat()
                }
                if (offsetY > glViewHeight) {
                    offsetY = glViewHeight.toFloat()
                }
            }
            fxU3DEntity.offset_x = offsetX
            fxU3DEntity.offset_y = offsetY
        }
    } else {
        // Other types keep offsets that are already set and are centred only when both are still
        // zero.
        if (fxU3DEntity.offset_x == 0f && fxU3DEntity.offset_y == 0f) {
            fxU3DEntity.offset_x = glViewWidth / 2f
            fxU3DEntity.offset_y = glViewHeight / 2f
        }
    }
    return fxU3DEntity
}

/**
 * Reloads an existing effect from a new folder. The sound list is cleared first so that re-reading
 * sound.json does not stack sounds on top of the old ones. Returns null when the resulting
 * duration is 0.
 */
fun MediaDatabase.updateMosaicFx(
    fxU3DEntity: FxU3DEntity,
    mosaicEffectId: Int,
    mosaicEffectPath: String,
    glViewWidth: Int,
    glViewHeight: Int
): FxU3DEntity? {
    fxU3DEntity.u3dFxSoundArr.clear()
    initMosaicFxSoundU3D(fxU3DEntity, mosaicEffectId, mosaicEffectPath, glViewWidth, glViewHeight)
    if (fxU3DEntity.duration == 0) {
        return null
    }
    return fxU3DEntity
}

/**
 * Fills the entity from fxEffectPath/sound.json, using defaults for missing keys. If the file
 * cannot be read, the entity is returned unchanged apart from fxId and u3dFxPath. Any exception,
 * for example a missing sounds array, is caught, and the fields set before it are kept.
 */
fun MediaDatabase.initMosaicFxSoundU3D(
    fxU3DEntity: FxU3DEntity,
    fxEffectId: Int,
    fxEffectPath: String, glViewWidth: Int, glViewHeight: Int
): FxU3DEntity {
    var fxU3DEntity = fxU3DEntity
    var has: Boolean
    var twidth: Float
    fxU3DEntity.fxId = fxEffectId
    fxU3DEntity.u3dFxPath = fxEffectPath + File.separator
    try {
        val jsonStr: String? = FileUtil.read(fxU3DEntity.u3dFxPath + "sound.json")
        if (jsonStr != null) {
            val configJson =
                JSONObject(jsonStr)
            has = configJson.has("duration")
            fxU3DEntity.duration = if (has) configJson.getInt("duration") else 0
            has = configJson.has("type")
            fxU3DEntity.fxType = if (has) configJson.getInt("type") else 1
            has = configJson.has("editorTime")
            fxU3DEntity.fxEditorTime =
                if (has) configJson.getInt("editorTime").toFloat() / 1000f else 0f
            has = configJson.has("width")
            fxU3DEntity.fxWidth = if (has) configJson.getDouble("width")
                .toFloat() else 1f
            has = configJson.has("height")
            fxU3DEntity.fxHeight = if (has) configJson.getDouble("height")
                .toFloat() else 0f
            has = configJson.has("scale")
            fxU3DEntity.fxInitScale = if (has) configJson.getDouble("scale")
                .toFloat() else 1f
            has = configJson.has("gravity")
            fxU3DEntity.fxInitGravity = if (has) configJson.getInt("gravity") else 5
            has = configJson.has("isGravity")
            fxU3DEntity.fxInitIsGravity = if (has) configJson.getInt("isGravity") else 1
            has = configJson.has("EngineType")
            val engineType = if (has) configJson.getBoolean("EngineType") else false
            fxU3DEntity.engineType = if (engineType) 2 else 1
            // Falls back to the GL view width when the screen width reads as 0.
            var viewWidth: Int = EnToolScreen.getScreenWidth(appContext)
            if (viewWidth == 0) {
                viewWidth = glViewWidth
            }
            // For example, screen 1080 and scale 0.5 give twidth 540. With width 540, fxScale is
            // 1, so the cell is 540 wide, and height 300 gives 300. In a 1080x1920 view,
            // normalizedWidth is 0.5, normalizedHeightAssociate is 0.5*1080/1920 = 0.28125, and
            // normalizedHeight is 300/1920 = 0.15625.
            twidth = viewWidth * fxU3DEntity.fxInitScale
            fxU3DEntity.fxScale = twidth / fxU3DEntity.fxWidth
            fxU3DEntity.fx_width = Math.round(
                fxU3DEntity.fxWidth * fxU3DEntity.fxScale
            )
            fxU3DEntity.fx_height = Math.round(
                fxU3DEntity.fxHeight * fxU3DEntity.fxScale
            )
            fxU3DEntity.cellWidth = Math.round(
                fxU3DEntity.fxWidth * fxU3DEntity.fxScale
            ).toFloat()
            fxU3DEntity.cellHeight = Math.round(
                fxU3DEntity.fxHeight * fxU3DEntity.fxScale
            ).toFloat()
            fxU3DEntity.normalizedWidth = fxU3DEntity.cellWidth / glViewWidth
            fxU3DEntity.normalizedHeightAssociate =
                fxU3DEntity.normalizedWidth * glViewWidth / glViewHeight
            fxU3DEntity.normalizedHeight = fxU3DEntity.cellHeight / glViewHeight
            val soundListJsonArr = configJson.getJSONArray("sounds")
            // Only the first element of sounds is read, so an effect carries at most one sound
            // from here.
            if (soundListJsonArr.length() > 0) {
                val i = 0
                val jsonObj = soundListJsonArr.getJSONObject(i)
                val u3DSoundEntity = FxU3DSoundEntity()
                u3DSoundEntity.uuid = this.serialUUID
                u3DSoundEntity.path = fxU3DEntity.u3dFxPath + jsonObj.getString("file")
                u3DSoundEntity.fxStartTime = jsonObj.getInt("start")
                u3DSoundEntity.isLoop = jsonObj.getInt("mode") == 1
                u3DSoundEntity.volume = 100
                has = jsonObj.has("start_time")
                u3DSoundEntity.start_time = if (has) jsonObj.getLong("start_time") else 0L
                has = jsonObj.has("end_time")
                u3DSoundEntity.end_time = if (has) jsonObj.getLong("end_time") else 0L
                has = jsonObj.has("volume_fixed")
                u3DSoundEntity.volume_fixed = has && jsonObj.getInt("volume_fixed") == 1
                //计算音乐文件真实的时长（毫秒）
                val isEndTimeZero = u3DSoundEntity.end_time == 0L
                try {
                    u3DSoundEntity.duration = Tools.getAudioRealDuration(
                        u3DSoundEntity.path
                    )
                    // If measuring the audio throws, end_time keeps its value, which can be 0, and
                    // the sound is still added.
                    if (isEndTimeZero) {
                        u3DSoundEntity.end_time = u3DSoundEntity.duration
                    }
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
                fxU3DEntity.u3dFxSoundArr.add(u3DSoundEntity)
            }
        }
    } catch (e3: Exception) {
        e3.printStackTrace()
    }
    return fxU3DEntity
}

/**
 * Places the effect at time and cuts it to the project length. It refuses, without adding
 * anything, when less than EFFECT_MIN_TIME remains after the start. For example, total 10 (10000
 * after scaling), start 8000, duration 3000: the end is cut to 10000. A sound with fxStartTime 500
 * and clip 0..4000 gets 8500..10000.
 */
fun MediaDatabase.addMosaicFxU3DEntity(fx: FxU3DEntity, time: Int): Boolean {
    fx.gVideoStartTime = time.toLong()
    val maxTotalTime = (this.mediaTotalTime * 1000).toLong()
    if (maxTotalTime - fx.gVideoStartTime < EFFECT_MIN_TIME) {
        return false
    }
    fx.gVideoEndTime = fx.gVideoStartTime + fx.duration
    if (fx.gVideoEndTime > maxTotalTime) {
        fx.gVideoEndTime = maxTotalTime
    }
    fx.startTime = fx.gVideoStartTime.toFloat() / 1000f
    fx.endTime = fx.gVideoEndTime.toFloat() / 1000f
    if (fx.u3dFxSoundArr.size > 0) {
        for (u3DSoundEntity in fx.u3dFxSoundArr) {
            u3DSoundEntity.gVideoStartTime = fx.gVideoStartTime + u3DSoundEntity.fxStartTime
            if (!u3DSoundEntity.isLoop) {
                u3DSoundEntity.gVideoEndTime =
                    u3DSoundEntity.gVideoStartTime + (u3DSoundEntity.end_time - u3DSoundEntity.start_time)
                if (u3DSoundEntity.gVideoEndTime > fx.gVideoEndTime) {
                    u3DSoundEntity.gVideoEndTime = fx.gVideoEndTime
                }
            } else {
                u3DSoundEntity.gVideoEndTime = fx.gVideoEndTime
            }
        }
    }
    val uuid = this.serialUUID
    fx.uuid = uuid
    fx.id = uuid
    // sort takes the same value as id and uuid, so it sets the priority used by getMosaicFxByTime.
    fx.sort = uuid
    this@addMosaicFxU3DEntity.mMediaCollection.fxMosaicList.add(fx)
    // Sorting by start keeps the index-based neighbour clamping in updateMosaicFxTime valid.
    // Starts are compared after truncation to Int.
    val comparat = Comparator<FxU3DEntity> { o1, o2 ->
        var start1: Int = (o1.gVideoStartTime.toInt())
        var start2: Int = (o2.gVideoStartTime.toInt())
        if (start1 < start2) -1 else if (start1 == start2) 0 else 1
    }
    Collections.sort(this@addMosaicFxU3DEntity.mMediaCollection.fxMosaicList, comparat)
    return true
}

/**
 * fxMediaDatabase has to be set first, because refreshMosaicData returns early when it is null.
 */
fun EnMediaController.refreshCurrentMosaic(
    mMediaDB: MediaDatabase,
    mosaicParameter: MosaicParameter,
    effectOperateType: EffectOperateType
) {
    this.fxMediaDatabase = mMediaDB
    refreshMosaicData(17, effectOperateType, mosaicParameter)
}

fun EnMediaController.refreshMosaicData(
    type: Int,
    effectOperateType: EffectOperateType,
    mosaicParameter: MosaicParameter
) {
    // Skip when another data refresh is already running
    if (this.mutex_init_data) {
        EnToolLog.i(
            EnVideoEditor.logCategory,
            this.TAG,
            "EnMediaController.initData return-1"
        )
        return
    }
    // The flag is cleared again on every path below, including the early return for a missing
    // database, so a later call is not blocked.
    this.mutex_init_data = true
    if (this.fxMediaDatabase == null) {
        EnToolLog.i(
            EnVideoEditor.logCategory,
            this.TAG,
            "EnMediaController.initData return-3"
        )
        this.mutex_init_data = false
        return
    }
    // The effect manager keeps one WaterMarkRemoveEffect per mosaic id, and this lookup decides
    // between reuse and creation.
    val waterMarkRemoveEffect: WaterMarkRemoveEffect? =
        this.enEffectManager!!.getMosaicEffectById(mosaicParameter.id)
    // Delete removes the effect both from the manager's map and from its parent. If no effect
    // exists for the id, nothing is removed.
    if (effectOperateType == EffectOperateType.Delete) {
        if (waterMarkRemoveEffect != null) {
            this.enEffectManager!!.removeMosaicEffect(mosaicParameter.id)
            waterMarkRemoveEffect.removeFromParent()
        }
    } else {
        // Update and add share a path: reuse the effect found by id or create one on the timeline,
        // then apply parameters. setMosaicEffectParams registers it by id, so the next refresh
        // finds it.
        var waterMarkRemoveEffectA = waterMarkRemoveEffect
        if (waterMarkRemoveEffectA == null) {
            waterMarkRemoveEffectA =
                this.timeline.videoEffectMgr.addWaterMarkRemoveEffect(5)
        }
        if (waterMarkRemoveEffectA != null) {
            setMosaicEffectParams(waterMarkRemoveEffectA, mosaicParameter)
        }
    }
    // The listener is told for every operation type that gets this far, including when no effect
    // was created.
    if (this.iMediaListener != null) {
        this.iMediaListener.onEffectRefreshComplete(effectOperateType)
    }
    this.mutex_init_data = false
    EnToolLog.i(EnVideoEditor.logCategory, this.TAG, "initData end~")
}

fun EnMediaController.setMosaicEffectParams(
    waterMarkRemoveEffect: WaterMarkRemoveEffect,
    mosaicParameter: MosaicParameter
) {
    // Only the start is clamped to 0, and the end is passed as converted.
    var start: Long = TimeUtil.getSToUs(mosaicParameter.startTime)
    val end: Long = TimeUtil.getSToUs(mosaicParameter.endTime)
    if (start < 0) {
        start = 0
    }
    waterMarkRemoveEffect.setInPoint(start)
    waterMarkRemoveEffect.setOutPoint(end)
    // Size and top-left corner are passed as fractions of the GL view. For example, a 200x100
    // mosaic in a 1080x1920 view gives about (0.185, 0.052).
    waterMarkRemoveEffect.setWaterMarkSize(
        Vec2(
            mosaicParameter.mosaicWidth / this.glViewWidth,
            mosaicParameter.mosaicHeight / this.glViewHeight
        )
    )
    waterMarkRemoveEffect.setLeftTopPosition(
        Vec2(
            mosaicParameter.mosaicTopleftX / this.glViewWidth,
            mosaicParameter.mosaicTopleftY / this.glViewHeight
        )
    )
    // Registering on every call keeps the id-to-effect entry current for the lookup in
    // refreshMosaicData.
    this.enEffectManager!!.addMosaicEffect(mosaicParameter.id, waterMarkRemoveEffect)
}

/**
 * Mosaic effects go through the shared effect refresh path with a fixed type argument of 5.
 */
fun EnMediaController.refreshCurrentMosaicFx(
    mMediaDB: MediaDatabase, fxEntity: FxU3DEntity,
    effectOperateType: EffectOperateType
) {
    refreshCurrentFx(mMediaDB, fxEntity, effectOperateType, 5)
}
