/*
 * Face-album launcher that starts GalleryActivity with an empty input intent, so no extras are
 * forwarded, and passes the parsed result to the callback.
 */
package com.sysalor.dazhi.launcher

import android.content.Intent

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller

/**
 * 人像相册选择结果处理
 */
class GalleryActivityFaceResultLauncher(call: ActivityResultCaller) :
    BaseActivityResultLauncher<Intent, Intent>(call, GalleryActivityFaceResultContract()) {
    fun launch(callback: ActivityResultCallback<Intent>) {
        super.launch(Intent(), callback)
    }
}
