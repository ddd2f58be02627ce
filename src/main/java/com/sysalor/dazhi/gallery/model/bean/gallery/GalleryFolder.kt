/*
 * Serializable holder for one gallery folder: name, item count, a uri, bucket id and paths.
 */
package com.sysalor.dazhi.gallery.model.bean.gallery

import android.net.Uri
import java.io.Serializable

data class GalleryFolder(
    var name: String = "",
    var count: Int = 0,
    var uri: Uri? = null,
    var bucketId: String = "",
    var parentPath: String = "",
    var relativePath: String = ""
) : Serializable
