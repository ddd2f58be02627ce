/*
 * Keeps the database's filter list as non-overlapping time spans in milliseconds, sorted by start.
 * Adding a filter resolves it from an existing material file or from a numeric effect id. It then
 * places the filter at the given render time with a default 2000 ms span, clipped to the next
 * filter or the project end, and rejects it when the free gap is below EFFECT_MIN_TIME. Trimming
 * clamps a new end to the next filter's start and a new start to the previous filter's end, keeps
 * the seconds fields in step, and asks the controller to refresh only when a bound changed.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxFilterEntity
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.FileUtil

import java.util.Collections
import java.util.Comparator

fun MediaDatabase.getFxFilterEntityByTime(time: Int): FxFilterEntity? {
    var filterEntity: FxFilterEntity? = null
    this.filterList.forEach {
        // Both ends are inclusive; the first match in list order wins, which is the earliest start
        // because the list is kept sorted, or null when nothing covers the time.
        if (time >= it.gVideoStartTime && time <= it.gVideoEndTime) {
            if (filterEntity == null) {
                filterEntity = it
            }
        }
    }
    return filterEntity
}

/**
 * 删除Filter
 *
 */
fun MediaDatabase.deleteFilter(fxFilterEntity: FxFilterEntity) {
    this.filterList.remove(fxFilterEntity)
}

fun MediaDatabase.addFilter(id: Int, fxId: Int,
                            materialPath: String,
                            renderTime: Int): FxFilterEntity? {
    val fxFilterEntity = FxFilterEntity()
    fxFilterEntity.id = id
    fxFilterEntity.filterPath = materialPath
    // An existing file wins: filterId -1 marks a file-based filter that initFilterEntity fills in;
    // otherwise the effect id is kept and the path cleared.
    if (FileUtil.isExistFile(fxFilterEntity.filterPath)) {
        fxFilterEntity.filterId = -1
        this.initFilterEntity(fxFilterEntity)
    } else {
        fxFilterEntity.filterId = fxId
        fxFilterEntity.filterPath = ""
    }
    // Filters whose type is 0 after that step get a default strength of 0.85.
    if (fxFilterEntity.type == 0) {
        fxFilterEntity.filterPower = 0.85f
    }
    // On failure addFilterEntity has already taken the entity back out of the list.
    if (!this.addFilterEntity(fxFilterEntity, renderTime)) {
        return null
    }
    return fxFilterEntity
}

fun MediaDatabase.updateFilter(id: Int, fxId: Int,
                               materialPath: String, fxFilterEntity: FxFilterEntity): FxFilterEntity? {
    // Same resolution as addFilter, but the entity's list position and times are left untouched
    // and the same object is returned.
    fxFilterEntity.id = id
    fxFilterEntity.filterPath = materialPath
    if (FileUtil.isExistFile(fxFilterEntity.filterPath)) {
        fxFilterEntity.filterId = -1
        this.initFilterEntity(fxFilterEntity)
    } else {
        fxFilterEntity.filterId = fxId
        fxFilterEntity.filterPath = ""
    }
    if (fxFilterEntity.type == 0) {
        fxFilterEntity.filterPower = 0.85f
    }
    return fxFilterEntity

}

/**
 * 更新当前滤镜时间
 */
fun MediaDatabase.updateFilterTime(mediaController: EnMediaController,
                                   filterEntity: FxFilterEntity,
                                   startTime: Long, endTime: Long): Boolean {
    var isTrim = false
    // Three cases: both ends moved, only the end moved, or only the start moved; neighbors are
    // found by list position, which follows start order.
    if (endTime != filterEntity.gVideoEndTime && startTime != filterEntity.gVideoStartTime) {
        var indz = this.filterList.indexOf(filterEntity)
        // The last filter has no right neighbor, so its end is taken as given; otherwise the end
        // stops at the next start, e.g. a requested 6000 with the next filter at 5000 gives 5000.
        if (this.filterList.size == 1 || indz == this.filterList.size - 1) {
            filterEntity.gVideoEndTime = endTime
        } else {
            filterEntity.gVideoEndTime = endTime
            var nextFilter: FxFilterEntity = this.filterList.get(indz + 1)
            if (filterEntity.gVideoEndTime > nextFilter.gVideoStartTime) {
                filterEntity.gVideoEndTime = nextFilter.gVideoStartTime
            }
        }
        // The first filter takes its start as given; any other filter cannot begin before the
        // previous filter's end.
        if (this.filterList.size == 1 || indz == 0) {
            filterEntity.gVideoStartTime = startTime
        } else {
            filterEntity.gVideoStartTime = startTime
            var prevFilter: FxFilterEntity = this.filterList.get(indz - 1)
            if (filterEntity.gVideoStartTime < prevFilter.gVideoEndTime) {
                filterEntity.gVideoStartTime = prevFilter.gVideoEndTime
            }
        }
        // The seconds fields are derived from the ms fields so both stay in step.
        filterEntity.startTime = filterEntity.gVideoStartTime / 1000f
        filterEntity.endTime = filterEntity.gVideoEndTime / 1000f
        isTrim = true
    } else if (endTime != filterEntity.gVideoEndTime) {
        var indz = this.filterList.indexOf(filterEntity)
        if (this.filterList.size == 1 || indz == this.filterList.size - 1) {
            filterEntity.gVideoEndTime = endTime
        } else {
            filterEntity.gVideoEndTime = endTime
            var nextFilter: FxFilterEntity = this.filterList.get(indz + 1)
            if (filterEntity.gVideoEndTime > nextFilter.gVideoStartTime) {
                filterEntity.gVideoEndTime = nextFilter.gVideoStartTime
            }
        }
        filterEntity.endTime = filterEntity.gVideoEndTime / 1000f
        isTrim = true
    } else if (startTime != filterEntity.gVideoStartTime) {
        var indz = this.filterList.indexOf(filterEntity)
        if (this.filterList.size == 1 || indz == 0) {
            filterEntity.gVideoStartTime = startTime
        } else {
            filterEntity.gVideoStartTime = startTime
            var prevFilter: FxFilterEntity = this.filterList.get(indz - 1)
            if (filterEntity.gVideoStartTime < prevFilter.gVideoEndTime) {
                filterEntity.gVideoStartTime = prevFilter.gVideoEndTime
            }
        }
        filterEntity.startTime = filterEntity.gVideoStartTime / 1000f
        isTrim = true
    }
    // The controller refresh runs, and true is returned, only when some bound changed.
    if (isTrim) {
        mediaController.refreshCurrentFilter(this, filterEntity, EffectOperateType.Update)
    }
    return isTrim
}

fun MediaDatabase.addFilterEntity(filterEntity: FxFilterEntity,
                                  time: Int): Boolean {
    // The start is set before sorting so the entity lands in start order; the comparator compares
    // starts narrowed to Int.
    filterEntity.gVideoStartTime = time.toLong()
    this.mMediaCollection.filterList.add(filterEntity)
    Collections.sort(this.mMediaCollection.filterList,
            object : Comparator<FxFilterEntity> {
                override fun compare(
                        o1: FxFilterEntity?,
                        o2: FxFilterEntity?
                ): Int {
                    return o1!!.gVideoStartTime.toInt().compareTo(o2!!.gVideoStartTime.toInt())
                }
            })
    // The index after sorting shows whether another filter follows this one.
    val fxIndex = this.mMediaCollection.filterList
            .indexOf(filterEntity)
    val fxListSize =
            this.mMediaCollection.filterList.size
    val maxTotalTime = (this.mediaTotalTime * 1000).toLong()
    if (fxListSize == 1 || fxIndex == fxListSize - 1) {
        // As the last filter it needs at least EFFECT_MIN_TIME before the project end, or it is
        // removed and false is returned.
        if ((maxTotalTime - time.toLong() < EFFECT_MIN_TIME)) {
            this.mMediaCollection.filterList.remove(filterEntity)
            return false
        }
        // Default length of 2000 ms, clipped to the project end.
        filterEntity.gVideoEndTime = filterEntity.gVideoStartTime + 2000
        if (filterEntity.gVideoEndTime > maxTotalTime) {
            filterEntity.gVideoEndTime = maxTotalTime
        }
    } else {
        val nextFilter: FxFilterEntity =
                this.mMediaCollection.filterList.get(fxIndex + 1)
        // Otherwise the gap to the next filter's start must reach EFFECT_MIN_TIME, and the end is
        // clipped to that start, e.g. time 3000 with the next at 4000 ends at 4000 when the gap
        // check passes.
        if (nextFilter.gVideoStartTime - time.toLong() < EFFECT_MIN_TIME) {
            this.mMediaCollection.filterList.remove(filterEntity)
            return false
        }
        filterEntity.gVideoEndTime = filterEntity.gVideoStartTime + 2000
        if (filterEntity.gVideoEndTime > nextFilter.gVideoStartTime) {
            filterEntity.gVideoEndTime = nextFilter.gVideoStartTime
        }
    }
    filterEntity.startTime = filterEntity.gVideoStartTime / 1000f
    filterEntity.endTime = filterEntity.gVideoEndTime / 1000f
    // uuid and nodeId share a fresh serial value, assigned only when placement succeeds.
    filterEntity.uuid = this.getSerialUUID()
    filterEntity.nodeId = filterEntity.uuid
    return true
}

/**
 * 刷新当前滤镜对象
 */
fun EnMediaController.refreshCurrentFilter(mediaDatabase: MediaDatabase,
                                           fxFilterEntity: FxFilterEntity,
                                           effectOperateType: EffectOperateType) {

}
