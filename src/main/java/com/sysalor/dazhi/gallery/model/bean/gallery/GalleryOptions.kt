/*
 * Serializable set of gallery options: a detail-icon flag, clicked position and tools function
 * name.
 */
package com.sysalor.dazhi.gallery.model.bean.gallery

import java.io.Serializable

data class GalleryOptions(
    var showEnterDetailIcon: Boolean = false,
    var clickPos: Int = 0,
    var toolsFunction: String = ""
) : Serializable
