/*
 * Wraps a native inpainting engine that works on a source image and a mask bitmap, reached through
 * the handle in mNativeAddress. loadModel frees any existing instance, buffers the whole model
 * stream and stores the new handle. removeObj passes both images to that instance, and release
 * frees it and zeroes the handle.
 */
package com.sysalor.image.lib

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

class RemoveObjectProcess {
    /**
     * terminate calls into the native instance but keeps the handle, so release is still needed to
     * free it.
     */
    fun terminate(){
        if (mNativeAddress != 0L){
            nativeTerminate(mNativeAddress);
        }
    }
    fun loadModel(modelIm: InputStream) {
        if (mNativeAddress != 0L){
            nativeRelease(mNativeAddress);
            mNativeAddress = 0L
        }
        try {
            val buffer = ByteArrayOutputStream()
            val bufSize = 1024
            val tempArray = ByteArray(bufSize)
            var nRead: Int = 0
            while (true) {
                // Reads in 1 KB chunks until read returns -1 at end of stream.
                nRead = modelIm.read(tempArray, 0, tempArray.size)
                if (nRead == -1)
                    break
                buffer.write(tempArray, 0, nRead)
            }
            val modelArray = buffer.toByteArray()
            mNativeAddress = nativeLoadModel(modelArray)
        } catch (e: IOException) {
            // The previous instance is already freed here, so after a read error the handle stays
            // zero.
            throw RuntimeException(e)
        }
    }

    fun release() {
        if (mNativeAddress != 0L){
            nativeRelease(mNativeAddress)
            mNativeAddress = 0L
        }
    }

    fun removeObj(srcImg: Bitmap, maskImg: Bitmap): Bitmap {
        return nativeInpaint(mNativeAddress, srcImg, maskImg)
    }

    private fun getAvailRam(context: Context): Long {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        // Integer division gives whole megabytes, e.g. 2147483648 bytes gives 2048.
        return mi.availMem / (1024 * 1024);
    }

    private var mNativeAddress = 0L

    private external fun nativeInpaint(holder: Long, src: Bitmap, mask: Bitmap): Bitmap
    private external fun nativeLoadModel(buffer: ByteArray): Long
    private external fun nativeRelease(holder: Long)
    private external fun nativeTerminate(holder: Long)

    companion object {
        init {
            System.loadLibrary("aqimage")
        }
    }
}
