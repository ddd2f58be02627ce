package com.obsavel.libenjoystore.db

import androidx.sqlite.db.SupportSQLiteQuery

/**
 * The operations every store service offers on its rows (the EnStoreDb* wrappers call these).
 */
interface EnBaseDbService {
    suspend fun insert(data: EnBaseData): Long

    suspend fun inserts(vararg datas: EnBaseData)

    suspend fun insertIfNotExists(data: EnBaseData)

    suspend fun delete(data: EnBaseData): Int

    suspend fun deletes(vararg datas: EnBaseData)

    suspend fun update(data: EnBaseData): Int

    suspend fun updates(vararg datas: EnBaseData)

    suspend fun query(query: SupportSQLiteQuery): EnBaseData?

    suspend fun queryMulti(query: SupportSQLiteQuery): List<EnBaseData>
}
