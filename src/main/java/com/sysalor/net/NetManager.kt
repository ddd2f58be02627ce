package com.sysalor.net

/**
 * Base URL and debug logging of the AI service client; a change drops the cached Retrofit.
 */
object NetManager {
    var baseUrl: String = ""
        private set

    var isDebug: Boolean = false
        private set

    fun init(baseUrl: String) {
        this.baseUrl = baseUrl
        RetrofitClient.reset()
    }

    fun setDebug(debug: Boolean) {
        isDebug = debug
        RetrofitClient.reset()
    }
}
