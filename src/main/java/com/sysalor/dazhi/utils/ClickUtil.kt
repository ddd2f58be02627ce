/*
 * Detects repeated clicks on the same button id within a time window. The last recorded click's
 * time and id are kept in shared state, and each call compares against them.
 */
package com.sysalor.dazhi.utils

object ClickUtil {
    private var lastClickTime :Long = 0
    private var lastButtonId:Int = -1
    private const val DIFF = 1000L

    fun isFastDoubleClick(): Boolean{
        return isFastDoubleClick(-1, DIFF)
    }

    @JvmStatic
    fun isFastDoubleClick(buttonId: Int?): Boolean {
        return isFastDoubleClick(buttonId ?: 0, DIFF)
    }

    @JvmStatic
    fun isFastDoubleClick(buttonId: Int?, diff: Long): Boolean {
        val time:Long = System.currentTimeMillis()
        val timeD = time - lastClickTime;
        // A fast repeat returns true without updating the state. Example: the same id 500 ms later
        // returns true, while a different id or a 1000 ms gap records the new click.
        if (lastButtonId == buttonId && lastClickTime > 0 && timeD < diff && timeD > 0) {
            return true
        }
        lastClickTime = time
        lastButtonId = buttonId ?: 0
        return false
    }
}
