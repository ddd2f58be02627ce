/*
 * Holds the saved state of an image layer and rebuilds a live ImageLayer from it. transform
 * decodes the bitmap from the stored file path, builds and initializes the layer, then copies each
 * saved property onto it, including margin, background color and image rectangle.
 */
package com.sysalor.editor.view.editor.layer.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import androidx.annotation.Keep
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.ImageLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.LayerData
import com.sysalor.editor.view.editor.util.MatrixUtil

class ImageLayerData : LayerData() {
    @Keep
    var margin: Float = 0F

    @Keep
    var bgColor: Int = 0

    @Keep
    val imageRect = RectF()

    override fun transform(editorView: EditorView): Layer {
        // If decoding throws or returns null, a 1x1 ALPHA_8 bitmap keeps the layer constructible.
        val bitmap = try {
            BitmapFactory.decodeFile(this.bitmap) ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        } catch (e: Throwable) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }
        // init runs before the properties are copied, so the saved values replace whatever init
        // set.
        return ImageLayer(editorView, bitmap).init().also {
            it.layerName = this.layerName
            it.pickedColor = this.pickedColor
            it.blendMode = this.blendMode
            it.rotateAngle = this.rotateAngle
            it.lastAngle = this.lastAngle
            // flipScale goes into a fresh array, so the layer and this data never share one array.
            it.flipScale = floatArrayOf(this.flipScale[0], this.flipScale[1])
            // The stored nine values become a new Matrix through MatrixUtil before being copied
            // into the layer's matrix.
            it.matrix.set(MatrixUtil.arrayToMatrix(matrix))
            it.locationRect.set(this.locationRect)
            it.imageRect.set(this.imageRect)
            it.perspectiveFlag = this.perspectiveFlag
            it.quadrilateral.set(this.quadrilateral)
            it.enableSort = this.enableSort
            it.margin = margin
            it.bgColor = bgColor
        }
    }
}
