/*
 * Draws an oval inside the box spanned by the two touch points, whichever corner the drag started
 * from.
 */
package com.obsavel.libenjoyvideoeditor.paintshapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.obsavel.libenjoyvideoeditor.paintpadinterfaces.Shapable;

/**
 * Oval inside the box spanned by the two touch points.
 */
public class Oval extends ShapeAbstract {

    public Oval(Shapable paintTool) {
        super(paintTool);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        // min and max order the corners, so the RectF is never inverted. For example, a drag from
        // (100, 80) to (20, 40) gives left 20, top 40, right 100 and bottom 80.
        canvas.drawOval(new RectF(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2)), paint);
    }
}
