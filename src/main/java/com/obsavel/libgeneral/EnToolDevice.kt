/*
 * Reports device and app facts: build properties are read live from android.os.Build on every
 * access, while the app's package name, version code and version name come from PackageManager and
 * are cached in this object's fields. All three app getters share getPackageInfo, which fills
 * every field in one pass. Each getter calls it only while its own field still holds the empty
 * default, so a failed lookup is tried again on the next call.
 */
package com.obsavel.libgeneral

import android.content.Context
import android.os.Build
import com.obsavel.libgeneral.log.EnBaseLogSwitch
import com.obsavel.libgeneral.log.EnToolLog
import com.obsavel.libgeneral.log.LogCategory
import java.util.Locale

object EnToolDevice : EnBaseLogSwitch() {

    override fun giveLogCategory(): LogCategory {
        return LogCategory.LC_TOOL_DEVICE
    }

    val model: String
        get() = Build.MODEL

    val deviceInfo: String
        get() = Build.BRAND + Build.HARDWARE

    val brand: String
        get() = Build.BRAND

    val board: String
        get() {
            return Build.BOARD
        }

    /**
     * SUPPORTED_ABIS exists from API 21 and lists ABIs in order of preference; older releases
     * expose only the two single-value fields.
     */
    val cPU_ABI: Array<String>
        get() = if (Build.VERSION.SDK_INT >= 21) {
            Build.SUPPORTED_ABIS
        } else {
            arrayOf(
                Build.CPU_ABI,
                Build.CPU_ABI2
            )
        }

    val osVersion: String
        get() {
            return Build.VERSION.RELEASE
        }

    val sdkVersion: Int
        get() = Build.VERSION.SDK_INT

    val language: String
        get() {
            val locale = Locale.getDefault()
            return locale.language
        }

    private var versionCode: Long = 0
    private var versionName = ""
    private var packageName = ""

    private fun getPackageInfo(c: Context) {
        try {
            packageName = c.packageName
            val pi = c.packageManager?.getPackageInfo(packageName, 0)
            // longVersionCode exists from API 28 (P); older releases only have the int
            // versionCode, which is widened here.
            versionCode =
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    pi!!.versionCode.toLong()
                } else {
                    pi!!.longVersionCode
                }
            versionName = pi.versionName
        } catch (e: Exception) {
            e.printStackTrace()
            EnToolLog.e(
                logCategory,
                "error:" + e.message
            )
        }
    }

    fun getVersionCode(context: Context): Long {
        // 0 means not yet loaded, so an app whose real version code is 0 queries PackageManager
        // again on every call.
        if (versionCode == 0L) {
            getPackageInfo(context)
        }
        return versionCode
    }

    fun getVersionName(context: Context): String {
        if (versionName == "") {
            getPackageInfo(context)
        }
        return versionName
    }

    fun getPackageName(context: Context): String {
        if (packageName == "") {
            getPackageInfo(context)
        }
        return packageName
    }

}
