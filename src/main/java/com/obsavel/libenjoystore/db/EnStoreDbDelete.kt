package com.obsavel.libenjoystore.db

/**
 * 删除数据
 */
suspend fun EnBaseDbService.deleteData(data: EnBaseData) = delete(data)
