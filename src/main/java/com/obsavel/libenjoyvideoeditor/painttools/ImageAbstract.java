/*
 * Stamps material bitmaps along a stroke. touchDown starts a fresh stamp list at the touch point,
 * and touchMove adds a stamp only once the finger is at least penSize pixels from the last stamp.
 * draw places each stamp as a penSize square centred on its point, cycling through the bitmaps.
 * The first point, the current point and a line path are also kept for the Shapable side, where
 * shapes read them.
 */
package com.obsavel.libenjoyvideoeditor.painttools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.obsavel.libenjoyvideoeditor.paintpadinterfaces.Shapable;
import com.obsavel.libenjoyvideoeditor.paintpadinterfaces.ShapesInterface;
import com.obsavel.libenjoyvideoeditor.paintpadinterfaces.ToolInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the material tools: stamps the material bitmaps, in turn and penSize wide, along the
 * stroke, one stamp every penSize pixels.
 */
public abstract class ImageAbstract implements ToolInterface, Shapable {
    protected ShapesInterface currentShape;
    protected int penSize;
    protected Paint.Style style;
    protected final Paint mPaint;
    private final List<Bitmap> bitmapList;
    private final ArrayList<PointF> stamps = new ArrayList<>();
    private final Path mPath = new Path();
    private final PointF firstPoint = new PointF();
    private final PointF currentPoint = new PointF();

    public ImageAbstract(int penSize, int penColor, Paint.Style style, List<Bitmap> bitmapList) {
        // Clamped to at least 1, so the spacing test and the stamp square never use a zero or
        // negative size.
        this.penSize = Math.max(1, penSize);
        this.style = style;
        this.bitmapList = bitmapList;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPaint.setColor(penColor);
        mPaint.setStyle(style);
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
        stamps.clear();
        mPath.reset();
        mPath.moveTo(x, y);
        firstPoint.set(x, y);
        currentPoint.set(x, y);
        stamps.add(new PointF(x, y));
    }

    @Override
    public void touchMove(float x, float y) {
        // touchDown must come first, because it leaves one stamp in the list; without it, get(size
        // - 1) has no element.
        PointF last = stamps.get(stamps.size() - 1);
        // Distance is measured from the last stamp, not from the last touch: with penSize 20,
        // moves to x+8, x+15 and x+21 add a stamp only at x+21.
        if (Math.hypot(x - last.x, y - last.y) >= penSize) {
            stamps.add(new PointF(x, y));
        }
        mPath.lineTo(x, y);
        currentPoint.set(x, y);
    }

    @Override
    public void touchUp(float x, float y) {
        currentPoint.set(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmapList == null || bitmapList.isEmpty()) {
            return;
        }
        float half = penSize / 2f;
        for (int i = 0; i < stamps.size(); i++) {
            // The index modulo the list size cycles through the bitmaps: with three bitmaps,
            // stamps 0 to 4 use bitmaps 0, 1, 2, 0, 1.
            Bitmap bitmap = bitmapList.get(i % bitmapList.size());
            if (bitmap == null || bitmap.isRecycled()) {
                continue;
            }
            PointF p = stamps.get(i);
            canvas.drawBitmap(bitmap, null, new RectF(p.x - half, p.y - half, p.x + half, p.y + half), mPaint);
        }
    }

    @Override
    public boolean hasDraw() {
        return !stamps.isEmpty() && bitmapList != null && !bitmapList.isEmpty();
    }
}
