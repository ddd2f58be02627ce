package com.obsavel.libenjoyvideoeditor.paintshapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.obsavel.libenjoyvideoeditor.paintpadinterfaces.Shapable;

/**
 * Straight line from the first to the current touch point.
 */
public class Line extends ShapeAbstract {

    public Line(Shapable paintTool) {
        super(paintTool);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }
}
