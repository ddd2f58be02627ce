package com.sysalor.dazhi.launcher

import android.content.Intent

import androidx.activity.result.ActivityResultCaller

/**
 * 相册选择结果处理
 */
class ImgChooseActivityResultLauncher(call: ActivityResultCaller) :
    BaseActivityResultLauncher<Intent, Intent?>(
        call,
        ImgChooseResultContract()
    ) {

}
