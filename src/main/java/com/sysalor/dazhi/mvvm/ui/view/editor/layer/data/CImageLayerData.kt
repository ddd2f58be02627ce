/*
 * Holds the saved state of a CImageLayer, including an image rectangle, a margin and a background
 * colour, and rebuilds the layer from it. The decoded image, or a 1x1 placeholder, is passed only
 * to the constructor. After init() the saved name, colour, blend, rotation, flip, matrix,
 * rectangles, perspective, quadrilateral and sort flag are copied, then margin and bgColor.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.CImageLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer
import com.sysalor.editor.view.editor.util.MatrixUtil

class CImageLayerData : LayerData() {

    /**
     * A val RectF: its values can change but the object cannot, and transform copies those values
     * into the layer's own imageRect.
     */
    val imageRect = RectF()

    /**
     * 边距
     */
    var margin = 0f

    /**
     * 背景颜色
     */
    var bgColor = 0

    override fun transform(editorView: EditorView): Layer {
        val currBitmap = try {
            BitmapFactory.decodeFile(this.bitmap) ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        } catch (e: Throwable) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }

        return CImageLayer(
            editorView,
            currBitmap
        ).init().apply {
            layerName = this@CImageLayerData.layerName
            pickedColor = this@CImageLayerData.pickedColor
            blendMode = this@CImageLayerData.blendMode
            rotateAngle = this@CImageLayerData.rotateAngle
            lastAngle = this@CImageLayerData.lastAngle
            // A fresh two-element array, so later flips on the layer do not alter this saved data.
            flipScale = floatArrayOf(this@CImageLayerData.flipScale[0], this@CImageLayerData.flipScale[1])
            matrix.set(MatrixUtil.arrayToMatrix(this@CImageLayerData.matrix))
            locationRect.set(this@CImageLayerData.locationRect)
            imageRect.set(this@CImageLayerData.imageRect)
            perspectiveFlag = this@CImageLayerData.perspectiveFlag
            quadrilateral.set(this@CImageLayerData.quadrilateral)
            enableSort = this@CImageLayerData.enableSort

            margin = this@CImageLayerData.margin
            bgColor = this@CImageLayerData.bgColor
        }
    }
}
