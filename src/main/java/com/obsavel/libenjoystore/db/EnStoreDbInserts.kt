package com.obsavel.libenjoystore.db

/**
 * 插入数据
 */
suspend fun EnBaseDbService.insertAll(datas: Array<EnBaseData>) = inserts(*datas)
