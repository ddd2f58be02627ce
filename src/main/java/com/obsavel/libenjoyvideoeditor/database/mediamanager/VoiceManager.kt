/*
 * Keeps the database's voice-over list and the player's audio clips in step. Voices are created
 * with addVoice, which hands off to addVoiceEntity to set a start time, sort the list by start and
 * cap the end time; refreshCurrentVoice then pushes a voice's timing, trim and volume to its
 * AimaAudioClip, which enEffectManager tracks by the voice's uuid. Times on SoundEntity are in
 * milliseconds and are turned into microseconds only when written to the clip.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.TimeUtil

import hl.productor.aveditor.AimaAudioClip
import hl.productor.fxlib.FxConfig

import java.util.Collections
import java.util.Comparator

/**
 * Finds the first voice whose range holds the time; the range is half-open, so a voice ending at
 * 5000 does not match time 5000.
 */
fun MediaDatabase.getVoiceByTime(time: Int): SoundEntity? {
    var result: SoundEntity? = null
    for (s in voiceList) {
        if (time >= s.gVideoStartTime && time < s.gVideoEndTime) {
            result = s
            break
        }
    }
    return result
}

/**
 * Removes the voice from the list; its file on disk is deleted only when the entity is flagged
 * deletable.
 */
fun MediaDatabase.deleteVoice(soundEntity: SoundEntity) {
    if (soundEntity.deletable) {
        FileUtil.deleteAll(soundEntity.path)
    }
    mMediaCollection.voiceList.remove(soundEntity)
}

/**
 * Builds a blank, deletable voice entity and places it at renderTime; returns null when there is
 * too little room there to place it.
 */
fun MediaDatabase.addVoice(renderTime: Int): SoundEntity? {
    val soundEntity = SoundEntity()
    soundEntity.uuid = serialUUID
    soundEntity.name = ""
    soundEntity.path = ""
    soundEntity.isVoice = true
    soundEntity.isVoiceChanged = false
    soundEntity.isLoop = false
    soundEntity.deletable = true
    val b = addVoiceEntity(soundEntity, renderTime)
    return if (!b) {
        null
    } else soundEntity
}


/**
 * Returns false after removing the entity again when the gap after time is shorter than
 * EFFECT_MIN_TIME.
 */
fun MediaDatabase.addVoiceEntity(soundEntity: SoundEntity, time: Int): Boolean {
    val renderTime: Long = time.toLong()
    soundEntity.gVideoStartTime = renderTime
    // Without per-track volume support, a new voice copies the volume of the first sound, or else
    // of the first voice.
    if (!FxConfig.is_support_multi_audio_volume) {
        if (mMediaCollection.soundList.size > 0) {
            soundEntity.volume = mMediaCollection.soundList[0].volume
        } else if (mMediaCollection.voiceList.size > 0) {
            soundEntity.volume = mMediaCollection.voiceList[0].volume
        }
    }
    mMediaCollection.voiceList.add(soundEntity)
    // The list must be sorted by start before indexOf, so the neighbour at fxIndex + 1 is the next
    // voice in time.
    Collections.sort(mMediaCollection.voiceList, Comparator<SoundEntity> { o1, o2 -> o1.gVideoStartTime.toInt().compareTo(o2.gVideoStartTime.toInt()) })
    val fxIndex = mMediaCollection.voiceList.indexOf(soundEntity)
    val fxListSize = mMediaCollection.voiceList.size
    val mediaTotalTimeMs = (mediaTotalTime * 1000).toLong()
    // The new voice is limited by the next voice's start, or by the end of the video if it is last
    if (fxListSize == 1 || fxIndex == fxListSize - 1) {
        if (mediaTotalTimeMs - renderTime < EFFECT_MIN_TIME) {
            deleteVoice(soundEntity)
            return false
        }
        // For example, with a 10000 ms video and a 3000 ms trimmed clip starting at 4000, the end
        // is 7000; if the clip were 8000 ms long, the end would be cut to 10000.
        if (soundEntity.end_time - soundEntity.start_time < mediaTotalTimeMs - soundEntity.gVideoStartTime) {
            soundEntity.gVideoEndTime = soundEntity.gVideoStartTime + (soundEntity.end_time - soundEntity.start_time)
        } else {
            soundEntity.gVideoEndTime = mediaTotalTimeMs
        }
    } else {
        val nextVoice = mMediaCollection.voiceList[fxIndex + 1]
        if (nextVoice.gVideoStartTime - renderTime < EFFECT_MIN_TIME) {
            deleteVoice(soundEntity)
            return false
        }
        // For example, a voice at 4000 with a 3000 ms clip and a next voice at 5000 gets an end of
        // 5000.
        if (soundEntity.end_time - soundEntity.start_time < nextVoice.gVideoStartTime - soundEntity.gVideoStartTime) {
            soundEntity.gVideoEndTime = soundEntity.gVideoStartTime + (soundEntity.end_time - soundEntity.start_time)
        } else {
            soundEntity.gVideoEndTime = nextVoice.gVideoStartTime
        }
    }
    return true
}

/**
 * Delete drops the clip, and Add appends a new clip to soundAudioTrack; any other type updates the
 * clip already registered under the uuid, if there is one.
 */
fun EnMediaController.refreshCurrentVoice(mMediaDB: MediaDatabase, soundEntity: SoundEntity, effectOperateType: EffectOperateType) {
    fxMediaDatabase = mMediaDB
    var aimaAudioClip: AimaAudioClip? = enEffectManager.getSoundEffectById(soundEntity.uuid)
    if (effectOperateType === EffectOperateType.Delete) {
        enEffectManager.removeSoundEffect(soundEntity.uuid)
        if (aimaAudioClip != null) {
            aimaAudioClip.removeFromParent()
        }
        aimaAudioClip = null
    } else if (effectOperateType === EffectOperateType.Add) {
        aimaAudioClip = soundAudioTrack.appendClip(soundEntity.path)
    }

    if (aimaAudioClip != null) {
        aimaAudioClip.setFilePath(soundEntity.path)
        // The entity is clamped before use, with a start of at least 0 and an end at least 150 ms
        // after the start, so the clip never gets an empty or reversed track range.
        if (soundEntity.gVideoStartTime < 0) {
            soundEntity.gVideoStartTime = 0
        }
        if (soundEntity.gVideoEndTime <= soundEntity.gVideoStartTime) {
            soundEntity.gVideoEndTime = soundEntity.gVideoStartTime + 150
        }
        aimaAudioClip.setTrackIn(TimeUtil.getMsToUs(soundEntity.gVideoStartTime))
        aimaAudioClip.setTrackOut(TimeUtil.getMsToUs(soundEntity.gVideoEndTime))
        if (soundEntity.start_time < 0) {
            soundEntity.start_time = 0
        }
        aimaAudioClip.setTrimIn(TimeUtil.getMsToUs(soundEntity.start_time))
        aimaAudioClip.setTrimOut(TimeUtil.getMsToUs(soundEntity.end_time))
        aimaAudioClip.isLoop = soundEntity.isLoop
        // The volume is divided by 100, so a volume of 50 becomes 0.5.
        aimaAudioClip.setVolume((soundEntity.volume / 100.0f).toDouble())
        enEffectManager.addSoundEffect(soundEntity.uuid, aimaAudioClip)
    }
    // The listener is told even after a delete or when no clip was found.
    if (iMediaListener != null) {
        iMediaListener!!.onEffectRefreshComplete(effectOperateType)
    }

}

/**
 * Only changes the volume of a clip that is already registered; nothing is created.
 */
fun EnMediaController.refreshVoiceVolume(soundEntity: SoundEntity) {
    val aimaAudioClip: AimaAudioClip? = enEffectManager.getSoundEffectById(soundEntity.uuid)
    if (aimaAudioClip != null) {
        aimaAudioClip.setVolume((soundEntity.volume / 100.0f).toDouble())
    }
}
