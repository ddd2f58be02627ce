/*
 * Holds watermark layer state. Its one extra field, isShowDelete, becomes the layer's enableDelete
 * when transform builds a WatermarkLayer from the stored bitmap, with a 1x1 fallback if decoding
 * fails. equals and hashCode look only at that flag, so two watermarks with different names or
 * images compare equal when their flags match.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.WatermarkLayer

class WatermarkLayerData : LayerData() {

    var isShowDelete = true

    override fun transform(editorView: EditorView): Layer {
        val bitmap = try {
            BitmapFactory.decodeFile(this.bitmap) ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }catch (e:Throwable){
            Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }
        return WatermarkLayer(editorView, bitmap).init().apply {
            layerName = this@WatermarkLayerData.layerName
            enableDelete = this@WatermarkLayerData.isShowDelete
        }
    }

    /**
     * Any non-watermark is unequal, and among watermarks only the delete flag decides.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is WatermarkLayerData) return false
        if (isShowDelete != other.isShowDelete) return false
        return true
    }

    override fun hashCode(): Int {
        // Starting at 0 leaves just the Boolean's hash, so only two hash values are possible.
        var result = 0
        result = 31 * result + isShowDelete.hashCode()
        return result
    }
}
