package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Bitmap
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.AddLayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.LayerData
import com.sysalor.dazhi.utils.BitmapUtil

/**
 * An image added on top of the canvas. sourceBitmap keeps the image as added; bitmap is the one
 * shown (a mutable copy that edits may replace), with an erase mask as StickerLayer. Saved and
 * restored as AddLayerData (source, current and mask files).
 */
class AddLayer(editorView: EditorView, source: Bitmap) :
    MaskedImageLayer(editorView, source.copy(Bitmap.Config.ARGB_8888, true)) {

    override var sourceBitmap: Bitmap = source

    override var layerName: String = ""

    override var layerType: Int = TYPE_ADD

    init {
        register("AddLayer")
    }

    override fun init(): AddLayer {
        place()
        return this
    }

    override fun transform(): LayerData {
        return fill(AddLayerData())
    }

    override fun release() {
        super.release()
        BitmapUtil.recycle(sourceBitmap)
    }
}
