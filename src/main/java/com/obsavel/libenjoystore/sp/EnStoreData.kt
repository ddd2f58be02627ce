/*
 * Stores primitives, byte arrays, string sets and Parcelables under named ids. It uses MMKV when
 * its native library initialised, and private SharedPreferences otherwise. init must run first: it
 * records the Application and the MMKV flag that getMmkv reads to pick the backend. getMmkv builds
 * one store per id on first use and caches it in a shared synchronized map, and every get and set
 * overload goes through it; overloads without an id use DEFAULT_ID. In the fallback, Double,
 * ByteArray and Parcelable values are kept as strings or JSON, and the matching getters decode
 * them the same way.
 */
package com.obsavel.libenjoystore.sp

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Parcelable
import android.text.TextUtils
import java.util.Collections
import com.getkeepsafe.relinker.ReLinker
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import com.obsavel.libgeneral.EnToolJson
import com.obsavel.libgeneral.log.EnBaseLogSwitch
import com.obsavel.libgeneral.log.EnToolLog
import com.obsavel.libgeneral.log.LogCategory

@SuppressLint("ApplySharedPref")
object EnStoreData : EnBaseLogSwitch() {

    override fun giveLogCategory(): LogCategory {
        return LogCategory.LC_STORE_DATA
    }

    /**
     * Flag key written into the target MMKV id once importToMMKV has copied the old
     * SharedPreferences data, so the copy is not repeated on later calls.
     */
    private var IS_IMPORT_FINISH = "is_import_finish"
    private var DEFAULT_ID = "app_default_id"

    /**
     * Cache of stores by id, shared by all threads; a value may be an MMKV instance or a
     * SharedPreferences, and callers branch on `is MMKV` to pick the matching API.
     */
    private var mmkvInstance = Collections.synchronizedMap(mutableMapOf<String, SharedPreferences>())

    /**
     * Read by getMmkv and importToMMKV to choose the backend; false until init succeeds, so both
     * fall back or skip MMKV before init.
     */
    var isMMKVInited = false

    /**
     * Used only by getMmkv's SharedPreferences fallback; if init was never called that path
     * reaches an uninitialised lateinit and throws.
     */
    private lateinit var context: Application

    fun init(
        context: Application
    ): String? {
        this.context = context
        // MMKV files live in a "mmkv" folder under the app's private files directory.
        val root = context.filesDir.absolutePath + "/mmkv"
        val logLevel: MMKVLogLevel = if (EnStoreData.showLog) {
            MMKVLogLevel.LevelInfo
        } else {
            MMKVLogLevel.LevelNone
        }
        // Set before the attempt and reset in the catch, so the flag ends true only if initialize
        // returned without throwing.
        isMMKVInited = true
        return try {
            // On success the result is the root directory string MMKV reports; the loader routes
            // native library loading through ReLinker.
            MMKV.initialize(root, object : MMKV.LibLoader {
                override fun loadLibrary(libName: String?) {
                    EnToolLog.d(
                        LogCategory.LC_STORE_DATA,
                        "加载库",
                        libName
                    )
                    try {
                        // A failed load is logged and swallowed here; any failure that makes
                        // initialize throw is caught below.
                        ReLinker.loadLibrary(context, libName)
                    } catch (e: Exception) {
                        EnToolLog.e(
                            LogCategory.LC_STORE_DATA,
                            "mmkv相关库加载失败",
                            libName
                        )
                    }
                }
            }, logLevel)
        } catch (e: Throwable) {
            EnToolLog.e(
                LogCategory.LC_STORE_DATA,
                "mmkv相关库初始化失败"
            )
            // From now on getMmkv serves every id from SharedPreferences.
            isMMKVInited = false
            null
        }
    }

    @SuppressLint("ApplySharedPref")
    fun importToMMKV(
        context: Context, oldId: String, oldMode: Int = Context.MODE_PRIVATE,
        newId: String = DEFAULT_ID, newMode: Int = MMKV.SINGLE_PROCESS_MODE
    ): Boolean {
        // Rejects an empty source or target id before any store is touched, returning false.
        if (TextUtils.isEmpty(oldId) || TextUtils.isEmpty(newId)) {
            EnToolLog.d(
                LogCategory.LC_STORE_DATA,
                "文件名不能为空"
            )
            return false
        }
        // When MMKV is not initialised nothing is imported, yet the method still returns true.
        if (isMMKVInited) {
            val mmkv = MMKV.mmkvWithID(newId, newMode)
            // Double-checked: the unlocked read skips the lock once importing is done, and the
            // second read inside the lock stops two threads from both importing.
            if (!mmkv.decodeBool(IS_IMPORT_FINISH)) {
                synchronized(this) {
                    if (!mmkv.decodeBool(IS_IMPORT_FINISH)) {
                        val oldData = context.getSharedPreferences(oldId, oldMode)
                        mmkv.importFromSharedPreferences(oldData)
                        // commit clears the old file synchronously. The done flag is written only
                        // after import and clear, so an interrupted run repeats the import on the
                        // next call.
                        oldData.edit().clear().commit()
                        mmkv.encode(IS_IMPORT_FINISH, true)
                    }
                }
            }
            // Caching the instance means later get and set calls for newId reuse this MMKV and its
            // mode instead of opening it again in single-process mode.
            mmkvInstance[newId] = mmkv
            EnToolLog.d(
                LogCategory.LC_STORE_DATA,
                "旧数据已经迁移完成"
            )
        }
        return true
    }

    /**
     * Returns the cached store for id, or creates one with the backend chosen by isMMKVInited and
     * caches it.
     */
    private fun getMmkv(id: String): SharedPreferences? {
        var mmkv = mmkvInstance[id]
        if (null == mmkv) {
            // Locks on the map itself, the same monitor its synchronized wrapper uses, so creation
            // and insertion are not interleaved with other map operations.
            synchronized(mmkvInstance) {
                // Falls back to plain SharedPreferences when MMKV could not be initialized
                mmkv = if (isMMKVInited) {
                    MMKV.mmkvWithID(id, MMKV.SINGLE_PROCESS_MODE)
                } else {
                    context.getSharedPreferences(id, Context.MODE_PRIVATE)
                }
                mmkv?.let {
                    mmkvInstance[id] = it
                }
            }
        }
        return mmkv
    }

    fun get(key: String, defValue: Set<String>?): Set<String>? {
        return get(DEFAULT_ID, key, defValue)
    }

    /**
     * Reads a string set. MMKV and SharedPreferences both take defValue directly, and both return
     * it when the key is absent.
     */
    fun get(id: String, key: String, defValue: Set<String>?): Set<String>? {
        val mmkv = getMmkv(id)
        if (null == mmkv) {
            EnToolLog.e(
                LogCategory.LC_STORE_DATA,
                id,
                "实例获取或创建失败"
            )
            return null
        }
        val value = if (mmkv is MMKV) {
            mmkv.decodeStringSet(key, defValue)
        } else {
            mmkv.getStringSet(key, defValue)
        }
        EnToolLog.d(
            logCategory,
            value
        )
        return value
    }

    fun <T : Parcelable> get(key: String, clazz: Class<T>): T? {
        return get(DEFAULT_ID, key, clazz)
    }

    /**
     * Reads a Parcelable. MMKV decodes it natively; in the fallback it is parsed from the JSON
     * string written by the Parcelable-storing get overload, and a missing or empty string gives
     * null.
     */
    fun <T : Parcelable> get(id: String, key: String, clazz: Class<T>): T? {
        val mmkv = getMmkv(id)
        if (null == mmkv) {
            EnToolLog.e(
                LogCategory.LC_STORE_DATA,
                id,
                "实例获取或创建失败"
            )
            return null
        }
        var value: Parcelable? = null
        if (mmkv is MMKV) {
            value = mmkv.decodeParcelable(key, clazz)
        } else {
            val tmpStr = mmkv.getString(key, null)
            if (!TextUtils.isEmpty(tmpStr)) {
                value = EnToolJson.jsonToBean(tmpStr, clazz)
            }
        }
        EnToolLog.d(
            logCategory,
            value
        )
        // Unchecked cast; value is either null or what was decoded for clazz.
        return value as T?
    }

    fun <T> get_2(key: String, type: Class<T>): Any? {
        return get_3(DEFAULT_ID, key, type)
    }

    /**
     * Chooses the decoder by comparing clazz with Kotlin's primitive classes: Int::class.java is
     * the JVM int class, so passing a boxed class such as java.lang.Integer matches no branch and
     * returns null.
     */
    fun <T> get_3(id: String, key: String, clazz: Class<T>): Any? {
        val mmkv = getMmkv(id)
        if (null == mmkv) {
            EnToolLog.e(
                LogCategory.LC_STORE_DATA,
                id,
                "实例获取或创建失败"
            )
            return null
        }
        var value: Any? = null
        // No default is passed, so missing keys give the MMKV defaults, for example false for
        // Boolean and 0 for Int; an unmatched class leaves value null without a log.
        if (mmkv is MMKV) {
            if (clazz == String::class.java) {
                value = mmkv.decodeString(key)
            } else if (clazz == Boolean::class.java) {
                value = mmkv.decodeBool(key)
            } else if (clazz == Long::class.java) {
                value = mmkv.decodeLong(key)
            } else if (clazz == Int::class.java) {
                value = mmkv.decodeInt(key)
            } else if (clazz == Float::class.java) {
                value = mmkv.decodeFloat(key)
            } else if (clazz == ByteArray::class.java) {
                value = mmkv.decodeBytes(key)
            } else if (clazz == Double::class.java) {
                value = mmkv.decodeDouble(key)
            }
        } else {
            if (clazz == String::class.java) {
                value = mmkv.getString(key, null)
            } else if (clazz == Boolean::class.java) {
                value = mmkv.getBoolean(key, false)
            } else if (clazz == Long::class.java) {
                value = mmkv.getLong(key, 0L)
            } else if (clazz == Int::class.java) {
                value = mmkv.getInt(key, 0)
            } else if (clazz == Float::class.java) {
                value = mmkv.getFloat(key, 0f)
            } else if (clazz == Double::class.java) {
                // Doubles are stored as strings in this backend; a missing key reads as "0",
                // giving 0.0.
                value = mmkv.getString(key, "0")?.toDouble()
            } else {
                EnToolLog.e(
                    LogCategory.LC_STORE_DATA,

                    id,
                    "不支持的数据格式",
                    null
                )
            }
        }
        EnToolLog.d(
            logCategory,
            value
        )
        return value
    }

    fun get(key: String, defValue: Any?): Any? {
        return get(DEFAULT_ID, key, defValue)
    }

    /**
     * The backend call is chosen from defValue's runtime type. A null or unsupported defValue
     * makes both branches return Unit rather than null, so callers can tell it apart from a failed
     * lookup, which returns null.
     */
    fun get(id: String, key: String, defValue: Any?): Any? {
        val mmkv = getMmkv(id)
        if (null == mmkv) {
            EnToolLog.e(
                LogCategory.LC_STORE_DATA,
                id,
                "实例获取或创建失败"
            )
            return null
        }
        var value: Any? = null
        if (mmkv is MMKV) {
            value = when (defValue) {
                is String -> mmkv.decodeString(key, defValue)
                is Boolean -> mmkv.decodeBool(key, defValue)
                is Long -> mmkv.decodeLong(key, defValue)
                is Int -> mmkv.decodeInt(key, defValue)
                is Float -> mmkv.decodeFloat(key, defValue)
                is ByteArray -> mmkv.decodeBytes(key, defValue)
                is Double -> mmkv.decodeDouble(key, defValue)
                else -> Unit
            }
        } else {
            when (defValue) {
                is String -> value = mmkv.getString(key, defValue)
                is Boolean -> value = mmkv.getBoolean(key, defValue)
                is Long -> value = mmkv.getLong(key, defValue)
                is Int -> value = mmkv.getInt(key, defValue)
                is Float -> value = mmkv.getFloat(key, defValue)
                // Double and byte arrays are kept as strings in plain SharedPreferences
                is Double -> value = mmkv.getString(key, null)?.toDouble() ?: defValue
                is ByteArray -> value = mmkv.getString(key, null)?.toByteArray(Charsets.ISO_8859_1) ?: defValue
                else -> {
                    EnToolLog.e(
                        LogCategory.LC_STORE_DATA,
                        id,
                        "不支持的数据格式",
                        defValue?.javaClass
                    )
                    value = Unit
                }
            }
        }
        EnToolLog.d(
            logCategory,
            value
        )
        return value
    }

    fun set(key: String, value: Any?) {
        set(DEFAULT_ID, key, value)
    }

    /**
     * Null values are refused with a log, so a key cannot be cleared through this method.
     */
    fun set(id: String, key: String, value: Any?) {
        if (null == value) {
            EnToolLog.e(
                LogCategory.LC_STORE_DATA,
                id,
                "保存的值是null"
            )
            return
        }
        val mmkv = getMmkv(id)
        if (null == mmkv) {
            EnToolLog.e(
                LogCategory.LC_STORE_DATA,
                id,
                "实例获取或创建失败"
            )
            return
        }
        // In this branch a value of any type not listed falls through the when with no write and
        // no log; only the SharedPreferences branch logs it.
        if (mmkv is MMKV) {
            when (value) {
                is String -> mmkv.encode(key, value)
                is Boolean -> mmkv.encode(key, value)
                is Long -> mmkv.encode(key, value)
                is Int -> mmkv.encode(key, value)
                is Float -> mmkv.encode(key, value)
                is ByteArray -> mmkv.encode(key, value)
                is Double -> mmkv.encode(key, value)
            }
        } else {
            // apply writes asynchronously, unlike the commit used during import.
            when (value) {
                is String -> mmkv.edit().putString(key, value).apply()
                is Boolean -> mmkv.edit().putBoolean(key, value).apply()
                is Long -> mmkv.edit().putLong(key, value).apply()
                is Int -> mmkv.edit().putInt(key, value).apply()
                is Float -> mmkv.edit().putFloat(key, value).apply()
                is Double -> mmkv.edit().putString(key, value.toString()).apply()
                is ByteArray -> mmkv.edit().putString(key, String(value, Charsets.ISO_8859_1)).apply()
                else -> EnToolLog.e(
                    LogCategory.LC_STORE_DATA,
                    id,
                    "不支持的数据格式",
                    value.javaClass
                )
            }
        }
    }

    fun set(key: String, value: Set<String>?) {
        set(DEFAULT_ID, key, value)
    }

    /**
     * A Set<String> argument resolves to this overload rather than the Any? one; both backends
     * store the set natively.
     */
    fun set(id: String, key: String, value: Set<String>?) {
        if (null == value) {
            EnToolLog.e(
                LogCategory.LC_STORE_DATA,
                id,
                "保存的值是null"
            )
            return
        }
        val mmkv = getMmkv(id)
        if (null == mmkv) {
            EnToolLog.e(
                LogCategory.LC_STORE_DATA,
                id,
                "实例获取或创建失败"
            )
            return
        }
        if (mmkv is MMKV) {
            mmkv.encode(key, value)
        } else {
            mmkv.edit().putStringSet(key, value).apply()
        }
    }

    // Stores a Parcelable under the default id
    fun get(key: String, value: Parcelable?) {
        get(DEFAULT_ID, key, value)
    }

    // Stores a Parcelable; plain SharedPreferences keep it as JSON
    fun get(id: String, key: String, value: Parcelable?) {
        // A null Parcelable is refused with a log, as in the other setters.
        if (null == value) {
            EnToolLog.e(
                LogCategory.LC_STORE_DATA,
                id,
                "保存的值是null"
            )
            return
        }
        val mmkv = getMmkv(id)
        if (null == mmkv) {
            EnToolLog.e(
                LogCategory.LC_STORE_DATA,
                id,
                "实例获取或创建失败"
            )
            return
        }
        if (mmkv is MMKV) {
            mmkv.encode(key, value)
        } else {
            // The JSON text is what the Parcelable getter parses back with EnToolJson.jsonToBean
            // for the same class.
            val tmpStr = EnToolJson.beanToJson(value)
            mmkv.edit().putString(key, tmpStr).apply()
        }
    }

}
