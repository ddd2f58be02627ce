package com.obsavel.libenjoystore.db

import androidx.room.PrimaryKey

/**
 * Base of every stored row: the auto-generated primary key.
 */
open class EnBaseData {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
