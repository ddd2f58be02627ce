/*
 * Draws a round gauge: a blue wave fills the circle up to progressValue, a white border rings it,
 * and the percentage sits in the centre. While the view is attached to a window, a repeating
 * animator feeds waveShift and invalidates on each frame, so onDraw slides the wave sideways;
 * detaching cancels it. setProgressValue clamps and invalidates, and onDraw reads both fields to
 * build the wave path.
 */
package com.beldarex.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A round gauge filled with a moving wave up to the progress, with the percentage in the middle;
 * the export page shows its progress with it.
 */
public class WaveLoadingView extends View {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final Path wavePath = new Path();
    private int progressValue;
    /** The wave's horizontal shift, 0 to 1 of its length. */
    private float waveShift;
    private ValueAnimator waveAnimator;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(0xFF3F7CFF);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity makes the percentage text follow the user's font size setting.
        textPaint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * @param progress 0 to 100; values outside are clamped
     */
    public void setProgressValue(int progress) {
        progressValue = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgressValue() {
        return progressValue;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator is built on each attach; it runs from 0 to 1 over 1.5 seconds at a
        // constant rate and repeats without end.
        waveAnimator = ValueAnimator.ofFloat(0f, 1f);
        waveAnimator.setDuration(1500);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.setInterpolator(new LinearInterpolator());
        waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveShift = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        waveAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the frame updates, so the detached view is no longer invalidated;
        // clearing the field lets the next attach build a fresh animator.
        if (waveAnimator != null) {
            waveAnimator.cancel();
            waveAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float radius = Math.min(width, height) / 2f - borderPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        float cx = width / 2f;
        float cy = height / 2f;

        canvas.save();
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // Clipping to the circle keeps the wave fill, which is built wider than the circle, inside
        // it until restore.
        canvas.clipPath(clipPath);
        // The water line rises from the bottom of the circle to its top as progress goes 0 to 100.
        float level = cy + radius - 2 * radius * progressValue / 100f;
        // One full wave spans the diameter, and its control points sit 8% of the radius above and
        // below the water line.
        float waveLength = 2 * radius;
        float amplitude = radius * 0.08f;
        wavePath.reset();
        // The path starts one wavelength left of the circle and moves right by waveShift of a
        // wavelength; shift 1 gives the same pattern as shift 0, so the loop repeats without a
        // jump. With radius 100, startX runs from cx - 300 to cx - 100.
        float startX = cx - radius - waveLength + waveShift * waveLength;
        wavePath.moveTo(startX, level);
        // Each pass adds one crest and one trough, a whole wavelength, until the path passes one
        // wavelength beyond the circle's right edge.
        for (float x = startX; x < cx + radius + waveLength; x += waveLength) {
            wavePath.rQuadTo(waveLength / 4, -amplitude, waveLength / 2, 0);
            wavePath.rQuadTo(waveLength / 4, amplitude, waveLength / 2, 0);
        }
        // Runs down to the circle's bottom and back to the start, closing the area under the wave
        // so it can be filled.
        wavePath.lineTo(cx + radius + waveLength, cy + radius);
        wavePath.lineTo(startX, cy + radius);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();

        canvas.drawCircle(cx, cy, radius, borderPaint);
        // ascent is negative, so this baseline centres the text's glyph box on cy.
        float textY = cy - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(progressValue + "%", cx, textY, textPaint);
    }
}
