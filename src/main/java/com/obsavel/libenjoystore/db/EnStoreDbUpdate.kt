package com.obsavel.libenjoystore.db

/**
 * 更新数据
 */
suspend fun EnBaseDbService.updateData(data: EnBaseData) = update(data)
