/*
 * A layer that draws nothing and only adds its fixed name to the editor's layerNames.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer

import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView

class EmptyLayer(var editorView: EditorView) : Layer() {
    override var layerName = "EmptyLayer"

    init {
        editorView.layerNames.add(layerName)
    }
}
