/*
 * Rebuilds a shape layer as a CImageLayer from the stored bitmap file. A 1x1 ALPHA_8 bitmap stands
 * in when decoding returns null or throws. After init, it copies color, blend mode, rotation,
 * flip, matrix, location rect, perspective flag and quadrilateral onto the layer, so the shape
 * reappears where it was placed.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.CImageLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer
import com.sysalor.editor.view.editor.util.MatrixUtil

class ShapeLayerData : LayerData() {

    override fun transform(editorView: EditorView): Layer {
        val bitmap = try {
            BitmapFactory.decodeFile(this.bitmap) ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }catch (e:Throwable){
            Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }
        val layer = CImageLayer(editorView, bitmap).init()
        layer.run {
            layerName = this@ShapeLayerData.layerName
            pickedColor = this@ShapeLayerData.pickedColor
            blendMode = this@ShapeLayerData.blendMode
            rotateAngle = this@ShapeLayerData.rotateAngle
            lastAngle = this@ShapeLayerData.lastAngle
            // A new two-element array keeps the layer from sharing the data object's array, so
            // later flips on one do not change the other.
            flipScale = floatArrayOf(this@ShapeLayerData.flipScale[0], this@ShapeLayerData.flipScale[1])
            // Matrix, rect and quadrilateral are copied into the layer's existing objects through
            // set, not by replacing references.
            matrix.set(MatrixUtil.arrayToMatrix(this@ShapeLayerData.matrix))
            locationRect.set(this@ShapeLayerData.locationRect)
            perspectiveFlag = this@ShapeLayerData.perspectiveFlag
            quadrilateral.set(this@ShapeLayerData.quadrilateral)
        }
        return layer
    }
}
