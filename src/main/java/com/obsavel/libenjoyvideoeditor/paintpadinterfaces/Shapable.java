package com.obsavel.libenjoyvideoeditor.paintpadinterfaces;

import android.graphics.Path;
import android.graphics.PointF;

/**
 * A paint tool that draws its stroke as a shape: the shape reads the tool's first and current
 * touch points (or its whole path) when it draws.
 */
public interface Shapable {
    void setShap(ShapesInterface shape);

    PointF getFirstPoint();

    PointF getCurrentPoint();

    /** The path of the stroke so far. */
    Path getPath();
}
