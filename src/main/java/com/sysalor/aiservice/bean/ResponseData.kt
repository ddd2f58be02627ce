/*
 * Holds a service reply's error code, text, optional image URLs and optional voice text, and its
 * string form joins the trimmed text with the URLs.
 */
package com.sysalor.aiservice.bean

import java.io.Serializable

data class ResponseData(
    var errorType: Int,
    val resultImageUrls: List<String>?,
    val resultText: String = "",
    var voiceText: String? = null
) : Serializable {
    override fun toString(): String {
        var content = resultText.trim()
        if (content.startsWith("\n")) {
            content.replaceFirst("\n", "")
        }
        if (content.startsWith("\n")) {
            content.replaceFirst("\n", "")
        }
        if (content.startsWith("\n")) {
            content.replaceFirst("\n", "")
        }
        // URLs are appended in order, with a newline only when both sides are non-empty, so text "
        // hi " and URLs ["a", ""] give "hi\na".
        resultImageUrls?.forEach {
            if (content.isNotEmpty() && it.isNotEmpty()) {
                content += "\n"
            }
            content += it
        }
        return content
    }
}
