/*
 * Stores each clip's background in a MediaDatabase: a colour, an image path, or the fuzzy mode,
 * which clears the path and sets the colour channels to -1. It also handles the video mode and the
 * clip zoom state. setBackgroundColor, setFuzzyBackground and setImageBackground write one
 * background to every clip in clipList and then call refreshAllBackground with clip 0. The
 * single-clip update functions change only the clip passed in and do no refresh. Both refresh
 * functions pass the database to setFxMediaDatabase before they touch timeline effects, and both
 * end by sending EffectOperateType.Update to the listener.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import android.graphics.Color
import android.text.TextUtils
import com.obsavel.libenjoyvideoeditor.EditorMediaCallBack
import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.setBackgroundEffect
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import hl.productor.aveditor.effect.VideoNormEffect

fun MediaDatabase.hasCustomBackground(): Boolean {
    // An empty clipList returns false. Fuzzy clips hold -1 in every channel, so they do not count
    // as custom.
    var result = false
    for (mediaClip in clipList) {
        // A non-empty image path or any positive colour value makes this true.
        if (!TextUtils.isEmpty(mediaClip.imageBKPath) ||
                        mediaClip.red_value > 0.0f ||
                        mediaClip.green_value > 0.0f ||
                        mediaClip.blue_value > 0.0f
        ) {
            result = true
            break
        }
    }
    return result
}

fun MediaDatabase.updateVideoMode(videoMode: Int): Boolean {
    // The size check is made only when the theme id is above 1. A null aeThemeConfig passes the
    // second check, because only an explicit false rejects the mode.
    if ((fxThemeU3DEntity?.fxThemeId ?: 0) > 1 &&
                    !getIsThemeSupportSize(videoMode)
    ) {
        return false
    }
    if (aeThemeConfig?.supportMode(videoMode) == false) {
        return false
    }
    videoModeSelect = videoMode
    isChangeVideoScale = true
    return true
}

fun MediaDatabase.clearClipZoomValue() {
    if (mMediaCollection.clipArray.size == 0) {
        return
    }

    for (mediaClip in mMediaCollection.clipArray) {
        // Appended clips keep their matrix and picture size. All other clips get an all-zero 3x3
        // matrix and a 0x0 size.
        if (mediaClip.isAppendClip) {
            continue
        }
        mediaClip.lastMatrixValue = FloatArray(9) { 0.0f }
        mediaClip.picWidth = 0
        mediaClip.picHeight = 0
    }
}

fun MediaDatabase.setCurBgToAllClip(mediaClip: MediaClip) {
    // The blur value is not copied. If the source clip is in clipList, it is overwritten with its
    // own values.
    for (item in clipList) {
        item.imageBKPath = mediaClip.imageBKPath
        item.red_value = mediaClip.red_value
        item.green_value = mediaClip.green_value
        item.blue_value = mediaClip.blue_value
        item.isUseColor = mediaClip.isUseColor
    }
}

fun MediaDatabase.updateBackgroundColor(color: Int, mediaClip: MediaClip) {
    // Channels are scaled from 0..255 to 0..1, and alpha is dropped. For example, 0xFFFF8000 gives
    // r=1.0, g≈0.502 and b=0.0.
    val r = Color.red(color) / 255f
    val g = Color.green(color) / 255f
    val b = Color.blue(color) / 255f
    mediaClip.setClipImageBKFxColor(r, g, b)
}

fun MediaDatabase.setBackgroundColor(color: Int, mediaController: EnMediaController) {
    for (clip in clipList) {
        val r = Color.red(color) / 255f
        val g = Color.green(color) / 255f
        val b = Color.blue(color) / 255f
        clip.setClipImageBKFxColor(r, g, b)
    }

    // If getClip(0) returns null, no refresh happens. Clip 0 serves as the reference clip for
    // every timeline background.
    getClip(0)?.let {
        mediaController.refreshAllBackground(this, it)
    }
}

fun MediaDatabase.updateFuzzyBackground(mediaClip: MediaClip) {
    mediaClip.imageBKPath = null
    mediaClip.setClipImageBKFxColor(-1f, -1f, -1f)
}

fun MediaDatabase.setFuzzyBackground(mediaController: EnMediaController) {
    for (item in clipList) {
        item.imageBKPath = null
        item.setClipImageBKFxColor(-1f, -1f, -1f)
    }

    getClip(0)?.let {
        mediaController.refreshAllBackground(this, it)
    }
}

fun MediaDatabase.updateImageBackground(mediaClip: MediaClip, imagePath: String) {
    // If the path is not an existing file, the clip is left unchanged.
    if (FileUtil.isFile(imagePath)) {
        mediaClip.imageBKPath = imagePath
        mediaClip.setClipImageBKFxColor(-1f, -1f, -1f)
    }
}

fun MediaDatabase.setImageBackground(mediaController: EnMediaController, imagePath: String) {
    for (item in clipList) {
        item.imageBKPath = imagePath
        item.setClipImageBKFxColor(-1f, -1f, -1f)
    }

    getClip(0)?.let {
        mediaController.refreshAllBackground(this, it)
    }
}

fun MediaDatabase.updateClipImageBKFxBlur(mediaClip: MediaClip, value: Int) {
    // The blur is ignored while the clip uses a colour background, and negative values are ignored
    // too.
    if (!mediaClip.isUseColor && value >= 0) {
        mediaClip.imageBKBlurValue = value
    }
}

fun EnMediaController.refreshAllBackground(
        mMediaDB: MediaDatabase,
        mediaClip: MediaClip
) {
    // The database has to be set before the effects are rebuilt. Every timeline clip that has a
    // normEffect gets the background of the one mediaClip passed in.
    setFxMediaDatabase(mMediaDB)
    val mTimeline = aimaVideoTrack

    val videoClipList = mTimeline?.clipList
    if (videoClipList != null) {
        for (clip in videoClipList) {
            clip.normEffect?.let {
                this.setBackgroundEffect(
                        it,
                        mediaClip
                )
            }
        }
    }
    // The listener is notified even when the timeline or its clip list is null.
    iMediaListener?.onEffectRefreshComplete(EffectOperateType.Update)
}

fun EnMediaController.refreshMediaClipBackground(
        mMediaDB: MediaDatabase,
        mediaClip: MediaClip
) {
    setFxMediaDatabase(mMediaDB)
    val mTimeline = aimaVideoTrack

    val videoClipList = mTimeline?.clipList
    if (videoClipList != null) {
        // mediaClip.index selects the timeline clip. If the index is out of range, no effect is
        // applied, but the listener is still notified.
        if (mediaClip.index in 0 until videoClipList.size) {
            val aimaVideoClip = videoClipList[mediaClip.index]
            val effect: VideoNormEffect? =
                    aimaVideoClip.normEffect

            if (effect != null) {
                setBackgroundEffect(effect, mediaClip)
            }
        }
    }
    iMediaListener?.onEffectRefreshComplete(EffectOperateType.Update)
}
