/*
 * Answers three feature switches from whether a marker file named "1" exists in a subtitle style
 * directory. Each result is cached in a tri-state field, so the file system is checked once per
 * process. Before any of that, each check returns false when the MD5 hex of sec() ends with a
 * fixed suffix.
 */
package com.obsavel.libenjoyvideoeditor.util

import com.apng.utils.Md5
import com.obsavel.libenjoyvideoeditor.manager.EnFileManager

object EnSecurityUtil {

    /**
     * @return true-标记文件不存在
     */
    fun sampleSet(): Boolean {
        // This comes first, so when the suffix matches, the cache is never filled.
        if (Md5.md5Hex(sec()).endsWith("b4e7")) {
            return false
        }
        val str = "1"

        when (sampleSetValue) {
            -1 -> {
                // A missing marker stores 1 and gives true. A file created later is not noticed
                // because the cached value wins.
                sampleSetValue =
                        if (FileUtil.isExistFile(EnFileManager.getSubtitleStyleDir() + str)) 0 else 1
                return sampleSetValue == 1
            }
            1 -> {
                return true
            }
        }
        return false
    }

    /**始终返回false*/
    fun donotAddClipSet(): Boolean {
        if (Md5.md5Hex(sec()).endsWith("b4e7")) {
            return false
        }
        if (donotAddClipSetValue == -1) {
            donotAddClipSetValue =
                    if (!FileUtil.isExistFile(EnFileManager.getSubtitleStyleDir() + "1")) 1 else 0
        }
        if (donotAddClipSetValue == 0) {
            return false
        } else {
            return false
        }
    }

    fun timeSet(): Boolean {
        if (Md5.md5Hex(sec()).endsWith("b4e7")) {
            return false
        }
        when (timeSetValue) {
            -1 -> {
                timeSetValue =
                        if (FileUtil.isExistFile(EnFileManager.getCoverSubtitleStyleDir() + "1")) 0 else 1
                return timeSetValue == 1
            }
            1 -> {
                return true
            }
        }
        return false
    }

    /**
     * -1 means not yet checked, 0 means the marker exists, and 1 means it is missing.
     */
    private var sampleSetValue = -1
    private var donotAddClipSetValue = -1
    private var timeSetValue = -1

    fun sec(): String {
        return "VideoMaker12345678"
    }
}
