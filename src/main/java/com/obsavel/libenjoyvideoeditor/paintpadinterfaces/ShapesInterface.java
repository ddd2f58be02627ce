package com.obsavel.libenjoyvideoeditor.paintpadinterfaces;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A shape a Shapable tool draws.
 */
public interface ShapesInterface {
    void draw(Canvas canvas, Paint paint);
}
