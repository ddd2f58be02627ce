/*
 * Wraps a native segmentation engine built from two models, referenced by the handle in
 * mNativeAddress. loadModel buffers both streams and creates the new instance, and only then frees
 * the old one. preProcessImage hands an image to that instance, and getMask fills or returns a
 * mask bitmap from it, possibly null. merge writes a source and a second image into a new
 * ARGB_8888 bitmap without the handle.
 */
package com.sysalor.image.lib

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

class SegmentProcess {
    /**
     * terminate calls into the native instance but keeps the handle, so release is still needed to
     * free it.
     */
    fun terminate(){
        if (mNativeAddress != 0L){
            nativeTerminate(mNativeAddress);
        }
    }
    fun loadModel(encodeIm: InputStream, decodeIm: InputStream) {
        try {
            val encode = ByteArrayOutputStream()
            val decode = ByteArrayOutputStream()
            val bufSize = 1024
            // One 1 KB buffer is reused for both streams, each read until read returns -1.
            val tempArray = ByteArray(bufSize)
            var nRead: Int = 0
            while (true) {
                nRead = encodeIm.read(tempArray, 0, tempArray.size)
                if (nRead == -1)
                    break
                encode.write(tempArray, 0, nRead)
            }
            while (true) {
                nRead = decodeIm.read(tempArray, 0, tempArray.size)
                if (nRead == -1)
                    break
                decode.write(tempArray, 0, nRead)
            }
            val encodeModelArr = encode.toByteArray()
            val decodeModelArr = decode.toByteArray()
            // The new instance is created before release, so a read error thrown earlier leaves
            // the current instance untouched.
            val newAddress = nativeLoadModel(encodeModelArr, decodeModelArr)
            release()
            mNativeAddress = newAddress

        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }

    fun release() {
        // Logs every call, and logs again only when an instance is actually freed.
        Log.e("Segment","release")
        if (mNativeAddress != 0L){
            Log.e("Segment","release22")
            nativeRelease(mNativeAddress)
            mNativeAddress = 0L
        }
    }

    fun preProcessImage(srcImg: Bitmap): Boolean {
        return nativePreProcess(mNativeAddress, srcImg)
    }

    /**
     * The result is nullable, so callers must handle a missing mask.
     */
    fun getMask(mask : Bitmap): Bitmap? {
        return nativeGetMask(mNativeAddress, mask)
    }

    fun merge(srcImg: Bitmap, triImg: Bitmap): Bitmap {
        // The merged bitmap takes the source's size, e.g. a 640x480 source gives a 640x480
        // ARGB_8888 result.
        val mergedImg = Bitmap.createBitmap(srcImg.width, srcImg.height, Bitmap.Config.ARGB_8888)
        nativeMerge(srcImg, triImg, mergedImg);
        return mergedImg
    }

    private fun getAvailRam(context: Context): Long {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        // Integer division gives whole megabytes, e.g. 1073741824 bytes gives 1024.
        return mi.availMem / (1024 * 1024);
    }

    private var mNativeAddress = 0L

    private external fun nativePreProcess(holder: Long, src: Bitmap): Boolean

    private external fun nativeGetMask(holder: Long, mask : Bitmap): Bitmap?
    private external fun nativeLoadModel(encode: ByteArray, decode: ByteArray): Long
    private external fun nativeRelease(holder: Long)
    private external fun nativeTerminate(holder: Long)
    private external fun nativeMerge(src: Bitmap, tri: Bitmap, dst: Bitmap): Boolean

    companion object {
        init {
            System.loadLibrary("aqimage")
        }
    }
}
