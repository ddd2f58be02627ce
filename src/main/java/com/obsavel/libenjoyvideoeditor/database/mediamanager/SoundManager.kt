/*
 * Keeps two audio lists on a MediaDatabase: soundList holds music and the per-clip original
 * (camera) audio, and voiceList holds sound effects placed on the timeline. The isCameraAudio flag
 * gates camera audio: addCameraClipAudio rebuilds the camera entries from each clip's videoSound
 * at that clip's computed timeline start, and upCameraClipAudio clears them. addSoundEffect and
 * addSoundEntity place an effect at a render time, keep voiceList sorted by start, and cut its end
 * at the next effect or the end of the timeline. The EnMediaController extensions then copy an
 * entity's timing, trim, loop and volume onto a playback AimaAudioClip, which enEffectManager
 * finds by uuid.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.TimeUtil

import hl.productor.aveditor.AimaAudioClip
import hl.productor.aveditor.MediaSourceInfo
import hl.productor.fxlib.FxConfig
import hl.productor.fxlib.MediaType

import java.util.ArrayList
import java.util.Comparator

/**
 * Acts only while isCameraAudio is set; camera entries stay in soundList with only their isCamera
 * mark cleared, each clip's videoSound is dropped, and the flag is reset.
 */
fun MediaDatabase.upCameraClipAudio() {
    if (!isCameraAudio) return

    //取消MUSIC中原声音效的标记
    var soundEntity: SoundEntity
    val it = mMediaCollection.soundList.iterator()
    while (it.hasNext()) {
        soundEntity = it.next()
        if (soundEntity.isCamera) {
            soundEntity.isCamera = false
        }
    }

    //删除该片段中原有声音效
    for (mediaClip in mMediaCollection.clipArray) {
        if (mediaClip.videoSound != null) {
            mediaClip.videoSound = null
        }
    }
    isCameraAudio = false
}

/**
 * 添加片段的音效
 */
fun MediaDatabase.addClipAudio(
    soundId: Int, name: String?,
    path: String?, start_time: Long, end_time: Long, duration: Long,
    isLoop: Boolean, gVideoStartTime: Long, gVideoEndTime: Long,
    isCamera: Boolean, isTheme: Boolean
): SoundEntity {
    val mSound = SoundEntity()
    mSound.uuid = getSerialUUID()
    mSound.soundId = soundId
    mSound.name = name
    mSound.path = path
    mSound.local_path = path
    mSound.start_time = start_time
    // An end that is not after the start falls back to the full duration, so start 500, end 0 and
    // duration 8000 give end_time 8000.
    if (end_time <= start_time) {
        mSound.end_time = duration
    } else {
        mSound.end_time = end_time
    }
    mSound.gVideoEndTime = gVideoEndTime
    mSound.gVideoStartTime = gVideoStartTime
    mSound.duration = duration
    mSound.isLoop = isLoop
    mSound.isCamera = isCamera
    mSound.isTheme = isTheme
    if (isCamera) {
        mSound.volume = 0
    }

    // Without per-audio volume support, the new sound takes the volume of the first music entry,
    // or else the first sound effect, so all audio shares one level; this overrides the zero given
    // to camera entries.
    if (!FxConfig.is_support_multi_audio_volume) {
        if (mMediaCollection.soundList.size > 0) {
            mSound.volume = mMediaCollection.soundList[0].volume
        } else if (mMediaCollection.voiceList.size > 0) {
            mSound.volume = mMediaCollection.voiceList[0].volume
        }
    }

    mMediaCollection.soundList.add(mSound)
    return mSound
}

/**
 * 增加对片段视频原声的处理
 */
fun MediaDatabase.addCameraClipAudio() {
    //Operation of sound of camera
    if (!isCameraAudio) return
    // The flag is turned back on below only if some clip still has a videoSound.
    isCameraAudio = false
    var firstSoundVolume = -1
    var sound: SoundEntity? = null
    val sList = ArrayList<SoundEntity>()

    // firstSoundVolume is read from the first soundList entry, camera ones included, before the
    // camera entries are filtered out, so the level can be put back on the rebuilt list's first
    // entry.
    for (music in mMediaCollection.soundList) {
        if (firstSoundVolume == -1) {
            firstSoundVolume = music.volume
        }
        if (!music.isCamera) {
            sList.add(music)
        }
    }
    mMediaCollection.soundList = sList

    var clipStartTime: Long = 0
    for (mediaClip in mMediaCollection.clipArray) {
        sound = mediaClip.videoSound
        if (sound != null) {
            isCameraAudio = true
            // Each camera entry loops and runs from clipStartTime to clipStartTime plus the clip
            // duration minus 1.
            addClipAudio(
                sound.soundId, sound.name,
                sound.path, sound.start_time, sound.end_time, sound.duration
                , true, clipStartTime,
                clipStartTime + mediaClip.duration - 1, true
                , false
            )
        }
        // An image clip advances the start by its duration, and a clip after the first also adds
        // its transition's duration times 1000 when the transition has an id or an effect path;
        // duration 3000 with a 0.5 transition advances 3500.
        if (mediaClip.mediaClipType == MediaType.Image) {
            clipStartTime += mediaClip.duration
            if (mediaClip.index > 0 && mediaClip.fxTransEntityNew != null) {
                if ((mediaClip.fxTransEntityNew?.transId ?: -1) > -1
                    || mediaClip.fxTransEntityNew?.effectPath != null
                ) {
                    clipStartTime += (mediaClip.fxTransEntityNew!!.duration * 1000).toInt()
                }
            }
        } else {
            // Other clips advance by their trimmed span, or by the full duration when both trim
            // points are zero; startTime 1000 and endTime 4000 advance 3000.
            clipStartTime += if (mediaClip.startTime == 0L && mediaClip.endTime == 0L) mediaClip.duration else mediaClip.endTime - mediaClip.startTime
        }
    }
    if (mMediaCollection.soundList.size > 0) {
        if (firstSoundVolume >= 0) {
            mMediaCollection.soundList[0].volume = firstSoundVolume
        }
    }
}

/**
 * Only the data list changes; the playback clip is removed by refreshCurrentSoundEffect with
 * Delete.
 */
fun MediaDatabase.deleteSoundEffect(soundEntity: SoundEntity) {
    mMediaCollection.voiceList.remove(soundEntity)
}

/**
 * Returns the first effect in list order whose inclusive start-to-end range holds time, or null.
 */
fun MediaDatabase.getSoundEffectByTime(time: Int): SoundEntity? {
    voiceList.forEach {
        if (time >= it.gVideoStartTime && time <= it.gVideoEndTime) {
            return it
        }
    }
    return null
}

/**
 * Returns null when addSoundEntity rejects the sound, which by then has been taken out of
 * voiceList again.
 */
fun MediaDatabase.addSoundEffect(materialId: Int, materialPath: String, renderTime: Int): SoundEntity? {
    val soundEntity = SoundEntity()
    soundEntity.uuid = getSerialUUID()
    soundEntity.soundId = materialId
    soundEntity.path = materialPath
    soundEntity.originalPath = materialPath
    return when (addSoundEntity(soundEntity, renderTime)) {
        true -> soundEntity
        else -> null
    }
}

fun MediaDatabase.addSoundEntity(soundEntity: SoundEntity, time: Int): Boolean {
    val renderTime = time.toLong()
    soundEntity.gVideoStartTime = renderTime
    if (!FxConfig.is_support_multi_audio_volume) {
        if (mMediaCollection.soundList.size > 0) {
            soundEntity.volume = mMediaCollection.soundList[0].volume
        } else if (mMediaCollection.voiceList.size > 0) {
            soundEntity.volume = mMediaCollection.voiceList[0].volume
        }
    }
    mMediaCollection.voiceList.add(soundEntity)
    // Sorting by start makes the element after fxIndex the next effect on the timeline, which the
    // bounds below depend on.
    mMediaCollection.voiceList.sortWith(Comparator { o1, o2 ->
        o1.gVideoStartTime.toInt().compareTo(o2.gVideoStartTime.toInt())
    }) //按拖入时间先后显示

    soundEntity.duration = MediaSourceInfo.getMediaSourceDurationMs(soundEntity.path)
    soundEntity.gVideoEndTime = soundEntity.gVideoStartTime + soundEntity.duration
    soundEntity.end_time = soundEntity.gVideoEndTime - soundEntity.gVideoStartTime
    // A file whose duration reads as zero is rejected.
    if (soundEntity.duration == 0L) {
        mMediaCollection.voiceList.remove(soundEntity)
        return false
    }
    val fxIndex = mMediaCollection.voiceList.indexOf(soundEntity)
    val fxListSize = mMediaCollection.voiceList.size
    val maxTotalTime = (mediaTotalTime * 1000).toLong()
    // The last effect is rejected if less than EFFECT_MIN_TIME remains before the end, and is
    // otherwise clipped to the end: total 10000, start 8000 and duration 5000 give end 10000.
    if (fxListSize == 1 || fxIndex == fxListSize - 1) {
        if (maxTotalTime - renderTime < EFFECT_MIN_TIME) {
            mMediaCollection.voiceList.remove(soundEntity)
            return false
        }
        if (soundEntity.duration < maxTotalTime - soundEntity.gVideoStartTime) {
            soundEntity.gVideoEndTime = soundEntity.gVideoStartTime + soundEntity.duration
        } else {
            soundEntity.gVideoEndTime = maxTotalTime
        }
    } else {
        // A middle effect stops at the next effect's start: start 2000, duration 5000 and next
        // start 6000 give end 6000, while end_time keeps the full 5000.
        val nextSound = mMediaCollection.voiceList[fxIndex + 1]
        if (nextSound.gVideoStartTime - renderTime < EFFECT_MIN_TIME) {
            mMediaCollection.voiceList.remove(soundEntity)
            return false
        }
        if (soundEntity.duration < nextSound.gVideoStartTime - soundEntity.gVideoStartTime) {
            soundEntity.gVideoEndTime = soundEntity.gVideoStartTime + soundEntity.duration
        } else {
            soundEntity.gVideoEndTime = nextSound.gVideoStartTime
        }
    }
    return true
}


fun EnMediaController.refreshCurrentSoundEffect(
    mMediaDB: MediaDatabase,
    soundEntity: SoundEntity,
    effectOperateType: EffectOperateType
) {
    setFxMediaDatabase(mMediaDB)

    // Delete removes the clip from the manager and its track and flushes the audio device, leaving
    // nothing to configure; Add appends a fresh clip; other types reconfigure the existing one.
    var aimaAudioClip: AimaAudioClip? = enEffectManager.getSoundEffectById(soundEntity.uuid)

    when (effectOperateType) {
        EffectOperateType.Delete -> {
            enEffectManager.removeSoundEffect(soundEntity.uuid)
            aimaAudioClip?.removeFromParent()
            aimaAudioClip = null
            timelineContext.flushADevice()
        }
        EffectOperateType.Add -> {
            aimaAudioClip = soundAudioTrack.appendClip(soundEntity.path)
        }
        else -> null
    }

    aimaAudioClip?.run {
        this.setFilePath(soundEntity.path)
        // These fixes are written back into the entity: a negative start becomes 0, and an empty
        // or inverted range is given 150 ms.
        if (soundEntity.gVideoStartTime < 0) {
            soundEntity.gVideoStartTime = 0
        }
        if (soundEntity.gVideoEndTime <= soundEntity.gVideoStartTime) {
            soundEntity.gVideoEndTime = soundEntity.gVideoStartTime + 150
        }
        this.setTrackIn(TimeUtil.getMsToUs(soundEntity.gVideoStartTime))
        this.setTrackOut(TimeUtil.getMsToUs(soundEntity.gVideoEndTime))

        if (soundEntity.start_time < 0) {
            soundEntity.start_time = 0
        }
        this.setTrimIn(TimeUtil.getMsToUs(soundEntity.start_time))
        this.setTrimOut(TimeUtil.getMsToUs(soundEntity.end_time))
        this.setLoop(soundEntity.isLoop)
        // Volume is divided by 100, so 80 becomes 0.8.
        this.setVolume((soundEntity.volume / 100f).toDouble())
        // Registering under the uuid lets later lookups, such as volume refreshes, find this clip.
        enEffectManager.addSoundEffect(soundEntity.uuid, this)
    }

    // The listener is called for every operation type, even when no clip was found.
    iMediaListener?.onEffectRefreshComplete(effectOperateType)
}

/**
 * Changes only the playback clip, and only if one is registered for the uuid.
 */
fun EnMediaController.refreshSoundVolume(soundEntity: SoundEntity) {
    enEffectManager.getSoundEffectById(soundEntity.uuid)?.run {
        this.setVolume((soundEntity.volume / 100F).toDouble())
    }
}

/**
 * Every sound effect in voiceList, but not the music in soundList, gets the same volume and
 * volume_tmp, and each registered clip is updated to it.
 */
fun EnMediaController.refreshAllSoundVolume(mMediaDB: MediaDatabase, volume: Int) {
    val musicList = mMediaDB.voiceList
    musicList.forEach { soundEntity ->
        soundEntity.volume = volume
        soundEntity.volume_tmp = volume
        enEffectManager.getSoundEffectById(soundEntity.uuid)?.run {
            this.setVolume((soundEntity.volume / 100F).toDouble())
        }
    }
}
