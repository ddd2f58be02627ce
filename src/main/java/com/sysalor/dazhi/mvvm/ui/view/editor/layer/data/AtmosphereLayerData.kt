/*
 * Rebuilds an AtmosphereLayer from saved data. One image file is decoded, falling back to a 1x1
 * ALPHA_8 placeholder when decoding returns null or throws. That same bitmap is handed to the
 * constructor and also assigned to bitmap after init(). Name, blend, rotation, matrix, location
 * rectangle and perspective flag follow; no mask, flip or quadrilateral is restored.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.AtmosphereLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer
import com.sysalor.editor.view.editor.util.MatrixUtil

class AtmosphereLayerData : LayerData() {
    override fun transform(editorView: EditorView): Layer {
        val currBitmap = try {
            BitmapFactory.decodeFile(this.bitmap) ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        } catch (e: Throwable) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }

        return AtmosphereLayer(
            editorView,
            currBitmap
        ).init().apply {
            bitmap = currBitmap

            layerName = this@AtmosphereLayerData.layerName
            blendMode = this@AtmosphereLayerData.blendMode
            rotateAngle = this@AtmosphereLayerData.rotateAngle
            lastAngle = this@AtmosphereLayerData.lastAngle
            matrix.set(MatrixUtil.arrayToMatrix(this@AtmosphereLayerData.matrix))
            locationRect.set(this@AtmosphereLayerData.locationRect)
            perspectiveFlag = this@AtmosphereLayerData.perspectiveFlag
        }
    }
}
