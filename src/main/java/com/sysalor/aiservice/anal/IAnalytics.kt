package com.sysalor.aiservice.anal

import android.content.Context

/**
 * Receives the AI service's analytics events; the host app sets one on AIServiceLib.analytics.
 */
interface IAnalytics {
    fun analysis(context: Context, event: String)
}
