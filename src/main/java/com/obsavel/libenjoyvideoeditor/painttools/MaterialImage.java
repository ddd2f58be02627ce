/*
 * Image-based paint tool whose short constructor defaults to stroke style and a null bitmap list,
 * passing all settings to ImageAbstract.
 */
package com.obsavel.libenjoyvideoeditor.painttools;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.obsavel.libenjoyvideoeditor.paintpadinterfaces.ToolInterface;

import java.util.List;

public class MaterialImage extends ImageAbstract implements ToolInterface {

	public MaterialImage(int penSize, int penColor) {
		this(penSize, penColor, Paint.Style.STROKE, null);
	}

	public MaterialImage(int penSize, int penColor, Paint.Style style, List<Bitmap> bitmapList) {
		super(penSize, penColor, style,bitmapList);
	}

	@Override
	public String toString() {
		// Reports the current shape, whether anything has been drawn, pen size and style on one
		// tab-separated line.
		return "\tplainPen: " + "\tshap: " + currentShape + "\thasDraw: " + hasDraw() + "\tsize: " + penSize
				+ "\tstyle:" + style;
	}

}
