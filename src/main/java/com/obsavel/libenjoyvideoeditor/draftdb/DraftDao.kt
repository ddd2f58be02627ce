/*
 * Room generates the SQL for each annotated method. The two raw queries run a SupportSQLiteQuery
 * that the caller builds, and observedEntities ties their results to the DraftEntity table.
 */
package com.obsavel.libenjoyvideoeditor.draftdb

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.RawQuery
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery

/**
 * Room access to the DraftEntity table. Blocking calls: run them off the main thread.
 */
@Dao
interface DraftDao {
    /**
     * Returns the new row id. With the default ABORT strategy, a row whose key already exists
     * throws instead.
     */
    @Insert
    fun insert(data: DraftEntity): Long

    @Insert
    fun inserts(vararg datas: DraftEntity)

    /**
     * IGNORE leaves an existing row with the same key untouched and throws nothing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertIfNotExists(data: DraftEntity)

    /**
     * Matches rows by primary key and returns how many were removed, 0 when none matched.
     */
    @Delete
    fun delete(data: DraftEntity): Int

    @Delete
    fun deletes(vararg datas: DraftEntity)

    @Update
    fun update(data: DraftEntity): Int

    @Update
    fun updates(vararg datas: DraftEntity)

    /**
     * Returns null when no row matches; if several match, only the first is returned.
     */
    @RawQuery(observedEntities = [DraftEntity::class])
    fun query(query: SupportSQLiteQuery): DraftEntity?

    @RawQuery(observedEntities = [DraftEntity::class])
    fun queryMulti(query: SupportSQLiteQuery): List<DraftEntity>
}
