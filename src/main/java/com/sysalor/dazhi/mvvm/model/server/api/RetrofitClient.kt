/*
 * Keeps one process-wide pair of Retrofit instances, built lazily on first access to instance.
 * Both use NetManager's base URL, read once at construction, and each gets its own OkHttpClient
 * with logging and 600-second connect and read timeouts. create gives services with Gson parsing
 * and RxJava2 Observable support. createString uses ToStringConverterFactory and has no Rx
 * adapter.
 */
package com.sysalor.dazhi.mvvm.model.server.api

import com.lornelio.colorpicker.BuildConfig
import com.obsavel.lib_nettemplate.templatenet.ToStringConverterFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient private constructor() {
    private val retrofit:Retrofit
    private val retrofitString:Retrofit

    companion object{
        /**
         * SYNCHRONIZED makes the first caller build the client while other threads wait, so only
         * one RetrofitClient is made.
         */
        val instance by lazy (mode = LazyThreadSafetyMode.SYNCHRONIZED){
            RetrofitClient()
        }
    }

    init {
        retrofit = Retrofit.Builder()
            .client(initClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(NetManager.getBaseUrl())
            .build()

        retrofitString = Retrofit.Builder()
            .client(initClient())
            .addConverterFactory(ToStringConverterFactory())
            .baseUrl(NetManager.getBaseUrl())
            .build()
    }

    private fun initClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(initLogInterceptor())
            .connectTimeout(600, TimeUnit.SECONDS)
            .readTimeout(600, TimeUnit.SECONDS)
            .build()
    }

    private fun initLogInterceptor(): HttpLoggingInterceptor {
        val loggingInterceptor = HttpLoggingInterceptor()
        // DEBUG here is com.lornelio.colorpicker's BuildConfig; BODY logs whole bodies, BASIC only
        // request and status lines.
        if (BuildConfig.DEBUG) {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        } else {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        }
        return loggingInterceptor
    }


    /**
     * Retrofit makes a new proxy on each call, so callers can keep the returned service.
     */
    fun <T> create(service: Class<T>): T{
        return retrofit.create(service)
    }

    fun <T> createString(service: Class<T>):T{
        return retrofitString.create(service)
    }
}
