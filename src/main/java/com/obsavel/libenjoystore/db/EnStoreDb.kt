/*
 * Turns a store service's operations into calls that take a CoroutineScope and an optional
 * callback. Each method hands a lambda over the inherited operation, together with the scope and
 * callback, to queueSimple, or to queueListData for lists.
 */
package com.obsavel.libenjoystore.db

import kotlinx.coroutines.CoroutineScope

/**
 * Runs a store service's operations in the caller's scope and reports through the callback.
 */
class EnStoreDb<Api : EnBaseDbService>(serviceApiClass: Class<Api>) :
    EnBaseDbExecute<Api>(serviceApiClass) {

    /**
     * The rows are cast to the caller's Data without a check, so Data must match what the SQL
     * selects.
     */
    @Suppress("UNCHECKED_CAST")
    fun <Data : EnBaseData> queryMulti(scope: CoroutineScope, sql: String, callback: EnDbIResultBack<Data>?) =
        queueListData(scope, { queryMulti(sql) as List<Data> }, callback)

    fun insertData(scope: CoroutineScope, data: EnBaseData, callback: EnDbIResultBack<Long>?) =
        queueSimple(scope, { insertData(data) }, callback)

    fun update(scope: CoroutineScope, data: EnBaseData, callback: EnDbIResultBack<Int>?) =
        queueSimple(scope, { updateData(data) }, callback)

    fun delete(scope: CoroutineScope, data: EnBaseData, callback: EnDbIResultBack<Int>?) =
        queueSimple(scope, { deleteData(data) }, callback)
}
