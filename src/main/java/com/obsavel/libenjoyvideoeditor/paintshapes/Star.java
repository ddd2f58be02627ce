/*
 * Draws a five-pointed star as one closed path fitted to the rectangle from (x1, y1) to (x2, y2),
 * using the paint it is given.
 */
package com.obsavel.libenjoyvideoeditor.paintshapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.obsavel.libenjoyvideoeditor.paintpadinterfaces.Shapable;

/**
 * ClassName: Star  
 * 类描述类用来绘制五角星
 *
 */
public class Star extends ShapeAbstract {
	
	public Star(Shapable paintTool) {
		super(paintTool);
	}

	/**
	 * (使用这个方法 来绘制形状)
	 */
	@Override
	public void draw(Canvas canvas, Paint paint) {
		super.draw(canvas, paint);
		// Width or height goes negative when the end point lies left of or above the start; the
		// same fractions then mirror the star.
		float width = x2 - x1;
		float height = y2 - y1;
		Path paths = new Path();
		paths.moveTo(x1 + width / 2, y1);
		// Vertices alternate inner notch and outer tip; with width 100, this notch sits at x1 +
		// 61.803.
		paths.lineTo(x1 + width * 0.61803f, y1 + height * 0.3630f);
		paths.lineTo(x2, y1 + height * 0.3630f);
		paths.lineTo(x1 + width * 0.6910f, y1 + height * 0.58778f);
		paths.lineTo(x1 + width * 0.86327f, y2);
		paths.lineTo(x1 + width / 2, y1 + height * 0.7360f);
		paths.lineTo(x1 + width * 0.1367f, y2);
		paths.lineTo(x1 + width * 0.3090f, y1 + height * 0.58778f);
		paths.lineTo(x1, y1 + height * 0.3630f);
		paths.lineTo(x1 + width * 0.38197f, y1 + height * 0.3630f);
		paths.lineTo(x1 + width / 2, y1);
		paths.close();
		canvas.drawPath(paths, paint);
	}

}
