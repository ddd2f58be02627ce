/*
 * Keeps a single Retrofit whose OkHttp client retries, logs bodies only in debug mode and allows
 * 60 s each to connect and to read; reset() clears it so that the next getInstance() builds a new
 * one.
 */
package com.sysalor.net

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The AI service's Retrofit, built on first use from NetManager's base URL and debug flag.
 */
object RetrofitClient {
    private const val MAX_RETRY = 3

    private var retrofit: Retrofit? = null

    /**
     * NetManager's URL and debug flag are read only while building, so later changes take effect
     * only after reset(); this and reset() are synchronized, so neither runs during the other.
     */
    @Synchronized
    fun getInstance(): Retrofit = retrofit ?: Retrofit.Builder()
        .client(
            OkHttpClient.Builder()
                .addInterceptor(RetryIntercepter(MAX_RETRY))
                .addInterceptor(HttpLoggingInterceptor().apply {
                    level = if (NetManager.isDebug) HttpLoggingInterceptor.Level.BODY
                    else HttpLoggingInterceptor.Level.NONE
                })
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
        )
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(NetManager.baseUrl)
        .build()
        .also { retrofit = it }

    @Synchronized
    internal fun reset() {
        retrofit = null
    }
}
