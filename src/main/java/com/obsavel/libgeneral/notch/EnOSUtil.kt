/*
 * Each vendor check reads one build property through EnSystemProperties and counts the vendor
 * present when the value is non-empty; only Samsung is told by the maker name instead.
 */
package com.obsavel.libgeneral.notch

import android.os.Build
import android.text.TextUtils

/**
 * Which vendor system the device runs, from its system properties and maker.
 */
object EnOSUtil {

    fun isEmui(): Boolean = !TextUtils.isEmpty(EnSystemProperties.get("ro.build.version.emui", ""))

    fun isMiui(): Boolean = !TextUtils.isEmpty(EnSystemProperties.get("ro.miui.ui.version.name", ""))

    fun isOppo(): Boolean = !TextUtils.isEmpty(EnSystemProperties.get("ro.build.version.opporom", ""))

    fun isVivo(): Boolean = !TextUtils.isEmpty(EnSystemProperties.get("ro.vivo.os.version", ""))

    /**
     * The case-insensitive comparison lets "Samsung" and "SAMSUNG" both match.
     */
    fun isSamsung(): Boolean = "samsung".equals(Build.MANUFACTURER, ignoreCase = true)
}
