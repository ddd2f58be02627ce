/*
 * Restores a local-edit layer by decoding three stored files (source, working bitmap and mask) and
 * handing them to a LocalEditLayer. When a file cannot be decoded, whether decodeFile returns null
 * or throws, a 1x1 ALPHA_8 bitmap takes its place, so transform never fails on a missing path.
 * paintSize is kept alongside so the brush size survives a save and reload.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.LocalEditLayer

class LocalEditLayerData : LayerData() {

    /**
     * Replaces the base default of MODE_MASK_ERASER, so a new local-edit layer starts in draw
     * mode.
     */
    override var mode = Layer.MODE_LOCAL_EDIT_DRAW

    var paintSize = 20f

    override fun transform(editorView: EditorView): Layer {
        val source = try {
            BitmapFactory.decodeFile(sourceBitmap) ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }catch (e:Throwable){
            Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }
        val bitmap = try {
            BitmapFactory.decodeFile(this.bitmap) ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }catch (e:Throwable){
            Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }
        val mask = try {
            BitmapFactory.decodeFile(maskBitmap) ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }catch (e:Throwable){
            Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }
        // The layer is built from source and initialised, then given the bitmap and mask. Name,
        // bitmap, mask, mode and brush size are copied, and base fields such as matrix and
        // rotation are not applied.
        return LocalEditLayer(editorView, source).init().apply {
            layerName = this@LocalEditLayerData.layerName
            updateBitmap(bitmap)
            updateMask(mask)
            mode = this@LocalEditLayerData.mode
            paintSize = this@LocalEditLayerData.paintSize
        }
    }
}
