/*
 * Serializable holder pairing an integer id and a path with a mutable selection flag.
 */
package com.sysalor.dazhi.been

import java.io.Serializable

class AIPhotoMaterialBean(var id: Int, var path: String, var isSelect: Boolean) : Serializable {
}
