/*
 * Serializable font resource record whose defaults are an empty path, type -1 and non-VIP.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.layer.data

import java.io.Serializable

class TypefaceFData(var resourcePath: String = "", var resourceType: Int = -1, var isVip: Boolean = false, var resourceId: String = "fontdefault0001") : Serializable
