/*
 * Erases by stroking a smoothed touch path with a CLEAR transfer mode, so the pixels under the
 * stroke become transparent on the canvas it draws into. touchDown starts a new path, touchMove
 * adds quadratic segments through midpoints, touchUp ends with a straight line, and draw strokes
 * the whole path on each call.
 */
package com.obsavel.libenjoyvideoeditor.painttools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.obsavel.libenjoyvideoeditor.paintpadinterfaces.ToolInterface;

/**
 * Clears the pixels under the stroke.
 */
public class Eraser implements ToolInterface {
    private final Paint mEraserPaint;
    private final Path mPath = new Path();
    private float mLastX;
    private float mLastY;
    private boolean hasDraw;

    public Eraser(int eraserSize) {
        mEraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mEraserPaint.setStyle(Paint.Style.STROKE);
        mEraserPaint.setStrokeWidth(eraserSize);
        mEraserPaint.setStrokeJoin(Paint.Join.ROUND);
        mEraserPaint.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR sets the covered pixels to transparent whatever the paint colour is, which is why
        // no colour is set.
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(mPath, mEraserPaint);
    }

    @Override
    public void touchDown(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mLastX = x;
        mLastY = y;
    }

    @Override
    public void touchMove(float x, float y) {
        // A repeated identical point adds no segment and does not count as drawing.
        if (x != mLastX || y != mLastY) {
            mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
            mLastX = x;
            mLastY = y;
            hasDraw = true;
        }
    }

    @Override
    public void touchUp(float x, float y) {
        mPath.lineTo(x, y);
    }

    @Override
    public boolean hasDraw() {
        return hasDraw;
    }
}
