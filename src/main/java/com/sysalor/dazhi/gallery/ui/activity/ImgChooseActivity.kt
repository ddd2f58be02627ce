/*
 * Lets the user confirm an image passed in as the intent's data URI and returns file paths for it.
 * onCreate reads the IS_JUDGE_FACE flag, then in one coroutine shows a tips dialog when the flag
 * is set, wires the back, cancel and ok buttons, and builds a FaceChooseView from the image with
 * each side rounded up to a multiple of 8. On confirm with the flag set, ML Kit selfie
 * segmentation runs on an IO thread, the foreground is cut out, trimmed to its bounding box and
 * saved as a PNG under the app's files directory. The result intent carries the original file path
 * plus either the cut-out path or the original path again, and the loading overlay is shown around
 * each slow step.
 */
package com.sysalor.dazhi.gallery.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.sysalor.dazhi.R
import com.sysalor.dazhi.databinding.ActivityFaceChooseBinding
import com.sysalor.dazhi.gallery.model.bean.face.FaceBean
import com.sysalor.dazhi.gallery.ui.dialog.UsingTipsDialog
import com.sysalor.dazhi.gallery.utils.FaceUtil
import com.sysalor.dazhi.mvvm.ui.activity.BaseActivity
import com.sysalor.dazhi.mvvm.ui.view.FaceChooseView
import com.sysalor.dazhi.utils.BitmapUtil
import com.sysalor.dazhi.utils.ClickUtil
import com.sysalor.dazhi.utils.FileUtil
import com.sysalor.dazhi.utils.SPUtil
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.Segmentation
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions
import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Both setup and confirm read the image from intent.data, so the caller must supply it.
 */
class ImgChooseActivity : BaseActivity(), View.OnClickListener {
    private var binding: ActivityFaceChooseBinding? = null
    private var faceChooseView: FaceChooseView? = null
    /**
     * Set from the first element of FaceUtil.faceDetect, only when isJudgeFace is true.
     */
    private var faceList: List<FaceBean>? = null
    /**
     * Read once in onCreate; enables the tips dialog, face detection and the segmentation cut-out.
     */
    private var isJudgeFace = false

    companion object {
        /**
         * ORIGINAL_PATH and AVATAR_PATH are result extra keys; IS_JUDGE_FACE is the input extra
         * key.
         */
        const val ORIGINAL_PATH = "original_path"
        const val AVATAR_PATH = "avatar_path"
        const val IS_JUDGE_FACE = "is_judge_face"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFaceChooseBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        isJudgeFace = intent.getBooleanExtra(IS_JUDGE_FACE, false)
        // Any Throwable from the setup steps, including a failed decode in initFaceSelectView,
        // closes the activity instead of leaving a half-built screen.
        lifecycleScope.launch {
            try {
                if (isJudgeFace) {
                    initTipsDialog()
                }
                initListener()
                initFaceSelectView()
            } catch (t: Throwable) {
                finish()
            }
        }
    }

    private fun initTipsDialog() {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms.
        val oneDay: Long = 24 * 60 * 60 * 1000
        // Shows the dialog when the stored time is 0, the default when nothing was stored, or more
        // than a day older than now.
        if (System.currentTimeMillis() - SPUtil.getSP("sp_first_enter_face_preview", 0L) > oneDay
            || SPUtil.getSP("sp_first_enter_face_preview", 0L) == 0L
        ) {
            val usingTipsDialog = UsingTipsDialog()
            usingTipsDialog.onCancelClickListener = {
                if (it == R.id.tv_cancel) {
                    // Cancelling the tips leaves the screen without a result.
                    onBackPressed()
                }
            }
            usingTipsDialog.show(supportFragmentManager, "UsingTipsDialog")
        }
    }

    private fun initListener() {
        binding?.ivBack?.setOnClickListener(this)
        binding?.ivChooseCancel?.setOnClickListener(this)
        binding?.ivChooseOk?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Returns early when ClickUtil reports a repeat click on the same id within 1000 ms.
        if (ClickUtil.isFastDoubleClick(
                v?.id!!,
                1000L
            )
        ) return
        when (v.id) {
            R.id.iv_back -> onBackPressed()
            R.id.iv_choose_cancel -> onBackPressed()
            R.id.iv_choose_ok -> {
                lifecycleScope.launch {
                    var facePath: String?
                    val imageUri = intent.data
                    // Kept for the result even when segmentation replaces facePath below.
                    val originalPath = FileUtil.getRealFilePath(this@ImgChooseActivity, imageUri)
                    facePath = originalPath

                    if (isJudgeFace && imageUri != null) {
                        // showLoading launches its own coroutine on lifecycleScope, so it works
                        // from here and again after the IO block.
                        showLoading(true)
                        withContext(Dispatchers.IO) {
                            try {
                                //先缩放后剪切
                                val bitmap = BitmapUtil.decodeUri(
                                    this@ImgChooseActivity,
                                    imageUri,
                                    720,
                                    720
                                )
                                val image = InputImage.fromBitmap(bitmap, 0)

                                val options = SelfieSegmenterOptions.Builder()
                                    .setDetectorMode(2)
                                    .build()

                                val segmenter = Segmentation.getClient(options)

                                // Tasks.await blocks the calling thread, which is why this runs
                                // inside withContext(Dispatchers.IO); a failed task makes await
                                // throw ExecutionException, caught below, and the finally block
                                // closes the segmenter in either case.
                                val result = segmenter.process(image)
                                //await 等待执行完毕
                                try {
                                    Tasks.await(result)
                                } finally {
                                    segmenter.close()
                                }
                                //设置抠图
                                if (result.isSuccessful) {
                                    // One float per mask pixel is read with getFloat, each call
                                    // advancing the buffer position, so the y-outer, x-inner loop
                                    // must follow the mask's row-by-row order.
                                    val mask = result.result.buffer
                                    val maskWidth = result.result.width
                                    val maskHeight = result.result.height
                                    val paint = Paint()
                                    paint.isAntiAlias = true
                                    // The red colour only supplies opaque alpha; SRC_IN later
                                    // keeps the drawn pixels' alpha and replaces their colour with
                                    // the image.
                                    paint.color = Color.RED;

                                    val maskBitmap = Bitmap.createBitmap(
                                        maskWidth,
                                        maskHeight,
                                        Bitmap.Config.ARGB_8888
                                    )
                                    val canvas = Canvas(maskBitmap)
                                    // Left and top start at the far edges, and right and bottom
                                    // start at 0, so any foreground pixel narrows them. If none is
                                    // found, w and h are not positive.
                                    var left: Int = maskWidth
                                    var right = 0
                                    var top: Int = maskHeight
                                    var bottom = 0
                                    for (y in 0 until maskHeight) {
                                        for (x in 0 until maskWidth) {
                                            val foregroundConfidence = mask.float
                                            // Confidence must be strictly above 0.5; a pixel at
                                            // exactly 0.5 counts as background.
                                            if (foregroundConfidence > 0.5) {
                                                canvas.drawRect(
                                                    x.toFloat(),
                                                    y.toFloat(),
                                                    (x + 1).toFloat(),
                                                    (y + 1).toFloat(),
                                                    paint
                                                )
                                                if (x < left) {
                                                    left = x
                                                }
                                                if (x > right) {
                                                    right = x
                                                }
                                                if (y < top) {
                                                    top = y
                                                }
                                                if (y > bottom) {
                                                    bottom = y
                                                }
                                            }
                                        }
                                    };

                                    // SRC_IN keeps the source only where the destination is
                                    // opaque, so pixels never drawn red stay transparent.
                                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                                    val rect = Rect(0, 0, maskBitmap.width, maskBitmap.height)
                                    // Stretches the whole decoded bitmap to the mask's size so
                                    // each mask pixel lines up with an image pixel.
                                    canvas.drawBitmap(bitmap, null, rect, paint)

                                    // For example, foreground x from 10 to 50 gives w = 41, both
                                    // ends included.
                                    val w = right - left + 1
                                    val h = bottom - top + 1
                                    // Falls back to the uncropped mask when no foreground area was found
                                    var cropBitmap = maskBitmap
                                    val cropPaint = Paint()
                                    cropPaint.isAntiAlias = true

                                    if (w > 0 && h > 0) {
                                        cropBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                                        val cropCanvas = Canvas(cropBitmap)
                                        // The source Rect's right and bottom are exclusive, hence
                                        // the +1; for x 10 to 50 it spans 10 until 51, width 41,
                                        // matching the destination, so the copy is one to one with
                                        // no scaling.
                                        cropCanvas.drawBitmap(
                                            maskBitmap,
                                            Rect(left, top, right + 1, bottom + 1),
                                            Rect(0, 0, w, h),
                                            cropPaint
                                        )
                                    }
                                    //保存到本地
                                    val desPath = filesDir.absolutePath + File.separator + "face" +
                                            File.separator + System.currentTimeMillis() + ".png"
                                    // Set after saving, so an IOException from saveBitmap keeps
                                    // the original path.
                                    BitmapUtil.saveBitmap(
                                        cropBitmap,
                                        desPath,
                                        Bitmap.CompressFormat.PNG,
                                        100
                                    )
                                    facePath = desPath
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                            } catch (e: ExecutionException) {
                                e.printStackTrace()
                            }
                        }
                        showLoading(false)
                    }

                    // This local Intent shadows the activity's intent from here on.
                    val intent = Intent()
                    intent.putExtra(ORIGINAL_PATH, originalPath)
                    intent.putExtra(AVATAR_PATH, facePath)
                    setResult(Activity.RESULT_OK, intent)
                    // Called after setResult, so the caller receives RESULT_OK with both extras.
                    onBackPressed()
                }
            }
        }
    }

    private suspend fun initFaceSelectView() {
        // Shows the choose panel and hides the back button, so the user leaves through the cancel
        // or ok buttons.
        binding?.clChoose?.visibility = View.VISIBLE
        binding?.ivBack?.visibility = View.GONE
        showLoading(true)
        val bitmap = withContext(Dispatchers.IO) {
            var imageUri = intent.data
            val temp = BitmapUtil.decodeUri(this@ImgChooseActivity, imageUri)
            // Rounds up to a multiple of 8: width 1001 gives (125 + 1) * 8 = 1008, while 1000
            // stays 1000.
            val newW = if (temp.width % 8 == 0) {
                temp.width / 8 * 8
            } else {
                (temp.width / 8 + 1) * 8
            }
            val newH = if (temp.height % 8 == 0) {
                temp.height / 8 * 8
            } else {
                (temp.height / 8 + 1) * 8
            }
            // Filtering is off, so resizing picks nearest pixels; when both sides are already
            // multiples of 8 the size is unchanged.
            Bitmap.createScaledBitmap(temp, newW, newH, false)
        } ?: throw Exception("bitmap is invalid")
        // Kept both as a local for adding to the layout and in the field.
        val faceChooseView = FaceChooseView(this, bitmap).also {
            this.faceChooseView = it
        }
        binding?.flContainer?.addView(
            faceChooseView,
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        // Without face judging, no detection runs and faceList stays null.
        if (!isJudgeFace) {
            showLoading(false)
            return
        }
        // Detection runs on the rounded, scaled bitmap shown in the view, not on the decoded
        // original.
        val faceInfo = FaceUtil.faceDetect(bitmap)
        faceList = faceInfo.first
        showLoading(false)
    }

    private fun showLoading(show: Boolean) {
        lifecycleScope.launch {
            // Any running animation is cancelled first, so showing again restarts it from the
            // loaded asset and hiding leaves it stopped.
            if (binding?.viewLoading?.lavLoading?.isAnimating == true) {
                binding?.viewLoading?.lavLoading?.cancelAnimation()
            }
            if (show) {
                binding?.viewLoading?.lavLoading?.setAnimation("anim/save_loading.json")
                binding?.viewLoading?.lavLoading?.playAnimation()
                binding?.viewLoading?.root?.visibility = View.VISIBLE
            } else {
                binding?.viewLoading?.root?.visibility = View.GONE
            }
        }
    }
}
