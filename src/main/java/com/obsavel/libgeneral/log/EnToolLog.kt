/*
 * Writes Android log lines at info, debug, warning and error level. Each level has two overloads:
 * one uses a LogCategory and prints under that category's tag when its value is positive, and the
 * other prints under the shared tag only while debug is true. Every message is a caller-location
 * prefix from getMethodLine followed by the arguments joined by mergeMsg. setTag, setLine and
 * debug change state that every caller of the object shares.
 */
package com.obsavel.libgeneral.log

import android.util.Log

object EnToolLog {
    private var isDebug = false

    var debug: Boolean
        get() = isDebug
        set(debug) {
            isDebug = debug
        }

    private var tag: String = LogCategory.LC_APP.tag

    private var isLine = true

    fun setTag(tag: String) {
        this.tag = tag
    }

    fun setLine(isLine: Boolean) {
        this.isLine = isLine
    }

    /**
     * 合并消息，返回message
     */
    private fun mergeMsg(vararg msgs: Any?): String {
        val builder = StringBuilder()
        msgs.forEach {
            builder.append("[")
            if (it !is String?) {
                builder.append(it.toString())
            } else {
                builder.append(it)
            }
            builder.append("]  ")
        }
        return builder.toString()
    }

    /**
     * 输出log info
     */
    fun i(logCategory: LogCategory, vararg msgs: Any?) {
        // Category overloads ignore the debug switch, and a category whose value is 0 or less is
        // dropped.
        if (logCategory.value > 0L) {
            Log.i(logCategory.tag,  getMethodLine() + mergeMsg(*msgs))
        }
    }

    fun i(vararg msgs: Any?) {
        if (isDebug) {
            Log.i(tag,   getMethodLine() + mergeMsg(*msgs))
        }
    }

    /**
     * 输出log debug
     */
    fun d(logCategory: LogCategory, vararg msgs: Any?) {
        if (logCategory.value > 0L) {
            Log.d(logCategory.tag,  getMethodLine() + mergeMsg(*msgs))
        }
    }

    fun d(vararg msgs: Any?) {
        if (isDebug) {
            Log.d(tag,   getMethodLine() + mergeMsg(*msgs))
        }
    }

    /**
     * 输出log warning
     */

    fun w(logCategory: LogCategory, vararg msgs: Any?) {
        if (logCategory.value > 0L) {
            Log.w(logCategory.tag,  getMethodLine() + mergeMsg(*msgs))
        }
    }

    fun w(vararg msgs: Any?) {
        if (isDebug) {
            Log.w(tag,   getMethodLine() + mergeMsg(*msgs))
        }
    }

    /**
     * 输出log error
     */

    fun e(logCategory: LogCategory, vararg msgs: Any?) {
        if (logCategory.value > 0L) {
            Log.e(logCategory.tag,  getMethodLine() + mergeMsg(*msgs))
        }
    }

    fun e(vararg msgs: Any?) {
        if (isDebug) {
            Log.e(tag,   getMethodLine() + mergeMsg(*msgs))
        }
    }
    /**
     * 获取方法行
     * 取调用栈第4层，即经过本类几层调用之前的调用位置
     */
    private  fun getMethodLine(): String {
        // With line info turned off the message carries no thread or caller prefix.
        if (!isLine) return ""
        return try {
            // Index 4 skips the stack-trace frames, getMethodLine and the public logging method to
            // reach their caller, which holds only while getMethodLine is called directly from i,
            // d, w or e.
            val ste: StackTraceElement = Thread.currentThread().getStackTrace()[4]
            val buf = StringBuilder()
            buf.append("thread：").append(Thread.currentThread().getName()).append(" ")
                .append("[").append(Thread.currentThread().getId()).append("]  ")
                .append(getSimpleName(ste.getClassName())).append(".")
                .append(ste.getMethodName()).append(" (").append(ste.getFileName()).append(":")
                .append(ste.getLineNumber()).append(")  ")
            buf.toString()
        } catch (ex: Exception) {
            Log.e(tag, ex.message.toString())
            ""
        }
    }

    private fun getSimpleName(className: String): String {
        // Keeps only the text after the last dot, so "com.x.Foo" becomes "Foo", and a name with no
        // dot is returned unchanged.
        val lastIndexOf = className.lastIndexOf('.')
        return if (-1 < lastIndexOf) {
            className.substring(lastIndexOf + 1, className.length)
        } else className
    }
}
