package com.obsavel.libenjoystore.db

import androidx.sqlite.db.SimpleSQLiteQuery

/**
 * 根据SQL语句查询数据库
 */
suspend fun EnBaseDbService.query(sql: String) = query(SimpleSQLiteQuery(sql))
