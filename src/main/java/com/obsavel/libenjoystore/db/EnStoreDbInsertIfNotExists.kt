package com.obsavel.libenjoystore.db

/**
 * 数据不存在时插入
 */
suspend fun EnBaseDbService.insertDataIfNotExists(data: EnBaseData) = insertIfNotExists(data)
