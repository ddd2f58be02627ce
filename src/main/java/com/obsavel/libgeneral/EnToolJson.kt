package com.obsavel.libgeneral

import com.google.gson.Gson

/**
 * Gson wrapper: objects to JSON and back.
 */
object EnToolJson {
    private val gson = Gson()

    fun beanToJson(any: Any?): String = gson.toJson(any)

    fun <T> jsonToBean(json: String?, clazz: Class<T>): T? = gson.fromJson(json, clazz)
}
