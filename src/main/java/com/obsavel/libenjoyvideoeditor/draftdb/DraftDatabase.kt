/*
 * Declares the Room database that holds only the DraftEntity table, at schema version 1 without
 * exporting the schema. It wraps the DAO in a DraftDbService whose suspend methods each move one
 * blocking DAO call onto Dispatchers.IO. The service takes EnBaseData, so each argument is cast to
 * DraftEntity before it reaches the DAO.
 */
package com.obsavel.libenjoyvideoeditor.draftdb

import androidx.room.Database
import androidx.sqlite.db.SupportSQLiteQuery
import com.obsavel.libenjoystore.db.EnBaseData
import com.obsavel.libenjoystore.db.EnBaseDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The Room database of the drafts, to open with EnBaseStoreDb.initDb. draftDbService() is the
 * service EnStoreDb(DraftDbService::class.java) calls: it runs each operation on the DAO on an IO
 * thread.
 */
@Database(entities = [DraftEntity::class], version = 1, exportSchema = false)
abstract class DraftDatabase : EnBaseDatabase() {

    /**
     * Room implements this, and draftDbService() routes every call through the DAO it returns.
     */
    abstract fun draftDao(): DraftDao

    fun draftDbService(): DraftDbService {
        // Fetched once for each call to draftDbService(), and kept by the returned object for all
        // of its calls.
        val dao = draftDao()
        return object : DraftDbService {
            // The cast is unchecked: an EnBaseData that is not a DraftEntity throws
            // ClassCastException inside the IO block, and the exception reaches the calling
            // coroutine.
            override suspend fun insert(data: EnBaseData): Long =
                withContext(Dispatchers.IO) { dao.insert(data as DraftEntity) }

            // Each element is cast, and the result is spread again as a typed array, because the
            // DAO's vararg takes DraftEntity.
            override suspend fun inserts(vararg datas: EnBaseData) =
                withContext(Dispatchers.IO) { dao.inserts(*datas.map { it as DraftEntity }.toTypedArray()) }

            override suspend fun insertIfNotExists(data: EnBaseData) =
                withContext(Dispatchers.IO) { dao.insertIfNotExists(data as DraftEntity) }

            override suspend fun delete(data: EnBaseData): Int =
                withContext(Dispatchers.IO) { dao.delete(data as DraftEntity) }

            override suspend fun deletes(vararg datas: EnBaseData) =
                withContext(Dispatchers.IO) { dao.deletes(*datas.map { it as DraftEntity }.toTypedArray()) }

            override suspend fun update(data: EnBaseData): Int =
                withContext(Dispatchers.IO) { dao.update(data as DraftEntity) }

            override suspend fun updates(vararg datas: EnBaseData) =
                withContext(Dispatchers.IO) { dao.updates(*datas.map { it as DraftEntity }.toTypedArray()) }

            // Needs no cast on the way out, because a DraftEntity is returned where EnBaseData is
            // expected.
            override suspend fun query(query: SupportSQLiteQuery): EnBaseData? =
                withContext(Dispatchers.IO) { dao.query(query) }

            override suspend fun queryMulti(query: SupportSQLiteQuery): List<EnBaseData> =
                withContext(Dispatchers.IO) { dao.queryMulti(query) }
        }
    }
}
