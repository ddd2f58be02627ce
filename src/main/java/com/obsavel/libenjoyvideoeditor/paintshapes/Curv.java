/*
 * Draws the tool's whole stroke path as one free-hand curve, after the base class's draw step.
 */
package com.obsavel.libenjoyvideoeditor.paintshapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.obsavel.libenjoyvideoeditor.paintpadinterfaces.Shapable;

/**
 * Free-hand curve: the tool's whole path.
 */
public class Curv extends ShapeAbstract {

    public Curv(Shapable paintTool) {
        super(paintTool);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        // Reads getPath() rather than two points, so the curve follows every move of the stroke.
        canvas.drawPath(paintTool.getPath(), paint);
    }
}
