/*
 * Keeps server-sent configuration strings in one process-wide map. init requests them in the
 * background and rebuilds the map from the response's keyInfo array. getString and getBean read
 * the map and fall back to the caller's default, so reads made before the response arrives, or
 * after a failed request, see only defaults.
 */
package com.sysalor.dazhi.mvvm.model.repositorys

import android.content.Context
import android.text.TextUtils

import com.google.gson.Gson

import java.util.HashMap

import com.sysalor.dazhi.mvvm.model.been.RemoteConfigBean
import com.sysalor.dazhi.mvvm.model.server.api.ApiService
import com.sysalor.dazhi.mvvm.model.server.api.ParamsManager
import com.sysalor.dazhi.mvvm.model.server.api.RetrofitClient

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

object AppRemoteConfigs {

    private val remoteConfigs = hashMapOf<String, String>()

    /**
     * 初始化
     * 调用此方法调用后台获取配置接口返回参数
     *
     * 转换为key-value后set到此类中
     *
     */
    fun init(context: Context) {
        // init returns at once and nothing waits for the request, so callers cannot tell when the
        // map has been filled.
        GlobalScope.launch {
            kotlin.runCatching {
                val params = HashMap<String, String>()
                params.putAll(ParamsManager.getDefaultMap())
                val retrofitService = RetrofitClient.instance.create(ApiService::class.java)
                return@runCatching retrofitService.abTestConfig(params)
            }.onSuccess { result ->
                kotlin.runCatching {
                    val jsonObject = JSONObject(result.toString())
                    // If the response has no keyInfo, the map is left as it was and keeps any
                    // earlier values.
                    if (jsonObject.has("keyInfo")) {
                        val jsonArray = jsonObject.getJSONArray("keyInfo")
                        synchronized(remoteConfigs) {
                            // The map is cleared and refilled under one lock, so a reader sees
                            // either the old map or a fully built new one. setConfigs takes the
                            // same lock again, which Kotlin's synchronized allows.
                            remoteConfigs.clear()
                            (0 until jsonArray.length()).forEach {
                                val j = jsonArray.getJSONObject(it)
                                // Each key of each array object becomes one entry; a key repeated
                                // in a later object overwrites the earlier one, e.g. [{a:1},{a:2}]
                                // leaves a=2.
                                j.keys().forEach { key ->
                                    val value = j.getString(key)
                                    val remoteConfigBean = RemoteConfigBean(key, value)
                                    setConfigs(remoteConfigBean.key, remoteConfigBean.value)
                                }
                            }
                        }
                    }
                }.onFailure { it.printStackTrace() }
            }.onFailure { it.printStackTrace() }
        }
    }

    private fun setConfigs(
        key: String,
        value: String
    ) {
        synchronized(remoteConfigs) {
            remoteConfigs[key] = value
        }
    }

    fun getString(
        key: String,
        defaultValue: String
    ): String {
        return kotlin.runCatching {
            // A missing key gives defaultValue, e.g. getString("x", "0") before init completes
            // returns "0".
            synchronized(remoteConfigs) { remoteConfigs[key] } ?: defaultValue
        }.getOrDefault(defaultValue)
    }

    inline fun <reified T> getBean(
        key: String,
        default: String = "",
        clazz: Class<T>
    ): T? {
        return try {
            val jsonString = getString(key, default)
            // With the default empty string, a missing key yields null without calling Gson;
            // malformed JSON is caught below and also yields null.
            if (TextUtils.isEmpty(jsonString)) {
                null
            } else {
                Gson().fromJson(jsonString, clazz)
            }
        } catch (e: Exception) {
            null
        }
    }

}
