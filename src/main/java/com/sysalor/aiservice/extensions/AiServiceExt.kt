package com.sysalor.aiservice.extensions

import android.util.Log
import com.sysalor.aiservice.AIServiceLib

/**
 * Empty event names are dropped, and nothing is sent while no analytics is set.
 */
fun analysis(events: String) {
    if (events.isNotEmpty()) {
        AIServiceLib.analytics?.analysis(AIServiceLib.context, events)
    }
}

// Receiver form of analysis(events), for event names held in options.
@JvmName("analysisEvent")
fun String.analysis() = analysis(this)

fun log(tag: String, message: String) {
    if (AIServiceLib.isDebug) {
        Log.e(tag, message)
    }
}
