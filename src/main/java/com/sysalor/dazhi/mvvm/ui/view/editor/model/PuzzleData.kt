/*
 * Serializable record of a puzzle piece: source and current bitmaps, a mask bitmap and a frame
 * rectangle.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.model

import android.graphics.Bitmap
import android.graphics.RectF

import java.io.Serializable

class PuzzleData(
    var sourceBitmap: Bitmap,
    var bitmap: Bitmap,
    var maskBitmap: Bitmap,
    var frameRect: RectF
) : Serializable
