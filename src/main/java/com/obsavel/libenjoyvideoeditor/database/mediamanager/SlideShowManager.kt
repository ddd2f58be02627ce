/*
 * Extension functions on MediaDatabase and EnMediaController lay out slideshow timing.
 * makeMusicVideo cuts clip durations to music beats, and resetSlideShowData puts clips back into
 * 15-second slots and stretches the first sound to match. changeClipSetTextTime moves clip text
 * around a cut made at the controller's render time. Clip and music times are in milliseconds,
 * while text times are in seconds. startSlideShow sets the global editor flag that
 * resetSlideShowData clears.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.refreshAllData
import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxTransEntityNew
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType

/**
 * Slide Show Scene, FilmoraEditor; music auto beat-cut mode
 */

/**
 * add music to all clips and set each clip duration from the beats
 */
fun MediaDatabase.makeMusicVideo(soundEntity: SoundEntity, beatsArray: ArrayList<Int>) {
    addMusicToAllClip(soundEntity)

    // Anchors the first clip boundary; beatsArray needs at least clipSize - 1 entries. For
    // example, start 2000, beats [5000, 9000], end 12000 and 3 clips give durations 3000, 4000 and
    // 3000.
    val startTime = soundEntity.start_time.toInt()
    val clipSize = clipList.size
    if (clipSize > 0) {
        var index = 0
        do {
            val i = index
            index++
            val imageClip = clipList[i]
            var newClipDuration = 0

            //first clip starts at the music start time
            if (i == 0) {
                // The first clip never keeps a transition.
                imageClip.fxTransEntityNew = null
                // With only one clip this branch runs, so that clip lasts until the end of the music.
                newClipDuration = if (clipSize == 1) {
                    soundEntity.end_time.toInt() - startTime
                } else {
                    // beatsArray[i] is the boundary between clip i and clip i + 1.
                    beatsArray[i] - startTime
                }
            } else if (i == clipSize - 1) {
                // last clip lasts until the end of the music
                newClipDuration = soundEntity.end_time.toInt() - beatsArray[i - 1]
            } else {
                newClipDuration = beatsArray[i] - beatsArray[i - 1]
            }

            if (imageClip.isHasTrans) {
                val duration = imageClip.fxTransEntityNew?.duration ?: 0f
                //newClipDuration大于渐变时，存在渐变
                if (newClipDuration > duration * 1000) {
                    imageClip.setDuration(newClipDuration - (duration * 1000).toInt())
                } else {
                    //newClipDuration小于渐变时，不存在渐变
                    imageClip.setDuration(newClipDuration)
                    // When the slot is no longer than the transition, the transition is dropped
                    // and the clip takes the whole slot.
                    imageClip.fxTransEntityNew = null
                }
            } else {
                imageClip.setDuration(newClipDuration)
            }
            // endTime mirrors the new duration.
            imageClip.endTime = imageClip.duration
        } while (index < clipSize)
    }
}

fun MediaDatabase.resetSlideShowData(mediaController: EnMediaController) {
    val clipSize = clipList.size
    if (clipSize > 0) {
        var index = 0
        do {
            val i = index
            index++
            val imageClip = getClip(i)
            if (imageClip != null) {
                // Only mediaType 1 clips get their duration reset to 15000 ms. Text on every clip
                // is still put in the i-th 15-second slot.
                if (imageClip.mediaType == 1) {
                    imageClip.fxTransEntityNew = null
                    imageClip.duration = 15000L
                    imageClip.endTime = imageClip.duration
                }
                //reset text data
                imageClip.textList.forEach { textEntity ->
                    textEntity.startTime = i * 15f
                    textEntity.endTime = (i + 1) * 15f
                }
            }
        } while (index < clipSize)
    }

    //reset music data
    if (soundList.size > 0) {
        soundList[0].apply {
            gVideoStartTime = 0L
            // Text times are in seconds and music times in milliseconds, e.g. 3 clips end the
            // music at 45000 ms.
            gVideoEndTime = (clipSize * 15f * 1000).toLong()
        }
    }

    // Playback is rewound to 0 before every clip and text is refreshed. Clearing
    // isStartFilmolaEditor undoes startSlideShow.
    mediaController.renderTime = 0
    mediaController.refreshAllData(this)
    EnVideoEditor.isStartFilmolaEditor = false
}

fun EnMediaController.getCurMediaClipIndex(): Int {
    return 0
}


fun MediaDatabase.startSlideShow() {
    EnVideoEditor.isStartFilmolaEditor = true
}



fun MediaDatabase.toggleClip(mediaController: EnMediaController) {
}

fun EnMediaController.cutDurationDirectly(
    mediaDatabase: MediaDatabase,
    mCurrentClipIndex: Int,
    cutDuration: Float,
    nextMediaClip: MediaClip
) {
}

fun EnMediaController.setLastClipDuration(
    mediaDatabase: MediaDatabase,
    mCurrentClipIndex: Int,
    cutDuration: Float
) {
}

fun MediaDatabase.changeClipSetTextTime(
    refreshTextList: ArrayList<TextEntity>,
    clipIndex: Int,
    startTime: Float,
    endTime: Float
) {
    val clip = getClip(clipIndex)
    if (clip != null) {
        clip.textList.forEach { textEntity ->
            textEntity.startTime = startTime
            // Text ends 0.001 s before endTime, so it does not share its end point with text that
            // starts at endTime. Each changed entity is collected for one batch refresh.
            textEntity.endTime = endTime - 0.001f
            refreshTextList.add(textEntity)
        }
    }
}

fun EnMediaController.transformClipIndexToNodeIndex(clipIndex: Int): Int {
    return -1
}

fun MediaDatabase.toggleClipWithTrans(
    mediaController: EnMediaController,
    fxTransEntityNew: FxTransEntityNew
) {
}

fun EnMediaController.insertTransDirectlyAction(
    effectPath: String,
    effectDuration: Float,
    insertClipIndex: Int,
    cutDuration: Float
) {
}


fun MediaDatabase.changeClipSetTextTime(
    clipIndex: Int,
    mCurClip: MediaClip,
    mNextClip: MediaClip?,
    mediaController: EnMediaController
) {
    // Splits text at the render time, converted from milliseconds to seconds. Text on the current
    // clip ends there, text on the next clip starts there, and the text of every later clip is
    // shifted after it.
    val renderTime = mediaController.renderTime / 1000f
    val refreshTextEntityList = ArrayList<TextEntity>()

    var fxTransEntityNew = mCurClip.fxTransEntityNew
    mCurClip.textList.forEach { textEntity ->
        textEntity.endTime = renderTime
        // Only transitions with index above 1 move the split. Each side moves by half the
        // transition, with a 0.05 s gap. At renderTime 12 s with a 1 s transition, text ends at
        // 12.45 and the next text starts at 12.55.
        if (fxTransEntityNew != null && fxTransEntityNew!!.index > 1) {
            textEntity.endTime = textEntity.endTime + fxTransEntityNew!!.duration / 2 - 0.05f
        }
        refreshTextEntityList.add(textEntity)
    }


    if (mNextClip != null) {
        var nextClipEndTime = 0f
        fxTransEntityNew = mNextClip.fxTransEntityNew
        // nextClipEndTime is used only in the Filmola editor when the next clip is the last one.
        // Otherwise the next clip's text gets a 15-second slot.
        if (EnVideoEditor.isFilmolaEditor) {
            val localIndex = clipIndex + 1
            if (localIndex == clipList.size - 1) {
                // the last clip keeps its own duration
                nextClipEndTime = mNextClip.duration / 1000f
            }
        }
        mNextClip.textList.forEach { textEntity ->
            textEntity.startTime = renderTime
            if (fxTransEntityNew != null && fxTransEntityNew!!.index > 1) {
                textEntity.startTime = textEntity.startTime + fxTransEntityNew!!.duration / 2 + 0.05f
            }
            if (nextClipEndTime > 0) {
                // Here nextClipEndTime is a length, not an end point. A next clip of 8000 ms with
                // text starting at 12 s makes the text end at 20 s.
                textEntity.endTime = nextClipEndTime + textEntity.startTime
            } else {
                textEntity.endTime = textEntity.startTime + 15f
            }
            refreshTextEntityList.add(textEntity)
        }

        // Later clips follow in 15 s slots, e.g. renderTime 12000 ms puts clip clipIndex + 2 at 27
        // to 42 s.
        var startTime = 15f + renderTime
        var i = clipIndex + 2
        val size = clipList.size
        if (i < size) {
            do {
                val j = i
                i++
                changeClipSetTextTime(
                    refreshTextEntityList,
                    j,
                    startTime,
                    startTime + 15f
                )
                startTime += 15f
            } while (i < size)
        }
    }


    // The controller is asked to refresh only when some text was actually retimed.
    if (refreshTextEntityList.size > 0) {
        mediaController.refreshAllText(this, EffectOperateType.Update, refreshTextEntityList)
    }
}
