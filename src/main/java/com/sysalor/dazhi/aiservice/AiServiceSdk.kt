package com.sysalor.dazhi.aiservice

import android.content.Context

import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.anal.IAnalytics
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.dazhi.BuildConfig
import com.sysalor.dazhi.analytics.analysis

/**
 * Sets up the AI service client for the app: its server, app id and signing key, and the app's
 * analytics as the client's event sink. The server is read from the Java system property
 * "aiservice.base.url" (default the client's own base URL), so it can point at another server;
 * "aiservice.app.id" likewise overrides the app id.
 */
object AiServiceSdk {
    const val KEY_BASE_URL = "aiservice.base.url"
    const val KEY_APP_ID = "aiservice.app.id"

    fun init(context: Context) {
        val appContext = context.applicationContext ?: context
        AIServiceLib.init(
            appContext,
            System.getProperty(KEY_APP_ID) ?: BuildConfig.APPLICATION_ID,
            System.getProperty(KEY_BASE_URL) ?: AIServiceLib.baseUrl,
            ServiceConfigs.RELEASE_API_PUBLIC_SIGN,
            BuildConfig.DEBUG
        )
        AIServiceLib.analytics = object : IAnalytics {
            override fun analysis(context: Context, event: String) {
                context.analysis(event)
            }
        }
    }
}
