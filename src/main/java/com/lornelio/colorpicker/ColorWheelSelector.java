/*
 * Custom view that draws one bitmap, decoded from a drawable resource when the view is built,
 * scaled into a square centred on a current point. setCurrentPoint moves that square and asks for
 * a redraw. setSelectorRadiusPx only changes the square's half-width, which shows on the next
 * draw.
 */
package com.lornelio.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorWheelSelector extends View {

    /**
     * Half the side of the drawn square, in pixels; the default 54 gives a 108 px square.
     */
    private float selectorRadiusPx = 54.0f;
    private PointF currentPoint = new PointF();
    protected Bitmap selectorImage = null;

    public ColorWheelSelector(Context context) {
        this(context, null);
    }

    public ColorWheelSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ColorWheelSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Decoded once here and reused on every draw, so onDraw does no decoding.
        selectorImage = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_color_choose_circle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect src = new Rect(0, 0, selectorImage.getWidth(), selectorImage.getHeight());
        // Square of side 2 × radius around the point, e.g. point (100, 200) with radius 54 gives
        // left 46, top 146, right 154, bottom 254.
        RectF dst = new RectF(this.currentPoint.x - selectorRadiusPx, this.currentPoint.y - selectorRadiusPx, this
                .currentPoint.x + selectorRadiusPx, this.currentPoint.y + selectorRadiusPx);
        canvas.drawBitmap(selectorImage, src, dst, null);
    }

    /**
     * Does not invalidate, so the new size appears only when something else triggers a redraw.
     */
    public void setSelectorRadiusPx(float selectorRadiusPx) {
        this.selectorRadiusPx = selectorRadiusPx;
    }

    /**
     * The PointF reference is kept as given, so later changes the caller makes to that same object
     * show on the next draw.
     */
    public void setCurrentPoint(PointF currentPoint) {
        this.currentPoint = currentPoint;
        this.invalidate();
    }
}
