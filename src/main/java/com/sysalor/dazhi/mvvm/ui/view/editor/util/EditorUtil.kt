/*
 * Geometry and bitmap helpers for an image editor. They scale, rotate and grow Rect, RectF and
 * PointF values in place, measure the distance from a point to a segment, and create, mirror,
 * tile, trim, decode and save bitmaps. Every function sits in the companion object and none shares
 * state, so call order never matters. The rect and point helpers mutate their argument and return
 * nothing. saveStepItemBitmap writes on a background IO coroutine and toggles a saved flag on
 * LayerData around the write.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.Log

import com.sysalor.dazhi.analytics.isUseful
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.LayerData
import com.sysalor.dazhi.utils.BitmapUtil

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.Math.toRadians

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Suppress("NAME_SHADOWING")
class EditorUtil {
    companion object {
        /**
         * Grows or shrinks the rect about its own center, in place: width 100 at scale 1.5 gives
         * newW 150 and dx 25, so left moves 25 left and right moves 25 right. A scale below 1
         * gives a negative dx and pulls the edges inward.
         */
        @JvmStatic
        fun scaleRect(rect: RectF, scale: Float) {
            val w = rect.width()
            val h = rect.height()
            val newW = w * scale
            val newH = h * scale
            val dx = (newW - w) / 2
            val dy = (newH - h) / 2
            rect.left = rect.left - dx
            rect.top = rect.top - dy
            rect.right = rect.right + dx
            rect.bottom = rect.bottom + dy
        }

        /**
         * With isLt the left-top corner stays fixed and the whole size change goes to the right
         * and bottom edges: width 100 at scale 2 moves right by 100. Otherwise it defers to the
         * centered RectF version.
         */
        @JvmStatic
        fun scaleRect(isLt: Boolean, rect: RectF, scale: Float) {
            if (isLt) {
                val w = rect.width()
                val h = rect.height()
                val newW = w * scale
                val newH = h * scale
                val dx = newW - w
                val dy = newH - h
                rect.right = rect.right + dx
                rect.bottom = rect.bottom + dy
            } else {
                scaleRect(rect, scale)
            }
        }

        /**
         * dx and dy are computed as floats, then each edge moves by the value truncated toward
         * zero: width 5 at scale 1.5 gives dx 1.25, so each side moves 1 and the width becomes 7
         * rather than 7.5.
         */
        @JvmStatic
        fun scaleRect(rect: Rect, scale: Float) {
            val w = rect.width()
            val h = rect.height()
            val newW = w * scale
            val newH = h * scale
            val dx = (newW - w) / 2
            val dy = (newH - h) / 2
            rect.left = rect.left - dx.toInt()
            rect.top = rect.top - dy.toInt()
            rect.right = rect.right + dx.toInt()
            rect.bottom = rect.bottom + dy.toInt()
        }

        /**
         * Only the rect's center is rotated about (centerX, centerY) by an angle in degrees; the
         * rect is then translated there, keeping its size and axis alignment. A center at (10, 0)
         * turned 90 degrees about the origin lands at (0, 10), so the offset is (-10, 10).
         */
        @JvmStatic
        fun rotateRect(rect: RectF, centerX: Float, centerY: Float, roatetAngle: Float) {
            val x = rect.centerX()
            val y = rect.centerY()
            val sinA = sin(toRadians(roatetAngle.toDouble())).toFloat()
            val cosA = cos(toRadians(roatetAngle.toDouble())).toFloat()
            val newX = centerX + (x - centerX) * cosA - (y - centerY) * sinA
            val newY = centerY + (y - centerY) * cosA + (x - centerX) * sinA
            val dx = newX - x
            val dy = newY - y
            rect.offset(dx, dy)
        }

        /**
         * Same rotation formula as rotateRect, applied to the point itself and written back with
         * set.
         */
        @JvmStatic
        fun rotatePoint(p: PointF, centerX: Float, centerY: Float, angle: Float) {
            val sinA = sin(toRadians(angle.toDouble())).toFloat()
            val cosA = cos(toRadians(angle.toDouble())).toFloat()
            val newX = centerX + (p.x - centerX) * cosA - (p.y - centerY) * sinA
            val newY = centerY + (p.y - centerY) * cosA + (p.x - centerX) * sinA
            p.set(newX, newY)
        }

        /**
         * A new ARGB_8888 bitmap of the same size starts with every pixel at zero, i.e. fully
         * transparent; the source pixels are not copied.
         */
        @JvmStatic
        fun createTransparentBitmap(bitmap: Bitmap): Bitmap {
            return Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        }

        /**
         * The x scale of -1 mirrors the image left to right. createBitmap returns a copy of the
         * same size, and the filter flag smooths sampling.
         */
        @JvmStatic
        fun createMirrorBitmap(bitmap: Bitmap): Bitmap {
            val matrix = Matrix()
            matrix.setScale(-1f, 1f)
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }

        /**
         * Only sizes are compared, not positions. If srcRectF is not more than 20 wider than
         * addRectF, both sides grow equally until the width is addRectF's width plus 20: src 100
         * and add 90 fail the margin, so each side grows by 5 to give 110. Height works the same
         * way, and the center stays put.
         */
        @JvmStatic
        fun addRectF(srcRectF: RectF, addRectF: RectF) {
            var left = srcRectF.left
            var top = srcRectF.top
            var right = srcRectF.right
            var bottom = srcRectF.bottom
            if (srcRectF.width() - 20 <= addRectF.width()) {
                left -= (addRectF.width() - srcRectF.width() + 20) / 2
                right += (addRectF.width() - srcRectF.width() + 20) / 2
            }
            if (srcRectF.height() - 20 <= addRectF.height()) {
                top -= (addRectF.height() - srcRectF.height() + 20) / 2
                bottom += (addRectF.height() - srcRectF.height() + 20) / 2
            }
            srcRectF.set(left, top, right, bottom)
        }

        /**
         * Same margin rule as addRectF, taking the added size from an integer Rect.
         */
        @JvmStatic
        fun addRect(srcRectF: RectF, addRect: Rect) {
            var left = srcRectF.left
            var top = srcRectF.top
            var right = srcRectF.right
            var bottom = srcRectF.bottom
            if (srcRectF.width() - 20 <= addRect.width()) {
                left -= (addRect.width() - srcRectF.width() + 20) / 2
                right += (addRect.width() - srcRectF.width() + 20) / 2
            }
            if (srcRectF.height() - 20 <= addRect.height()) {
                top -= (addRect.height() - srcRectF.height() + 20) / 2
                bottom += (addRect.height() - srcRectF.height() + 20) / 2
            }
            srcRectF.set(left, top, right, bottom)
        }

        /**
         * Centered scaling like the single-factor version, but with separate x and y factors, so
         * the aspect ratio can change.
         */
        @JvmStatic
        fun scaleRect(rect: RectF, sx: Float, sy: Float) {
            val w = rect.width()
            val h = rect.height()
            val newW = w * sx
            val newH = h * sy
            val dx = (newW - w) / 2
            val dy = (newH - h) / 2
            rect.left = rect.left - dx
            rect.top = rect.top - dy
            rect.right = rect.right + dx
            rect.bottom = rect.bottom + dy
        }

        /**
         * use closes the buffered stream and, through it, the file stream. Any Throwable,
         * including a failure to open the path, is printed rather than rethrown, so callers cannot
         * tell whether the file was written. The quality of 100 is ignored by lossless formats
         * such as PNG.
         */
        @JvmStatic
        fun saveBitmapToFile(bitmap: Bitmap, path: String, f: Bitmap.CompressFormat) {
            try {
                val fileOut = FileOutputStream(path)
                BufferedOutputStream(fileOut).use { bufferOutStream ->
                    bitmap.compress(f, 100, bufferOutStream)
                    bufferOutStream.flush()
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }

        /**
         * Counts fully transparent rows from the top and bottom and columns from the left and
         * right, then crops them away. A 10x10 bitmap with content only in rows 2..7 and columns
         * 3..5 gives top 2, bottom 2, left 3 and right 4, so the crop is 3 wide and 6 tall. Any
         * pixel whose ARGB value is not zero counts as content. The bitmap needs at least one such
         * pixel, otherwise each count spans the whole side. The per-pixel getPixel scans cost up
         * to width times height reads.
         */
        @JvmStatic
        fun cropTransparentFrame(bitmap: Bitmap): Bitmap {
            var left = 0
            var top = 0
            var right = 0
            var bottom = 0

            // 从上往下
            for (h in 0 until bitmap.height) {
                var hasContent = false
                for (w in 0 until bitmap.width) {
                    if (bitmap.getPixel(w, h) != Color.TRANSPARENT) {
                        hasContent = true
                        break
                    }
                }
                if (hasContent) {
                    break
                }
                // Reached only while every row so far is empty; the first row with content breaks
                // out before the increment.
                top++
            }

            // 从左往右
            for (w in 0 until bitmap.width) {
                var hasContent = false
                for (h in 0 until bitmap.height) {
                    if (bitmap.getPixel(w, h) != Color.TRANSPARENT) {
                        hasContent = true
                        break
                    }
                }
                if (hasContent) {
                    break
                }
                left++
            }

            // 从右往左
            for (w in bitmap.width - 1 downTo 0) {
                var hasContent = false
                for (h in 0 until bitmap.height) {
                    if (bitmap.getPixel(w, h) != Color.TRANSPARENT) {
                        hasContent = true
                        break
                    }
                }
                if (hasContent) {
                    break
                }
                right++
            }

            // 从下往上
            for (h in bitmap.height - 1 downTo 0) {
                var hasContent = false
                for (w in 0 until bitmap.width) {
                    if (bitmap.getPixel(w, h) != Color.TRANSPARENT) {
                        hasContent = true
                        break
                    }
                }
                if (hasContent) {
                    break
                }
                bottom++
            }
            val width = bitmap.width - left - right
            val height = bitmap.height - bottom - top
            return Bitmap.createBitmap(bitmap, left, top, width, height)
        }

        /**
         * Decodes in two passes. The bounds-only pass fills options with the image's width and
         * height without allocating pixels. BitmapUtil then picks inSampleSize from those sizes
         * and the screen size in pixels, and the second pass decodes the downsampled image.
         */
        fun decodeFile(context: Context, path: String): Bitmap {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            options.inSampleSize = BitmapUtil.calculateInSampleSize(
                context,
                options,
                DimenUtil.getWidthInPx(context).toInt(),
                DimenUtil.getHeightInPx(context).toInt()
            )
            options.inJustDecodeBounds = false
            return BitmapFactory.decodeFile(path, options)
        }

        /**
         * Always writes PNG, creating or truncating the file. Only IOException is caught, so any
         * other exception from compress reaches the caller.
         */
        @JvmStatic
        fun saveBitmap(bitmap: Bitmap, path: String) {
            try {
                val file = File(path)
                FileOutputStream(file).use { fos ->
                    val format = Bitmap.CompressFormat.PNG
                    bitmap.compress(format, 100, fos)
                    fos.flush()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        /**
         * Returns at once when isUseful is false. type picks the flag: 0 is sourceSaved, 1
         * bitmapSaved, 2 maskSaved; any other value writes the file without touching a flag. The
         * bitmap is read later on the IO thread, so it must stay unchanged and unrecycled until
         * the write ends. GlobalScope ties the job to no lifecycle.
         */
        @JvmStatic
        fun saveStepItemBitmap(data: LayerData, bitmap: Bitmap, path: String, type: Int) {
            if (!bitmap.isUseful()) {
                return
            }

            GlobalScope.launch(Dispatchers.IO) {
                var bos: BufferedOutputStream? = null
                try {
                    // The flag goes false before writing and back to true only after a successful
                    // close, so a failed write leaves it false.
                    when (type) {
                        0 -> {
                            data.sourceSaved = false
                        }
                        1 -> {
                            data.bitmapSaved = false
                        }
                        2 -> {
                            data.maskSaved = false
                        }
                    }
                    bos = BufferedOutputStream(FileOutputStream(path))
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
                    bos.flush()
                    bos.close()
                    when (type) {
                        0 -> {
                            data.sourceSaved = true
                        }
                        1 -> {
                            data.bitmapSaved = true
                        }
                        2 -> {
                            data.maskSaved = true
                        }
                    }
                } catch (t: Throwable) {
                    // When the Throwable has no message, toString turns it into the text "null".
                    Log.e("保存步骤", t.message.toString())
                    t.printStackTrace()
                } finally {
                    // On the success path the stream is already closed. This repeat matters when
                    // compress or flush threw mid-write, and a failure here is only logged.
                    try {
                        bos?.flush()
                        bos?.close()
                    } catch (t: Throwable) {
                        Log.e("保存步骤", "关闭流异常")
                    }
                }
            }
        }

        /**
         * 点到直线的距离
         */
        @JvmStatic
        fun pointToLine(x0: Float, y0: Float, x1: Float, y1: Float, x2: Float, y2: Float): Float {
            val a = distance(x1, y1, x2, y2)// 线段的长度
            val b = distance(x1, y1, x0, y0)
            val c = distance(x2, y2, x0, y0)
            // Computes the distance from (x0, y0) to the segment from (x1, y1) to (x2, y2), not to
            // the infinite line. A point sitting on either endpoint gives 0, and a zero-length
            // segment gives the distance to its single point.
            if (c <= 0.000001 || b <= 0.000001) {
                return 0f
            }
            if (a <= 0.000001) {
                return b
            }
            // If the angle at the first endpoint is right or obtuse, that endpoint is the nearest
            // point of the segment. For the segment (0,0)-(4,0) and the point (-1,0), a is 4, b is
            // 1 and c is 5; 25 >= 17, so it returns 1. The next check mirrors this for the second
            // endpoint.
            if (c * c >= a * a + b * b) {
                return b
            }
            if (b * b >= a * a + c * c) {
                return c
            }
            // Heron's formula gives the triangle's area, and the height over base a is the
            // distance. For the segment (0,0)-(4,0) and the point (2,3), b and c are both about
            // 3.606 and p is about 5.606, so s comes to 6 and 2*6/4 gives 3. maxOf keeps float
            // rounding from taking a square root of a slightly negative value.
            val p = (a + b + c) / 2
            val s = sqrt(maxOf(0.0, (p * (p - a) * (p - b) * (p - c)).toDouble())).toFloat() // 三角形面积
            return 2 * s / a // 返回

        }
        /**
         * 计算两点之间的距离
         */
        @JvmStatic
        fun pointToPoint(x1: Float, y1: Float, x2: Float, y2: Float): Float{
            // Euclidean distance, computed the same way as the private distance helper.
            return sqrt((((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2))).toDouble()).toFloat()
        }

        /**
         * Midpoint of the two points.
         */
        @JvmStatic
        fun ppCenterPoint(x1: Float, y1: Float, x2: Float, y2: Float): PointF {
            return PointF((x1 + x2) / 2, (y1 + y2) / 2)
        }

        @JvmStatic
        private fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {// 两点距离公式
            return sqrt((((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2))).toDouble()).toFloat()
        }

        /**
         * Tiles element from the top-left corner with REPEAT in both directions across a new width
         * by height bitmap, clipping tiles at the right and bottom edges. If either size is zero
         * or negative, it returns the element instance itself.
         */
        @JvmStatic
        fun fillBitmap(element: Bitmap, width: Int, height: Int): Bitmap {
            if (width > 0 && height > 0) {
                val bitmap =
                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                canvas.drawColor(Color.TRANSPARENT);
                //加载bitmap后作为shader
                val paint = Paint();
                //以repeat的形式填充
                val shader =
                    BitmapShader(element, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.shader = shader;
                //绘制矩形，并填充
                canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint);
                return bitmap;
            }
            return element;
        }

        /**
         * A zero or negative size falls back to 1000 on that axis, so fillBitmap(color, 0, 300)
         * gives a 1000x300 bitmap. drawColor draws the color over the still-transparent pixels.
         */
        @JvmStatic
        fun fillBitmap(color: Int, width: Int, height: Int): Bitmap {
            val w: Int = if (width <= 0) 1000 else width
            val h: Int = if (height <= 0) 1000 else height
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.TRANSPARENT)
            canvas.drawColor(color)
            return bitmap;
        }
    }
}
