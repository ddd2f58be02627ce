package com.obsavel.libenjoyvideoeditor.util

import android.content.Context

/**
 * The Application context of the editor, set once by EnVideoEditor.initVideoEditor. Java reads the
 * field ContextUtilKt.appContext; Kotlin reads appContext or calls getAppContext().
 */
lateinit var appContext: Context
    @JvmName("getAppContextProperty") get
    @JvmName("setAppContextProperty") set

fun getAppContext(): Context = appContext

fun setAppContext(context: Context) {
    appContext = context
}

/** The app's language is Arabic (texts are laid out right to left). */
fun isLangAr(): Boolean {
    return appContext.resources.configuration.locales[0].language == "ar"
}
