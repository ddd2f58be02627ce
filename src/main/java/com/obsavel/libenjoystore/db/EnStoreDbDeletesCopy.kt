package com.obsavel.libenjoystore.db

/**
 * 删除数据
 */
suspend fun EnBaseDbService.deleteAllCopy(datas: Array<EnBaseData>) = deletes(*datas)
