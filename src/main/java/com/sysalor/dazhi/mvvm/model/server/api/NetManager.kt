package com.sysalor.dazhi.mvvm.model.server.api

import com.sysalor.dazhi.BuildConfig

object NetManager {
    private const val BASE_URL_RELEASE: String = "https://api.photoapp.example/"
    private const val BASE_URL_DEV: String = "https://api.photoapp.example/"

    fun getBaseUrl(): String {
        // Debug builds use BASE_URL_DEV; both constants hold the same address. The system property
        // "photoapp.base.url" overrides both (e.g. another server).
        return System.getProperty("photoapp.base.url") ?: if (BuildConfig.DEBUG) {
            BASE_URL_DEV
        } else {
            BASE_URL_RELEASE
        }
    }
}
