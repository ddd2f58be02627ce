/*
 * Sets up Firebase Remote Config with in-app JSON defaults and a one-second minimum fetch
 * interval, then fetches and activates values. On success it asks FreePlanRepository to refresh
 * its free plan in a GlobalScope coroutine, and failed fetches are retried recursively. The
 * getters read activated values and return the caller's default when the read throws, and getBean
 * parses a string value as JSON into the given class.
 */
package com.sysalor.dazhi.firebase

import android.os.SystemClock
import android.text.TextUtils
import android.util.ArrayMap
import com.sysalor.dazhi.freeplan.FreePlanRepository
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object FirebaseRemoteConfigs {
    fun init(retry: Int = 5) {
        // Each failed fetch calls init again with retry - 1 after 300 ms, so the default 5 allows
        // at most five attempts (5, 4, 3, 2, 1), and 0 stops.
        if (retry <= 0) return

        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val remoteMap = ArrayMap<String, Any>().apply {
            // The JSON keys match FreePlanStrategy's free_count and is_week, and these values
            // apply until a fetch activates server values.
            put("free_plan_dazhi", "{\"free_count\": 5, \"is_week\": false}")
            put("test_free_plan_dazhi", "{\"free_count\": 5, \"is_week\": false}")
        }
        firebaseRemoteConfig.setDefaultsAsync(remoteMap)
        val remoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(1)
            .build()
        firebaseRemoteConfig.setConfigSettingsAsync(remoteConfigSettings)
        firebaseRemoteConfig.fetchAndActivate()
            .addOnSuccessListener {
                GlobalScope.launch {
                    FreePlanRepository.getInstance().updateFreePlan()
                }
            }
            .addOnFailureListener {
                SystemClock.sleep(300)
                init(retry = retry - 1)
            }
    }

    fun getString(key: String, default: String = ""): String = try {
        // An empty value falls back to default, not only a thrown error.
        FirebaseRemoteConfig.getInstance().getString(key)
            .ifEmpty { default }
    } catch (e: Throwable) {
        default
    }

    fun getLong(key: String, default: Long): Long = try {
        FirebaseRemoteConfig.getInstance().getLong(key)
    } catch (e: Throwable) {
        default
    }

    fun getBoolean(key: String, default: Boolean): Boolean = try {
        FirebaseRemoteConfig.getInstance().getBoolean(key)
    } catch (e: Throwable) {
        default
    }

    /**
     * 获取数据
     */
    fun <T> getBean(key: String, clazz: Class<T>): T? {
        return try {
            val value = getString(key, "")
            if (!TextUtils.isEmpty(value)) {
                Gson().fromJson(value, clazz)
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }
}
