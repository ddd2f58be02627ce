/*
 * Stores key-value data per id, using MMKV when its native library initialized and falling back to
 * Android SharedPreferences otherwise. init must run first: it keeps the Application that the
 * fallback needs and records in isMMKVInited which backend getMmkv will create. Every get, set,
 * remove and clear call goes through getMmkv, which creates one store per id on first use, caches
 * it in a synchronized map, and then branches on whether that store is an MMKV. importToMMKV moves
 * an old SharedPreferences file into MMKV once and caches the result under the new id. Calls
 * without an id use DEFAULT_ID.
 */
package com.obsavel.libgeneral

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Parcelable
import android.text.TextUtils
import java.util.Collections
import com.getkeepsafe.relinker.ReLinker
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import com.obsavel.libgeneral.log.EnBaseLogSwitch
import com.obsavel.libgeneral.log.EnToolLog
import com.obsavel.libgeneral.log.LogCategory
import com.obsavel.libgeneral.log.LogCategory.LC_STORE_DATA

object EnToolData : EnBaseLogSwitch() {
    override fun giveLogCategory() = LogCategory.LC_STORE_DATA
    /**
     * Set only by init. getMmkv reads it for the SharedPreferences fallback, so an accessor called
     * before init throws UninitializedPropertyAccessException once that fallback is taken.
     */
    private lateinit var context: Application

    /**
     * This flag key is written into the target MMKV itself, so it sits beside the migrated keys,
     * and clearing that id also erases it.
     */
    private var IS_IMPORT_FINISH = "is_import_finish"//数据是否已经从SharedPrefes迁移到MMKV
    private var DEFAULT_ID = "app_default_id"//mmkv的默认id
    /**
     * Caches one store per id and is shared by getMmkv and importToMMKV. Values are either MMKV
     * instances or plain SharedPreferences, and the accessors tell them apart with an is MMKV
     * check.
     */
    private var mmkvInstance: MutableMap<String, SharedPreferences> = Collections.synchronizedMap(mutableMapOf())

    /**
     * Decides which backend getMmkv creates for ids not yet cached. While it is false,
     * importToMMKV migrates nothing but still returns true.
     */
    var isMMKVInited: Boolean = false
    /**
    * mmkv初始化，根目录为files文件夹下的mmkv文件夹
    */
    fun init(context: Application): String? {
        this.context = context
        //MMKV的根目录
        val rootDir = context.filesDir.absolutePath + "/mmkv"
        //日志
        val logLevel = run {
            // MMKV's own logging follows this class's log switch: info level when logging is on,
            // none otherwise.
            if (showLog) {
                MMKVLogLevel.LevelInfo
            } else {
                MMKVLogLevel.LevelNone
            }
        }
        // Raised before initialize and lowered in the catch, so it ends true only when initialize
        // did not throw.
        isMMKVInited = true
        try{
            val resultMMKV:String? = MMKV.initialize(
                rootDir,
                object : MMKV.LibLoader {
                    // MMKV calls this for each native library it needs, and ReLinker loads that
                    // library. Only Exceptions are caught here, so a thrown Error such as
                    // UnsatisfiedLinkError reaches the outer Throwable catch and marks MMKV as not
                    // initialized.
                    override fun loadLibrary(libName: String?) {
                        EnToolLog.d(LC_STORE_DATA, "加载库", libName)
                        try {
                            ReLinker.loadLibrary(context, libName)
                        } catch (e: Exception) {
                            EnToolLog.e(LC_STORE_DATA, "mmkv相关库加载失败", libName)
                        }
                    }
                },
                logLevel
            )
            // A non-null result means MMKV is ready; null tells the caller that the
            // SharedPreferences fallback is in use.
            return resultMMKV
        } catch (e: Throwable) {
            EnToolLog.e(LC_STORE_DATA, "mmkv相关库初始化失败")
            isMMKVInited = false
            return null
        }
    }

    /**
     * Moves the keys of the SharedPreferences file oldId into the MMKV store newId once, then
     * empties the old file. Returns false only when either id is empty. The newId store is cached
     * with newMode, so later accessors on that id use this instance rather than a single-process
     * one.
     */
    fun importToMMKV(context: Context, oldId: String, oldMode: Int = Context.MODE_PRIVATE, newId: String = DEFAULT_ID, newMode: Int = MMKV.SINGLE_PROCESS_MODE): Boolean {
        if (oldId.isNotEmpty() && newId.isNotEmpty()) {
            if (isMMKVInited) {
                val mmkv = MMKV.mmkvWithID(newId, newMode)
                // Checked once without the lock and again inside it, so concurrent callers migrate
                // at most once. The flag persists in MMKV, so later launches skip straight to
                // caching.
                if (!mmkv.decodeBool(IS_IMPORT_FINISH)) {
                    synchronized(this) {
                        if (!mmkv.decodeBool(IS_IMPORT_FINISH)) {
                            val oldData = context.getSharedPreferences(oldId, oldMode)
                            // The old file is cleared with the synchronous commit before the flag
                            // is written. If the process dies in between, the next call imports
                            // again from whatever remains in the old file.
                            mmkv.importFromSharedPreferences(oldData)
                            //清空旧数据
                            oldData.edit().clear().commit()
                            mmkv.encode(IS_IMPORT_FINISH, true)
                        }
                    }
                }
                // Overwrites any store that getMmkv cached earlier for newId.
                mmkvInstance[newId] = mmkv
                EnToolLog.d(LC_STORE_DATA, "旧数据已经迁移完成")
            }
            return true
        } else {
            EnToolLog.d(LC_STORE_DATA, "文件名不能为空")
            return false
        }
    }

    /**
     * Returns the cached store for id or creates one: an MMKV in single-process mode when
     * isMMKVInited is true, else the app's private SharedPreferences file of that name. The lookup
     * is repeated under the map's lock so that two threads asking for a new id share one instance.
     */
    private fun getMmkv(id: String): SharedPreferences? {
        var mmkv: SharedPreferences? = mmkvInstance[id]
        if (mmkv == null) {
            synchronized(mmkvInstance) {
                mmkv = mmkvInstance[id] ?: if (isMMKVInited) {
                    MMKV.mmkvWithID(id, MMKV.SINGLE_PROCESS_MODE)
                } else context.getSharedPreferences(id, Context.MODE_PRIVATE)
                mmkv?.let { mmkvInstance[id] = it }
            }
        }
        return mmkv
    }

    /**
    * 获取key对应的Value是否存在
    */
    fun isContain(key: String): Boolean? {
        return isContain(DEFAULT_ID ,key)
    }

    /**
    * 获取id对应的MMKV对象中key对应的Value是否存在
    */
    fun isContain(id: String, key: String): Boolean? {
        val mmkv = getMmkv(id)
        if (mmkv == null) {
            EnToolLog.e(LC_STORE_DATA, id, "实例获取或创建失败")
            return null
        }
        // MMKV answers with containsKey and SharedPreferences with contains. A null result means
        // no store could be obtained, not that the key is absent.
        return if (mmkv is MMKV) mmkv.containsKey(key) else mmkv.contains(key)
    }

    /**
     * 获取key对应的Set集合Value
     */
    fun get(key: String, defValue: Set<String>?): Set<String>? {
        return get(DEFAULT_ID, key, defValue)
    }

    /**
     * 获取id对应的MMKV对象中key对应的Set集合Value
     */
    fun get(id: String, key: String, defValue: Set<String>?): Set<String>? {
        val mmkv = getMmkv(id)
        if (mmkv == null) {
            EnToolLog.e(LC_STORE_DATA, id, "实例获取或创建失败")
            return null
        }
        // Each typed getter returns null when no store is obtained, and otherwise the stored value
        // or defValue, read through the backend's own API.
        val value = if (mmkv is MMKV) mmkv.decodeStringSet(key, defValue) else mmkv.getStringSet(key, defValue)
        EnToolLog.d(logCategory, value)
        return value
    }

    /**
     * 获取key对应的Parcelable自定义对象
     */
    fun <T : Parcelable> get(key: String, clazz: Class<T>): T? {
        return get(DEFAULT_ID, key, clazz)
    }

    /**
     * 获取id对应的MMKV对象中key对应的自定义Parcelable对象
     */
    fun <T : Parcelable> get(id: String, key: String, clazz: Class<T>): T? {
        val mmkv = getMmkv(id)
        if (mmkv == null) {
            EnToolLog.e(LC_STORE_DATA, id, "实例获取或创建失败")
            return null
        }
        // Parcelables are stored natively in MMKV but as JSON text in SharedPreferences, so the
        // fallback parses the string with EnToolJson. A missing or empty string gives null.
        val value = if (mmkv is MMKV) {
            mmkv.decodeParcelable(key, clazz)
        } else {
            val tmpStr =
                mmkv.getString(key, null)
            if (!TextUtils.isEmpty(tmpStr)) {
                EnToolJson.jsonToBean(tmpStr, clazz)
            } else {
                null
            }
        }
        EnToolLog.d(logCategory, value)
        return value
    }

    /**
     * 获取key对应的String类型Value
     * 默认值为空
     */
    fun get(key: String, defValue: String = ""): String? {
        // Because this overload takes two Strings and has a default, get("user", "name") resolves
        // here and reads key "user" with default "name". Reading a String from another id needs
        // all three arguments, as in get("user", "name", "").
        return get(DEFAULT_ID, key, defValue)
    }

    /**
     * 获取id对应的MMKV对象中key对应的String类型Value
     * 默认值为空
     */
    fun get(id: String, key: String, defValue: String = ""): String? {
        val mmkv = getMmkv(id)
        if (mmkv == null) {
            EnToolLog.e(LC_STORE_DATA, id, "实例获取或创建失败")
            return null
        }
        val value = if (mmkv is MMKV) mmkv.decodeString(key, defValue) else mmkv.getString(key, defValue)
        EnToolLog.d(logCategory, value)
        return value
    }

    /**
     * 获取key对应的Boolean类型Value
     * 默认值为false
     */
    fun get(key: String, defValue: Boolean = false): Boolean? {
        return get(DEFAULT_ID, key, defValue)
    }

    /**
     * 获取id对应的MMKV对象中key对应的Boolean类型Value
     * 默认值为false
     */
    fun get(id: String, key: String, defValue: Boolean = false): Boolean? {
        val mmkv = getMmkv(id)
        if (mmkv == null) {
            EnToolLog.e(LC_STORE_DATA, id, "实例获取或创建失败")
            return null
        }
        val value = if (mmkv is MMKV) mmkv.decodeBool(key, defValue) else mmkv.getBoolean(key, defValue)
        EnToolLog.d(logCategory, value)
        return value
    }

    /**
     * 获取key对应的Long类型Value
     * 默认值为0
     */
    fun get(key: String, defValue: Long = 0): Long? {
        return get(DEFAULT_ID, key, defValue)
    }

    /**
     * 获取id对应的MMKV对象中key对应的Long类型Value
     * 默认值为0
     */
    fun get(id: String, key: String, defValue: Long = 0): Long? {
        val mmkv = getMmkv(id)
        if (mmkv == null) {
            EnToolLog.e(LC_STORE_DATA, id, "实例获取或创建失败")
            return null
        }
        val value = if (mmkv is MMKV) mmkv.decodeLong(key, defValue) else mmkv.getLong(key ,defValue)
        EnToolLog.d(logCategory, value)
        return value
    }

    /**
     * 获取key对应的Int类型Value
     * 默认值为0
     */
    fun get(key: String, defValue: Int = 0): Int? {
        return get(DEFAULT_ID, key, defValue)
    }

    /**
     * 获取id对应的MMKV对象中key对应的Int类型Value
     * 默认值为0
     */
    fun get(id: String, key: String, defValue: Int = 0): Int? {
        val mmkv = getMmkv(id)
        if (mmkv == null) {
            EnToolLog.e(LC_STORE_DATA, id, "实例获取或创建失败")
            return null
        }
        val value = if (mmkv is MMKV) mmkv.decodeInt(key, defValue) else mmkv.getInt(key ,defValue)
        EnToolLog.d(logCategory, value)
        return value
    }

    /**
     * 获取key对应的Float类型Value
     * 默认值为0
     */
    fun get(key: String, defValue: Float = 0F): Float? {
        return get(DEFAULT_ID, key, defValue)
    }

    /**
     * 获取id对应的MMKV对象中key对应的Float类型Value
     * 默认值为0
     */
    fun get(id: String, key: String, defValue: Float = 0F): Float? {
        val mmkv = getMmkv(id)
        if (mmkv == null) {
            EnToolLog.e(LC_STORE_DATA, id, "实例获取或创建失败")
            return null
        }
        val value = if (mmkv is MMKV) mmkv.decodeFloat(key, defValue) else mmkv.getFloat(key ,defValue)
        EnToolLog.d(logCategory, value)
        return value
    }

    /**
     * 获取key对应的Double类型Value
     * 默认值为0
     */
    fun get(key: String, defValue: Double = 0.0): Double? {
        return get(DEFAULT_ID, key, defValue)
    }

    /**
     * 获取id对应的MMKV对象中key对应的Double类型Value
     * 默认值为0
     */
    fun get(id: String, key: String, defValue: Double = 0.0): Double? {
        val mmkv = getMmkv(id)
        if (mmkv == null) {
            EnToolLog.e(LC_STORE_DATA, id, "实例获取或创建失败")
            return null
        }
        val value = if (mmkv is MMKV) mmkv.decodeDouble(key, defValue) else mmkv.getString(key ,null)?.toDouble() ?: defValue
        EnToolLog.d(logCategory, value)
        return value
    }

    /**
     * 获取key对应的ByteArray类型Value
     * 默认值为Null
     */
    fun get(key: String, defValue: ByteArray? = null): ByteArray? {
        return get(DEFAULT_ID, key, defValue)
    }

    /**
     * 获取id对应的MMKV对象中key对应的ByteArray类型Value
     * 默认值为Null
     */
    fun get(id: String, key: String, defValue: ByteArray? = null): ByteArray? {
        val mmkv = getMmkv(id)
        if (mmkv == null) {
            EnToolLog.e(LC_STORE_DATA, id, "实例获取或创建失败")
            return null
        }
        // The fallback reads the text written by set and re-encodes it as UTF-8 bytes. The round
        // trip returns the original bytes only when they form valid UTF-8.
        val value = if (mmkv is MMKV) mmkv.decodeBytes(key, defValue) else mmkv.getString(key ,null)?.toByteArray() ?: defValue
        EnToolLog.d(logCategory, value)
        return value
    }

    /**
     * 添加key对应的Value
     */
    fun set(key: String, value: Any?){
        set(DEFAULT_ID, key, value)
    }

    /**
     * 添加id对应的MMKV对象中key对应的Value
     */
    fun set(id: String, key: String, value: Any?){
        // A null value writes nothing and leaves any existing entry in place; remove is the way to
        // delete a key.
        if (value == null) {
            EnToolLog.e(LC_STORE_DATA, id, "保存的值是null")
            return
        }
        val mmkv = getMmkv(id)
        if (mmkv == null) {
            EnToolLog.e(LC_STORE_DATA, id, "实例获取或创建失败")
            return
        }
        // Dispatches on the runtime type. On the MMKV path a type outside this list, such as a Set
        // passed as Any, is skipped without a log, while the fallback below logs it.
        if (mmkv is MMKV) {
            when (value) {
                is String -> {
                    mmkv.encode(key, value)
                }
                is Boolean -> {
                    mmkv.encode(key, value)
                }
                is Long -> {
                    mmkv.encode(key, value)
                }
                is Int -> {
                    mmkv.encode(key, value)
                }
                is Float -> {
                    mmkv.encode(key, value)
                }
                is ByteArray -> {
                    mmkv.encode(key, value)
                }
                is Double -> {
                    mmkv.encode(key, value)
                }
            }
        } else {
            // SharedPreferences has no Double or byte array setter, so both are written as strings
            // that the matching getters convert back. apply returns before the write reaches disk.
            when (value) {
                is String -> {
                    mmkv.edit().putString(key, value).apply()
                }
                is Boolean -> {
                    mmkv.edit().putBoolean(key, value).apply()
                }
                is Long -> {
                    mmkv.edit().putLong(key, value).apply()
                }
                is Int -> {
                    mmkv.edit().putInt(key, value).apply()
                }
                is Float -> {
                    mmkv.edit().putFloat(key, value).apply()
                }
                is Double -> {
                    mmkv.edit().putString(key, value.toString()).apply()
                }
                is ByteArray -> {
                    // 以UTF-8字符串保存，与读取时的toByteArray()对应
                    mmkv.edit().putString(key, String(value)).apply()
                }
                else -> {
                    EnToolLog.e(LC_STORE_DATA, id, "不支持的数据格式", value.javaClass)
                }
            }
        }
    }

    /**
     * 添加Set集合Value
     */
    fun set(key: String, value: Set<String>?){
        set(DEFAULT_ID, key, value)
    }

    /**
     * 添加id对应的MMKV对象中key对应的Set集合Value
     */
    fun set(id: String, key: String, value: Set<String>?) {
        // Chosen over set(Any?) only when the argument's static type is Set<String>. A set typed
        // as Any goes to the generic overload, which does not store it.
        if (value == null) {
            EnToolLog.e(LC_STORE_DATA, id, "保存的值是null")
            return
        }
        val mmkv = getMmkv(id)
        if (mmkv == null) {
            EnToolLog.e(LC_STORE_DATA, id, "实例获取或创建失败")
            return
        }
        if (mmkv is MMKV) {
            mmkv.encode(key, value)
        } else {
            mmkv.edit().putStringSet(key, value).apply()
        }
    }

    /**
     * 添加key对应的自定义Parcelable对象
     */
    fun set(key: String, value: Parcelable?){
        set(DEFAULT_ID, key, value)
    }

    /**
     * 添加id对应的MMKV对象中key对应的自定义Parcelable对象
     */
    fun set(id: String, key: String, value: Parcelable?) {
        if (value == null) {
            EnToolLog.e(LC_STORE_DATA, id, "保存的值是null")
            return
        }
        val mmkv = getMmkv(id)
        if (mmkv == null) {
            EnToolLog.e(LC_STORE_DATA, id, "实例获取或创建失败")
            return
        }
        // Mirrors the Parcelable getter: native encoding in MMKV, and JSON text from EnToolJson in
        // SharedPreferences.
        if (mmkv is MMKV) {
            mmkv.encode(key, value)
        } else {
            val tmpStr = EnToolJson.beanToJson(value)
            mmkv.edit().putString(key, tmpStr).apply()
        }
    }

    /**
     * 移除key对应的Value
     */
    fun remove(key: String) {
        remove(DEFAULT_ID, key)
    }

    /**
     * 移除id对应的MMKV对象中key对应的Value
     */
    fun remove(id: String, key: String) {
        val mmkv = getMmkv(id)
        if (mmkv == null) {
            EnToolLog.e(LC_STORE_DATA, id, "实例获取或创建失败")
            return
        }
        if (mmkv is MMKV) {
            mmkv.removeValueForKey(key)
        } else {
            mmkv.edit().remove(key).apply()
        }
    }

    /**
     * 清空id对应的MMKV对象中所有的Value
     */
    fun clear(id: String) {
        // getMmkv creates the store if needed, so clearing an unused id creates an empty one. On
        // an id that importToMMKV migrated, this also erases its finished flag.
        val mmkv = getMmkv(id)
        if (mmkv == null) {
            EnToolLog.e(LC_STORE_DATA, id, "实例获取或创建失败")
            return
        }
        if (mmkv is MMKV) {
            mmkv.clearAll()
        } else {
            mmkv.edit().clear().apply()
        }
    }
}
