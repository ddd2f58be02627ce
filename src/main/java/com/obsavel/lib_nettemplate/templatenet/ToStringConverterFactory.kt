/*
 * Lets Retrofit read response bodies declared as String as text, and send String request bodies as
 * text/plain in UTF-8. For every other type it returns null, so Retrofit moves on to the next
 * converter factory added.
 */
package com.obsavel.lib_nettemplate.templatenet

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Retrofit converter for plain-text bodies: String requests are sent as text/plain, and
 * responses declared as String are read as text.
 */
class ToStringConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // Only the exact String class matches, so a parameterised type such as a list of strings
        // falls through.
        if (type != String::class.java) return null
        // string() reads the whole body into memory and closes it.
        return Converter<ResponseBody, String> { it.string() }
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        if (type != String::class.java) return null
        return Converter<String, RequestBody> { it.toRequestBody(TEXT_PLAIN) }
    }

    private companion object {
        /**
         * Built once and shared by every request converter.
         */
        val TEXT_PLAIN = "text/plain; charset=UTF-8".toMediaType()
    }
}
