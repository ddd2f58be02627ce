package com.sysalor.dazhi.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import androidx.core.content.res.ResourcesCompat
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Bitmap helpers of the app: decoding from uris, files, assets and resources (down-sampled to a
 * size), saving, rotating, eroding an alpha edge and checking for an empty trace. Recycling and the
 * sample size are the AI library's own helpers.
 */
object BitmapUtil {

    /**
     * Safe with null or an already recycled bitmap.
     */
    fun recycle(bitmap: Bitmap?) {
        com.sysalor.aiservice.util.BitmapUtil.recycle(bitmap)
    }

    fun calculateInSampleSize(
        context: Context,
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        return com.sysalor.aiservice.util.BitmapUtil.calculateInSampleSize(context, options, reqWidth, reqHeight)
    }

    /**
     * Decodes the uri down-sampled to the screen size.
     */
    @Throws(IOException::class)
    fun decodeUri(context: Context, uri: Uri): Bitmap {
        val metrics = context.resources.displayMetrics
        return decodeUri(context, uri, metrics.widthPixels, metrics.heightPixels)
    }

    /**
     * Decodes the uri down-sampled to about reqWidth x reqHeight; throws IOException when the uri
     * can't be opened or decoded.
     */
    @Throws(IOException::class)
    fun decodeUri(context: Context, uri: Uri, reqWidth: Int, reqHeight: Int): Bitmap {
        val resolver = context.contentResolver
        val options = BitmapFactory.Options()
        // The first pass reads only the size, the second decodes with the sample size.
        options.inJustDecodeBounds = true
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        options.inSampleSize = calculateInSampleSize(context, options, reqWidth, reqHeight)
        options.inJustDecodeBounds = false
        val bitmap = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        return bitmap ?: throw IOException("Cannot decode $uri")
    }

    /**
     * Decodes a file down-sampled to the screen size; null when it can't be read.
     */
    fun decodeBitmap(context: Context, path: String): Bitmap? {
        return try {
            val metrics = context.resources.displayMetrics
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            options.inSampleSize =
                calculateInSampleSize(context, options, metrics.widthPixels, metrics.heightPixels)
            options.inJustDecodeBounds = false
            BitmapFactory.decodeFile(path, options)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Decodes a file of the app's assets; null when the context is gone or the file can't be read.
     */
    fun decodeFromAsset(context: Context?, assetPath: String): Bitmap? {
        context ?: return null
        return try {
            context.assets.open(assetPath).use { BitmapFactory.decodeStream(it) }
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Decodes an image resource; a drawable that is no image (an XML shape, for example) is drawn
     * into a bitmap of its own size, or 32 x 32 px when it has none.
     */
    fun decodeResource(res: Resources, id: Int): Bitmap {
        BitmapFactory.decodeResource(res, id)?.let { return it }
        val drawable = ResourcesCompat.getDrawable(res, id, null)
            ?: throw Resources.NotFoundException("Drawable $id")
        val w = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 32
        val h = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 32
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, w, h)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Writes the bitmap to path, making its folder first.
     */
    @Throws(IOException::class)
    fun saveBitmap(bitmap: Bitmap, path: String, format: Bitmap.CompressFormat, quality: Int) {
        val file = File(path)
        file.parentFile?.let { if (!it.exists()) it.mkdirs() }
        FileOutputStream(file).use { fos ->
            if (!bitmap.compress(format, quality, fos)) {
                throw IOException("Cannot write $path")
            }
            fos.flush()
        }
    }

    /**
     * Rotates clockwise by degree. With recycleSource the input is recycled when a new bitmap was
     * made.
     */
    fun rotateBitmap(bitmap: Bitmap?, degree: Int, recycleSource: Boolean): Bitmap? {
        bitmap ?: return null
        if (degree % 360 == 0) {
            return bitmap
        }
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        if (recycleSource && rotated !== bitmap) {
            recycle(bitmap)
        }
        return rotated
    }

    /**
     * True when every pixel is fully transparent, i.e. nothing was painted.
     */
    fun isBitmapEmpty(bitmap: Bitmap): Boolean {
        val width = bitmap.width
        val row = IntArray(width)
        for (y in 0 until bitmap.height) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1)
            for (pixel in row) {
                if (Color.alpha(pixel) != 0) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Shrinks the opaque part by radius px: each pixel's alpha becomes the least alpha within the
     * (2 * radius + 1) square around it; colours stay. A radius of 0 or less gives the source.
     */
    fun erodeBitmap(src: Bitmap, radius: Int): Bitmap {
        if (radius <= 0) {
            return src
        }
        val w = src.width
        val h = src.height
        val pixels = IntArray(w * h)
        src.getPixels(pixels, 0, w, 0, 0, w, h)
        val alpha = IntArray(w * h) { pixels[it] ushr 24 }
        val eroded = IntArray(w * h)
        // A square minimum is separable: rows first, then columns.
        val line = IntArray(maxOf(w, h))
        val out = IntArray(maxOf(w, h))
        for (y in 0 until h) {
            for (x in 0 until w) line[x] = alpha[y * w + x]
            minFilter(line, w, radius, out)
            for (x in 0 until w) eroded[y * w + x] = out[x]
        }
        for (x in 0 until w) {
            for (y in 0 until h) line[y] = eroded[y * w + x]
            minFilter(line, h, radius, out)
            for (y in 0 until h) eroded[y * w + x] = out[y]
        }
        for (i in pixels.indices) {
            pixels[i] = (eroded[i] shl 24) or (pixels[i] and 0x00FFFFFF)
        }
        val result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, w, 0, 0, w, h)
        return result
    }

    /**
     * Sliding-window minimum over [i - r, i + r] (clipped to the line), in one pass with a deque of
     * indexes whose values increase.
     */
    private fun minFilter(line: IntArray, len: Int, r: Int, out: IntArray) {
        val deque = IntArray(len)
        var head = 0
        var tail = 0
        var next = 0
        for (i in 0 until len) {
            // Takes in every index up to i + r.
            while (next < len && next <= i + r) {
                while (tail > head && line[deque[tail - 1]] >= line[next]) tail--
                deque[tail++] = next
                next++
            }
            // Drops the indexes left of i - r.
            while (deque[head] < i - r) head++
            out[i] = line[deque[head]]
        }
    }
}
