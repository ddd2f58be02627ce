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
            BitmapFactory.decodeFile(getBitmap())
        }catch (e:Throwable){
            Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }
        val layer = CImageLayer(editorView, bitmap).init()
        layer.run {
            layerName = this@ShapeLayerData.layerName
            setPickedColor(this@ShapeLayerData.pickedColor)
            setBlendMode(this@ShapeLayerData.blendMode)
            setRotateAngle(this@ShapeLayerData.rotateAngle)
            setLastAngle(this@ShapeLayerData.lastAngle)
            setFlipScale(floatArrayOf(this@ShapeLayerData.flipScale[0], this@ShapeLayerData.flipScale[1]))
            matrix.set(MatrixUtil.arrayToMatrix(this@ShapeLayerData.matrix))
            locationRect.set(this@ShapeLayerData.locationRect)
            setPerspectiveFlag(this@ShapeLayerData.perspectiveFlag)
            quadrilateral.set(this@ShapeLayerData.quadrilateral)
        }
        return layer
    }
}
