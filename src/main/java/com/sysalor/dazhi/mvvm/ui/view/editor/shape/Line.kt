/*
 * Mutable line segment given by a start point and an end point.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.shape

import android.graphics.PointF

data class Line(var startPoint: PointF, var endPoint: PointF)
