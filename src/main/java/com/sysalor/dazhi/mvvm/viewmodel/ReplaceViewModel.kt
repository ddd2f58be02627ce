/*
 * Offers coroutine-friendly entry points for cutting out a bitmap via AIService and for loading
 * replacement materials from MaterialRepository, each wrapped in withIoContext.
 */
package com.sysalor.dazhi.mvvm.viewmodel

import android.app.Application
import android.graphics.Bitmap

import androidx.lifecycle.AndroidViewModel

import com.beldarex.withIoContext
import com.sysalor.aiservice.service.AIService
import com.sysalor.dazhi.mvvm.model.repositorys.MaterialRepository

class ReplaceViewModel(application: Application) : AndroidViewModel(application) {

    suspend fun cutout(bitmap: Bitmap?) = withIoContext {
        AIService.cutout(bitmap)
    }

    /**
     * Reads through the shared MaterialRepository.instance, so every view model of this kind uses
     * the same repository object.
     */
    suspend fun getMaterials() = withIoContext {
        MaterialRepository.instance.getAssetsReplaceMaterial()
    }
}
