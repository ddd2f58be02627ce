package com.sysalor.quickart

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.text.TextUtils

import androidx.core.content.FileProvider

import java.io.File

/**
 * Shares a local image or video with another app through an ACTION_SEND intent; the file is
 * handed out through the app's FileProvider (authority "<package>.fileprovider").
 */
object LocalShareUtil {
    /** shareType of an image file. */
    const val SHARE_TYPE_IMAGE = 1

    /** shareType of a video file. */
    const val SHARE_TYPE_VIDEO = 2

    /**
     * Shares the file at path, to packageName when one is given (else through the system chooser),
     * with tag as the accompanying text. Answers whether a share screen was started: false for a
     * missing file or when the target app is not installed.
     */
    fun shareMedia(
        activity: Activity,
        shareType: Int?,
        path: String?,
        tag: String?,
        packageName: String?
    ): Boolean {
        if (TextUtils.isEmpty(path)) {
            return false
        }
        val file = File(path!!)
        if (!file.isFile) {
            return false
        }
        return try {
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = if (shareType == SHARE_TYPE_VIDEO) "video/*" else "image/*"
                putExtra(Intent.EXTRA_STREAM, uri)
                if (!TextUtils.isEmpty(tag)) {
                    putExtra(Intent.EXTRA_TEXT, tag)
                }
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            if (TextUtils.isEmpty(packageName)) {
                activity.startActivity(Intent.createChooser(intent, null))
            } else {
                intent.setPackage(packageName)
                if (intent.resolveActivity(activity.packageManager) == null) {
                    return false
                }
                activity.startActivity(intent)
            }
            true
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            false
        } catch (e: IllegalArgumentException) {
            // The file lies outside the folders the provider shares.
            e.printStackTrace()
            false
        }
    }
}
