package com.sysalor.dazhi.launcher

import android.content.Intent

import androidx.activity.result.ActivityResultCaller

//详情页处理
class GalleryDetailActivityResultLauncher(caller: ActivityResultCaller) :
    BaseActivityResultLauncher<Intent, Intent>(
        caller,
        GalleryDetailActivityResultContract()
    )
