/*
 * Gallery picker launcher whose no-argument launch sends an empty intent, so GalleryActivity gets
 * no extras, and passes the selected image or null to the callback.
 */
package com.sysalor.dazhi.launcher

import android.content.Intent

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller

import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryImage

/**
 * 相册选择结果处理
 */
class GalleryActivityResultLauncher(call: ActivityResultCaller) :
    BaseActivityResultLauncher<Intent, GalleryImage?>(
        call,
        GalleryActivityResultContract()
    ) {
    fun launch(callback: ActivityResultCallback<GalleryImage?>) {
        super.launch(Intent(), callback)
    }
}
