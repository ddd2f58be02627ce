package com.obsavel.libenjoyvideoeditor.paintshapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.obsavel.libenjoyvideoeditor.paintpadinterfaces.Shapable;

/**
 * Circle whose diameter runs from the first to the current touch point.
 */
public class Circle extends ShapeAbstract {

    public Circle(Shapable paintTool) {
        super(paintTool);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        float radius = (float) Math.hypot(x2 - x1, y2 - y1) / 2f;
        canvas.drawCircle((x1 + x2) / 2f, (y1 + y2) / 2f, radius, paint);
    }
}
