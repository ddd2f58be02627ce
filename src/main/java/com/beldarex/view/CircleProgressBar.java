/*
 * Draws a progress pie: a thin white ring and, inside it, a white wedge that starts at twelve
 * o'clock and sweeps clockwise by the share set with setProgress. setProgress clamps the value and
 * invalidates, so the next onDraw uses it.
 */
package com.beldarex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pie showing a download's progress: a ring with the done part filled clockwise from the top.
 */
public class CircleProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(1.5f * density);
        ringPaint.setColor(Color.WHITE);
        piePaint.setStyle(Paint.Style.FILL);
        piePaint.setColor(Color.WHITE);
    }

    /**
     * @param progress 0 to 100; values outside are clamped
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        // Side of the largest square that fits inside the padding; the pie is drawn in this
        // square, centred along the longer axis.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // Inset by half the stroke because the ring's line is centred on the oval's edge; the
        // inset keeps the whole line inside the square.
        oval.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);
        canvas.drawOval(oval, ringPaint);
        // Shrinking by 1.5 strokes from the ring's centre line leaves a gap one stroke wide
        // between the ring's inner edge and the pie.
        oval.inset(stroke * 1.5f, stroke * 1.5f);
        // -90 degrees is the top, and with useCenter true the arc closes through the centre as a
        // wedge; progress 25 gives a 90 degree sweep, the quarter from top to right.
        canvas.drawArc(oval, -90, 360f * progress / 100f, true, piePaint);
    }
}
