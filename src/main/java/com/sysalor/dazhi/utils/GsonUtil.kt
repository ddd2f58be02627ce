/*
 * Thin Gson wrappers that convert between JSON text and objects or lists. Each one catches
 * exceptions and returns an empty list or null instead of throwing.
 */
package com.sysalor.dazhi.utils

import com.google.gson.Gson
import com.google.gson.JsonParser

object GsonUtil {
    /**
     * json to bean List
     */
    @JvmStatic
    fun <T> fromJsonToList(json: String?, cls: Class<T>): List<T> {
        // Each element of the top-level JSON array is converted to cls separately. Any failure,
        // such as null input, input that is not an array or a bad element, discards the partial
        // list and returns an empty one.
        val mList = ArrayList<T>()
        return try {
            val gson = Gson()
            val array = JsonParser().parse(json).asJsonArray
            for (elem in array) {
                mList.add(gson.fromJson(elem, cls))
            }
            mList
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * json to bean
     */
    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        var t: T? = null
        // Malformed JSON or a type mismatch gives null.
        t = try {
            Gson().fromJson(json, clazz)
        } catch (e: Exception) {
            null
        }
        return t
    }

    /**
     * bean(List collection..) toJson
     */
    @JvmStatic
    fun toJson(objectAny: Any?): String? {
        var json: String? = null
        // A serialization exception gives null instead of a string.
        json = try {
            val gson = Gson()
            gson.toJson(objectAny)
        } catch (e: Exception) {
            null
        }
        return json
    }
}
