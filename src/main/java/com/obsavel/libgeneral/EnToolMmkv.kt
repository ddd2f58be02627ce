/*
 * Stores typed key-value data in named files, using MMKV when its native setup succeeded and
 * Android SharedPreferences otherwise. init must run first: it keeps the Application that the
 * fallback needs and sets isMMKVInited, which decides the backend whenever a file instance is
 * first created. getMmkv creates one instance per file id on first use and caches it. Every
 * accessor fetches that instance, logs and returns null or nothing if it is missing, then branches
 * on whether it is an MMKV. Types that SharedPreferences lacks are kept as strings: Double as its
 * text, ByteArray as ISO-8859-1 text and Parcelable as JSON through EnToolJson.
 */
package com.obsavel.libgeneral

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Parcelable
import android.text.TextUtils
import com.getkeepsafe.relinker.ReLinker
import java.util.concurrent.ConcurrentHashMap
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import com.obsavel.libgeneral.log.EnBaseLogSwitch
import com.obsavel.libgeneral.log.EnToolLog
import com.obsavel.libgeneral.log.LogCategory

/**
 * @Description: mmkv存储工具，mmkv初始化失败时退回使用SharedPreferences
 */
object EnToolMmkv : EnBaseLogSwitch() {
    /**
     * lateinit: the SharedPreferences branch of getMmkv reads this, so using any accessor before
     * init throws UninitializedPropertyAccessException, because the flag starts false.
     */
    private lateinit var context: Application
    /**
     * 标记旧数据是否已导入
     */
    private val IS_IMPORT_FINISH = "is_import_finish"

    /**
     * Read only when an instance is created, so ids cached before the flag changes keep their
     * original backend.
     */
    var isMMKVInited = false

    // 实例缓存
    private val mmkvInstance: MutableMap<String, SharedPreferences> = ConcurrentHashMap()

    override fun giveLogCategory(): LogCategory = LogCategory.LC_STORE_DATA

    /**
     * Returns the root directory string from MMKV.initialize on success, or null if initialization
     * throws; the flag then tells later calls which backend to use.
     */
    fun init(context: Application): String? {
        this.context = context
        val root = context.filesDir.absolutePath + "/mmkv"
        // Follows the showLog switch inherited from EnBaseLogSwitch: Info while logging is on,
        // None otherwise.
        val logLevel = when {
            showLog -> MMKVLogLevel.LevelInfo
            else -> MMKVLogLevel.LevelNone
        }
        // Set before the attempt and reset in the catch, so once init returns it is false only if
        // initialize threw.
        isMMKVInited = true
        return try {
            // Routes native library loading through ReLinker with the app context.
            MMKV.initialize(root, object : MMKV.LibLoader {
                override fun loadLibrary(libName: String) {
                    EnToolLog.d(LogCategory.LC_STORE_DATA, arrayOf("加载库", libName))
                    // Exceptions from ReLinker are logged and swallowed here; only Throwables that
                    // escape initialize reach the outer catch.
                    try {
                        ReLinker.loadLibrary(context, libName)
                    } catch (e: Exception) {
                        EnToolLog.e(LogCategory.LC_STORE_DATA, arrayOf("mmkv相关库加载失败", libName))
                    }
                }
            }, logLevel)
        } catch (e: Throwable) {
            EnToolLog.e(LogCategory.LC_STORE_DATA, arrayOf("mmkv相关库初始化失败"))
            isMMKVInited = false
            null
        }
    }

    /**
     * 对旧sp文件进行导入，避免数据丢失
     *
     * @param oldId 旧sp文件名
     * @param oldMode 旧sp文件打开方式
     * @param newId 新mmkv的文件ID
     * @param newMode 新mmkv的打开方式
     */
    fun importToMMKV(
        context: Context,
        oldId: String,
        oldMode: Int = Context.MODE_PRIVATE,
        newId: String,
        newMode: Int = MMKV.SINGLE_PROCESS_MODE,
    ): Boolean {
        // Rejects empty ids with false; any other input returns true, even when MMKV is
        // unavailable and nothing is copied.
        if(TextUtils.isEmpty(oldId) || TextUtils.isEmpty(newId)){
            EnToolLog.d(LogCategory.LC_STORE_DATA, arrayOf("文件名不能为空"))
            return false
        }
        if(isMMKVInited){
            val mmkv = MMKV.mmkvWithID(newId, newMode)
            // 避免重复导入
            if (!mmkv.decodeBool(IS_IMPORT_FINISH)) {
                synchronized(this@EnToolMmkv){
                    if (!mmkv.decodeBool(IS_IMPORT_FINISH)) {
                        val oldData = context.getSharedPreferences(oldId, oldMode)
                        // Order matters: copy first, then clear the old file synchronously with
                        // commit, then write the marker last, so a crash before the marker leaves
                        // it unset and the next call repeats the copy.
                        mmkv.importFromSharedPreferences(oldData)
                        oldData.edit().clear().commit()
                        mmkv.encode(IS_IMPORT_FINISH, true)
                    }
                }
            }
            // Caches the instance opened with newMode, so later getMmkv(newId) calls reuse it
            // instead of opening a SINGLE_PROCESS_MODE instance.
            mmkvInstance[newId] = mmkv
            EnToolLog.d(LogCategory.LC_STORE_DATA, arrayOf("旧数据已经迁移完成"))
        }
        return true
    }

    /**
     * 获取存储实例
     */
    private fun getMmkv(id: String): SharedPreferences? {
        // Unlocked lookup first; on a miss, the instance is created while holding the map's lock.
        var mmkv = mmkvInstance[id]
        if (mmkv == null) {
            synchronized(mmkvInstance) {
                mmkv = if(isMMKVInited){
                    MMKV.mmkvWithID(id, MMKV.SINGLE_PROCESS_MODE)
                }else{
                    context.getSharedPreferences(id, Context.MODE_PRIVATE)
                }
                // Only non-null instances are cached, so a failed creation is attempted again on
                // the next call.
                mmkv?.let { instance ->
                    // 保存实例
                    mmkvInstance[id] = instance
                }
            }
        }
        return mmkv
    }

    /**
     * Three outcomes: null means no instance could be obtained, while false means the key is
     * absent.
     */
    fun isContain(id: String, key: String): Boolean? {
        val mmkv = getMmkv(id)
        return if (mmkv == null) {
            EnToolLog.e(LogCategory.LC_STORE_DATA, arrayOf(id, "实例获取或创建失败"))
            null
        } else {
            if (mmkv is MMKV)
                mmkv.containsKey(key)
            else
                mmkv.contains(key)
        }
    }

    /**
     * Callers pick a getter by the static type of defValue, e.g. store[id, key, 0L] reads a Long
     * and store[id, key, 0] reads an Int.
     */
    operator fun get(id: String, key: String, defValue: MutableSet<String>?): Set<String>? {
        val mmkv = getMmkv(id)
        return if (mmkv == null) {
            EnToolLog.e(LogCategory.LC_STORE_DATA, arrayOf(id, "实例获取或创建失败"))
            null
        } else {
            val value = if (mmkv is MMKV)
                mmkv.decodeStringSet(key, defValue)
            else
                mmkv.getStringSet(key, defValue)
            EnToolLog.d(logCategory, arrayOf(value))
            return value
        }
    }

    /**
     * No default: on the fallback an absent or empty string gives null; otherwise the JSON written
     * by set(Parcelable) is parsed into clazz.
     */
    operator fun <T : Parcelable> get(id: String, key: String, clazz: Class<T>): T? {
        val mmkv = getMmkv(id)
        return if (mmkv == null) {
            EnToolLog.e(LogCategory.LC_STORE_DATA, arrayOf(id, "实例获取或创建失败"))
            null
        } else {
            val value = if (mmkv is MMKV)
                mmkv.decodeParcelable(key, clazz)
            else{
                val tmpStr = mmkv.getString(key, null)
                if(!TextUtils.isEmpty(tmpStr)){
                    EnToolJson.jsonToBean(tmpStr, clazz)
                }else{
                    null
                }
            }
            EnToolLog.d(logCategory, arrayOf<Any?>(value))
            return value
        }
    }

    /**
     * A missing key yields defValue on both backends; null is returned only when no instance
     * exists.
     */
    operator fun get(id: String, key: String, defValue: String = ""): String? {
        val mmkv = getMmkv(id)
        return if (mmkv == null) {
            EnToolLog.e(LogCategory.LC_STORE_DATA, arrayOf(id, "实例获取或创建失败"))
            null
        } else {
            val value = if (mmkv is MMKV)
                mmkv.decodeString(key, defValue)
            else
                mmkv.getString(key, defValue)
            EnToolLog.d(logCategory, arrayOf(value))
            return value
        }
    }

    operator fun get(id: String, key: String, defValue: Boolean = false): Boolean? {
        val mmkv = getMmkv(id)
        return if (mmkv == null) {
            EnToolLog.e(LogCategory.LC_STORE_DATA, arrayOf(id, "实例获取或创建失败"))
            null
        } else {
            val value = if (mmkv is MMKV)
                mmkv.decodeBool(key, defValue)
            else
                mmkv.getBoolean(key, defValue)
            EnToolLog.d(logCategory, arrayOf(value))
            return value
        }
    }

    /**
     * The Long and Int getters are separate overloads, so a value written as Int should be read
     * back with an Int defValue.
     */
    operator fun get(id: String, key: String, defValue: Long = 0L): Long? {
        val mmkv = getMmkv(id)
        return if (mmkv == null) {
            EnToolLog.e(LogCategory.LC_STORE_DATA, arrayOf(id, "实例获取或创建失败"))
            null
        } else {
            val value = if (mmkv is MMKV)
                mmkv.decodeLong(key, defValue)
            else
                mmkv.getLong(key, defValue)
            EnToolLog.d(logCategory, arrayOf(value))
            return value
        }
    }

    operator fun get(id: String, key: String, defValue: Int = 0): Int? {
        val mmkv = getMmkv(id)
        return if (mmkv == null) {
            EnToolLog.e(LogCategory.LC_STORE_DATA, arrayOf(id, "实例获取或创建失败"))
            null
        } else {
            val value = if (mmkv is MMKV)
                mmkv.decodeInt(key, defValue)
            else
                mmkv.getInt(key, defValue)
            EnToolLog.d(logCategory, arrayOf(value))
            return value
        }
    }

    operator fun get(id: String, key: String, defValue: Float = 0f): Float? {
        val mmkv = getMmkv(id)
        return if (mmkv == null) {
            EnToolLog.e(LogCategory.LC_STORE_DATA, arrayOf(id, "实例获取或创建失败"))
            null
        } else {
            val value = if (mmkv is MMKV)
                mmkv.decodeFloat(key, defValue)
            else
                mmkv.getFloat(key, defValue)
            EnToolLog.d(logCategory, arrayOf(value))
            return value
        }
    }

    /**
     * The fallback stores the Double as text, so the default is also passed as text: with defValue
     * 1.5 and an absent key, "1.5" is parsed back to 1.5.
     */
    operator fun get(id: String, key: String, defValue: Double = 0.0): Double? {
        val mmkv = getMmkv(id)
        return if (mmkv == null) {
            EnToolLog.e(LogCategory.LC_STORE_DATA, arrayOf(id, "实例获取或创建失败"))
            null
        } else {
            val value = if (mmkv is MMKV)
                mmkv.decodeDouble(key, defValue)
            else{
                val tmpStr = mmkv.getString(key, defValue.toString())
                tmpStr?.toDouble()
            }
            EnToolLog.d(logCategory, arrayOf(value))
            return value
        }
    }

    /**
     * Reads bytes written by the ByteArray branch of set, which uses the same ISO-8859-1 text on
     * the fallback.
     */
    operator fun get(id: String, key: String, defValue: ByteArray? = null): ByteArray? {
        val mmkv = getMmkv(id)
        return if (mmkv == null) {
            EnToolLog.e(LogCategory.LC_STORE_DATA, arrayOf(id, "实例获取或创建失败"))
            null
        } else {
            val value = if (mmkv is MMKV)
                mmkv.decodeBytes(key, defValue)
            else {
                // With an absent key this returns defValue, as on the MMKV path.
                val tmpStr = mmkv.getString(key, null)
                tmpStr?.toByteArray(Charsets.ISO_8859_1) ?: defValue
            }
            EnToolLog.d(logCategory, arrayOf(value))
            return value
        }
    }

    /**
     * Null values are rejected with a log and do not delete the key; use remove for that. The
     * writes use apply, so fallback writes reach disk asynchronously.
     */
    operator fun set(id: String, key: String, value: Any?) {
        if (value == null) {
            EnToolLog.e(LogCategory.LC_STORE_DATA, arrayOf(id, "保存的值是null"))
            return
        }

        val mmkv = getMmkv(id)
        if (mmkv == null) {
            EnToolLog.e(LogCategory.LC_STORE_DATA, arrayOf(id, "实例获取或创建失败"))
            return
        }
        if (mmkv is MMKV) {
            // Unsupported types fall into the empty branch and are dropped without a log; a Set or
            // Parcelable whose static type is Any also lands here rather than in its own overload.
            when (value) {
                is String -> mmkv.encode(key, value)
                is Boolean -> mmkv.encode(key, value)
                is Long -> mmkv.encode(key, value)
                is Int -> mmkv.encode(key, value)
                is Float -> mmkv.encode(key, value)
                is ByteArray -> mmkv.encode(key, value)
                is Double -> mmkv.encode(key, value)
                else -> {}
            }
        } else {
            // The fallback logs unsupported types instead of dropping them silently.
            when (value) {
                is String -> mmkv.edit().putString(key, value).apply()
                is Boolean -> mmkv.edit().putBoolean(key, value).apply()
                is Long -> mmkv.edit().putLong(key, value).apply()
                is Int -> mmkv.edit().putInt(key, value).apply()
                is Float -> mmkv.edit().putFloat(key, value).apply()
                is Double -> mmkv.edit().putString(key, value.toString()).apply()
                // 与读取时的toByteArray(Charsets.ISO_8859_1)对应: every byte is one char, so none is lost
                is ByteArray -> mmkv.edit().putString(key, String(value, Charsets.ISO_8859_1)).apply()
                else -> EnToolLog.e(LogCategory.LC_STORE_DATA, arrayOf(id, "不支持的数据格式", value::class.java))
            }
        }
    }

    /**
     * Chosen when the argument's static type is Set<String>; both backends store the set natively.
     */
    operator fun set(id: String, key: String, value: Set<String>?) {
        if (value == null) {
            EnToolLog.e(LogCategory.LC_STORE_DATA, arrayOf(id, "保存的值是null"))
            return
        }
        val mmkv = getMmkv(id)
        if (mmkv == null) {
            EnToolLog.e(LogCategory.LC_STORE_DATA, arrayOf(id, "实例获取或创建失败"))
            return
        }
        if (mmkv is MMKV){
            mmkv.encode(key, value)
        }else
            mmkv.edit().putStringSet(key, value).apply()
    }

    /**
     * Serialized to JSON only on the fallback; get(id, key, clazz) parses it back.
     */
    operator fun set(id: String, key: String, value: Parcelable?) {
        if (value == null) {
            EnToolLog.e(LogCategory.LC_STORE_DATA, arrayOf(id, "保存的值是null"))
            return
        }
        val mmkv = getMmkv(id)
        if (mmkv == null) {
            EnToolLog.e(LogCategory.LC_STORE_DATA, arrayOf(id, "实例获取或创建失败"))
            return
        }
        if (mmkv is MMKV){
            mmkv.encode(key, value)
        }else{
            val tmpStr = EnToolJson.beanToJson(value)
            mmkv.edit().putString(key, tmpStr).apply()
        }
    }

    /**
     * Deletes one key; a missing instance is logged and ignored.
     */
    fun remove(id: String, key: String) {
        val mmkv = getMmkv(id)
        if (mmkv == null) {
            EnToolLog.e(LogCategory.LC_STORE_DATA, arrayOf(id, "实例获取或创建失败"))
            return
        }
        if (mmkv is MMKV)
            mmkv.removeValueForKey(key)
        else
            mmkv.edit().remove(key).apply()
    }

    /**
     * Removes every key in the file, including the IS_IMPORT_FINISH marker when the id is an
     * import target.
     */
    fun clear(id: String) {
        val mmkv = getMmkv(id)
        if (mmkv == null) {
            EnToolLog.e(LogCategory.LC_STORE_DATA, arrayOf(id, "实例获取或创建失败"))
            return
        }
        if (mmkv is MMKV)
            mmkv.clearAll()
        else
            mmkv.edit().clear().apply()
    }
}
