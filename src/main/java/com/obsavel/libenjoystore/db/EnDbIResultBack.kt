/*
 * Database result callback; empty defaults let implementers override only needed cases.
 */
package com.obsavel.libenjoystore.db

interface EnDbIResultBack<T> {
    fun onSuccess(data: T) {}
    fun onSuccess(data: List<T>) {}
    fun onSuccess() {}
    fun onError(msg: String) {}
}
