/*
 * Runs ML Kit face detection on a bitmap and turns the result into face counts, a padded face
 * rectangle, or cropped face bitmaps. Each public detection function creates a detector client and
 * starts processing. It then polls, every 100 ms, an AtomicBoolean that the success or failure
 * listener sets, and closes the client once the flag is set. A face is kept only when each of its
 * three head Euler angles is within 45 degrees either way. The private getFaceRect enlarges a kept
 * face's bounding box and clamps it to the bitmap, and getFaceBitmap crops the bitmap to that
 * rectangle.
 */
package com.sysalor.dazhi.gallery.utils

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import com.sysalor.dazhi.gallery.model.bean.face.FaceBean
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.withContext
import kotlin.math.abs

object FaceUtil {
    /**
     * Returns the number of kept faces paired with whether any face was detected at all. A picture
     * containing only sharply turned heads gives (0, true), and a failed detection gives (0,
     * false).
     */
    suspend fun detect(bitmap: Bitmap): Pair<Int, Boolean> {
        return withContext(Dispatchers.IO) {
            //region 初始化
            var hasFace = false
            val inputImage = InputImage.fromBitmap(bitmap, 0)
            val detector = FaceDetection.getClient()
            val faces = mutableListOf<Face>()
            // Both listeners set this flag, which ends the polling loop below whether detection
            // succeeds or fails.
            val isResumed = AtomicBoolean(false)
            //endregion
            detector.process(inputImage)
                .addOnSuccessListener {
                    // Checked before the angle filter, so this flag can be true even when no face
                    // is kept.
                    hasFace = it.isNotEmpty()
                    faces.addAll(it.filter { face ->
                        abs(face.headEulerAngleY) <= 45f && abs(face.headEulerAngleX) <= 45f && abs(
                            face.headEulerAngleZ
                        ) <= 45
                    })
                    isResumed.set(true)
                }
                .addOnFailureListener {
                    it.printStackTrace()
                    isResumed.set(true)
                }
            // Poll until the detector reports success or failure
            while (!isResumed.get()) {
                delay(100)
            }
            detector.close()
            val faceCount = faces.size
            faces.clear()
            faceCount to hasFace
        }
    }

    /**
     * Runs on the caller's dispatcher and returns the padded rectangle of the first kept face. If
     * detection fails or no face passes the filter, faces[0] throws, the exception is swallowed,
     * and an empty Rect() is returned.
     */
    suspend fun getFaceRect(bitmap: Bitmap): Rect {
        try {
            val image = InputImage.fromBitmap(bitmap, 0)
            val detector = FaceDetection.getClient()
            val isResumed = AtomicBoolean(false)
            val faces = mutableListOf<Face>()
            detector.process(image)
                .addOnSuccessListener {
                    faces.addAll(it.filter { face ->
                        abs(face.headEulerAngleY) <= 45f && abs(face.headEulerAngleX) <= 45f && abs(
                            face.headEulerAngleZ
                        ) <= 45
                    })
                    isResumed.set(true)
                }
                .addOnFailureListener {
                    it.printStackTrace()
                    isResumed.set(true)
                }
            while (!isResumed.get()) {
                delay(100)
            }
            detector.close()
            val face = faces[0]
            return getFaceRect(bitmap, face)
        } catch (e: Exception) {
            // Cancellation is rethrown so the calling coroutine still cancels instead of receiving
            // an empty rectangle.
            if (e is CancellationException) throw e
        }
        return Rect()
    }

    /**
     * Returns one FaceBean per kept face, holding its padded rectangle and its crop, paired with
     * the unfiltered hasFace flag.
     */
    suspend fun faceDetect(bitmap: Bitmap): Pair<List<FaceBean>, Boolean> {
        return withContext(Dispatchers.IO) {
            //region 初始化
            var hasFace = false
            val inputImage = InputImage.fromBitmap(bitmap, 0)
            val detector = FaceDetection.getClient()
            val faces = mutableListOf<Face>()
            val isResumed = AtomicBoolean(false)
            //endregion
            detector.process(inputImage)
                .addOnSuccessListener {
                    hasFace = it.isNotEmpty()
                    faces.addAll(it.filter { face ->
                        abs(face.headEulerAngleY) <= 45f && abs(face.headEulerAngleX) <= 45f && abs(
                            face.headEulerAngleZ
                        ) <= 45
                    })
                    isResumed.set(true)
                }
                .addOnFailureListener {
                    it.printStackTrace()
                    isResumed.set(true)
                }
            while (!isResumed.get()) {
                delay(100)
            }
            detector.close()
            val list = mutableListOf<FaceBean>()
            faces.forEach {
                val rect = getFaceRect(bitmap, it)
                list.add(
                    FaceBean(
                        rect = rect,
                        bitmap = getFaceBitmap(bitmap, rect)
                    )
                )
            }
            list to hasFace
        }
    }

    /**
     * 获取人脸区域
     */
    private fun getFaceRect(bitmap: Bitmap, face: Face): Rect {
        val rect = RectF(face.boundingBox)
        val rotatedMatrix = Matrix()
        // Scales the box about its centre, 1.5 times wider and 2 times taller. For example, a box
        // spanning 100..200 on both axes becomes 75..225 horizontally and 50..250 vertically.
        rotatedMatrix.postScale(1.5f, 2f, rect.centerX(), rect.centerY())
        rotatedMatrix.mapRect(rect)
        // Clamping pulls any edge that falls outside the bitmap back to 0 or size minus 1, so the
        // crop stays in bounds.
        val left = rect.left.toInt().coerceIn(0, bitmap.width - 1)
        val right = rect.right.toInt().coerceIn(0, bitmap.width - 1)
        val top = rect.top.toInt().coerceIn(0, bitmap.height - 1)
        val bottom = rect.bottom.toInt().coerceIn(0, bitmap.height - 1)
        return Rect(left, top, right, bottom)
    }

    /**
     * Copies the region at rect's top-left corner with rect's width and height. The rect must lie
     * inside the bitmap, which getFaceRect's clamping provides.
     */
    fun getFaceBitmap(bitmap: Bitmap, rect: Rect): Bitmap {
        return Bitmap.createBitmap(
            bitmap,
            rect.left,
            rect.top,
            rect.width(),
            rect.height()
        )
    }

}
