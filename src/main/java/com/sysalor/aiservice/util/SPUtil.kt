/*
 * Wraps one private SharedPreferences file with typed getters and setters for Int, Long, String
 * and Boolean, plus removal. Most methods get their context from AIServiceLib.getContext(), ignore
 * null or empty keys, and swallow any exception. A failed write is therefore silent, and a failed
 * read yields the supplied default. Setters commit with apply, so the value is visible in memory
 * at once while the disk write happens in the background.
 */
package com.sysalor.aiservice.util

import android.content.Context
import android.text.TextUtils
import com.sysalor.aiservice.AIServiceLib

internal object SPUtil {
    /**
     * Every method here uses this one name, so all keys share a namespace and a key reused for
     * another type collides.
     */
    private const val SP_NAME = "AI Chat"

    /**
     * 存储int值
     *
     * @param key   键
     * @param value 值
     */
    @JvmStatic
    fun setSP(key: String?, value: Int) {
        try {
            // Null or empty keys are dropped before any preferences access.
            if (TextUtils.isEmpty(key)) {
                return
            }
            val et = AIServiceLib.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
            et.putInt(key, value)
            et.apply()
        } catch (e: Exception) { }
    }

    /**
     * 存储Long值
     *
     * @param key   键
     * @param value 值
     */
    @JvmStatic
    fun setSP(key: String?, value: Long) {
        try {
            if (TextUtils.isEmpty(key)) {
                return
            }
            val et = AIServiceLib.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
            et.putLong(key, value)
            et.apply()
        } catch (e: Exception) { }
    }

    /**
     * 存储String值
     *
     * @param key   键
     * @param value 值
     */
    @JvmStatic
    fun setSP(key: String?, value: String?) {
        try {
            if (TextUtils.isEmpty(key)) {
                return
            }
            val et = AIServiceLib.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
            et.putString(key, value)
            et.apply()
        } catch (e: Exception) { }
    }

    /**
     * 存储Boolean值
     *
     * @param key   键
     * @param value 值
     */
    @JvmStatic
    fun setSP(key: String?, value: Boolean?) {
        try {
            if (TextUtils.isEmpty(key)) {
                return
            }
            val et = AIServiceLib.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
            // A null value makes !! throw, and the catch below absorbs it, so nothing is stored
            // for null.
            et.putBoolean(key, value!!)
            et.apply()
        } catch (e: Exception) { }
    }

    /**
     * 获取int值
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 通过键存储数据的值(如果没有数据则返回默认值)
     */
    @JvmStatic
    fun getSP(key: String?, defaultValue: Int): Int {
        var defaultValue = defaultValue
        try {
            if (TextUtils.isEmpty(key)) {
                return defaultValue
            }
            val sp = AIServiceLib.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            // If the key holds another type, getInt throws ClassCastException and the default
            // comes back; for example, a key written with setSP(key, "5") reads back as
            // defaultValue.
            defaultValue = sp.getInt(key, defaultValue)
        } catch (e: Exception) { }
        return defaultValue
    }

    /**
     * 获取Long值
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 通过键存储数据的值(如果没有数据则返回默认值)
     */
    @JvmStatic
    fun getSP(key: String?, defaultValue: Long): Long {
        var defaultValue = defaultValue
        try {
            if (TextUtils.isEmpty(key)) {
                return defaultValue
            }
            val sp = AIServiceLib.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            defaultValue = sp.getLong(key, defaultValue)
        } catch (e: Exception) { }
        return defaultValue
    }

    /**
     * 获取String值
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 通过键存储数据的值(如果没有数据则返回默认值)
     */
    @JvmStatic
    fun getSP(key: String?, defaultValue: String?): String? {
        // The try is an expression: an empty key returns the default early, and any exception also
        // yields the default.
        return try {
            if (TextUtils.isEmpty(key)) {
                return defaultValue
            }
            val sp = AIServiceLib.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            sp.getString(key, defaultValue)
        } catch (e: Exception) {
            defaultValue
        }
    }

    /**
     * 获取Boolean值
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 通过键存储数据的值(如果没有数据则返回默认值)
     */
    @JvmStatic
    fun getSP(key: String?, defaultValue: Boolean): Boolean {
        var defaultValue = defaultValue
        try {
            // Unlike the other getters, this one has no empty-key check and passes the key
            // straight to getBoolean.
            val sp = AIServiceLib.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            defaultValue = sp.getBoolean(key, defaultValue)
        } catch (e: Exception) { }
        return defaultValue
    }


    /**
     * 获取Boolean值
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 通过键存储数据的值(如果没有数据则返回默认值)
     */
    @JvmStatic
    fun getSP(mContext: Context?, key: String?, defaultValue: Boolean): Boolean {
        var defaultValue = defaultValue
        // Uses the caller's context instead of AIServiceLib's, and returns the default when that
        // context is null.
        if (mContext == null) {
            return defaultValue
        }
        try {
            val sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            defaultValue = sp.getBoolean(key, defaultValue)
        } catch (e: Exception) {}
        return defaultValue
    }

    /**
     * 移除键值对
     *
     * @param key 键
     */
    @JvmStatic
    fun removeSP(key: String?) {
        // removeSP has no try block, so an exception from getContext or getSharedPreferences
        // reaches the caller.
        if (TextUtils.isEmpty(key)) {
            return
        }
        val et = AIServiceLib.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
        et.remove(key).apply()
    }
}
