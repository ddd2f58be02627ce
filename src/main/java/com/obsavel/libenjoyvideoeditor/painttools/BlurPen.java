/*
 * Pen whose stroke edges are softened by a NORMAL BlurMaskFilter of radius 8, added to the
 * mPenPaint that the base constructor creates.
 */
package com.obsavel.libenjoyvideoeditor.painttools;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

/**
 * Stroke with soft (blurred) edges.
 */
public class BlurPen extends PenAbstract {

    public BlurPen(int penSize, int penColor, Paint.Style style) {
        super(penSize, penColor, style);
        mPenPaint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
    }
}
