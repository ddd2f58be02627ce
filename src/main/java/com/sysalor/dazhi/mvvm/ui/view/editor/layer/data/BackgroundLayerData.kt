/*
 * Rebuilds a BackgroundLayer whose images are read either from app assets or from files, depending
 * on resType. The background and source images are decoded separately; the source builds the layer
 * and the background is assigned after init(), followed by name, picked colour and blurRadius.
 * equals and hashCode extend the base versions with blurRadius.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.BackgroundLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer

class BackgroundLayerData : LayerData() {
    var blurRadius: Float = 0f

    override fun transform(editorView: EditorView): Layer {
        // resType 1: the paths point into the app's assets
        val backgroundBitmap: Bitmap = try {
            if (resType == 1) {
                // use closes the asset stream whether decoding succeeds or throws.
                editorView.context.assets.open(bitmap).use { BitmapFactory.decodeStream(it) }
            } else {
                BitmapFactory.decodeFile(bitmap)
            }
        } catch (e: Throwable) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }

        val sourceBitmap: Bitmap = try {
            if (resType == 1) {
                editorView.context.assets.open(sourceBitmap).use { BitmapFactory.decodeStream(it) }
            } else {
                BitmapFactory.decodeFile(sourceBitmap)
            }
        } catch (e: Throwable) {
            // A failed source load falls back to a mutable ARGB_8888 copy of the background; if
            // the background was itself the 1x1 ALPHA_8 placeholder, the source becomes a 1x1
            // ARGB_8888 bitmap.
            backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true)
        }

        return BackgroundLayer(editorView, sourceBitmap)
            .init()
            .apply {
                bitmap = backgroundBitmap

                layerName = this@BackgroundLayerData.layerName
                pickedColor = this@BackgroundLayerData.pickedColor
                blurRadius = this@BackgroundLayerData.blurRadius
            }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is BackgroundLayerData) return false

        if (!super.equals(other)) return false

        if (blurRadius != other.blurRadius) return false

        return true
    }

    override fun hashCode(): Int {
        // blurRadius is folded into the base hash so objects that equals treats as equal also hash
        // alike.
        var result = super.hashCode()
        result = 31 * result + blurRadius.hashCode()
        return result
    }
}
