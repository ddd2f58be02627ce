package com.obsavel.libenjoyvideoeditor.draftdb

import com.obsavel.libenjoystore.db.EnBaseDbService

/**
 * The store service of the draft rows (DraftEntity), reached through EnStoreDb. DraftDatabase
 * hands out its implementation.
 */
interface DraftDbService : EnBaseDbService
