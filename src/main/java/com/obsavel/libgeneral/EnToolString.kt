package com.obsavel.libgeneral

import java.util.Locale

object EnToolString {

    /**
     * True for null, empty or whitespace-only strings.
     */
    fun isSpace(s: String?): Boolean = s == null || s.isBlank()

    /**
     * Human-readable size: B, KB, MB or GB with two decimals.
     */
    fun formatFileSize(size: Long): String = when {
        size < 0 -> "0B"
        size < 1024 -> "${size}B"
        size < 1024L * 1024 -> String.format(Locale.US, "%.2fKB", size / 1024.0)
        size < 1024L * 1024 * 1024 -> String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024))
        else -> String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024))
    }
}
