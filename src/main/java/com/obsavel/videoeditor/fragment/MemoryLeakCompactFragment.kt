/*
 * An abstract base fragment whose lifecycle overrides only delegate to Fragment, plus a reflective
 * helper that walks up the class chain and clears pending messages on every non-null Handler field
 * of this instance.
 */
package com.obsavel.videoeditor.fragment

import android.os.Handler

import androidx.fragment.app.Fragment

import com.beldarex.tool.EdLog

abstract class MemoryLeakCompactFragment :Fragment(){

    private val TAG ="MemoryLeakCompactFragment"

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 通过反射清除该类及其父类（直到MemoryLeakCompactFragment）中所有Handler字段的待处理消息
     */
    private
    fun removeHandlerCallbacks(classx: Class<*>) {
        val currentTime = System.currentTimeMillis()
        var handlerCount =0
        for (field in classx.declaredFields) {
           // Only fields declared exactly as Handler match, so a field typed as a Handler subclass
           // is skipped.
           if (field.type == Handler::class.java) {
               try {
                   field.isAccessible=true
                   // The field is read from this instance, and a null Handler is neither cleared
                   // nor counted.
                   val mHandler: Handler? = field.get(this) as Handler?
                   mHandler?.let {
                       // Passing null as the token removes every pending callback and message.
                       it.removeCallbacksAndMessages(null)
                       handlerCount++
                   }
               } catch (e: IllegalAccessException) {
                   e.printStackTrace()
               }catch (e: Throwable) {
                   e.printStackTrace()
               }
           }
        }
        // One line is logged per class walked, and the elapsed time covers only this class's
        // fields.
        EdLog.e(TAG,"${classx.simpleName}.removeHandlerCallbacks =>handlerCount = $handlerCount"+ "spend time =${System.currentTimeMillis()-currentTime}")

        val superclass = classx.superclass
        // The walk stops after MemoryLeakCompactFragment's own fields or when no superclass
        // remains, so starting from a subclass never scans Fragment's fields.
        if (superclass != null && classx != MemoryLeakCompactFragment::class.java) {
            removeHandlerCallbacks(superclass)
        }
    }
}
