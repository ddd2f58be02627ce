/*
 * Wraps media queries: duration, dimensions, extension-based format checks, camera-folder gating,
 * and device H.264 support at 4K. Format checks look only at the lowercased file-name suffix,
 * never at the content. Dimension checks load a MediaInfoHelper and release it after reading width
 * and height.
 */
package com.obsavel.libenjoyvideoeditor.util

import android.os.Build
import android.os.Environment
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.entity.MediaInfoHelper
import com.obsavel.libenjoyvideoeditor.manager.EnFileManager
import hl.productor.VideoSize
import hl.productor.aveditor.MediaSourceInfo
import hl.productor.fxlib.FxConfig
import hl.productor.mediacodec18.ExportResolutionHelper
import hl.productor.mediacodec18.util.MediaCodecUtil

object MediaInfoUtil {
    fun getMediaInfoHelper(path: String): MediaInfoHelper {
        return Tools.getMediaInfoHelper(path)
    }

    //获取音视频时长
    fun getMediaDuration(path: String): Int {
        // The duration in milliseconds is narrowed to Int.
        return MediaSourceInfo.getMediaSourceDurationMs(path).toInt()
    }

    //判断是否是支持剪辑的视频类型
    fun isSupVideoFormat(fileName: String?): Boolean {
        if (fileName == null) {
            return false
        }
        // Lowercasing makes the check case-insensitive, so "clip.MP4" passes. The name must end
        // with the dot and extension.
        val lowerName = fileName.lowercase()
        return (lowerName.endsWith(".mp4")
                || lowerName.endsWith(".3gp")
                || lowerName.endsWith(".m4v")
                || lowerName.endsWith(".mov")
                || lowerName.endsWith(".avi")
                || lowerName.endsWith(".rmvb")
                || lowerName.endsWith(".mkv")
                || lowerName.endsWith(".flv"))
    }

    //判断是否是支持剪辑的图片类型
    fun isSupImageFormat(fileName: String?): Boolean {
        if (fileName == null) {
            return false
        }
        val lowerName = fileName.lowercase()
        return (lowerName.endsWith(".bmp")
                || lowerName.endsWith(".png")
                || lowerName.endsWith(".jpg")
                || lowerName.endsWith(".jpeg"))
    }

    //判断是否是支持剪辑的视频，图片类型
    fun isSupMediaFormat(fileName: String?): Boolean {
        // isPictureType accepts more extensions, so a .gif or .heic counts as a picture here but
        // is not a supported media format.
        return isSupVideoFormat(fileName) || isSupImageFormat(fileName)
    }

    //是否是支持的最大的视频尺寸
    fun isSupVideoSize(path: String?): Boolean {
        if (path == null) return false
        // The limit compares total pixel area, not each side, so a rotated frame within the same
        // area passes.
        val mediaInfo = Tools.getMediaInfoHelper(path)
        //判断是否是支持范围内的分辨率的视频
        val isSupported = (mediaInfo.width * mediaInfo.height
                <= FxConfig.MAX_INPUT_VIDEO_HEIGHT * FxConfig.MAX_INPUT_VIDEO_WIDTH)
        mediaInfo.release()
        return isSupported
    }

    //是否是支持的相机目录视频
    fun isSupportVideoEnFormat(path: String?, mediaInfo: MediaInfoHelper): Boolean {
        if (path == null) return false

        // Only when this flag is 0 are paths limited to a camera folder. Any other value accepts
        // every non-null path.
        if (FxConfig.VIDEO_4F505553_NOT_FROMT == 0) {
            var cameraPicPath = ""
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //替换为相机目录
                val videoOutPutPath = EnFileManager.getVideoOutPutPath()
                // The camera folder is the parent of the output path plus "/Camera/". For example,
                // "/x/Movies" becomes "/x/Camera/", so a trailing slash on the output path would
                // keep "Movies" in the result.
                val index = videoOutPutPath.lastIndexOf("/")
                cameraPicPath = videoOutPutPath.substring(0, index)
                cameraPicPath += "/Camera/"
            } else {
                val sdCardDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM
                )
                cameraPicPath = sdCardDir.absolutePath + "/Camera/"
            }
            return path.startsWith(cameraPicPath)
        }

        return true
    }

    //判断是否是图片类型
    fun isPictureType(fileName: String?): Boolean {
        if (fileName == null) {
            return false
        }
        val lowerName = fileName.lowercase()
        // Adds heif, heic and gif to the image extensions of isSupImageFormat.
        return (lowerName.endsWith(".bmp")
                || lowerName.endsWith(".png")
                || lowerName.endsWith(".jpg")
                || lowerName.endsWith(".jpeg") || lowerName.endsWith(".heif") || lowerName.endsWith(".heic")|| lowerName.endsWith(".gif"))
    }

    //判断设备是否支持编码4K
    fun isSupport4KExport(): Boolean {
        // Asks the device codec list whether H.264 ("video/avc") can encode frames of 2160 by
        // 3840.
        return MediaCodecUtil.isSizeEncodeSupport(
            "video/avc",
            2160,
            3840
        )
    }

    //判断设备是否支持解码4K
    fun isSupport4KDecode(): Boolean {
        return MediaCodecUtil.isSizeDecodeSupport(
            "video/avc",
            2160,
            3840
        )
    }

    //获取导出分辨率
    fun getExportWidthHeight(
        outPutQuality: Int, gifmode: Boolean, view_width: Int, view_height: Int
    ): VideoSize {
        // The aspect ratio is width/height, so a view_height of 0 gives an infinite or NaN ratio.
        return ExportResolutionHelper(
            outPutQuality,
            view_width.toDouble() / view_height,
            gifmode,
            null
        ).getOutSize()
    }
}
