/*
 * Builds filter entities for media clips and applies them to the playback engine.
 * addOrUpdateClipFilter and setFilterToAllClip each build a fresh FxFilterEntity. When the
 * material path exists on disk, the entity uses filterId -1 and initFilterEntity reads the folder
 * and its config.json; otherwise it uses the numeric id and an empty path. The delete functions
 * assign an empty entity instead. setFilterToAllClip and deleteAllClipFilters then call
 * refreshAllClipFilter themselves, while single-clip edits only change the data until
 * refreshCurrentClipFilter reapplies it.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import android.text.TextUtils
import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.setClipFilterEffect
import com.obsavel.libenjoyvideoeditor.aeengine.isAeConfig
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxFilterEntity
import com.obsavel.libenjoyvideoeditor.manager.EnEffectManager
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.FileUtil

import hl.productor.aveditor.AimaVideoClip
import hl.productor.fxlib.Utility

import java.io.File
import java.util.ArrayList

import org.json.JSONObject

/**
 * 移除片段滤镜
 */
fun MediaDatabase.deleteClipFilter(mediaClip: MediaClip) {
    //创建一个空实体
    val fxFilterEntity = FxFilterEntity()
    // Nothing here touches the engine, so playback keeps the old filter until
    // refreshCurrentClipFilter runs for this clip.
    mediaClip.fxFilterEntity = fxFilterEntity
}

/**
 * 为片段添加滤镜
 * @param id 滤镜实体ID
 * @param fxId 滤镜ID,滤镜资源路径不存在时使用
 * @param materialPath 滤镜资源路径
 * @param mediaClip 要添加滤镜的媒体片段
 */
fun MediaDatabase.addOrUpdateClipFilter(
    id: Int, fxId: Int, materialPath: String, mediaClip: MediaClip
) {
    //创建一个空实体
    val fxFilterEntity = FxFilterEntity()
    fxFilterEntity.uuid = this.serialUUID
    fxFilterEntity.id = id
    //更新滤镜素材路径
    fxFilterEntity.filterPath = materialPath
    //如果滤镜路径存在,则不使用滤镜id
    if (FileUtil.isExistFile(fxFilterEntity.filterPath)) {
        //自定义资源使用-1作为值
        fxFilterEntity.filterId = -1
        // This runs before the type check below, so it can rewrite filterPath to the .HLFilter
        // file and set type and engine type from config.json.
        initFilterEntity(fxFilterEntity)
    } else {
        //更新滤镜id
        fxFilterEntity.filterId = fxId
        // A built-in filter is identified by fxId alone, so the path is cleared.
        fxFilterEntity.filterPath = ""
    }
    fxFilterEntity.startTime = 0.0f
    // The range runs from 0 to 10000 * 1000000 = 1e10, a fixed span not tied to the clip's own
    // duration.
    fxFilterEntity.endTime = (10000 * 1000000f)
    // For disk filters, type comes from config.json "Type" (0 when absent), so only type-0 filters
    // get the default power of 0.85. Other types keep the entity's own power.
    if (fxFilterEntity.type == 0) {
        fxFilterEntity.filterPower = 0.85f
    }
    mediaClip.fxFilterEntity = fxFilterEntity
}

/**
 * 设置滤镜到所有片段
 * @param materialId 滤镜ID
 * @param materialPath 滤镜资源路径
 */
fun MediaDatabase.setFilterToAllClip(
    materialId: Int, materialPath: String, mediaController: EnMediaController
) {
    val fxFilterEntity = FxFilterEntity()
    fxFilterEntity.uuid = this.serialUUID
    fxFilterEntity.id = materialId
    fxFilterEntity.filterPath = materialPath
    //如果滤镜路径存在,则不使用滤镜id
    if (FileUtil.isExistFile(fxFilterEntity.filterPath)) {
        //自定义资源使用-1作为值
        fxFilterEntity.filterId = -1
        initFilterEntity(fxFilterEntity)
    } else {
        //更新滤镜id
        fxFilterEntity.filterId = materialId
        fxFilterEntity.filterPath = ""
    }
    fxFilterEntity.startTime = 0.0f
    fxFilterEntity.endTime = (10000 * 1000000f)
    if (fxFilterEntity.type == 0) {
        fxFilterEntity.filterPower = 0.85f
    }

    // Every clip holds the same entity object, so changing its fields, such as filterPower,
    // through one clip is seen by all clips until a clip gets a new entity.
    for (mediaClip in clipList) {
        mediaClip.fxFilterEntity = fxFilterEntity
    }
    //refresh filter effect
    mediaController.refreshAllClipFilter(this)
}

/**
 * 移除全部滤镜
 */
fun MediaDatabase.deleteAllClipFilters(mediaController: EnMediaController) {
    // One empty instance is shared by all clips, as in setFilterToAllClip.
    val fxFilterEntity = FxFilterEntity()
    for (mediaClip in clipList) {
        mediaClip.fxFilterEntity = fxFilterEntity
    }
    //refresh filter effect
    mediaController.refreshAllClipFilter(this)
}

/**
 * 初始化滤镜实体:
 * @param fxFilterEntity 滤镜实体
 */
fun MediaDatabase.initFilterEntity(fxFilterEntity: FxFilterEntity) {
    // Any exception, such as malformed JSON or a non-integer "Type", is printed and swallowed, and
    // the entity keeps whatever fields were set before it.
    try {

        val filterPath = fxFilterEntity.filterPath

        // filterPath is used as a directory prefix: file names and "config.json" are appended with
        // no separator, so it must already end with one.
        val file = File(filterPath)
        if (file.exists()) {
            val names = file.list()
            if (names != null) {
                // Scans from the last listed name back and stops at the first match. For example,
                // with ["a.HLFilter", "b.videofx"], b.videofx is found first and the path stays
                // the folder.
                for (i in names.indices.reversed()) {
                    if (names[i].endsWith(".HLFilter")) {
                        // The entity now points at the filter file, but the config.json read below
                        // still uses the local folder path.
                        fxFilterEntity.filterPath = filterPath + names[i]
                        break
                    } else if (names[i].endsWith(".videofx")) {
                        //如果是特效
                        fxFilterEntity.filterPath = filterPath
                        break
                    }
                }

            }

            //读取滤镜的配置文件
            if (FileUtil.isFile(filterPath + "config.json")) {
                //读取滤镜的配置文件
                val settingConfigJson = FileUtil.read(filterPath + "config.json")

                if (!TextUtils.isEmpty(settingConfigJson)) {
                    val json = JSONObject(settingConfigJson)

                    // An AE config sets engine type 3 and resets the path to the folder,
                    // overriding any .HLFilter file chosen above.
                    if (isAeConfig(json)) {
                        fxFilterEntity.setEngineType(3)
                        //是ae类型特效
                        fxFilterEntity.filterPath = filterPath
                    } else {
                        if (json.has("Type")) {
                            fxFilterEntity.type = json.getInt("Type")
                        } else {
                            fxFilterEntity.type = 0
                        }
                        // EngineType is read as a boolean: true maps to engine type 2, false or
                        // absent maps to 1.
                        val engineType = if (json.has("EngineType")) json.getBoolean("EngineType") else false
                        if (engineType) {
                            fxFilterEntity.setEngineType(2)
                        } else {
                            fxFilterEntity.setEngineType(1)
                        }
                    }
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

/**
 * 刷新单个片段的滤镜
 */
fun EnMediaController.refreshCurrentClipFilter(
    mediaClip: MediaClip
) {
    // When there is no track, nothing is applied and the listener is not called.
    val aimaVideoClipList: ArrayList<AimaVideoClip>? = aimaVideoTrack?.clipList
    if (aimaVideoClipList != null) {
        // An index out of range skips the update, but the listener still receives Update.
        if (mediaClip.index >= 0 && aimaVideoClipList.size > mediaClip.index) {
            val aimaVideoClip = aimaVideoClipList.get(mediaClip.index)
            // Filter-keyed effects are cleared first so setClipFilterEffect does not add a second
            // filter to this clip.
            aimaVideoClip.videoEffectMgr.removeAllEffect(EnEffectManager.KEY_FILTER_EFFECT)
            val aspect = Utility.getAspect(glViewWidth, glViewHeight)
            this.setClipFilterEffect(aimaVideoClip, mediaClip, aspect)
        }
        iMediaListener?.onEffectRefreshComplete(EffectOperateType.Update)
    }
}

/**
 * 刷新所有片段滤镜
 * @param mMediaDB 媒体数据
 */
fun EnMediaController.refreshAllClipFilter(mMediaDB: MediaDatabase) {
    // Manager-level filter effects are removed and the database is stored before the loop, which
    // reads clips through fxMediaDatabase.
    enEffectManager.removeAllFilterEffect()
    fxMediaDatabase = mMediaDB
    val aimaVideoClipList: ArrayList<AimaVideoClip>? = aimaVideoTrack?.clipList
    if (aimaVideoClipList != null) {
        for ((index, aimaVideoClip) in aimaVideoClipList.withIndex()) {
            // Engine and database clips are paired by position. Engine clips without a database
            // clip are skipped, and no listener callback follows this refresh.
            val mediaClip = fxMediaDatabase.getClip(index) ?: continue
            aimaVideoClip.videoEffectMgr.removeAllEffect(EnEffectManager.KEY_FILTER_EFFECT)
            val aspect = Utility.getAspect(glViewWidth, glViewHeight)
            this.setClipFilterEffect(aimaVideoClip, mediaClip, aspect)
        }

    }
}

/**
 * 刷新滤镜强度
 * @param mediaClip 片段
 */
fun EnMediaController.refreshClipFilterPower(mediaClip: MediaClip) {
    // The effect is looked up by the clip's serialUUID. Only its power is changed, and nothing
    // happens when no effect is registered under that id.
    val effectFilter = enEffectManager.getFilterEffectById(mediaClip.serialUUID)
    if (effectFilter != null) {
        effectFilter.setPower(mediaClip.fxFilterEntity.filterPower)
    }
}
