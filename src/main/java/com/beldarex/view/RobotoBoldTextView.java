/*
 * A text view whose first successful load of Roboto Bold from the assets is cached in a static
 * field and shared by every later instance. If loading throws a RuntimeException, it is logged
 * through EdLog, the field stays null and the next instance tries again.
 */
package com.beldarex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.beldarex.tool.EdLog;

public class RobotoBoldTextView extends AppCompatTextView {

    private static Typeface fontFace;

    public RobotoBoldTextView(Context context) {
        super(context);
        setup(context);
    }

    public RobotoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public RobotoBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        try {
            if (fontFace == null)
                fontFace = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Bold.ttf");
            this.setTypeface(fontFace);
        } catch (RuntimeException e) {
            EdLog.e("RobotoBoldTextView", e.getMessage());
        }
    }
}
