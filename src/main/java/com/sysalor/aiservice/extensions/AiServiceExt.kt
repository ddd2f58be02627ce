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

fun log(tag: String, message: String) {
    if (AIServiceLib.isDebug) {
        Log.e(tag, message)
    }
}
