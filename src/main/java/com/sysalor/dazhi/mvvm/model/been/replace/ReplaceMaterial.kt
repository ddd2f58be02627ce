/*
 * Serializable replaceable material item. Its type takes one of the companion constants and
 * defaults to TYPE_ASSETS, and isSelect tracks whether it is selected.
 */
package com.sysalor.dazhi.mvvm.model.been.replace

import java.io.Serializable

data class ReplaceMaterial(
    var type: Int = TYPE_ASSETS,
    var icon: String,
    var path: String,
    var isSelect: Boolean = false
) : Serializable {

    companion object {
        const val TYPE_RES = 1
        const val TYPE_ASSETS = 2
        const val TYPE_LOCAL = 3
        const val TYPE_SERVICE = 4
    }
}
