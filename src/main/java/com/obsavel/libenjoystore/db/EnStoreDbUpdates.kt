package com.obsavel.libenjoystore.db

/**
 * 更新数据
 */
suspend fun EnBaseDbService.updateAll(datas: Array<EnBaseData>) = updates(*datas)
