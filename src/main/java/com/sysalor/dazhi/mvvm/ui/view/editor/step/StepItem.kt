/*
 * Captures one editing step as a list of LayerData records and restores it for drawing. The
 * transform methods turn live layers into records. They point each record's bitmap fields at files
 * named by the companion constants inside folderPath/layerName, and write those bitmaps through
 * EditorUtil. draw later rebuilds each layer from its record through the EditorView and paints it
 * in list order. equals compares two steps by matching records that share a layer name.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.step

import android.graphics.Canvas

import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.AddLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.AutoRemoveLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.BackgroundLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.CImageLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.ClipboardLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.CutoutLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.LocalEditLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.StickerLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.WatermarkLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.data.LayerData
import com.sysalor.dazhi.mvvm.ui.view.editor.util.EditorUtil

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class StepItem(
    private val folderPath: String,
    var editorView: EditorView
) {

    /**
     * 图层数据，存储着一次编辑步骤中各图层的数据
     */
    var layersData = CopyOnWriteArrayList<LayerData>()

    /**
     * File names used inside each layer folder. Two layers with the same layerName share one
     * folder, so their files overwrite each other.
     */
    companion object {
        const val MASK_BITMAP_NAME = "mask.png"
        const val SOURCE_BITMAP_NAME = "source.png"
        const val CURRENT_BITMAP_NAME = "current.png"
        const val SHADER_BITMAP_NAME = "shader.png"
        const val GRADIENT_BITMAP_NAME = "gradient.png"
        const val IMAGE_BITMAP_NAME = "image.png"
    }

    /**
     *先根据LayerData来构建不同类型的图层，然后进行绘制
     * @param editorView 编辑视图
     * @param canvas 画布
     */
    fun draw(editorView: EditorView, canvas: Canvas) {
        if (layersData.isEmpty()) return
        // Iteration walks a snapshot of the CopyOnWriteArrayList, so records added during the loop
        // are not drawn in this pass. List order is paint order, so later records land on top of
        // earlier ones.
        for (layerData in layersData) {
            // On each draw call the record builds its layer from the editor view, and that layer
            // then paints itself onto the canvas.
            val layer = layerData.transform(editorView)
            layer.draw(canvas)
        }
    }

    /**
     * 将图层转换为LayerData并添加到layersData，同时把对应的位图保存到图层目录中
     * @param layers layer
     */
    fun transform(layers: CopyOnWriteArrayList<Layer>) {

        // Records are appended to layersData without clearing it first, so calling this twice on
        // the same StepItem keeps both sets.
        for (layer in layers) {
            // Example: folderPath step3 and layerName bg give the folder step3/bg, whose current
            // bitmap is written to step3/bg/current.png.
            val curLayerFolder = folderPath + File.separator + layer.layerName
            val dir = File(curLayerFolder)
            // The folder is created before any file path inside it is handed to
            // saveStepItemBitmap.
            if (!dir.exists()) {

                dir.mkdirs()
            }
            val maskPath = curLayerFolder + File.separator + MASK_BITMAP_NAME
            val currentPath = curLayerFolder + File.separator + CURRENT_BITMAP_NAME
            val sourcePath = curLayerFolder + File.separator + SOURCE_BITMAP_NAME
            val shaderPath = curLayerFolder + File.separator + SHADER_BITMAP_NAME
            val gradientPath = curLayerFolder + File.separator + GRADIENT_BITMAP_NAME
            val imagePath = curLayerFolder + File.separator + IMAGE_BITMAP_NAME
            // layer.transform supplies the record. The branches below only fill in file paths and
            // write bitmaps.
            val data = layer.transform()
            // Each branch decides which of the current, mask and source bitmaps a layer type
            // writes. The last argument is 1 for current, 2 for mask and 0 for source. Layer types
            // not listed keep the paths that transform gave them and write no files.
            when (layer) {
                is WatermarkLayer, is ClipboardLayer -> {
                    // The path is set on the record before the save, and the record itself is also
                    // passed to saveStepItemBitmap.
                    data.bitmap = currentPath
                    //只保存对应的位图信息
                    EditorUtil.saveStepItemBitmap(data, layer.bitmap, currentPath, 1)
                }
                is CImageLayer, is StickerLayer -> {
                    // In this list version CImageLayer writes only current and mask, while the
                    // single-layer transform below also writes its source bitmap.
                    data.bitmap = currentPath
                    data.maskBitmap = maskPath
                    //只保存对应的位图信息
                    EditorUtil.saveStepItemBitmap(data, layer.bitmap, currentPath, 1)
                    EditorUtil.saveStepItemBitmap(data, layer.maskBitmap, maskPath, 2)
                }

                is BackgroundLayer, is AutoRemoveLayer -> {
                    // Background and auto-remove layers keep a source bitmap beside the current
                    // one but no mask.
                    data.bitmap = currentPath
                    data.sourceBitmap = sourcePath
                    //只保存对应的位图信息
                    EditorUtil.saveStepItemBitmap(data, layer.bitmap, currentPath, 1)
                    EditorUtil.saveStepItemBitmap(data, layer.sourceBitmap, sourcePath, 0)
                }

                is CutoutLayer, is AddLayer, is LocalEditLayer -> {
                    data.bitmap = currentPath
                    data.maskBitmap = maskPath
                    data.sourceBitmap = sourcePath
                    //只保存对应的位图信息
                    EditorUtil.saveStepItemBitmap(data, layer.bitmap, currentPath, 1)
                    EditorUtil.saveStepItemBitmap(data, layer.maskBitmap, maskPath, 2)
                    EditorUtil.saveStepItemBitmap(data, layer.sourceBitmap, sourcePath, 0)
                }
            }

            // The record is added whether or not any branch matched.
            layersData.add(data)
        }

    }

    /**
     * 将单个图层转换为LayerData，同时把对应的位图保存到图层目录中
     * @param layer layer
     * @return 图层数据
     */
    fun transform(layer: Layer): LayerData {
        // Same folder and file layout as the list version, but the record is returned to the
        // caller instead of being appended to layersData.
        val curLayerFolder = folderPath + File.separator + layer.layerName
        val dir = File(curLayerFolder)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val maskPath = curLayerFolder + File.separator + MASK_BITMAP_NAME
        val currentPath = curLayerFolder + File.separator + CURRENT_BITMAP_NAME
        val sourcePath = curLayerFolder + File.separator + SOURCE_BITMAP_NAME
        val shaderPath = curLayerFolder + File.separator + SHADER_BITMAP_NAME
        val gradientPath = curLayerFolder + File.separator + GRADIENT_BITMAP_NAME
        val imagePath = curLayerFolder + File.separator + IMAGE_BITMAP_NAME
        val data = layer.transform()
        when (layer) {
            is WatermarkLayer, is ClipboardLayer -> {
                data.bitmap = currentPath
                //只保存对应的位图信息
                EditorUtil.saveStepItemBitmap(data, layer.bitmap, currentPath, 1)
            }
            is StickerLayer -> {
                data.bitmap = currentPath
                data.maskBitmap = maskPath
                //只保存对应的位图信息
                EditorUtil.saveStepItemBitmap(data, layer.bitmap, currentPath, 1)
                EditorUtil.saveStepItemBitmap(data, layer.maskBitmap, maskPath, 2)
            }

            is BackgroundLayer, is AutoRemoveLayer -> {
                data.bitmap = currentPath
                data.sourceBitmap = sourcePath
                //只保存对应的位图信息
                EditorUtil.saveStepItemBitmap(data, layer.bitmap, currentPath, 1)
                EditorUtil.saveStepItemBitmap(data, layer.sourceBitmap, sourcePath, 0)
            }

            is CutoutLayer, is AddLayer, is CImageLayer, is LocalEditLayer -> {
                data.bitmap = currentPath
                data.maskBitmap = maskPath
                data.sourceBitmap = sourcePath
                //只保存对应的位图信息
                EditorUtil.saveStepItemBitmap(data, layer.bitmap, currentPath, 1)
                EditorUtil.saveStepItemBitmap(data, layer.maskBitmap, maskPath, 2)
                EditorUtil.saveStepItemBitmap(data, layer.sourceBitmap, sourcePath, 0)
            }
        }
        return data
    }

    /**
     * 比较是否与另一个步骤是否相同
     * @param stepItem StepItem
     * @return 结果
     */
    fun equals(stepItem: StepItem): Boolean {
        // This overload takes a StepItem and does not override Any.equals, so == and collections
        // do not call it.
        val stepItemLayersData = stepItem.layersData
        if (stepItemLayersData.isEmpty()) {
            return true
        } else {
            if (layersData.isEmpty()) {
                return true
            }
            // Different record counts make the steps unequal before any lookup by name.
            if (stepItemLayersData.size != layersData.size) {
                return false
            }
            var flag = true
            // Both lists are indexed by layerName. If one list holds two records with the same
            // name, the later one replaces the earlier in its map.
            val layerDataMap: HashMap<String, LayerData> = HashMap()
            for (layerData in stepItemLayersData) {
                layerDataMap[layerData.layerName] = layerData
            }
            val curLayerDataMap: HashMap<String, LayerData> = HashMap()
            for (layerData in layersData) {
                curLayerDataMap[layerData.layerName] = layerData
            }
            // List order is ignored: steps with records a,b and b,a are equal when the records
            // with matching names compare equal.
            for (layerData in stepItemLayersData) {
                flag = if (curLayerDataMap.containsKey(layerData.layerName)) {
                    // == calls LayerData's equals, so what counts as the same record is decided by
                    // that class.
                    layerData == curLayerDataMap[layerData.layerName]
                } else {
                    false
                }
                // The loop stops at the first name that is missing from this step or whose record
                // differs.
                if (!flag) {
                    break
                }
            }
            return flag
        }
    }
}
