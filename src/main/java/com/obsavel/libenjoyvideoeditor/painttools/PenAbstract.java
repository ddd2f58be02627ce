/*
 * Base pen: a touch sequence builds a smoothed Path, and draw either hands the pen paint to the
 * current shape or strokes the path itself. touchDown resets the path and both points. touchMove
 * extends the path with quadratic curves once the finger has moved far enough, and touchUp ends it
 * with a line to the last point. Shapes read the first and current points through the Shapable
 * getters, and these are the same objects, updated in place.
 */
package com.obsavel.libenjoyvideoeditor.painttools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.obsavel.libenjoyvideoeditor.paintpadinterfaces.Shapable;
import com.obsavel.libenjoyvideoeditor.paintpadinterfaces.ShapesInterface;
import com.obsavel.libenjoyvideoeditor.paintpadinterfaces.ToolInterface;

/**
 * Base of the pens: follows the stroke's path and draws it through the current shape (the path
 * itself when no shape is set). A stroke counts once it moved at least TOUCH_TOLERANCE pixels.
 */
abstract class PenAbstract implements ToolInterface, Shapable {
    /**
     * A move counts only if it differs by at least this many pixels on either axis from the last
     * accepted point.
     */
    private static final float TOUCH_TOLERANCE = 4f;

    protected final Paint mPenPaint;
    protected final Path mPath = new Path();
    protected ShapesInterface currentShape;
    protected int penSize;
    protected Paint.Style style;
    private final PointF firstPoint = new PointF();
    private final PointF currentPoint = new PointF();
    private boolean hasDraw;

    PenAbstract(int penSize, int penColor, Paint.Style style) {
        this.penSize = penSize;
        this.style = style;
        mPenPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPenPaint.setColor(penColor);
        mPenPaint.setStyle(style);
        mPenPaint.setStrokeWidth(penSize);
        mPenPaint.setStrokeJoin(Paint.Join.ROUND);
        mPenPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void setShap(ShapesInterface shape) {
        currentShape = shape;
    }

    @Override
    public PointF getFirstPoint() {
        return firstPoint;
    }

    @Override
    public PointF getCurrentPoint() {
        return currentPoint;
    }

    @Override
    public Path getPath() {
        return mPath;
    }

    @Override
    public void touchDown(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        firstPoint.set(x, y);
        currentPoint.set(x, y);
    }

    @Override
    public void touchMove(float x, float y) {
        float dx = Math.abs(x - currentPoint.x);
        float dy = Math.abs(y - currentPoint.y);
        // Smaller moves are dropped, so currentPoint stays at the last accepted point and the
        // distance builds up: starting from x 0, moves to 2 and then 5 accept only 5.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // smooth the curve through the midpoint of the last two points
            mPath.quadTo(currentPoint.x, currentPoint.y, (x + currentPoint.x) / 2, (y + currentPoint.y) / 2);
            currentPoint.set(x, y);
            hasDraw = true;
        }
    }

    @Override
    public void touchUp(float x, float y) {
        mPath.lineTo(x, y);
        currentPoint.set(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        // With a shape set, the path is ignored, and the shape draws from the first point to the
        // current point with this paint.
        if (currentShape != null) {
            currentShape.draw(canvas, mPenPaint);
        } else {
            canvas.drawPath(mPath, mPenPaint);
        }
    }

    @Override
    public boolean hasDraw() {
        return hasDraw;
    }
}
