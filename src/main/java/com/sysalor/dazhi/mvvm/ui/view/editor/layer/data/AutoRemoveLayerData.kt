/*
 * Rebuilds an AutoRemoveLayer: the source image builds the layer, while the current image, with a
 * 1x1 placeholder fallback, is applied after init() through updateBitmap rather than a plain
 * assignment. Besides the images, only name and mode are restored.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.AutoRemoveLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer

class AutoRemoveLayerData : LayerData() {
    override fun transform(editorView: EditorView): Layer {
        // A throw while decoding the source path falls back to decoding the current bitmap's path.
        val sourceBitmap1: Bitmap = try {
            BitmapFactory.decodeFile(this.sourceBitmap)
        } catch (e: Throwable) {
            BitmapFactory.decodeFile(this.bitmap)
        }

        val currBitmap1 = try {
            BitmapFactory.decodeFile(bitmap) ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        } catch (e: Throwable) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }

        return AutoRemoveLayer(
            editorView,
            sourceBitmap1,
        ).init().apply {
            updateBitmap(currBitmap1)

            layerName = this@AutoRemoveLayerData.layerName
            mode = this@AutoRemoveLayerData.mode
        }
    }
}
