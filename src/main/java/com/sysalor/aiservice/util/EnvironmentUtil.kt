/*
 * Resolves a directory under the app's internal files directory and creates it on disk.
 */
package com.sysalor.aiservice.util

import android.content.Context
import java.io.File

internal object EnvironmentUtil {

    /**
     * A null directory returns filesDir itself; the result of mkdirs is ignored, so the File comes
     * back whether or not it was created.
     */
    fun getInternalStorageDirectory(context: Context, directory: String?): File? {
        return buildPath(context.filesDir, directory)?.apply {
            mkdirs()
        }
    }

    private fun buildPath(base: File, vararg segments: String?): File? {
        var cur: File? = base
        for (segment in segments) {
            if (segment != null) {
                if (cur == null) {
                    cur = File(segment)
                } else {
                    cur = File(cur, segment)
                }
            }
        }
        return cur
    }
}
