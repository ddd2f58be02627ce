/*
 * A button that loads Roboto Medium from the app assets in each constructor, creating a new
 * Typeface for every instance. A RuntimeException from loading, such as for a missing asset, is
 * logged through EdLog and leaves the default typeface.
 */
package com.beldarex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.beldarex.tool.EdLog;

public class RobotoMediumButton extends AppCompatButton {

    public RobotoMediumButton(Context context) {
        super(context);
        setup(context);
    }

    public RobotoMediumButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public RobotoMediumButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        try {
            Typeface fontFace = Typeface.createFromAsset(context.getAssets(),"font/Roboto-Medium.ttf");
            this.setTypeface(fontFace);
        } catch (RuntimeException e) {
            EdLog.e("RobotoMediumButton", e.getMessage());
        }
    }
}
