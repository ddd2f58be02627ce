/*
 * Keeps a foreground bitmap as an editor layer and draws it unscaled at the canvas origin. It
 * holds a source bitmap plus a drawn bitmap, one of them a mutable ARGB_8888 copy. updateBitmap
 * swaps only the drawn bitmap and asks the EditorView to redraw, and release recycles both.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas

import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.utils.BitmapUtil

/**
 * 前景画布图层
 * */
class ForegroundLayer(var editorView: EditorView, fSourceBitmap: Bitmap?) : Layer() {
    var fSourceBitmap: Bitmap? = null
    var fBitmap: Bitmap? = null

    override var layerName = "ForegroundLayer"

    override var layerType = TYPE_FOREGROUND

    init {
        this.fSourceBitmap = fSourceBitmap
        this.fBitmap = fSourceBitmap?.copy(Bitmap.Config.ARGB_8888, true)
    }

    override fun select() {

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    }

    override fun draw(canvas: Canvas) {
        fBitmap?.let {
            canvas.drawBitmap(it, 0F, 0F, null)
        }
    }

    fun updateSourceBitmap(sourceBitmap: Bitmap?) {
        // Here the copy becomes the source and the passed bitmap itself is drawn, the reverse of
        // the constructor.
        fSourceBitmap = sourceBitmap?.copy(Bitmap.Config.ARGB_8888, true)
        fBitmap = sourceBitmap
    }

    fun updateBitmap(bitmap: Bitmap?) {
        fBitmap = bitmap
        editorView.refresh()
    }

    override fun release() {
        BitmapUtil.recycle(fSourceBitmap)
        BitmapUtil.recycle(fBitmap)
    }
}
