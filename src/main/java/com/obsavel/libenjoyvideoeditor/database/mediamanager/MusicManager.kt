/*
 * These extension functions keep the music list of a MediaDatabase and push its timing and volume
 * into the controller's audio clips. The database functions place a sound on the timeline:
 * addMusic starts it at a render time and ends it at the next sound's start or the project end,
 * while addMusicToAllClip makes one looping sound span the whole project. refreshCurrentMusic then
 * creates, updates or removes the matching AimaAudioClip, which enEffectManager keys by the
 * sound's uuid. The volume helpers map 0–100 entity volumes onto a 0.0–1.0 clip volume.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.tool.VideoEditData
import com.obsavel.libenjoyvideoeditor.util.TimeUtil

import hl.productor.aveditor.AimaAudioClip
import hl.productor.fxlib.FxConfig

import java.util.Collections

fun MediaDatabase.deleteMusic(soundEntity: SoundEntity) {
    mMediaCollection.soundList.remove(soundEntity)
}

/**
 * Clears both the stored list and every clip already on the music track, if that track exists.
 */
fun MediaDatabase.deleteAllMusic(mediaController: EnMediaController) {
    mMediaCollection.soundList.clear()
    if (mediaController.musicAudioTrack != null) {
        mediaController.musicAudioTrack!!.removeAllClips()
    }
}

/**
 * Returns the first sound whose timeline range holds time, with both ends inclusive; any exception
 * while scanning gives null.
 */
fun MediaDatabase.getMusicByTime(time: Int): SoundEntity? {
    try {
        for (soundEntity in soundList) {
            if (time >= soundEntity.gVideoStartTime && time <= soundEntity.gVideoEndTime) {
                return soundEntity
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return null
}

/**
 * Returns true only when exactly one edge changed. Moving both edges or changing nothing returns
 * false. For example, with a range of 1000–5000, passing (1000, 4000) sets the end and returns
 * true, while passing (2000, 6000) sets both and returns false.
 */
fun MediaDatabase.updateMusicTime(soundEntity: SoundEntity, startTime: Long, endTime: Long): Boolean {
    var isTrim = false
    if (endTime != soundEntity.gVideoEndTime && startTime != soundEntity.gVideoStartTime) {
        soundEntity.gVideoEndTime = endTime
        soundEntity.gVideoStartTime = startTime
    } else if (endTime != soundEntity.gVideoEndTime) {
        soundEntity.gVideoEndTime = endTime
        isTrim = true
    } else if (startTime != soundEntity.gVideoStartTime) {
        soundEntity.gVideoStartTime = startTime
        isTrim = true
    }

    return isTrim
}

fun MediaDatabase.addMusic(soundEntity: SoundEntity, renderTime: Int): SoundEntity? {
    soundEntity.setUuid(serialUUID)
    // An end_time of zero or less counts as unset, so the whole source duration is used.
    if (soundEntity.end_time <= 0L) {
        soundEntity.end_time = soundEntity.duration
    }
    val isAdd = addMusicEntity(soundEntity, renderTime)
    // The entity already has its uuid here, but it is not left in the list.
    if (!isAdd) {
        return null
    }
    return soundEntity
}

fun MediaDatabase.addMusicToAllClip(soundEntity: SoundEntity): SoundEntity {
    soundEntity.setUuid(serialUUID)

    // Any earlier music is replaced, so the list ends with this single entry.
    if (soundList.size > 0) {
        soundList.clear()
        this.upCameraClipAudio()
    }
    soundEntity.isLoop = true
    if (soundEntity.start_time < 0L) {
        soundEntity.start_time = 0
    }
    if (soundEntity.end_time <= 0L) {
        soundEntity.end_time = soundEntity.duration
    }
    addMusicEntity(soundEntity)

    // This is the trimmed source length; for example, start_time 500 and end_time 30500 give
    // 30000.
    musicTotalDuration = (soundEntity.end_time - soundEntity.start_time).toInt()

    return soundEntity
}

fun MediaDatabase.addMusicEntity(soundEntity: SoundEntity, time: Int): Boolean {
    val renderTime = time.toLong()
    soundEntity.gVideoStartTime = renderTime
    // Without multi-volume support, the new sound takes the volume of the first music entry, or
    // else the first voice entry, so all share one level.
    if (!FxConfig.is_support_multi_audio_volume) {
        if (soundList.size > 0) {
            soundEntity.volume = soundList.get(0).volume
        } else if (voiceList.size > 0) {
            soundEntity.volume = voiceList.get(0).volume
        }
    }

    soundList.add(soundEntity)

    // The list is sorted by start time cut to Int, so the neighbour lookup below sees timeline
    // order.
    Collections.sort(soundList) { o1, o2 ->
        o1.gVideoStartTime.toInt().compareTo(o2.gVideoStartTime.toInt())
    }
    val fxIndex = soundList.indexOf(soundEntity)
    val fxListSize = soundList.size

    // Assuming mediaTotalTime is in seconds, 10 gives a limit of 10000.
    val maxTotalTime = (mediaTotalTime * 1000).toLong()
    // The last or only sound is bounded by the project end; any other sound is bounded by the next
    // sound's start.
    if (fxListSize == 1 || fxIndex == fxListSize - 1) {
        // If fewer than EFFECT_MIN_TIME remains before the bound, the sound is removed again and
        // rejected.
        if (maxTotalTime - renderTime < EFFECT_MIN_TIME) {
            soundList.remove(soundEntity)
            return false
        }

        // The end is the start plus the trimmed length, capped at the bound. For example, a start
        // of 8000 with a length of 5000 and a limit of 10000 ends at 10000.
        if (soundEntity.end_time - soundEntity.start_time < maxTotalTime - soundEntity.gVideoStartTime) {
            soundEntity.gVideoEndTime = (soundEntity.gVideoStartTime
                    + (soundEntity.end_time - soundEntity.start_time))
        } else {
            soundEntity.gVideoEndTime = maxTotalTime
        }
    } else {
        val nextSound = soundList.get(fxIndex + 1)
        if (nextSound.gVideoStartTime - renderTime < EFFECT_MIN_TIME) {
            soundList.remove(soundEntity)
            return false
        }
        if (soundEntity.end_time - soundEntity.start_time < nextSound.gVideoStartTime - soundEntity.gVideoStartTime) {
            soundEntity.gVideoEndTime = (soundEntity.gVideoStartTime
                    + (soundEntity.end_time - soundEntity.start_time))
        } else {
            soundEntity.gVideoEndTime = nextSound.gVideoStartTime
        }
    }

    return true
}

fun MediaDatabase.addMusicEntity(soundEntity: SoundEntity) {
    soundEntity.gVideoStartTime = 0
    soundEntity.gVideoEndTime = getTotalDuration().toLong()
    // 多音频音量不支持，音量值给前面一段使用
    if (!FxConfig.is_support_multi_audio_volume) {
        // The volume is read before the list is cleared below, so a direct call still inherits the
        // previous level.
        if (soundList.size > 0) {
            soundEntity.volume = soundList.get(0).volume
        } else if (voiceList.size > 0) {
            soundEntity.volume = voiceList.get(0).volume
        }
    }

    soundList.clear()
    soundList.add(soundEntity)
}

/**
 * 刷新当前添加的音乐
 *
 * @param soundEntity
 * 音乐数据
 * @param effectOperateType
 * 特效操作类型
 */
fun EnMediaController.refreshCurrentMusic(mMediaDB: MediaDatabase, soundEntity: SoundEntity, effectOperateType: EffectOperateType) {
    // Stored for the video-volume functions, which do nothing while it is null.
    fxMediaDatabase = mMediaDB
    var aimaClip: AimaAudioClip? = enEffectManager.getMusicEffectById(soundEntity.uuid)
    // Delete unregisters and detaches the clip and then nulls it, so the update block is skipped.
    // Add appends a new clip from the path. Other types reuse the clip that is already registered
    // under the uuid.
    if (effectOperateType == EffectOperateType.Delete) {
        enEffectManager.removeMusicEffect(soundEntity.uuid)
        aimaClip?.removeFromParent()
        timelineContext.flushADevice()
        aimaClip = null
    } else if (effectOperateType == EffectOperateType.Add) {
        aimaClip = musicAudioTrack!!.appendClip(soundEntity.path)
    }

    if (aimaClip != null) {
        if (soundEntity.gVideoStartTime < 0) {
            soundEntity.gVideoStartTime = 0
        }
        // An empty or inverted range is widened to 150 ms, and the entity itself is changed too.
        if (soundEntity.gVideoEndTime <= soundEntity.gVideoStartTime) {
            soundEntity.gVideoEndTime = soundEntity.gVideoStartTime + 150
        }
        aimaClip?.setTrackIn(TimeUtil.getMsToUs(soundEntity.gVideoStartTime))
        aimaClip?.setTrackOut(TimeUtil.getMsToUs(soundEntity.gVideoEndTime))
        if (soundEntity.start_time < 0) {
            soundEntity.start_time = 0L
        }
        // Trim in and out choose the part of the source file that plays inside the track range.
        aimaClip?.setTrimIn(TimeUtil.getMsToUs(soundEntity.start_time))
        aimaClip?.setTrimOut(TimeUtil.getMsToUs(soundEntity.end_time))
        aimaClip?.setLoop(soundEntity.isLoop)
        // An entity volume of 80 becomes 0.8.
        aimaClip?.setVolume((soundEntity.volume / 100.0f).toDouble())
        enEffectManager.addMusicEffect(soundEntity.getUuid(), aimaClip!!)
    }
    // The listener is told for every operation type, even when no clip was touched.
    iMediaListener?.onEffectRefreshComplete(effectOperateType)
}

/**
 * 刷新单个时间轴的音量大小
 *
 * @param soundEntity
 * 音乐数据
 */
fun EnMediaController.refreshMusicVolume(soundEntity: SoundEntity) {
    val aimaAudioClip = enEffectManager.getMusicEffectById(soundEntity.uuid)
    // The caller must set soundEntity.volume first; sounds with no registered clip are skipped.
    if (aimaAudioClip != null) {
        aimaAudioClip.setVolume((soundEntity.volume / 100.0f).toDouble())
    }
}

/**
 * 刷新所有时间轴的音量大小
 */
fun EnMediaController.refreshAllMusicVolume(mMediaDB: MediaDatabase, volume: Int) {
    val musicSound = mMediaDB.soundList
    for (soundEntity in musicSound) {
        // Both volume and volume_tmp get the same value for every sound.
        soundEntity.volume = volume
        soundEntity.volume_tmp = volume
        val aimaAudioClip = enEffectManager.getMusicEffectById(soundEntity
                .uuid)
        aimaAudioClip?.setVolume((soundEntity.volume / 100.0f).toDouble())
    }
}

/**
 * 刷新单个时间轴的音量大小
 *
 * @param mediaClip
 * 对应的剪辑
 * @param volume
 * 声音大小
 */
fun EnMediaController.refreshVideoVolume(mediaClip: MediaClip, volume: Int) {
    // This needs refreshCurrentMusic to have stored fxMediaDatabase first; otherwise even the
    // MediaClip keeps its old volume.
    if (fxMediaDatabase == null) {
        return
    }
    mediaClip.videoVolume = volume
    val videoTrackList = aimaVideoTrack?.clipList

    if (videoTrackList != null) {
        // mediaClip.index is used as the position on the video track, and out-of-range indexes are
        // ignored.
        if (mediaClip.index >= 0 && videoTrackList.size > mediaClip.index) {
            val aimVideoClip = videoTrackList[mediaClip.index]
            aimVideoClip.setVolume((mediaClip.videoVolume / 100.0f).toDouble())
        }
    }
}

/**
 * 刷新所有视频原声音量大小
 *
 * @param volume
 * 视频原声音量
 */
fun EnMediaController.refreshAllVideoVolume(volume: Int) {
    if (fxMediaDatabase == null) {
        return
    }
    // Only the project-level value takes volume; each clip gets its own MediaClip.videoVolume, and
    // only VIDEO_TYPE clips are set.
    fxMediaDatabase!!.videoVolume = volume
    val videoTrackList = aimaVideoTrack?.clipList

    if (videoTrackList != null) {
        val iterator = videoTrackList.iterator()
        var i = 0
        while (iterator.hasNext()) {
            val aimVideoClip = iterator.next()
            // Track position i is paired with database clip i.
            val mediaClip = fxMediaDatabase!!.getClip(i++)
            if (mediaClip != null && mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                aimVideoClip.setVolume((mediaClip.videoVolume / 100.0f).toDouble())
            }
        }
    }

}

fun EnMediaController.setMusicFade(isFade: Boolean) {
    fxMediaDatabase?.isMusicFade = isFade

    if (isFade) {
        // The fade lasts 2000 ms, converted to the track's time unit; passing false sets it to
        // zero.
        musicAudioTrack?.setFadeDur(TimeUtil.getMsToUs(2000))
    } else {
        musicAudioTrack?.setFadeDur(0)
    }
}
