/*
 * Holds two app-wide observable flags, one starting false, one true.
 */
package com.sysalor.dazhi.utils

import androidx.lifecycle.MutableLiveData

object AppEvents {
    var finishGallery = MutableLiveData<Boolean>(false)
    var isShowHomeTab = MutableLiveData<Boolean>(true)
}
