/*
 * One conversation history entry, holding its message text and a sent flag.
 */
package com.sysalor.aiservice.bean

import java.io.Serializable

data class HistoryData(
    val is_sent: Boolean,
    val message: String,
) : Serializable
