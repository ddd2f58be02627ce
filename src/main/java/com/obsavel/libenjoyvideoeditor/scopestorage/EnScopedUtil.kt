package com.obsavel.libenjoyvideoeditor.scopestorage

import android.os.Build
import com.obsavel.libenjoyvideoeditor.util.appContext
import java.io.File

/**
 * Whether a file must be reached through MediaStore (scoped storage): only when scoped storage is
 * switched on, on Android 10 and later, for files outside the app's own folders.
 */
object EnScopedUtil {
    private var useScope = false

    fun setUseScope(use: Boolean) {
        useScope = use
    }

    fun isUseMediaAPI(path: String): Boolean {
        if (!useScope || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false
        }
        if (path.startsWith("content")) {
            return true
        }
        val appDirs = listOfNotNull(appContext.filesDir?.parent, appContext.getExternalFilesDir(null)?.parent)
        return appDirs.none { path.startsWith(it) }
    }

    fun isUseMediaAPI(file: File): Boolean {
        return isUseMediaAPI(file.absolutePath)
    }
}
