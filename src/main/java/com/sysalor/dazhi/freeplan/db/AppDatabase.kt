/*
 * Keeps one shared Room database per process that holds the plan table, built lazily on the first
 * getInstance call; callers reach the table only through freePlanDao.
 */
package com.sysalor.dazhi.freeplan.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.sysalor.dazhi.freeplan.db.dao.FreePlanInfoDao
import com.sysalor.dazhi.freeplan.db.entity.FreePlanInfo

@Database(entities = [FreePlanInfo::class], version = 3, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun freePlanDao(): FreePlanInfoDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): AppDatabase {
            // Double-checked locking: the volatile field is read once without a lock, then again
            // inside synchronized, so two threads racing on first use build only one database.
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }
        }

        private fun buildDatabase(context: Context): AppDatabase {
            // With no migrations supplied, a version change drops and recreates the tables, so
            // stored plan data is lost.
            return Room.databaseBuilder(
                context,
                AppDatabase::class.java,
                "app-db"
            )
                .fallbackToDestructiveMigration()
                .build()
        }
    }

}
