package com.obsavel.libenjoyvideoeditor.paintshapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.obsavel.libenjoyvideoeditor.paintpadinterfaces.Shapable;
import com.obsavel.libenjoyvideoeditor.paintpadinterfaces.ShapesInterface;

/**
 * Base of the shapes: draw() takes the tool's first touch point as (x1, y1) and its current one as
 * (x2, y2); subclasses draw between them.
 */
public abstract class ShapeAbstract implements ShapesInterface {
    protected final Shapable paintTool;
    protected float x1;
    protected float y1;
    protected float x2;
    protected float y2;

    public ShapeAbstract(Shapable paintTool) {
        this.paintTool = paintTool;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        PointF first = paintTool.getFirstPoint();
        PointF current = paintTool.getCurrentPoint();
        x1 = first.x;
        y1 = first.y;
        x2 = current.x;
        y2 = current.y;
    }
}
