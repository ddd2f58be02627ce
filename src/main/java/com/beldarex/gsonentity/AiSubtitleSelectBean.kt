/*
 * Holds one language option as a numeric type, its display text and a parameter string.
 */
package com.beldarex.gsonentity

data class AiSubtitleSelectBean(
    val languageType: Int,
    val languageText: String,
    val languageParam: String
)
