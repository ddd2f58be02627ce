package com.obsavel.libenjoyvideoeditor.paintshapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.obsavel.libenjoyvideoeditor.paintpadinterfaces.Shapable;

/**
 * Square from the first touch point towards the current one, its side the longer of the drag's
 * width and height.
 */
public class Square extends ShapeAbstract {

    public Square(Shapable paintTool) {
        super(paintTool);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        float side = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        float right = x2 >= x1 ? x1 + side : x1 - side;
        float bottom = y2 >= y1 ? y1 + side : y1 - side;
        canvas.drawRect(Math.min(x1, right), Math.min(y1, bottom), Math.max(x1, right), Math.max(y1, bottom), paint);
    }
}
