/*
 * Rebuilds a live AddLayer from its saved form, in which sourceBitmap, bitmap and maskBitmap hold
 * image file paths. The source image goes to the constructor and init() runs first. Only after
 * that are the current bitmap, the mask and the saved name, colour, display flags, blend,
 * rotation, flip, perspective, matrix and rectangles copied onto the layer, so the saved values
 * are what the layer ends with.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.AddLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer
import com.sysalor.editor.view.editor.util.MatrixUtil

class AddLayerData : LayerData() {
    override fun transform(editorView: EditorView): Layer {
        // If decoding the source path throws, the current bitmap's file is decoded in its place.
        val sourceBitmap1: Bitmap = try {
            BitmapFactory.decodeFile(this.sourceBitmap)
        } catch (e: Throwable) {
            BitmapFactory.decodeFile(this.bitmap)
        }

        val currBitmap1 = try {
            BitmapFactory.decodeFile(bitmap) ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        } catch (e: Throwable) {
            // The 1x1 placeholder keeps the layer buildable when decoding fails or throws; catching
            // Throwable also covers OutOfMemoryError.
            Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }

        return AddLayer(
            editorView,
            sourceBitmap1
        ).init().apply {
            bitmap = currBitmap1

            layerName = this@AddLayerData.layerName
            val maskBitmap = BitmapFactory.decodeFile(this@AddLayerData.maskBitmap)
            // Wipes the layer's canvas before the saved mask is drawn at the origin; when the mask
            // file decodes to null the canvas is left cleared.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            maskBitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
            pickedColor = this@AddLayerData.pickedColor
            isShowQuadrilateral = this@AddLayerData.isShowQuadrilateral
            isShowLocation = this@AddLayerData.isShowLocation
            blendMode = this@AddLayerData.blendMode
            rotateAngle = this@AddLayerData.rotateAngle
            lastAngle = this@AddLayerData.lastAngle
            // Copies the two flip factors into a new array so the layer and the saved data never
            // share one; flipScale must hold at least two entries.
            flipScale = floatArrayOf(this@AddLayerData.flipScale[0], this@AddLayerData.flipScale[1])
            perspectiveFlag = this@AddLayerData.perspectiveFlag
            matrix.set(MatrixUtil.arrayToMatrix(this@AddLayerData.matrix))
            locationRect.set(this@AddLayerData.locationRect)
            quadrilateral.set(this@AddLayerData.quadrilateral)
        }
    }
}
