package com.obsavel.libenjoystore.db

import androidx.room.RoomDatabase

/**
 * Base of the Room databases that EnBaseStoreDb opens.
 */
abstract class EnBaseDatabase : RoomDatabase()
