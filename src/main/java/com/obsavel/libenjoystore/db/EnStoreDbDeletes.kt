package com.obsavel.libenjoystore.db

/**
 * 删除数据
 */
suspend fun EnBaseDbService.deleteAll(datas: Array<EnBaseData>) = deletes(*datas)
