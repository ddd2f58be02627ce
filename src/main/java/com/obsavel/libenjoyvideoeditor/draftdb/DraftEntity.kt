/*
 * Row of the DraftEntity table describing one saved draft; mediaDatabase carries @Ignore, so Room
 * stores no column for it and rows read back leave it null.
 */
package com.obsavel.libenjoyvideoeditor.draftdb

import androidx.room.Entity
import androidx.room.Ignore
import com.obsavel.libenjoystore.db.EnBaseData
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase

@Entity(tableName = "DraftEntity")
data class DraftEntity(
    var draftName: String? = null,
    var draftDuration: Long = 0L,
    var showTime: Long = 0,
    var showPicPath: String? = null,
    var filePath: String? = null
) : EnBaseData() {

    @Ignore
    var mediaDatabase: MediaDatabase? = null
}
