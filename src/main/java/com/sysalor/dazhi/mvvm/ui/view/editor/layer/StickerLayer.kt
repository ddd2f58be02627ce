package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import android.graphics.Bitmap
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.LayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.StickerLayerData

/**
 * A sticker: an image moved, turned and scaled on the canvas, parts of which can be erased through
 * its mask. Saved and restored as StickerLayerData (image and mask files).
 */
class StickerLayer(editorView: EditorView, bitmap: Bitmap) : MaskedImageLayer(editorView, bitmap) {

    override var layerName: String = ""

    override var layerType: Int = TYPE_STICKER

    init {
        register("StickerLayer")
    }

    override fun init(): StickerLayer {
        place()
        return this
    }

    override fun transform(): LayerData {
        return fill(StickerLayerData())
    }
}
