/*
 * Helpers for building requests: one appends a list of parts to an OkHttp multipart builder in
 * order, the other builds a Gson JsonObject from key-value pairs.
 */
package com.sysalor.aiservice.extensions

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlin.Pair
import okhttp3.MultipartBody

fun MultipartBody.Builder.addParts(parts: List<MultipartBody.Part>) {
    for (part in parts) {
        addPart(part)
    }
}

fun jsonObjectValueOf(vararg pairs: Pair<String, Any>): JsonObject {
    val json = JsonObject()
    for ((key, value) in pairs) {
        // Pairs are applied in order, so a repeated key keeps the later value; a value of any
        // other type, such as a list, is skipped without error.
        when (value) {
            is JsonElement -> json.add(key, value)
            is String -> json.addProperty(key, value)
            is Number -> json.addProperty(key, value)
            is Char -> json.addProperty(key, value)
            is Boolean -> json.addProperty(key, value)
        }
    }
    return json
}
