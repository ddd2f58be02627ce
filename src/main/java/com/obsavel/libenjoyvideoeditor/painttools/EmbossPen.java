package com.obsavel.libenjoyvideoeditor.painttools;

import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;

/**
 * Stroke that looks raised (embossed), lit from the top left.
 */
public class EmbossPen extends PenAbstract {

    public EmbossPen(int penSize, int penColor, Paint.Style style) {
        super(penSize, penColor, style);
        mPenPaint.setMaskFilter(new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4f, 6, 3.5f));
    }
}
