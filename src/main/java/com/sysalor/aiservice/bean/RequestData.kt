/*
 * Request payload that combines the prior history entries, the input text and a system string.
 */
package com.sysalor.aiservice.bean

import java.io.Serializable

data class RequestData(
    var history_data: List<HistoryData>,
    var input_txt: String,
    var system: String,
) : Serializable
