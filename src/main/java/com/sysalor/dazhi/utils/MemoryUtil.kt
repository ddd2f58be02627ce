/*
 * Reads system memory figures from ActivityManager.MemoryInfo and derives a low-memory check and
 * the total RAM in megabytes. Each call queries the system afresh; no value is cached.
 */
package com.sysalor.dazhi.utils

import android.app.ActivityManager
import android.content.Context

class MemoryUtil {

    companion object {

        @JvmStatic
        fun getMemoryInfo(context: Context): LongArray {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val info = ActivityManager.MemoryInfo()
            am.getMemoryInfo(info)

            val sizeTotal = info.totalMem
            val sizeAvail = info.availMem
            val sizeThreshold = info.threshold

            return longArrayOf(sizeTotal, sizeAvail, sizeThreshold)
        }

        /**
         * 判断是否是低内存设备
         * @param context
         * @return true低内存设备; false
         */
        @JvmStatic
        fun isLowMemory(context: Context): Boolean {
            val memoryInfo = getMemoryInfo(context)
            // Low when available memory is below the threshold plus 10% of total, computed in
            // Float. For example, with 4096 MB total and a 200 MB threshold, any available memory
            // under 609.6 MB counts as low.
            return memoryInfo[1] < memoryInfo[2] + memoryInfo[0] * 0.1f
        }

        @JvmStatic
        fun getRamMemory(context: Context): Float {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val info = ActivityManager.MemoryInfo()
            am.getMemoryInfo(info)
            // Converts bytes to MiB, so 4294967296 bytes gives 4096.0.
            return info.totalMem / 1024F / 1024F

        }
    }
}
