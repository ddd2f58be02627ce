/*
 * Rebuilds a CutoutLayer from three saved image paths: source, current and mask. Each is decoded
 * on its own and replaced by a 1x1 ALPHA_8 placeholder when it returns null or throws, so one
 * failed decode does not stop the layer from being built. The source builds the layer; after
 * init() the name is set, the current image and mask go through updateBitmap and updateMask, and
 * mode is applied last.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.CutoutLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer

class CutoutLayerData : LayerData() {
    /**
     * Overrides the inherited default so a cutout layer starts in the smart eraser mode.
     */
    override var mode = Layer.MODE_CUTOUT_SMART_ERASER

    override fun transform(editorView: EditorView): Layer {
        val sourceBitmap = try {
            BitmapFactory.decodeFile(this.sourceBitmap) ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        } catch (e: Throwable) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }

        val currBitmap = try {
            BitmapFactory.decodeFile(bitmap) ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        } catch (e: Throwable) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }

        val maskBitmap = try {
            BitmapFactory.decodeFile(this.maskBitmap) ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        } catch (e: Throwable) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }

        return CutoutLayer(
            editorView,
            sourceBitmap
        ).init().apply {
            layerName = this@CutoutLayerData.layerName
            updateBitmap(currBitmap)
            updateMask(maskBitmap)

            mode = this@CutoutLayerData.mode
        }
    }
}
