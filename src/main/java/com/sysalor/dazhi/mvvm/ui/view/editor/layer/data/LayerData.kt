/*
 * Holds a serializable snapshot of one editor layer: bitmap file paths as strings, a 3x3 transform
 * flattened to nine floats, flip and rotation, tone, adjust parameters and a perspective
 * quadrilateral. Subclasses override transform to decode those files and build a live Layer bound
 * to an EditorView. The base transform returns a bare Layer. Fields marked @Transient are skipped
 * by Java serialization, so they read back as false. equals and hashCode cover a fixed subset of
 * fields, and paths, matrix, rects and flags are left out.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer.data

import android.graphics.RectF
import android.util.Log
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Quadrilateral
import com.sysalor.dazhi.mvvm.ui.view.editor.params.AdjustParams
import java.io.Serializable

open class LayerData : Serializable {
    open var mode: Int = Layer.MODE_MASK_ERASER
    var layerName = ""
    open var layerType: Int = 0

    var sourceBitmap: String = ""
    var maskBitmap: String = ""
    var resType: Int = 0
    var pickedColor = 0
    /**
     * Nine values for a 3x3 matrix; subclasses turn it back into a matrix with
     * MatrixUtil.arrayToMatrix.
     */
    var matrix: FloatArray = FloatArray(9)
    var blendMode = -1
    /**
     * Subclasses read indices 0 and 1, so the array needs at least two entries; 1f on both axes
     * means not flipped.
     */
    var flipScale: FloatArray = floatArrayOf(1f, 1f)
    var rotateAngle: Float = 0.0f
    var lastAngle = 0f
    var bitmap: String = ""
    var imageBitmap: String = ""
    var shaderBitmap: String = ""
    var gradientBitmap: String = ""
    var enableSort = true

    /**
     * Not serialized, so a restored layer always starts unselected.
     */
    @Transient
    var isSelect = false
    var locationRect = RectF()
    var isShowLocation = false

    var perspectiveFlag = -1
    var quadrilateral = Quadrilateral()

    var toneColor: Int = 0

    var toneValue: Float = 0f

    var isShowQuadrilateral = false

    var adjustParams = AdjustParams()

    /**
     * These save flags are transient, so after deserialization they read false.
     */
    @Transient
    var sourceSaved: Boolean = false

    @Transient
    var bitmapSaved: Boolean = false

    @Transient
    var maskSaved: Boolean = false

    /**
     * Returns a plain Layer that carries none of the stored fields; each subclass supplies the
     * real restoration.
     */
    open fun transform(editorView: EditorView): Layer {
        return Layer()
    }

    /**
     * Checks identity first, then refuses a watermark compared with a non-watermark, then compares
     * field by field and logs each step before its check. adjustParams is compared through its own
     * equals, and flipScale by element.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (this is WatermarkLayerData && other !is WatermarkLayerData) return false
        if (other !is LayerData) return false
        Log.e("layer", "equals layerName")
        if (layerName != other.layerName) return false
        Log.e("layer", "equals layerType")
        if (layerType != other.layerType) return false
        Log.e("layer", "equals pickedColor")
        if (pickedColor != other.pickedColor) return false
        Log.e("layer", "equals rotateAngle")
        if (rotateAngle != other.rotateAngle) return false
        Log.e("layer", "equals lastAngle")
        if (lastAngle != other.lastAngle) return false
        Log.e("layer", "equals toneColor")
        if (toneColor != other.toneColor) return false
        Log.e("layer", "equals toneValue")
        if (toneValue != other.toneValue) return false
        Log.e("layer", "equals adjustParams")
        if (!adjustParams.equals(other.adjustParams)) return false
        Log.e("layer", "equals blendMode")
        if (blendMode != other.blendMode) return false
        Log.e("layer", "equals flipScale")
        if (!flipScale.contentEquals(other.flipScale)) return false

        Log.e("layer", "equals ")
        return true
    }

    /**
     * Folds the same fields, minus adjustParams, in the same order with a multiplier of 31.
     * Objects that are equal therefore always hash alike.
     */
    override fun hashCode(): Int {
        var result = layerName.hashCode()
        result = 31 * result + layerType
        result = 31 * result + pickedColor
        result = 31 * result + rotateAngle.hashCode()
        result = 31 * result + lastAngle.hashCode()
        result = 31 * result + toneColor
        result = 31 * result + toneValue.hashCode()
        result = 31 * result + blendMode
        result = 31 * result + flipScale.contentHashCode()
        return result
    }
}
