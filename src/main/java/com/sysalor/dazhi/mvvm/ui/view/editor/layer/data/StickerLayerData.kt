/*
 * Rebuilds a sticker layer from its stored image and mask. The mask is decoded from its file or
 * made as a blank ARGB_8888 bitmap the size of the sticker. Once the StickerLayer is initialised,
 * its canvas is cleared and the mask is drawn onto it. Color, blend, rotation, flip, perspective
 * flag, matrix, location rect and quadrilateral are then copied, so the sticker's edits and
 * placement come back together.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.StickerLayer
import com.sysalor.editor.view.editor.util.MatrixUtil

class StickerLayerData : LayerData() {
    override fun transform(editorView: EditorView): Layer {
        // Only a thrown error is replaced here, by a 1x1 ALPHA_8 bitmap.
        val bitmap = try {
            BitmapFactory.decodeFile(this.bitmap)
        }catch (e:Throwable){
            Bitmap.createBitmap(1,1,Bitmap.Config.ALPHA_8)
        }
        val mask = try {
            // The blank mask matches the sticker's size; for example, a 400x300 sticker gets a
            // transparent 400x300 mask.
            BitmapFactory.decodeFile(maskBitmap)
                ?: Bitmap.createBitmap(bitmap.width,bitmap.height,Bitmap.Config.ARGB_8888)
        }catch (e:Throwable){
            Bitmap.createBitmap(bitmap.width,bitmap.height,Bitmap.Config.ARGB_8888)
        }

        return StickerLayer(editorView, bitmap).init().apply {
            layerName = this@StickerLayerData.layerName
            // CLEAR wipes everything init left on the layer's canvas, so the mask lands on fully
            // transparent pixels, drawn unscaled at the origin.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            canvas.drawBitmap(mask, 0f, 0f, null)
            pickedColor = this@StickerLayerData.pickedColor
            blendMode = this@StickerLayerData.blendMode
            rotateAngle = this@StickerLayerData.rotateAngle
            lastAngle = this@StickerLayerData.lastAngle
            // Copied into a fresh array so the layer and the data object do not share flip state.
            flipScale = floatArrayOf(this@StickerLayerData.flipScale[0], this@StickerLayerData.flipScale[1])
            perspectiveFlag = this@StickerLayerData.perspectiveFlag
            matrix.set(MatrixUtil.arrayToMatrix(this@StickerLayerData.matrix))
            locationRect.set(this@StickerLayerData.locationRect)
            quadrilateral.set(this@StickerLayerData.quadrilateral)
        }
    }
}
