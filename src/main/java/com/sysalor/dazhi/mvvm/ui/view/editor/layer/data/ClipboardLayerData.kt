/*
 * Stores the saved state of a ClipboardLayer, covering shadow, feather, brightness, ghost copies
 * and delete/copy button visibility on top of the shared layer fields, and rebuilds the layer from
 * it. transform decodes one image, using a 1x1 placeholder on null or a throw, builds and inits
 * the layer, then copies each setting across. equals and hashCode extend the base versions with
 * the ten fields declared here, checked and hashed in the same order.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.ClipboardLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer
import com.sysalor.editor.view.editor.util.MatrixUtil

class ClipboardLayerData : LayerData() {

    /**
     * Starting values for a new instance: shadow, delete and copy on, full brightness and ghost
     * alpha, zero ghost density, and ghost spacing of 50 on X and -50 on Y.
     */
    var openShadow = true
    var shadowTransX = 0f
    var featherSize = 0f
    var brightness = 1f
    var isShowDelete = true
    var isShowCopy = true
    var ghostAlpha = 1f
    var ghostDensity = 0
    var ghostSpaceX = 50f
    var ghostSpaceY = -50f

    override fun transform(editorView: EditorView): Layer {
        val currBitmap = try {
            BitmapFactory.decodeFile(this.bitmap) ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        } catch (e: Throwable) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }

        return ClipboardLayer(
            editorView,
            currBitmap
        ).init().apply {
            layerName = this@ClipboardLayerData.layerName
            openShadow = this@ClipboardLayerData.openShadow
            shadowTransX = this@ClipboardLayerData.shadowTransX
            featherSize = this@ClipboardLayerData.featherSize
            brightness = this@ClipboardLayerData.brightness
            ghostAlpha = this@ClipboardLayerData.ghostAlpha
            ghostDensity = this@ClipboardLayerData.ghostDensity
            ghostSpaceX = this@ClipboardLayerData.ghostSpaceX
            ghostSpaceY = this@ClipboardLayerData.ghostSpaceY
            pickedColor = this@ClipboardLayerData.pickedColor
            toneColor = this@ClipboardLayerData.toneColor
            toneValue = this@ClipboardLayerData.toneValue

            // These two are always switched off for a clipboard layer, whatever the saved
            // isShowQuadrilateral and isShowLocation hold.
            isShowQuadrilateral = false
            isShowLocation = false

            // The saved isShow* flags map onto the layer's enable* properties.
            enableDelete = this@ClipboardLayerData.isShowDelete
            enableCopy = this@ClipboardLayerData.isShowCopy

            blendMode = this@ClipboardLayerData.blendMode
            rotateAngle = this@ClipboardLayerData.rotateAngle
            lastAngle = this@ClipboardLayerData.lastAngle
            flipScale = floatArrayOf(this@ClipboardLayerData.flipScale[0], this@ClipboardLayerData.flipScale[1])
            perspectiveFlag = this@ClipboardLayerData.perspectiveFlag
            matrix.set(MatrixUtil.arrayToMatrix(this@ClipboardLayerData.matrix))
            locationRect.set(this@ClipboardLayerData.locationRect)
            quadrilateral.set(this@ClipboardLayerData.quadrilateral)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // No other type is equal, and since this class is final that includes every other
        // LayerData subclass; the base fields are compared next, then each field declared here.
        if (other !is ClipboardLayerData) return false

        if (!super.equals(other)) return false

        if (openShadow != other.openShadow) return false
        if (shadowTransX != other.shadowTransX) return false
        if (featherSize != other.featherSize) return false
        if (brightness != other.brightness) return false
        if (isShowDelete != other.isShowDelete) return false
        if (isShowCopy != other.isShowCopy) return false
        if (ghostAlpha != other.ghostAlpha) return false
        if (ghostDensity != other.ghostDensity) return false
        if (ghostSpaceX != other.ghostSpaceX) return false
        if (ghostSpaceY != other.ghostSpaceY) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from the base hash and folds in each field as 31 * result + field hash, so equal
        // objects share a hash. For example, a base hash of 0 with openShadow true gives 1231
        // after the first step, and Int overflow simply wraps.
        var result = super.hashCode()
        result = 31 * result + openShadow.hashCode()
        result = 31 * result + shadowTransX.hashCode()
        result = 31 * result + featherSize.hashCode()
        result = 31 * result + brightness.hashCode()
        result = 31 * result + isShowDelete.hashCode()
        result = 31 * result + isShowCopy.hashCode()
        result = 31 * result + ghostAlpha.hashCode()
        result = 31 * result + ghostDensity.hashCode()
        result = 31 * result + ghostSpaceX.hashCode()
        result = 31 * result + ghostSpaceY.hashCode()
        return result
    }
}
