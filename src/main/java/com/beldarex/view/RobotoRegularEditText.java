/*
 * An edit text that loads Roboto Regular from the app assets in each constructor, creating a new
 * Typeface for every instance. A RuntimeException from loading, such as for a missing asset, is
 * logged through EdLog and leaves the default typeface.
 */
package com.beldarex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.beldarex.tool.EdLog;

public class RobotoRegularEditText extends AppCompatEditText {

    public RobotoRegularEditText(Context context) {
        super(context);
        setup(context);
    }

    public RobotoRegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public RobotoRegularEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        try {
            Typeface fontFace = Typeface.createFromAsset(context.getAssets(),"font/Roboto-Regular.ttf");
            this.setTypeface(fontFace);
        } catch (RuntimeException e) {
            EdLog.e("RobotoRegularEditText", e.getMessage());
        }
    }
}
