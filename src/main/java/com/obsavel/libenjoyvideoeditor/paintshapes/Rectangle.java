/*
 * Draws an axis-aligned rectangle between the pen's first and current touch points, which the base
 * draw copies into x1, y1, x2 and y2.
 */
package com.obsavel.libenjoyvideoeditor.paintshapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.obsavel.libenjoyvideoeditor.paintpadinterfaces.Shapable;

/**
 * Rectangle with the two touch points as opposite corners.
 */
public class Rectangle extends ShapeAbstract {

    public Rectangle(Shapable paintTool) {
        super(paintTool);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        // The min and max calls order the corners, so dragging up or to the left still gives a
        // valid rectangle.
        canvas.drawRect(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), paint);
    }
}
