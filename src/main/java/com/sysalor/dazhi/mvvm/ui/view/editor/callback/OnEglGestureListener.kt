/*
 * Callbacks for editor gestures: a touch-down, then translation, scale and rotation values passed
 * as floats.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.callback

interface OnEglGestureListener {
    /**
     * 点下去
     */
    fun onDown()

    /**
     * 平移
     */
    fun onTranslate(tx: Float, ty: Float)

    /**
     * 缩放
     */
    fun onScale(scale: Float)

    /**
     * 旋转
     */
    fun onRotate(angle: Float)
}
