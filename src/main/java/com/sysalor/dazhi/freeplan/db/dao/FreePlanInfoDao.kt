/*
 * Reads, replaces and deletes the single plan_info row with id 1, as one-shot suspend calls or as
 * a Flow that emits again on table changes.
 */
package com.sysalor.dazhi.freeplan.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sysalor.dazhi.freeplan.db.entity.FreePlanInfo
import kotlinx.coroutines.flow.Flow

/**
 * 免费计划信息表
 */
@Dao
interface FreePlanInfoDao {
    /**
     * REPLACE overwrites a row with the same primary key, so inserting an entity with id 1 updates
     * the plan in place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(info: FreePlanInfo)

    @Query("select * from plan_info where id = 1")
    suspend fun getInfo(): FreePlanInfo

    /**
     * The stored plan, and again after each change of the table.
     */
    @Query("select * from plan_info where id = 1")
    fun observeInfo(): Flow<FreePlanInfo?>

    @Query("delete from plan_info where id = 1")
    fun clear()
}
