/*
 * Serializable font choice that pairs a Typeface with its id, resource path and type, and a VIP
 * flag. The defaults describe the built-in default typeface.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.model

import android.graphics.Typeface

import java.io.Serializable

class TypefaceData(
    var typeface: Typeface = Typeface.DEFAULT,
    //字体id
    var typefaceId: String = DEFAULT_TYPEFACE_ID,
    //字体资源路径
    var resourcePath: String = "",
    //字体路径类型
    var resourceType: Int = -1,
    //是否为VIP字体
    var isVip: Boolean = false
) : Serializable {
    companion object {
        const val DEFAULT_TYPEFACE_ID = "fontdefault0001"
    }
}
