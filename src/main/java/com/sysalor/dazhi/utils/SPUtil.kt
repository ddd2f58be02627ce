/*
 * Provides typed read and write helpers over one private SharedPreferences file named SP_NAME,
 * reached through App.app's application context. Setters ignore null or empty keys and write with
 * apply(), which updates the in-memory copy at once and saves to disk later. Getters return
 * defaultValue for an empty key, a missing entry or any exception. This includes a key stored with
 * a different type, whose ClassCastException is caught. Every method except removeSP swallows its
 * exceptions, so callers get no signal when a write fails.
 */
package com.sysalor.dazhi.utils

import android.content.Context
import android.text.TextUtils
import com.sysalor.dazhi.App

object SPUtil {

    const val SP_NAME = "dazhi"

    @JvmStatic
    fun setSP(key: String?, value: Float) {
        try {
            if (TextUtils.isEmpty(key)) {
                return
            }
            App.app.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().apply {
                putFloat(key, value)
                apply()
            }
        } catch (e: Exception) {

        }
    }

    @JvmStatic
    fun setSP(key: String?, value: Int) {
        try {
            if (TextUtils.isEmpty(key)) {
                return
            }
            App.app.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().apply {
                putInt(key, value)
                apply()
            }
        } catch (e: Exception) {

        }
    }

    @JvmStatic
    fun setSP(key: String?, value: Long) {
        try {
            if (TextUtils.isEmpty(key)) {
                return
            }
            App.app.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().apply {
                putLong(key, value)
                apply()
            }
        } catch (e: Exception) {

        }
    }

    @JvmStatic
    fun setSP(key: String?, value: String?) {
        try {
            if (TextUtils.isEmpty(key)) {
                return
            }
            App.app.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().apply {
                putString(key, value)
                apply()
            }
        } catch (e: Exception) {

        }
    }

    @JvmStatic
    fun setSP(key: String?, value: Boolean?) {
        try {
            if (TextUtils.isEmpty(key)) {
                return
            }
            App.app.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().apply {
                putBoolean(key, value!!)
                apply()
            }
        } catch (e: Exception) {

        }
    }

    @JvmStatic
    fun getSP(key: String?, defaultValue: Float): Float {
        try {
            if (TextUtils.isEmpty(key)) {
                return defaultValue
            }
            val sp = App.app.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            return sp.getFloat(key, defaultValue)
        } catch (e: Exception) {

        }
        return defaultValue
    }

    @JvmStatic
    fun getSP(key: String?, defaultValue: Int): Int {
        try {
            if (TextUtils.isEmpty(key)) {
                return defaultValue
            }
            val sp = App.app.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            return sp.getInt(key, defaultValue)
        } catch (e: Exception) {

        }
        return defaultValue
    }

    @JvmStatic
    fun getSP(key: String?, defaultValue: Long): Long {
        try {
            if (TextUtils.isEmpty(key)) {
                return defaultValue
            }
            val sp = App.app.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            return sp.getLong(key, defaultValue)
        } catch (e: Exception) {

        }
        return defaultValue
    }


    @JvmStatic
    fun getSP(key: String, defaultValue: String): String {
        try {
            if (TextUtils.isEmpty(key)) {
                return defaultValue
            }
            val sp = App.app.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            return sp.getString(key, defaultValue) ?: defaultValue
        } catch (e: Exception) {

        }
        return defaultValue
    }

    @JvmStatic
    fun getSP(key: String?, defaultValue: Boolean): Boolean {
        try {
            val sp = App.app.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            return sp.getBoolean(key, defaultValue)
        } catch (e: Exception) {

        }
        return defaultValue
    }

    @JvmStatic
    fun getSP(mContext: Context?, key: String?, defaultValue: Boolean): Boolean {
        if (mContext == null) {
            return defaultValue
        }
        try {
            val sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            return sp.getBoolean(key, defaultValue)
        } catch (e: Exception) {

        }
        return defaultValue
    }

    @JvmStatic
    fun removeSP(key: String?) {
        if (TextUtils.isEmpty(key)) {
            return
        }
        App.app.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit().apply {
                    remove(key)
                    apply()
                }
    }
}
