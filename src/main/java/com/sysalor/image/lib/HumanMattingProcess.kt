/*
 * Wraps a native matting engine reached through the handle in mNativeAddress. loadModel frees any
 * previous instance, reads the whole model stream into memory and creates a new instance.
 * humanMatting runs on that instance, and release frees it and resets the handle to zero. merge
 * writes a source and a second image into a new ARGB_8888 bitmap natively without the handle, and
 * the native library loads once when the companion object initializes.
 */
package com.sysalor.image.lib

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

class HumanMattingProcess {
    /**
     * Zero means no native instance is loaded.
     */
    private var mNativeAddress = 0L

    fun loadModel(modelIm: InputStream) {
        if (mNativeAddress != 0L){
            nativeRelease(mNativeAddress)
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
            mNativeAddress = nativeInit(modelArray)
        } catch (e: IOException) {
            // Read errors surface unchecked, and the handle stays zero because the old instance
            // was already freed.
            throw RuntimeException(e)
        }
    }

    fun release() {
        if (mNativeAddress != 0L){
            nativeRelease(mNativeAddress)
            mNativeAddress = 0L
        }
    }

    fun humanMatting(srcImg: Bitmap): Bitmap {
        return nativeMatting(mNativeAddress, srcImg)
    }

    fun merge(srcImg: Bitmap, triImg: Bitmap): Bitmap {
        val mergedImg = Bitmap.createBitmap(srcImg.width, srcImg.height, Bitmap.Config.ARGB_8888)
        nativeMerge(srcImg, triImg, mergedImg);
        return mergedImg
    }

    private fun getAvailRam(context: Context): Long {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        // Integer division gives whole megabytes, e.g. 3221225472 bytes gives 3072.
        return mi.availMem / (1024 * 1024);
    }

    private external fun nativeInit(buffer: ByteArray): Long
    private external fun nativeMatting(holder: Long, src: Bitmap): Bitmap
    private external fun nativeMerge(src: Bitmap, tri: Bitmap, dst: Bitmap): Boolean
    private external fun nativeRelease(holder: Long)

    companion object {
        init {
            System.loadLibrary("aqimage")
        }
    }
}
