/*
 * Exposes two suspend functions that forward nullable bitmaps to AIService, each wrapped in
 * withIoContext, so callers must invoke them from a coroutine.
 */
package com.sysalor.dazhi.mvvm.viewmodel

import android.app.Application
import android.graphics.Bitmap

import androidx.lifecycle.AndroidViewModel

import com.beldarex.withIoContext
import com.sysalor.aiservice.service.AIService

class RemoveViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Both bitmaps pass through unchanged, and the result type is whatever AIService.getMask
     * returns.
     */
    suspend fun getMask(bitmap: Bitmap?, trace: Bitmap?) = withIoContext {
        AIService.getMask(bitmap, trace)
    }

    suspend fun remove(bitmap: Bitmap?, mask: Bitmap?) = withIoContext {
        AIService.remove(bitmap, mask)
    }
}
