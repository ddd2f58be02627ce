/*
 * Draws an editor layer that shows a preview image, with one extra overlay chosen by the inherited
 * mode: a traced stroke, a tiled pattern flashing inside a mask, or the previous preview fading
 * out inside that mask. updateBitmap swaps the preview and keeps the old one, updateMask redraws
 * maskBitmap through the inherited canvas, and stroke pixels land in maskTraceBitmap through
 * maskTraceCanvas. Three ValueAnimators each drive one alpha value and call editorView.refresh so
 * that draw runs again. setOnlyShowOriginal bypasses all of this and shows the untouched source
 * copy, and release recycles every bitmap once the animators are stopped.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.view.animation.LinearInterpolator

import com.sysalor.dazhi.App
import com.sysalor.dazhi.R
import com.sysalor.dazhi.analytics.isUseful
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.AutoRemoveLayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.LayerData
import com.sysalor.dazhi.utils.BitmapUtil

class AutoRemoveLayer(var editorView: EditorView, bitmap: Bitmap) : Layer() {
    /**
     * Each animator owns one alpha from 0 to 255 below, and the draw passes use that alpha to
     * scale their overlay.
     */
    private var fadeAnimator: ValueAnimator? = null
    private var flashAnimator: ValueAnimator? = null
    private var traceFlashAnimator: ValueAnimator? = null
    private var fadeValue = 255
    private var flashValue = 255
    private var traceFlashValue = 255

    /**
     * bitmap and previous begin as the same passed-in object; updateBitmap gives each a separate
     * copy.
     */
    override var bitmap: Bitmap = bitmap
    private var previous: Bitmap = bitmap
    /**
     * A mutable copy of the starting image, drawn alone while isOnlyShowOriginal is set.
     */
    override var sourceBitmap: Bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)

    private var isOnlyShowOriginal = false

    override var maskBitmap: Bitmap =
            Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    override var maskTraceBitmap: Bitmap? =
            Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    /**
     * Filled once in init with the tiled pattern, then used as the colour source for the mask
     * flash.
     */
    private val shaderMask: Bitmap =
            Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    override var maskTraceCanvas: Canvas? = Canvas()

    override var layerName = "AutoRemoveLayer"

    override var layerType: Int = TYPE_AUTO_REMOVE

    override var locationRect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())

    init {
        editorView.layerNames.add(layerName)
        // The inherited canvas stays bound to maskBitmap, so updateMask draws straight into the
        // mask.
        canvas.setBitmap(maskBitmap)
        canvas.drawColor(Color.TRANSPARENT)
        maskTraceCanvas?.setBitmap(maskTraceBitmap)
        maskTraceCanvas?.drawColor(Color.TRANSPARENT)
        val sPaint = Paint()
        val bmp = BitmapUtil.decodeResource(App.app.resources, R.drawable.ic_mask_blank)
        val shader = BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        sPaint.shader = shader
        val sCanvas = Canvas(shaderMask)
        // REPEAT tiling in both directions covers the whole image rectangle however small the
        // drawable is.
        sCanvas.drawRect(locationRect, sPaint)
        layerPaint.isDither = true
        layerPaint.isAntiAlias = true
        layerPaint.style = Paint.Style.FILL
        // SRC_IN keeps a source pixel only where the destination already has alpha, scaled by that
        // alpha; every overlay pass relies on this.
        layerPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }

    override fun init(): AutoRemoveLayer {
        quadrilateral.set(perspectiveFlag, locationRect)
        // perspectiveFlag is passed to quadrilateral once and then reset to -1; returning this
        // allows chained calls.
        perspectiveFlag = -1
        return this
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    }

    /**
     * The image draws first, then each overlay; each overlay checks mode itself, so at most one of
     * them draws.
     */
    override fun draw(canvas: Canvas) {
        if (isOnlyShowOriginal) {
            drawSource(canvas)
        } else {
            drawImage(canvas)
            drawTrace(canvas)
            drawMask(canvas)
            drawAnime(canvas)
        }
    }

    private fun drawSource(canvas: Canvas) {
        canvas.drawBitmap(sourceBitmap, 0f, 0f, null)
    }

    private fun drawImage(canvas: Canvas) {
        canvas.drawBitmap(bitmap, 0f, 0f, null)
    }

    private fun drawTrace(canvas: Canvas) {
        if (mode == MODE_REMOVE_TRACE) {
            maskTraceBitmap?.let {
                // On an offscreen layer, a black fill at traceFlashValue alpha is replaced by the
                // trace under SRC_IN. Example: at 128 the stroke shows at about half opacity, and
                // the fill outside the stroke is dropped.
                val count = canvas.saveLayer(null, null)
                canvas.drawARGB(traceFlashValue, 0, 0, 0)
                canvas.drawBitmap(it, 0f, 0f, layerPaint)
                canvas.restoreToCount(count)
            }
        }
    }

    private fun drawMask(canvas: Canvas) {
        if (mode == MODE_REMOVE_MASK) {
            val count = canvas.saveLayer(null, null)
            canvas.drawBitmap(maskBitmap, 0f, 0f, null)
            // This inner layer goes back onto the outer one through SRC_IN, so the pattern shows
            // only where maskBitmap has alpha.
            val count2 = canvas.saveLayer(null, layerPaint)
            canvas.drawARGB(flashValue, 0, 0, 0)
            canvas.drawBitmap(shaderMask, 0f, 0f, layerPaint)
            canvas.restoreToCount(count2)
            canvas.restoreToCount(count)
        }
    }

    private fun drawAnime(canvas: Canvas) {
        if (mode == MODE_REMOVE_ANIME) {
            val count = canvas.saveLayer(null, null)
            canvas.drawBitmap(maskBitmap, 0f, 0f, null)
            val count2 = canvas.saveLayer(null, layerPaint)
            // fadeValue falls toward 0, so the old preview inside the mask thins out and the new
            // bitmap below shows through.
            canvas.drawARGB(fadeValue, 0, 0, 0)
            canvas.drawBitmap(previous, 0f, 0f, layerPaint)
            canvas.restoreToCount(count2)
            canvas.restoreToCount(count)
        }
    }

    fun setFuncMode(mode: Int) {
        this.mode = mode
        editorView.refresh()
    }

    /**
     * 更新预览图
     */
    fun updateBitmap(bitmap: Bitmap) {
        // Returns without changes or refresh when isUseful is false.
        if (!bitmap.isUseful()) {
            return
        }
        // Grab the old preview before replacing it, because drawAnime fades previous over the new
        // image.
        previous = this.bitmap.copy(Bitmap.Config.ARGB_8888, true)
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        editorView.refresh()
    }

    fun updateMask(bitmap: Bitmap) {
        if (!bitmap.isUseful()) {
            return
        }
        // CLEAR wipes the old mask first; without it the new mask would blend with leftover alpha.
        // The new mask draws at the origin, unscaled.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        editorView.refresh()
    }

    /**
     * Does not call refresh, so the change shows only on the next draw.
     */
    fun setOnlyShowOriginal(onlyShow: Boolean) {
        isOnlyShowOriginal = onlyShow
    }

    fun clearTrace() {
        maskTraceCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        editorView.refresh()
    }

    fun startFlash() {
        flashValue = 255
        // Cancel the old animator before making a new one, so only one listener writes flashValue.
        flashAnimator?.cancel()
        // With INFINITE and REVERSE the alpha swings 255 to 50 over 2000 ms and back again, never
        // quite vanishing.
        flashAnimator = ValueAnimator.ofInt(255, 50)
        flashAnimator?.repeatCount = ValueAnimator.INFINITE
        flashAnimator?.repeatMode = ValueAnimator.REVERSE
        flashAnimator?.interpolator = LinearInterpolator()
        flashAnimator?.duration = 2000
        flashAnimator?.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            flashValue = animation.animatedValue as Int
            editorView.refresh()
        })
        flashAnimator?.start()
    }

    fun startTraceFlash() {
        traceFlashValue = 255
        traceFlashAnimator?.cancel()
        // Same pulse as startFlash but faster: 1200 ms per leg.
        traceFlashAnimator = ValueAnimator.ofInt(255, 50)
        traceFlashAnimator?.repeatCount = ValueAnimator.INFINITE
        traceFlashAnimator?.repeatMode = ValueAnimator.REVERSE
        traceFlashAnimator?.interpolator = LinearInterpolator()
        traceFlashAnimator?.duration = 1200
        traceFlashAnimator?.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            traceFlashValue = animation.animatedValue as Int
            editorView.refresh()
        })
        traceFlashAnimator?.start()
    }

    /**
     * True while any of the three animators runs.
     */
    val isFlashing
        get() = (traceFlashAnimator?.isRunning ?: false) || (fadeAnimator?.isRunning ?: false) || (flashAnimator?.isRunning ?: false)

    fun startFade() {
        fadeValue = 255
        fadeAnimator?.cancel()
        fadeAnimator = ValueAnimator.ofInt(255, 0)
        // repeatCount 1 with RESTART plays the 255 to 0 fade twice, about 3000 ms in all.
        fadeAnimator?.repeatCount = 1
        fadeAnimator?.repeatMode = ValueAnimator.RESTART
        fadeAnimator?.interpolator = LinearInterpolator()
        fadeAnimator?.duration = 1500
        fadeAnimator?.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            fadeValue = animation.animatedValue as Int
            editorView.refresh()
        })
        fadeAnimator?.start()
    }

    fun stopFlash() {
        // With alpha 0 the mask pattern draws fully transparent while MODE_REMOVE_MASK stays set.
        flashValue = 0
        flashAnimator?.cancel()
        flashAnimator?.removeAllUpdateListeners()
    }

    fun stopFade() {
        // At 0 the previous image draws fully transparent while the mode stays set.
        fadeValue = 0
        fadeAnimator?.cancel()
        fadeAnimator?.removeAllUpdateListeners()
    }

    fun stopTraceFlash() {
        // Unlike the other stops, the trace returns to full opacity rather than hiding.
        traceFlashValue = 255
        traceFlashAnimator?.cancel()
        traceFlashAnimator?.removeAllUpdateListeners()
    }

    fun stopAllAnimator() {
        stopFade()
        stopFlash()
        stopTraceFlash()
    }

    /**
     * 取消所有操作
     */
    fun cancel() {
        // The trace is wiped before the animators stop and the mode is reset.
        clearTrace()
        stopAllAnimator()
        // MODE_REMOVE_IDLE matches none of the trace, mask or fade overlays, so only the image is
        // drawn.
        setFuncMode(MODE_REMOVE_IDLE)
        editorView.refresh()
    }

    override fun transform(): LayerData {
        // Only the name, type and mode are copied; no bitmap goes into the data.
        val autoRemoveLayerData = AutoRemoveLayerData()
        autoRemoveLayerData.layerName = layerName
        autoRemoveLayerData.layerType = layerType
        autoRemoveLayerData.mode = mode
        return autoRemoveLayerData
    }

    override fun release() {
        // Stopping first removes the listeners, so no refresh draws after the bitmaps are
        // recycled.
        stopFade()
        stopFlash()
        stopTraceFlash()
        BitmapUtil.recycle(bitmap)
        BitmapUtil.recycle(maskBitmap)
        BitmapUtil.recycle(maskTraceBitmap)
        BitmapUtil.recycle(sourceBitmap)
        BitmapUtil.recycle(shaderMask)
        BitmapUtil.recycle(previous)
    }
}
