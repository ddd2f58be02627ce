package com.sysalor.dazhi.gallery.model.bean.face

import android.graphics.Bitmap
import android.graphics.Rect

/**
 * One detected face: its area in the source bitmap and the bitmap cropped to that area.
 */
data class FaceBean(val rect: Rect, val bitmap: Bitmap)
