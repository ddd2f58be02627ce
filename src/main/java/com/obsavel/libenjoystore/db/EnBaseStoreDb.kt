/*
 * Keeps one Room database per process, built from a caller-supplied subclass, and hands out
 * services from it by reflection; initDb must run first, because getDb and getService read
 * lateinit fields.
 */
package com.obsavel.libenjoystore.db

import android.content.Context
import androidx.room.Room
import com.obsavel.libgeneral.log.EnToolLog

/**
 * @Desc 这是一种尝试，数据库的实现通过继承
 */
object EnBaseStoreDb {

    private lateinit var roomDatabase: EnBaseDatabase

    private lateinit var roomClass: Class<*>

    fun <T : EnBaseDatabase> initDb(context: Context, roomDbClass: Class<T>, dbName: String) {
        // Later calls keep the first database, even with another name.
        if (::roomDatabase.isInitialized) {
            return
        }
        try {
            this.roomClass = roomDbClass
            roomDatabase = Room.databaseBuilder(context, roomDbClass, dbName).build()
            EnToolLog.e(EnStoreDbManager.logCategory, arrayOf("初始化数据库成功", dbName))
        } catch (ex: Exception) {
            EnToolLog.e(EnStoreDbManager.logCategory, arrayOf("初始化数据库失败", ex.message))
        }
    }

    fun getDb(): EnBaseDatabase {
        return roomDatabase
    }

    /**
     * 获取某个服务
     * @param service 服务接口类，按数据库类中声明方法的返回类型匹配
     */
    fun <Api> getService(service: Class<Api>): Any? {
        // Invokes the first declared method returning exactly service, without arguments; null
        // when none matches.
        for (item in roomClass.declaredMethods) {
            if (item.returnType == service) {
                return item.invoke(roomDatabase)
            }
        }
        return null
    }
}
