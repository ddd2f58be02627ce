/*
 * Independent Android helper extensions: resource conversions, view sizing, WebView settings, a
 * shared background executor, and recovery from Android 10 storage permission errors. It also
 * holds bitmap and Uri validity checks, a RecyclerView scroll callback, idle main-thread
 * scheduling, and bitmap decoding with EXIF rotation. Several helpers default to the App.app
 * context, so the application object must exist before they are called.
 */
package com.sysalor.dazhi.analytics

import android.app.RecoverableSecurityException
import android.content.ContentResolver
import android.content.Context
import android.content.IntentSender
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.dazhi.App
import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryImage
import com.sysalor.dazhi.utils.BitmapUtil
import com.sysalor.dazhi.utils.ExifInterfaceUtil
import java.io.File
import java.util.concurrent.Executors

private const val FORWARD_SLASH = "/"

private const val ANDROID_RESOURCE = "android.resource://"

/**
 * getDimension returns density-scaled pixels and toInt truncates, so 10.7 px becomes 10.
 */
fun Int.dimenToInt(context: Context): Int {
    return context.resources.getDimension(this).toInt()
}


/**
 * Because formatObject defaults to "", a plain call still goes through getString(id, formatArg);
 * passing null returns the raw string with no formatting.
 */
fun Int.resToString(
    context: Context = App.app,
    formatObject: Any? = ""
): String {
    return if (formatObject != null) {
        context.getString(this, formatObject)
    } else {
        context.getString(this)
    }
}

/**
 * A null path becomes File("") instead of throwing.
 */
fun String?.toUri(): Uri {
    return Uri.fromFile(File(this ?: ""))
}

fun String?.toFile(): File {
    return File(this ?: "")
}

/**
 * Only the layout params fields change and no relayout is requested here, so the new size shows at
 * the next layout pass.
 */
fun View.setSize(size: Int) {
    layoutParams.width = size
    layoutParams.height = size
}

/**
 * width and height are dimension resource ids, not pixel values.
 */
fun View.setSize(context: Context, width: Int, height: Int) {
    layoutParams.width = context.resources.getDimension(width).toInt()
    layoutParams.height = context.resources.getDimension(height).toInt()
}

fun Context.toHexString(@ColorRes colorResId: Int) =
    Integer.toHexString(ContextCompat.getColor(this, colorResId))

/**
 * One thread serves every runOnIoThread call, so tasks run one at a time in submission order and a
 * slow task delays all later ones.
 */
private val IO_EXECUTOR = Executors.newSingleThreadExecutor()

fun runOnIoThread(f: () -> Unit) {
    IO_EXECUTOR.execute {
        f()
    }
}

fun WebView.getDefaultSettings() {
    val webSettings = this.settings
    webSettings.javaScriptEnabled = true//支持js
    webSettings.useWideViewPort = true //将图片调整到适合webview的大小
    webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小
    webSettings.displayZoomControls = false //隐藏原生的缩放控件
    webSettings.allowFileAccess = false  //不允许访问文件
    webSettings.javaScriptCanOpenWindowsAutomatically = true //支持通过JS打开新窗口
    webSettings.loadsImagesAutomatically = true //支持自动加载图片
    webSettings.defaultTextEncodingName = "utf-8"//设置编码格式
    webSettings.domStorageEnabled = true //启用本地储存
}

/**
 * Does nothing below Android Q. On Q and later, a RecoverableSecurityException launches its system
 * consent prompt, and the answer comes back to the fragment with requestCode. Any other throwable
 * shows its message in a long toast.
 */
fun Fragment.androidQRecoverableSecurity(exception: Throwable, requestCode: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val re = if (exception is RecoverableSecurityException) {
            exception
        } else {
            null
        }
        val intentSender: IntentSender? = re?.userAction?.actionIntent?.intentSender

        if (intentSender != null) {
            startIntentSenderForResult(intentSender, requestCode, null, 0, 0, 0, null)
        } else {
            Toast.makeText(context, exception.message, Toast.LENGTH_LONG).show()
        }
    }
}

/**
 * Use this variant when the caller already holds the IntentSender from a
 * RecoverableSecurityException.
 */
@RequiresApi(Build.VERSION_CODES.Q)
fun Fragment.androidQRecoverableSecurity(
    intentSender: IntentSender,
    requestCode: Int
) {
    startIntentSenderForResult(intentSender, requestCode, null, 0, 0, 0, null)
}

/**
 * Performs the same check as isUseful.
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
fun Bitmap?.isValid(): Boolean {
    return this.isUseful()
}

fun Bitmap?.isUseful(): Boolean {
    return this != null && !this.isRecycled && this.width > 0 && this.height > 0 && this.config != null
}

/**
 * 校验uri是否存在
 */
fun Uri.isExists(context: Context): Boolean {
    val cursor = context.contentResolver.query(this, null, null, null, null)
    val exist = cursor != null && cursor.moveToNext()
    cursor?.close()
    return exist
}

/**
 * Checks by opening a read-only file descriptor; a null Uri, a null descriptor or any exception
 * gives false.
 */
fun Uri?.exists(context: Context): Boolean {
    if (this == null) {
        return false
    }
    val cr: ContentResolver = context.contentResolver
    var afd: ParcelFileDescriptor? = null
    try {
        afd = cr.openFileDescriptor(this, "r")
        if (afd == null) {
            return false
        } else {
            afd.close()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        return false
    } finally {
        afd?.close()
    }
    return true
}

fun RecyclerView.addHalfPositionListener(halfPositionListener: (position: Int) -> Unit) {
    this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val layoutManager =
                recyclerView.layoutManager as LinearLayoutManager? ?: return

            val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
            val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
            // Takes the middle of the visible range: first 4 and last 10 give (10 - 4) / 2 + 4 =
            // 7.
            var position = (lastVisibleItem - firstVisibleItem) / 2 + firstVisibleItem
            // With no visible items both positions are -1, which gives -1 here, clamped to 0.
            position = if (position < 0) 0 else position

            // Called on every scroll callback, so the same position can be reported many times in
            // a row.
            halfPositionListener(position)
        }
    })
}

fun Context.resourceIdToUri(resourceId: Int): Uri =
    Uri.parse(ANDROID_RESOURCE + packageName + FORWARD_SLASH + resourceId)

/**
 * Falls back to the application's package name when the fragment has no activity.
 */
fun Fragment.resourceIdToUri(resourceId: Int): Uri =
    Uri.parse(
        ANDROID_RESOURCE + (activity?.packageName ?: App.app.packageName) + FORWARD_SLASH + resourceId
    )

fun runOnIdleMainThread(runnable: () -> Unit) {
    // Off the main thread, nothing is scheduled and the runnable is dropped without notice.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        Looper.myQueue().addIdleHandler {
            runnable()
            // Returning false removes the idle handler, so the runnable runs once.
            false
        }
    }
}

/**
 * Returns null when the image or its uri is null or when any throwable occurs; rotation is applied
 * only when the EXIF degree is positive.
 */
fun decodeBitmap(context: Context, galleryImage: GalleryImage?): Bitmap? {
    if (galleryImage == null) {
        return null
    }
    return try {
        var bitmap: Bitmap? = null
        galleryImage.uri?.let {
            bitmap = BitmapUtil.decodeUri(context, it)
            val degree = ExifInterfaceUtil.getDegree(context, it)
            if (degree > 0) {
                bitmap = BitmapUtil.rotateBitmap(bitmap, degree, false)
            }
        }
        bitmap
    } catch (e: Throwable) {
        null
    }
}
