package com.obsavel.libenjoystore.db

/**
 * 插入数据
 */
suspend fun EnBaseDbService.insertData(data: EnBaseData) = insert(data)
