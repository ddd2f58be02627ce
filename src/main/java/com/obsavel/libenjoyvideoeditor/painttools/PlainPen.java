package com.obsavel.libenjoyvideoeditor.painttools;

import android.graphics.Paint;

/**
 * Plain stroke in the pen colour.
 */
public class PlainPen extends PenAbstract {

    public PlainPen(int penSize, int penColor, Paint.Style style) {
        super(penSize, penColor, style);
    }
}
