/*
 * Creates, times, places and renders fx effects (animated stickers that may carry one sound) on a
 * MediaDatabase timeline. addFxEffect builds an FxU3DEntity from a sound.json folder or an AE
 * config.json, and addFxU3DEntity inserts it into a list kept sorted by gVideoStartTime. It then
 * fits the end between the next fx (or the media end) and sets the sound timings, after which
 * addFxEffect picks an on-screen position. updateFxEffectTime re-clamps trimmed bounds against the
 * neighbours in that sorted list, so entities must enter the list through addFxU3DEntity.
 * refreshCurrentFx then syncs an entity to engine stickers and audio clips kept in enEffectManager
 * under the entity id, choosing the setter by sticker generation; gVideo* fields are milliseconds
 * while startTime and endTime are seconds.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.aeengine.StickerEffectConfig
import com.obsavel.libenjoyvideoeditor.aeengine.readAEEffectConfig
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DEntity
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.getAppContext
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.TimeUtil
import com.obsavel.libgeneral.EnToolScreen

import hl.productor.aveditor.Vec2
import hl.productor.aveditor.Vec3
import hl.productor.aveditor.effect.EngineSticker
import hl.productor.aveditor.opengl.GlUtil

import java.io.File
import java.util.Collections

import org.json.JSONArray
import org.json.JSONObject
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DSoundEntity

var isUpdateFxEffect: Boolean = false
/**
 * addFxU3DEntity refuses a placement when the gap to the next fx start, or to the media end, is
 * shorter than this many milliseconds.
 */
const val EFFECT_MIN_TIME = 150L // 贴纸最短的时间

/**
 * Only the list entry goes; the engine sticker and audio clip are dropped by refreshCurrentFx with
 * EffectOperateType.Delete.
 */
fun MediaDatabase.deleteFx(fxU3DEntity: FxU3DEntity) {
    mMediaCollection.fxU3DEntityList.remove(fxU3DEntity)
}

/**
 * 按时间排位，顶层的FxU3DEntity
 */
fun MediaDatabase.getFxEffectByTime(time: Int): FxU3DEntity? {
    var stickerEntity: FxU3DEntity? = null
    // The query is in milliseconds and the entity bounds are in seconds, so 2500 becomes 2.5f
    // before comparing.
    val currentTime = time / 1000.0f
    for (obj in this.fxU3DEntityList) {
        // The interval is half-open: an fx that ends exactly at the queried time is not a hit, so
        // at a boundary the following fx is found.
        if (currentTime >= obj.startTime && currentTime < obj.endTime) {
            if (stickerEntity == null) {
                stickerEntity = obj
            } else if (obj.sort > stickerEntity.sort) {
                stickerEntity = obj
            }
        }
    }
    // Null when no fx covers the time, which includes an empty list.
    return stickerEntity
}

/**
 * 更新fx特效的开始和结束时间
 * @param mediaController
 * @param curFx 当前要更新的fx
 * @param startTime 新的开始时间
 * @param endTime 新的结束时间
 */
fun MediaDatabase.updateFxEffectTime(
    mediaController: EnMediaController,
    curFx: FxU3DEntity,
    startTime: Long,
    endTime: Long
): Boolean {
    // Returns true only when at least one bound differs from the stored value; unchanged bounds
    // skip the engine refresh.
    var isTrim = false
    // Both handles changed, as when the whole fx is dragged: the end is clamped to the next fx
    // start and the start to the previous fx end, using the start-time order of the list.
    if (endTime != curFx.gVideoEndTime && startTime != curFx.gVideoStartTime) {
        //修改start时间和end时间
        val indz = this.fxU3DEntityList.indexOf(curFx)
        // The last or only fx has no right neighbour, so its requested end is taken as given.
        if (this.fxU3DEntityList.size != 1 && indz != this.fxU3DEntityList.size - 1) {
            curFx.gVideoEndTime = endTime
            val nextFx = this.fxU3DEntityList[indz + 1]
            // Example: the next fx starts at 5000 ms and 6000 is requested; the end becomes 5000,
            // so the two never overlap.
            if (curFx.gVideoEndTime > nextFx.gVideoStartTime) {
                curFx.gVideoEndTime = nextFx.gVideoStartTime
            }
        } else {
            curFx.gVideoEndTime = endTime
        }
        // This mirrors the end clamp: the first fx has no left neighbour, so its requested start
        // is used unchanged.
        if (this.fxU3DEntityList.size != 1 && indz != 0) {
            curFx.gVideoStartTime = startTime
            val preIndex = indz - 1
            if (preIndex >= 0) {
                val prevFx = this.fxU3DEntityList[preIndex]
                // Example: the previous fx ends at 3000 ms and 2500 is requested; the start
                // becomes 3000.
                if (curFx.gVideoStartTime < prevFx.gVideoEndTime) {
                    curFx.gVideoStartTime = prevFx.gVideoEndTime
                }
            }
        } else {
            curFx.gVideoStartTime = startTime
        }
        // The second-based fields are derived from the clamped millisecond values, so they must be
        // set after both clamps.
        curFx.startTime = curFx.gVideoStartTime / 1000.0f
        curFx.endTime = curFx.gVideoEndTime / 1000.0f
        if (curFx.u3dFxSoundArr.size > 0) {
            for (u3DSoundEntity in curFx.u3dFxSoundArr) {
                // Each sound keeps its offset fxStartTime from the fx start, so moving the fx
                // shifts every sound by the same amount.
                u3DSoundEntity.gVideoStartTime = curFx.gVideoStartTime + u3DSoundEntity.fxStartTime
                // A looping sound runs to the fx end. A non-looping one lasts its trimmed length,
                // cut at the fx end: fx 1000–4000 with offset 500 and trim 0–5000 gives 1500–6500,
                // clamped to 4000.
                if (u3DSoundEntity.isLoop) {
                    u3DSoundEntity.gVideoEndTime = curFx.gVideoEndTime
                } else {
                    u3DSoundEntity.gVideoEndTime = u3DSoundEntity.gVideoStartTime + (u3DSoundEntity.end_time - u3DSoundEntity.start_time)
                    if (u3DSoundEntity.gVideoEndTime > curFx.gVideoEndTime) {
                        u3DSoundEntity.gVideoEndTime = curFx.gVideoEndTime
                    }
                }
            }
        }
        isTrim = true
    } else if (endTime != curFx.gVideoEndTime) { //右边的手柄移动
        val indz = this.fxU3DEntityList.indexOf(curFx)
        if (this.fxU3DEntityList.size != 1 && indz != this.fxU3DEntityList.size - 1) {
            curFx.gVideoEndTime = endTime
            val nextFx = this.fxU3DEntityList[indz + 1]
            if (curFx.gVideoEndTime > nextFx.gVideoStartTime) {
                curFx.gVideoEndTime = nextFx.gVideoStartTime
            }
        } else {
            curFx.gVideoEndTime = endTime
        }
        curFx.endTime = curFx.gVideoEndTime / 1000.0f
        if (curFx.u3dFxSoundArr.size > 0) {
            for (u3DSoundEntity in curFx.u3dFxSoundArr) {
                if (u3DSoundEntity.isLoop) {
                    u3DSoundEntity.gVideoEndTime = curFx.gVideoEndTime
                } else {
                    if (!u3DSoundEntity.isLoop && u3DSoundEntity.gVideoEndTime > curFx.gVideoEndTime) {
                        u3DSoundEntity.gVideoEndTime = curFx.gVideoEndTime
                    }
                }
            }
        }
        isTrim = true
    } else if (startTime != curFx.gVideoStartTime) {
        val indz = this.fxU3DEntityList.indexOf(curFx)
        if (this.fxU3DEntityList.size != 1 && indz != 0) {
            curFx.gVideoStartTime = startTime
            val preIndex = indz - 1
            if (preIndex >= 0) {
                val prevFx = this.fxU3DEntityList[preIndex]
                if (curFx.gVideoStartTime < prevFx.gVideoEndTime) {
                    curFx.gVideoStartTime = prevFx.gVideoEndTime
                }
            }
        } else {
            curFx.gVideoStartTime = startTime
        }
        curFx.startTime = curFx.gVideoStartTime / 1000.0f
        if (curFx.u3dFxSoundArr.size > 0) {
            for (u3DSoundEntity in curFx.u3dFxSoundArr) {
                u3DSoundEntity.gVideoStartTime = curFx.gVideoStartTime + u3DSoundEntity.fxStartTime
                if (!u3DSoundEntity.isLoop) {
                    u3DSoundEntity.gVideoEndTime = u3DSoundEntity.gVideoStartTime + (u3DSoundEntity.end_time - u3DSoundEntity.start_time)
                    if (u3DSoundEntity.gVideoEndTime > curFx.gVideoEndTime) {
                        u3DSoundEntity.gVideoEndTime = curFx.gVideoEndTime
                    }
                }
            }
        }
        isTrim = true
    }
    if (isTrim) {
        // Goes through the three-argument overload, so the engine update runs with effect id 9.
        mediaController.refreshCurrentFx(this, curFx, EffectOperateType.Update)
    }
    return isTrim
}

/**
 * 新增fx特效
 *
 * @param fxEffectId   特效的ID
 * @param fxEffectPath 特效的路径
 * @param renderTime   特效开始渲染的时间位置。
 * @param glViewWidth 屏幕视频宽度。
 * @param glViewHeight 屏幕视频高度。
 * @param aeStickerConfig AE特效的配置文件。如果特效属于AE特效，需要传递其配置文件。
 */
fun MediaDatabase.addFxEffect(
    fxEffectId: Int,
    fxEffectPath: String,
    renderTime: Int,
    glViewWidth: Int,
    glViewHeight: Int,
    aeStickerConfig: StickerEffectConfig? = null,
): FxU3DEntity? {
    // The AE builder returns null on a missing or unreadable config; the sound.json builder always
    // returns an entity, whose duration is then checked below.
    val fxU3DEntity: FxU3DEntity
    if (aeStickerConfig != null) {
        fxU3DEntity = getAESticker(
            fxEffectId,
            fxEffectPath,
            aeStickerConfig,
            renderTime,
            glViewWidth,
            glViewHeight
        )
            ?: return null
    } else {
        fxU3DEntity = getFxSoundU3D(
            fxEffectId, fxEffectPath, renderTime,
            glViewWidth, glViewHeight
        )
    }
    // A zero duration is rejected before insertion, so such an entity never reaches the list or
    // the engine.
    if (fxU3DEntity.duration == 0) {
        return null
    }

    // 时间到位或太小导致无法放下，则删除，不再施加。
    val isAdd: Boolean = this.addFxU3DEntity(fxU3DEntity, renderTime)
    if (!isAdd) {
        return null
    }
    // For fxType 2, fxInitGravity sets the position when fxInitIsGravity is 1, and the view centre
    // is used otherwise. Other types keep a preset offset.
    if (fxU3DEntity.fxType == 2) {
        fxU3DEntity.fxIsFadeShow = 0
        if (fxU3DEntity.fxInitIsGravity == 1) {
            // The gravity picks a cell of a 3×3 grid in reading order: rows top, middle, bottom
            // and columns left, centre, right. Edge cells are inset by half the cell size, so 9
            // with a 1080×1920 view and a 200×100 cell gives 980, 1870. Values outside 1–9 leave
            // the offsets untouched.
            when (fxU3DEntity.fxInitGravity) {
                1 -> {
                    fxU3DEntity.offset_x = fxU3DEntity.cellWidth / 2.0f
                    fxU3DEntity.offset_y = fxU3DEntity.cellHeight / 2.0f
                }

                2 -> {
                    fxU3DEntity.offset_x = glViewWidth / 2.0f
                    fxU3DEntity.offset_y = fxU3DEntity.cellHeight / 2.0f
                }

                3 -> {
                    fxU3DEntity.offset_x =
                        glViewWidth - fxU3DEntity.cellWidth / 2.0f
                    fxU3DEntity.offset_y = fxU3DEntity.cellHeight / 2.0f
                }

                4 -> {
                    fxU3DEntity.offset_x = fxU3DEntity.cellWidth / 2.0f
                    fxU3DEntity.offset_y = glViewHeight / 2.0f
                }

                5 -> {
                    fxU3DEntity.offset_x = glViewWidth / 2.0f
                    fxU3DEntity.offset_y = glViewHeight / 2.0f
                }

                6 -> {
                    fxU3DEntity.offset_x =
                        glViewWidth - fxU3DEntity.cellWidth / 2.0f
                    fxU3DEntity.offset_y = glViewHeight / 2.0f
                }

                7 -> {
                    fxU3DEntity.offset_x = fxU3DEntity.cellWidth / 2.0f
                    fxU3DEntity.offset_y =
                        glViewHeight - fxU3DEntity.cellHeight / 2.0f
                }

                8 -> {
                    fxU3DEntity.offset_x = glViewWidth / 2.0f
                    fxU3DEntity.offset_y =
                        glViewHeight - fxU3DEntity.cellHeight / 2.0f
                }

                9 -> {
                    fxU3DEntity.offset_x =
                        glViewWidth - fxU3DEntity.cellWidth / 2.0f
                    fxU3DEntity.offset_y =
                        glViewHeight - fxU3DEntity.cellHeight / 2.0f
                }
            }
        } else {
            // Without gravity the effect is placed at the view centre, for example 540, 960 for a
            // 1080×1920 view.
            var offset_x = 0f
            var offset_y = 0f
            if (offset_x == 0f && offset_y == 0f) {
                offset_x = (glViewWidth / 2.0f)
                offset_y = (glViewHeight / 2.0f)
            } else {
                offset_x = offset_x
                offset_y = offset_y
                if (offset_x > glViewWidth) {
                    offset_x = glViewWidth.toFloat()
                }
                if (offset_y > glViewHeight) {
                    offset_y = glViewHeight.toFloat()
                }
            }
            fxU3DEntity.offset_x = offset_x
            fxU3DEntity.offset_y = offset_y
        }
    } else {
        // An offset of 0,0 counts as unset and is replaced by the centre; any other preset offset
        // is kept.
        if (fxU3DEntity.offset_x == 0f && fxU3DEntity.offset_y == 0f) {
            fxU3DEntity.offset_x = (glViewWidth / 2.0f)
            fxU3DEntity.offset_y = (glViewHeight / 2.0f)
        }
    }
    return fxU3DEntity
}

/**
 * 获取fx特效的参数（FxU3dEntity）
 *
 * @param fxEffectId   特效的ID
 * @param fxEffectPath 特效的路径
 * @param renderTime   特效开始渲染的时间位置。
 * @param glViewWidth 屏幕视频宽度。
 * @param glViewHeight 屏幕视频高度。
 */
fun MediaDatabase.getFxSoundU3D(
    fxEffectId: Int,
    fxEffectPath: String,
    renderTime: Int,
    glViewWidth: Int,
    glViewHeight: Int
): FxU3DEntity {
    // Any read or parse failure below is caught and printed, and the entity comes back with
    // whatever fields were set before the failure.
    val fxU3DEntity = FxU3DEntity()
    fxU3DEntity.fxId = fxEffectId
    // The path ends with a separator so that file names from the config can be appended directly.
    fxU3DEntity.u3dFxPath = fxEffectPath + File.separator
    // renderTime is converted from milliseconds to seconds; gVideoStartTime is set later by
    // addFxU3DEntity.
    fxU3DEntity.startTime = (renderTime / 1000.0f)
    val efffectConfig: String?
    try {
        efffectConfig = fxU3DEntity.u3dFxPath?.let {
            FileUtil.read(it + "sound.json")
        }
        if (efffectConfig != null) {
            val configJson = JSONObject(efffectConfig)
            val has = configJson.has("duration")
            // Defaults for absent keys: duration 0 (which addFxEffect rejects), type 1, editorTime
            // 0, width 1, height 0, scale 1, gravity 5, isGravity 1.
            val durationTime = if (has) configJson.getInt("duration") else 0
            fxU3DEntity.duration = durationTime
            val fxType = if (configJson.has("type")) configJson.getInt("type") else 1
            fxU3DEntity.fxType = fxType
            fxU3DEntity.fxEditorTime = (
                    if (configJson.has("editorTime")) configJson.getInt("editorTime") / 1000.0f else 0.0f)
            fxU3DEntity.fxWidth = if (configJson.has("width"))
                configJson.getDouble("width").toFloat() else 1f
            fxU3DEntity.fxHeight = (
                    if (configJson.has("height")) configJson.getDouble("height")
                        .toFloat() else 0f
                    )
            fxU3DEntity.fxInitScale = (
                    if (configJson.has("scale")) configJson.getDouble("scale").toFloat() else 1f
                    )
            fxU3DEntity.fxInitGravity = (
                    if (configJson.has("gravity")) configJson.getInt("gravity") else 5
                    )
            fxU3DEntity.fxInitIsGravity = (
                    if (configJson.has("isGravity")) configJson.getInt("isGravity") else 1
                    )
            // EngineType is a JSON boolean but is stored as 2 when true and 1 otherwise;
            // refreshCurrentFx picks the sticker generation from it.
            val engineType = if (configJson.has("EngineType"))
                configJson.getBoolean("EngineType") else false
            fxU3DEntity.engineType = if (engineType) 2 else 1
            // Sizing uses the device screen width, and glViewWidth only when the screen width
            // reads 0.
            var viewWidth = EnToolScreen.getScreenWidth(getAppContext())
            if (viewWidth == 0) {
                viewWidth = glViewWidth
            }
            // fxScale maps the config width onto fxInitScale times the view width. A 1080 screen,
            // scale 0.5 and width 540 give twidth 540 and fxScale 1.0, so cellWidth is 540; a
            // height of 300 gives cellHeight 300.
            val twidth = viewWidth * fxU3DEntity.fxInitScale
            val tscale = twidth / fxU3DEntity.fxWidth
            fxU3DEntity.fxScale = (tscale)
            fxU3DEntity.fx_width = (Math.round(fxU3DEntity.fxWidth * fxU3DEntity.fxScale))
            fxU3DEntity.fx_height = (Math.round(fxU3DEntity.fxHeight * fxU3DEntity.fxScale))
            fxU3DEntity.cellWidth = (Math.round(fxU3DEntity.fxWidth * fxU3DEntity.fxScale).toFloat())
            fxU3DEntity.cellHeight = (Math.round(fxU3DEntity.fxHeight * fxU3DEntity.fxScale).toFloat())
            // These ratios use glViewWidth, not the screen width used above. A 540 cell in a
            // 720×1280 view gives normalizedWidth 0.75 and normalizedHeightAssociate 0.75·720/1280
            // = 0.421875.
            fxU3DEntity.normalizedWidth = (fxU3DEntity.cellWidth / glViewWidth.toFloat())
            fxU3DEntity.normalizedHeightAssociate = (
                    fxU3DEntity.normalizedWidth * glViewWidth / glViewHeight.toFloat()
                    )
            fxU3DEntity.normalizedHeight = (
                    fxU3DEntity.cellHeight / glViewHeight.toFloat()
                    )
            // getJSONArray throws when "sounds" is absent; the outer catch then returns an entity
            // that already has all its sizing fields and no sound.
            val soundListJsonArr: JSONArray = configJson.getJSONArray("sounds")
            if (soundListJsonArr.length() > 0) {
                val i = 0
                // Only index 0 is read, so any further sounds in the array are ignored.
                val jsonObj: JSONObject = soundListJsonArr.getJSONObject(i)
                val u3DSoundEntity = FxU3DSoundEntity()
                u3DSoundEntity.uuid = serialUUID
                u3DSoundEntity.path =
                    (fxU3DEntity.u3dFxPath + jsonObj.getString("file"))
                u3DSoundEntity.fxStartTime = jsonObj.getInt("start")
                // A mode of 1 marks the sound as looping.
                u3DSoundEntity.isLoop = (jsonObj.getInt("mode") == 1)
                u3DSoundEntity.volume = 100
                u3DSoundEntity.start_time = (
                        if (jsonObj.has("start_time")) jsonObj.getLong("start_time") else 0L
                        )
                u3DSoundEntity.end_time = (
                        if (jsonObj.has("end_time")) jsonObj.getLong("end_time") else 0L
                        )
                u3DSoundEntity.volume_fixed = jsonObj.has("volume_fixed") &&
                        jsonObj.getInt("volume_fixed") == 1
                // This is taken before probing, so only a missing end_time is replaced by the
                // measured file length; an explicit end_time is kept.
                val isEndTimeZero = u3DSoundEntity.end_time == 0L
                try {
                    u3DSoundEntity.duration = Tools.getAudioRealDuration(u3DSoundEntity.path)
                    if (isEndTimeZero) {
                        u3DSoundEntity.end_time = u3DSoundEntity.duration
                    }
                } catch (e: Exception) {
                    // A failed duration probe is only printed. An absent end_time then stays 0 and
                    // the sound span can come out empty, which initFxSoundEffect widens to 150 ms.
                    e.printStackTrace()
                }
                // The sound is attached even when the duration probe failed.
                fxU3DEntity.u3dFxSoundArr.add(u3DSoundEntity)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return fxU3DEntity
}

/**
 * 获取fx特效的参数（FxU3dEntity）
 *
 * @param fxEffectId   特效的ID
 * @param fxEffectPath 特效的路径
 * @param stickerConfig   特效的配置文件
 * @param renderTime   特效开始渲染的时间位置。
 * @param glViewWidth 屏幕视频宽度。
 * @param glViewHeight 屏幕视频高度。
 */
fun MediaDatabase.getAESticker(
    fxEffectId: Int,
    fxEffectPath: String,
    stickerConfig: StickerEffectConfig,
    renderTime: Int,
    glViewWidth: Int,
    glViewHeight: Int
): FxU3DEntity? {
    // Returns null when config.json is missing, when readAEEffectConfig yields null, or when
    // anything inside the try throws.
    val fxU3DEntity = FxU3DEntity()
    fxU3DEntity.fxId = fxEffectId
    // The folder is the path cut at its last '/' with no trailing slash, which is why config.json
    // is joined with "/".
    fxU3DEntity.u3dFxPath =
        fxEffectPath.substring(0, fxEffectPath.lastIndexOf("/"))
    fxU3DEntity.startTime = (renderTime / 1000.0f)
    val efffectConfig: String?
    try {
        efffectConfig = FileUtil.read(fxU3DEntity.u3dFxPath + "/config.json")
        if (efffectConfig == null) {
            return null
        }
        val aeEffectConfig =
            readAEEffectConfig(efffectConfig, fxU3DEntity.u3dFxPath ?: "", fxEffectId)
        if (aeEffectConfig == null) {
            return null
        }
        fxU3DEntity.duration = (aeEffectConfig.duration)
        // An editable config gives fxType 2, so addFxEffect applies gravity placement to it.
        if (stickerConfig.editable) {
            fxU3DEntity.fxType = 2
        } else {
            fxU3DEntity.fxType = 1
        }
        // 传递的是一个0-1的值，表示占视频比例多少。即在视频中的宽占比
        fxU3DEntity.fxWidth =
            aeEffectConfig.compositeWidth.toFloat() / glViewWidth
        // Example: a 540 px composite in a 1080-wide view gives fxWidth 0.5; the height uses
        // glViewHeight in the same way.
        fxU3DEntity.fxHeight =
            aeEffectConfig.compositeHeight.toFloat() / glViewHeight
        fxU3DEntity.fxInitScale = 1f
        // A value of 3 is not 2, so on Add, refreshCurrentFx creates this entity's sticker with
        // addEngineSticker(effectId, 1). No sound entries or cell size are set on this path.
        fxU3DEntity.engineType = 3
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
    return fxU3DEntity
}

/**
 * 将fx加入列表并计算起止时间，空间不足时移除并返回false
 */
fun MediaDatabase.addFxU3DEntity(fx: FxU3DEntity, time: Int): Boolean {

    // The start is set before sorting because the comparator orders by it.
    fx.gVideoStartTime = time.toLong()
    this.mMediaCollection.fxU3DEntityList.add(fx)
    // The sort keeps the list ordered by start time, which every next/previous lookup in this
    // method and in updateFxEffectTime depends on.
    Collections.sort(
        this.mMediaCollection.fxU3DEntityList,
        Comparator { o1, o2 -> o1.gVideoStartTime.toInt().compareTo(o2.gVideoStartTime.toInt()) })

    val fxIndex = this.mMediaCollection.fxU3DEntityList.indexOf(fx)
    val fxListSize = this.mMediaCollection.fxU3DEntityList.size // fx已经被加入到列表
    // mediaTotalTime is multiplied by 1000 to match the millisecond timeline bound.
    val maxTotalTime = (this.mediaTotalTime * 1000).toLong()
    if (fxListSize != 1 && fxIndex != fxListSize - 1) {
        val nextFx = this.mMediaCollection.fxU3DEntityList[fxIndex + 1]
        // Example: the next fx starts at 3100 and the insert is at 3000, a 100 ms gap below 150,
        // so the entity is taken out again and false is returned.
        if ((nextFx.gVideoStartTime - time < EFFECT_MIN_TIME)) {
            this.mMediaCollection.fxU3DEntityList.remove(fx)
            return false
        }
        // The end is start plus duration, cut at the next start: start 3000, duration 2000 and
        // next 4000 give an end of 4000.
        fx.gVideoEndTime = (fx.gVideoStartTime + fx.duration)
        if (fx.gVideoEndTime > nextFx.gVideoStartTime) {
            fx.gVideoEndTime = nextFx.gVideoStartTime
        }
    } else {
        // When the entity is last in the list it needs 150 ms before the media end: with 10 s of
        // media, an insert at 9900 is rejected.
        if ((maxTotalTime - time < EFFECT_MIN_TIME)) {
            this.mMediaCollection.fxU3DEntityList.remove(fx)
            return false
        }
        fx.gVideoEndTime = (fx.gVideoStartTime + fx.duration)
        if (fx.gVideoEndTime > maxTotalTime) {
            fx.gVideoEndTime = maxTotalTime
        }
    }
    fx.startTime = (fx.gVideoStartTime / 1000.0f)
    fx.endTime = (fx.gVideoEndTime / 1000.0f)
    // Sound timing follows the same rules as in updateFxEffectTime: an offset from the fx start,
    // and either looping to the fx end or the trimmed length clamped to it.
    if (fx.u3dFxSoundArr.size > 0) {
        for (u3DFxU3DEntity in fx.u3dFxSoundArr) {
            u3DFxU3DEntity.gVideoStartTime = fx.gVideoStartTime + u3DFxU3DEntity.fxStartTime
            if (!u3DFxU3DEntity.isLoop) {
                u3DFxU3DEntity.gVideoEndTime =
                    u3DFxU3DEntity.gVideoStartTime + (u3DFxU3DEntity.end_time - u3DFxU3DEntity.start_time)
                if (u3DFxU3DEntity.gVideoEndTime > fx.gVideoEndTime) {
                    u3DFxU3DEntity.gVideoEndTime = fx.gVideoEndTime
                }
            } else {
                u3DFxU3DEntity.gVideoEndTime = fx.gVideoEndTime
            }
        }
    }
    // The ids are set only after a successful placement. The same serialUUID value keys the engine
    // objects in enEffectManager (id) and the stacking in getFxEffectByTime (sort).
    val uuid: Int = serialUUID
    fx.uuid = (uuid)
    fx.id = (uuid)
    fx.sort = (uuid)
    return true
}

/**
 * 刷新并重绘
 */
fun EnMediaController.refreshCurrentFx(
    mMediaDB: MediaDatabase,
    fxStickerEntity: FxU3DEntity,
    effectOperateType: EffectOperateType
) {
    // Fixes the effect id at 9, which selects the uniform-scale branch in setFxEffectParamsEng2.
    refreshCurrentFx(mMediaDB, fxStickerEntity, effectOperateType, 9)
}

fun EnMediaController.refreshCurrentFx(
    mMediaDB: MediaDatabase,
    fxU3DEntity: FxU3DEntity,
    effectOperateType: EffectOperateType,
    effectId: Int
) { // 绑定到当前类
    // The database is stored on the controller before any engine work.
    fxMediaDatabase = mMediaDB
    // Both lookups use fxU3DEntity.id, so they find nothing for an entity that has not been
    // through addFxU3DEntity.
    var engineEffect = enEffectManager.getFxEffectById(effectId, fxU3DEntity.id)
    var aimaAudioClip = enEffectManager.getFxSoundEffectById(fxU3DEntity.id)
    // Delete unregisters the sticker and clip from enEffectManager and detaches them. The entity
    // stays in the database list, which deleteFx handles.
    if (effectOperateType == EffectOperateType.Delete) {
        enEffectManager.removeFxEffect(effectId, fxU3DEntity.id)
        enEffectManager.removeFxSoundEffect(fxU3DEntity.id)
        if (engineEffect != null) {
            engineEffect!!.removeFromParent()
        }
        if (aimaAudioClip != null) {
            aimaAudioClip!!.removeFromParent()
        }
    } else {
        // Only Add creates engine objects. Update with no registered sticker changes no sticker
        // and only retimes an existing clip.
        if (effectOperateType == EffectOperateType.Add) {
            if (fxU3DEntity.u3dFxPath != null) {
                // A new sticker is generation 2 when the entity's engineType is 2 and generation 1
                // otherwise. initFxSoundEffect sets its clip timing, so the retiming block below
                // is skipped because the local clip is still null.
                if (engineEffect == null) {
                    engineEffect = if (fxU3DEntity.engineType == 2) {
                        timeline.getVideoStickerMgr().addEngineSticker(effectId, 2)
                    } else {
                        timeline.getVideoStickerMgr().addEngineSticker(effectId, 1)
                    }
                    initFxSoundEffect(fxU3DEntity)
                } else if (engineEffect!!.engineType == 1 && fxU3DEntity.engineType == 2) { // 引擎类型更改了，该特效必须移除并重新绘制。
                    enEffectManager.removeFxEffect(effectId, fxU3DEntity.id)
                    engineEffect!!.removeFromParent()
                    if (aimaAudioClip != null) {
                        aimaAudioClip!!.removeFromParent()
                    }
                    engineEffect = timeline.getVideoStickerMgr().addEngineSticker(effectId, 2)
                    initFxSoundEffect(fxU3DEntity)
                } else if (engineEffect!!.engineType == 2 && fxU3DEntity.engineType != 2) {
                    enEffectManager.removeFxEffect(effectId, fxU3DEntity.id)
                    engineEffect!!.removeFromParent()
                    if (aimaAudioClip != null) {
                        aimaAudioClip!!.removeFromParent()
                    }
                    engineEffect = timeline.getVideoStickerMgr().addEngineSticker(effectId, 1)
                    initFxSoundEffect(fxU3DEntity)
                }
            }
        }
        // A negative start is clamped before either setter turns it into an inPoint.
        if (fxU3DEntity.startTime < 0) {
            fxU3DEntity.startTime = 0f
        }
        // The sticker's own engineType, not the entity's, picks the setter; both setters register
        // the sticker under effectId and id.
        if (engineEffect != null) {
            if (engineEffect!!.engineType == 2) { // 2代模式
                setFxEffectParamsEng2(engineEffect!!, fxU3DEntity, effectId)
            } else { // 1代模式
                setFxEffectParams(engineEffect!!, fxU3DEntity, effectId)
            }
        }
        if (aimaAudioClip != null) {
            // 只处理第一个音效
            for (fxU3DSoundEntity in fxU3DEntity.u3dFxSoundArr) {
                // This is the same 150 ms floor as in initFxSoundEffect, so track out always lands
                // after track in; trim points are not touched on update.
                if (fxU3DSoundEntity.gVideoEndTime <= fxU3DSoundEntity.gVideoStartTime) {
                    fxU3DSoundEntity.gVideoEndTime =
                        (fxU3DSoundEntity.gVideoStartTime + 150)
                }
                aimaAudioClip!!.setTrackIn(
                    TimeUtil.getMsToUs(fxU3DSoundEntity.gVideoStartTime)
                )
                aimaAudioClip.setTrackOut(
                    TimeUtil.getMsToUs(fxU3DSoundEntity.gVideoEndTime)
                )
                break
            }
        }
    }
    // The listener is notified for every operation type, even when no engine object changed.
    if (iMediaListener != null) {
        iMediaListener!!.onEffectRefreshComplete(effectOperateType)
    }
}

/**
 * 设置fx特效的绑定，使用前引擎要绑定自定义参数（引擎2代新增fx处理方法更新）
 */
fun EnMediaController.setFxEffectParamsEng2(
    engineSticker: EngineSticker,
    fxU3DEntity: FxU3DEntity,
    effectId: Int
) {
    // This edits the entity itself: a negative start is clamped and an empty span is widened to
    // 0.1 s, so 2.0–2.0 becomes 2.0–2.1.
    if (fxU3DEntity.startTime < 0) {
        fxU3DEntity.startTime = 0f
    }

    if (fxU3DEntity.endTime <= fxU3DEntity.startTime) {
        fxU3DEntity.endTime = (fxU3DEntity.startTime + 0.1f)
    }
    // Seconds are converted to engine microseconds.
    engineSticker.inPoint = TimeUtil.getSToUs(fxU3DEntity.startTime)
    engineSticker.outPoint = TimeUtil.getSToUs(fxU3DEntity.endTime)
    // The default editorTime of 0 passes this check; only a negative value skips it.
    if (fxU3DEntity.fxEditorTime >= 0) {
        engineSticker.setJsonEditorTime(
            TimeUtil.getSToUs(fxU3DEntity.fxEditorTime)
        )
    }
    // Generation 2 reads "1.videofx" from the fx folder, and "1.webp" only when that file exists.
    engineSticker.setEng23VideoFxFile(fxU3DEntity.u3dFxPath + "/1.videofx")
    // 文件存在则传过去
    if (FileUtil.isFile(fxU3DEntity.u3dFxPath + "/1.webp")) {
        engineSticker.setEng2Webp(fxU3DEntity.u3dFxPath + "/1.webp", true)
    }
    engineSticker.setJsonDuration(
        TimeUtil.getMsToUs(fxU3DEntity.duration.toLong())
    )
    // For sound.json effects the aspect comes from the config pixel sizes, and for AE effects from
    // view ratios.
    engineSticker.setJsonAspect(Vec2(fxU3DEntity.fxWidth, fxU3DEntity.fxHeight))
    engineSticker.setJsonScale(fxU3DEntity.fxInitScale)
    //图片的旋转角度
    engineSticker.setRotateDegree((GlUtil.rotateNormal((fxU3DEntity.rotate_rest).toInt())).toFloat())
    //图片的位移
    val position = Vec3(
        (fxU3DEntity.offset_x / glViewWidth),
        fxU3DEntity.offset_y / glViewHeight, 0f
    )
    // The position is normalised to the GL view: an offset of 540,960 in 1080×1920 gives 0.5,0.5.
    engineSticker.setPosition(position, false)

    // With id 9, fxScale is divided by the base scale recomputed from glViewWidth. fxScale 1.0,
    // glViewWidth 1080, fxInitScale 0.5 and fxWidth 540 give 1.0, and a narrower GL view than the
    // screen gives more than 1. Other ids use cellWidth and cellHeight over the same base.
    if (effectId == 9) {
        val scale: Float =
            (fxU3DEntity.fxScale / (glViewWidth * fxU3DEntity.fxInitScale / fxU3DEntity.fxWidth))
        val vecScale = Vec2(scale, (scale))
        engineSticker.setScale(vecScale)
    } else {
        val scale: Float =
            (glViewWidth * fxU3DEntity.fxInitScale / fxU3DEntity.fxWidth)
        val vecScale =
            Vec2((fxU3DEntity.cellWidth / scale), (fxU3DEntity.cellHeight / scale))
        engineSticker.setScale(vecScale)
    }

    // Registration comes last and keys the sticker by effectId and the entity id, which
    // refreshCurrentFx looks up next time.
    enEffectManager.addFxEffect(effectId, fxU3DEntity.id, engineSticker)
}

/**
 * 设置fx特效的绑定，使用前引擎要绑定自定义参数
 */
fun EnMediaController.setFxEffectParams(
    engineSticker: EngineSticker, fxU3DEntity: FxU3DEntity, effectId: Int
) {
    // Unlike generation 2, an empty time span is not widened here; only a negative start is
    // clamped.
    if (fxU3DEntity.startTime < 0) {
        fxU3DEntity.startTime = 0f
    }
    engineSticker.inPoint = TimeUtil.getSToUs(fxU3DEntity.startTime)
    engineSticker.outPoint = TimeUtil.getSToUs(fxU3DEntity.endTime)
    if (fxU3DEntity.fxEditorTime >= 0) {
        engineSticker.setJsonEditorTime(
            TimeUtil.getSToUs(fxU3DEntity.fxEditorTime)
        )
    }
    // Generation 1 reads the effect folder directly, and fxType 2 is passed as the local-fx flag.
    engineSticker.setEng1EffectDir(fxU3DEntity.u3dFxPath)
    engineSticker.setEng1LocalFx(fxU3DEntity.fxType == 2)
    engineSticker.setJsonDuration(
        TimeUtil.getMsToUs(fxU3DEntity.duration.toLong())
    )
    engineSticker.setJsonAspect(Vec2(fxU3DEntity.fxWidth, fxU3DEntity.fxHeight))
    engineSticker.setJsonScale(fxU3DEntity.fxInitScale)
    //图片的旋转角度
    engineSticker.setRotateDegree((GlUtil.rotateNormal((fxU3DEntity.rotate_rest).toInt())).toFloat())
    //图片的位移
    val position = Vec3(
        fxU3DEntity.offset_x / glViewWidth,
        fxU3DEntity.offset_y / glViewHeight, 0f
    )
    engineSticker.setPosition(position, false)

    // The scale is always the uniform formula, whatever the effectId; see the id-9 example in
    // setFxEffectParamsEng2.
    val scale =
        (fxU3DEntity.fxScale / (glViewWidth * fxU3DEntity.fxInitScale / fxU3DEntity.fxWidth))
    val vecScale = Vec2(scale, (scale))
    engineSticker.setScale(vecScale)

    enEffectManager.addFxEffect(effectId, fxU3DEntity.id, engineSticker)
}

/**
 * 添加fx音效，只处理第一个音效
 *
 */
fun EnMediaController.initFxSoundEffect(curFx: FxU3DEntity) {
    // The break at the loop end means only the first sound gets a clip. Negative times are clamped
    // and an empty span is widened to 150 ms before the clip is created.
    for (fxU3DSoundEntity in curFx.u3dFxSoundArr) {
        if (fxU3DSoundEntity.start_time < 0) {
            fxU3DSoundEntity.start_time = 0
        }
        if (fxU3DSoundEntity.gVideoStartTime < 0) {
            fxU3DSoundEntity.gVideoStartTime = 0
        }
        if (fxU3DSoundEntity.gVideoEndTime <= fxU3DSoundEntity.gVideoStartTime) {
            fxU3DSoundEntity.gVideoEndTime =
                (fxU3DSoundEntity.gVideoStartTime + 150)
        }
        // If appendClip yields null, nothing is registered and the fx plays without sound.
        val aimaAudioClip = fxSoundAudioTrack.appendClip(fxU3DSoundEntity.path)
        if (aimaAudioClip != null) {
            aimaAudioClip.setTrackIn(
                TimeUtil.getMsToUs(fxU3DSoundEntity.gVideoStartTime)
            )
            aimaAudioClip.setTrackOut(
                TimeUtil.getMsToUs(fxU3DSoundEntity.gVideoEndTime)
            )
            // Trim points select the part of the audio file from start_time to end_time, both
            // converted from milliseconds to microseconds.
            aimaAudioClip.setTrimIn(
                TimeUtil.getMsToUs(fxU3DSoundEntity.start_time)
            )
            aimaAudioClip.setTrimOut(
                TimeUtil.getMsToUs(fxU3DSoundEntity.end_time)
            )
            aimaAudioClip.setLoop(fxU3DSoundEntity.isLoop)
            // The stored volume is 0–100 and the clip takes 0–1, so 100 becomes 1.0.
            val volume = fxU3DSoundEntity.volume / 100.0f
            aimaAudioClip.setVolume(volume.toDouble())
            enEffectManager.addFxSoundEffect(curFx.id, aimaAudioClip)
        }
        break
    }
}

/**
 * Updates only the first sound's stored volume and the clip, with 50 becoming 0.5. Nothing is
 * stored when no clip is registered for the fx id.
 */
fun EnMediaController.refreshFxSoundVolume(fxU3DEntity: FxU3DEntity, volume: Int) {
    val aimaAudioClip = enEffectManager.getFxSoundEffectById(fxU3DEntity.id)
    if (aimaAudioClip != null) {
        for (fxU3DSoundEntity in fxU3DEntity.u3dFxSoundArr) {
            fxU3DSoundEntity.volume = volume
            break
        }
        aimaAudioClip.setVolume((volume / 100.0f).toDouble())
    }
}
