/*
 * Offers video compression presets for a file and works out the output size for the one chosen. A
 * caller first gets the preset labels from getVideoCompressData, then passes one of those same
 * localized labels to getVideoCompressWH or getCompressVideoNeedSize. All three share the single
 * mediaInfo field, so the dimensions read during the first call are reused later. Each preset
 * scales the shorter side to its target height and keeps the aspect ratio.
 */
package com.obsavel.libenjoyvideoeditor.util

import com.obsavel.libenjoyvideoeditor.R
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.entity.MediaInfoHelper
import kotlin.math.roundToInt

object CompressUtils {

    /**
     * Shared between calls. getVideoCompressData replaces it, and getVideoCompressWH reads it
     * again without checking the path, re-reading only when width or height is 0.
     */
    private var mediaInfo: MediaInfoHelper? = MediaInfoHelper("")

    /**
     * 获取可选择的压缩规格
     */
    fun getVideoCompressData(path: String): ArrayList<String> {
        val data = ArrayList<String>()
        mediaInfo = Tools.getMediaInfoHelper(path)
        // If the helper reports a zero dimension, GraphicUtil is asked to fill it in from the same
        // path.
        if (mediaInfo!!.width == 0 || mediaInfo!!.height == 0) {
            mediaInfo = GraphicUtil.getVideoMediaInfo(path, mediaInfo!!)
        }
        //从分辨率最小的开始
        val resolution =
            if (mediaInfo!!.width > mediaInfo!!.height) mediaInfo!!.height else mediaInfo!!.width
        // The tier is chosen by the shorter side, so portrait and landscape clips get the same
        // options. For example, 1920x1080 gives 1080 and offers 240 to 720, while 3840x2160 also
        // offers 1080. A shorter side of 240 or less returns the empty list at once.
        if (resolution <= 240) {//小于240P不压
            return data
        } else if (resolution <= 320) {
            data.add(appContext.getString(R.string.compress_p240))
        } else if (resolution <= 480) {
            data.add(appContext.getString(R.string.compress_p240))
            data.add(appContext.getString(R.string.compress_p320))
        } else if (resolution <= 720) {
            data.add(appContext.getString(R.string.compress_p240))
            data.add(appContext.getString(R.string.compress_p320))
            data.add(appContext.getString(R.string.compress_p480))
        } else if (resolution <= 1080) {
            data.add(appContext.getString(R.string.compress_p240))
            data.add(appContext.getString(R.string.compress_p320))
            data.add(appContext.getString(R.string.compress_p480))
            data.add(appContext.getString(R.string.compress_p720))
        } else if (resolution <= 1088) {
            data.add(appContext.getString(R.string.compress_p240))
            data.add(appContext.getString(R.string.compress_p320))
            data.add(appContext.getString(R.string.compress_p480))
            data.add(appContext.getString(R.string.compress_p720))
        } else {
            // Reached only when the shorter side is over 1088.
            data.add(appContext.getString(R.string.compress_p240))
            data.add(appContext.getString(R.string.compress_p320))
            data.add(appContext.getString(R.string.compress_p480))
            data.add(appContext.getString(R.string.compress_p720))
            data.add(appContext.getString(R.string.compress_p1080))
        }
        mediaInfo!!.release()
        return data
    }

    /**
     * 获取压缩后的分辨率数值
     */
    fun getVideoCompressWH(path: String, compressScale: String): IntArray {
        // Returns [width, height]. It uses the dimensions stored in mediaInfo by an earlier call
        // when both are nonzero.
        val compressWH = IntArray(2)
        var compressWidth = 0
        var compressHeight = 0
        if (mediaInfo!!.width == 0 || mediaInfo!!.height == 0) {
            mediaInfo = Tools.getMediaInfoHelper(path)
        }
        if (mediaInfo!!.width == 0 || mediaInfo!!.height == 0) {
            mediaInfo = GraphicUtil.getVideoMediaInfo(path, mediaInfo!!)
        }
        if (compressScale == appContext.getString(R.string.compress_p240)) {
            if (mediaInfo!!.width > mediaInfo!!.height) {
                compressHeight = 240
                // The longer side keeps the aspect ratio, then drops to a multiple of 8. For
                // 1920x1080 at 480, the width is 853.33, which rounds to 853 and then becomes 848.
                // A square source takes the else branch.
                compressWidth = (mediaInfo!!.width * compressHeight / mediaInfo!!.height.toFloat()).roundToInt()
                compressWidth -= compressWidth % 8
            } else {
                compressWidth = 240
                compressHeight = (mediaInfo!!.height * compressWidth / mediaInfo!!.width.toFloat()).roundToInt()
                compressHeight -= compressHeight % 8
            }
        } else if (compressScale == appContext.getString(R.string.compress_p320)) {
            if (mediaInfo!!.width > mediaInfo!!.height) {
                compressHeight = 320
                compressWidth = (mediaInfo!!.width * compressHeight / mediaInfo!!.height.toFloat()).roundToInt()
                compressWidth -= compressWidth % 8
            } else {
                compressWidth = 320
                compressHeight = (mediaInfo!!.height * compressWidth / mediaInfo!!.width.toFloat()).roundToInt()
                compressHeight -= compressHeight % 8
            }
        } else if (compressScale == appContext.getString(R.string.compress_p480)) {
            if (mediaInfo!!.width > mediaInfo!!.height) {
                compressHeight = 480
                compressWidth = (mediaInfo!!.width * compressHeight / mediaInfo!!.height.toFloat()).roundToInt()
                compressWidth -= compressWidth % 8
            } else {
                compressWidth = 480
                compressHeight = (mediaInfo!!.height * compressWidth / mediaInfo!!.width.toFloat()).roundToInt()
                compressHeight -= compressHeight % 8
            }
        } else if (compressScale == appContext.getString(R.string.compress_p720)) {
            if (mediaInfo!!.width > mediaInfo!!.height) {
                // When width times height equals this exact product, the shorter side is
                // overwritten with 1080 on the shared helper before scaling, and it stays changed
                // for later calls that reuse it.
                if (mediaInfo!!.width * mediaInfo!!.height == 2088960)
                    mediaInfo!!.height = 1080
                compressHeight = 720
                compressWidth = (mediaInfo!!.width * compressHeight / mediaInfo!!.height.toFloat()).roundToInt()
                compressWidth -= compressWidth % 8
            } else {
                if (mediaInfo!!.width * mediaInfo!!.height == 2088960)
                    mediaInfo!!.width = 1080
                compressWidth = 720
                compressHeight = (mediaInfo!!.height * compressWidth / mediaInfo!!.width.toFloat()).roundToInt()
                compressHeight -= compressHeight % 8
            }
        } else if (compressScale == appContext.getString(R.string.compress_p1080)) {
            if (mediaInfo!!.width > mediaInfo!!.height) {
                compressHeight = 1080
                compressWidth = (mediaInfo!!.width * compressHeight / mediaInfo!!.height.toFloat()).roundToInt()
                compressWidth -= compressWidth % 8
            } else {
                compressWidth = 1080
                compressHeight = (mediaInfo!!.height * compressWidth / mediaInfo!!.width.toFloat()).roundToInt()
                compressHeight -= compressHeight % 8
            }
        }
        // A label that matches no preset leaves both values at 0.
        compressWH[0] = compressWidth
        compressWH[1] = compressHeight
        mediaInfo!!.release()
        return compressWH
    }

    //根据压缩结果计算压缩后的大小
    fun getCompressVideoNeedSize(
        path: String,
        compressScale: String,
        trimStartTime: Int,
        trimEndTime: Int
    ): Long {
        val compressWH = getVideoCompressWH(path, compressScale)
        val compressWidth = compressWH[0]
        // Estimate is width × height × seconds × 1.2 bytes, with trim times in milliseconds. For
        // 848x480 trimmed from 0 to 10000 ms, that is 407040 × 10 × 1.2 = 4884480 bytes, which
        // gives 4770 KB. An end time before the start time gives a negative size.
        val compressHeight = compressWH[1]
        //大小
        val needSize = (compressWidth * compressHeight * ((trimEndTime - trimStartTime) / 1000f) * 1.2).toLong()
        //KB
        return needSize / 1024
    }

}
