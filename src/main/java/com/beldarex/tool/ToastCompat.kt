package com.beldarex.tool

import android.os.Handler
import android.os.Message
import android.view.WindowManager
import android.widget.Toast

/**
 * Android 7.1 shows a toast through a window whose token may already be gone, and then throws
 * WindowManager.BadTokenException from the toast's own handler. This wraps that handler so the
 * exception is dropped.
 */
fun reflectTNHandler(toast: Toast) {
    try {
        val tnField = Toast::class.java.getDeclaredField("mTN")
        tnField.isAccessible = true
        val tn = tnField.get(toast) ?: return
        val handlerField = tn.javaClass.getDeclaredField("mHandler")
        handlerField.isAccessible = true
        val handler = handlerField.get(tn) as? Handler ?: return
        if (handler is SafeHandler) return
        handlerField.set(tn, SafeHandler(handler))
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/** Passes messages to the toast's handler and drops a BadTokenException. */
private class SafeHandler(private val impl: Handler) : Handler(impl.looper) {
    override fun dispatchMessage(msg: Message) {
        try {
            impl.dispatchMessage(msg)
        } catch (e: WindowManager.BadTokenException) {
            e.printStackTrace()
        }
    }
}
