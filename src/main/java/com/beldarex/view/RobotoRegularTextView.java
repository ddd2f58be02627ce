/*
 * Text view that applies the Roboto Regular typeface to itself in every constructor, after the
 * superclass has handled the attributes.
 */
package com.beldarex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.beldarex.tool.EdLog;

/**
 * Text view in the Roboto Regular font (assets font/Roboto-Regular.ttf).
 */
public class RobotoRegularTextView extends AppCompatTextView {

    /**
     * Shared by all instances; loaded from assets on first construction and left null after a
     * failure, so a later view tries again.
     */
    private static Typeface fontFace;

    public RobotoRegularTextView(Context context) {
        super(context);
        setup(context);
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        try {
            if (fontFace == null)
                fontFace = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Regular.ttf");
            this.setTypeface(fontFace);
        } catch (RuntimeException e) {
            // On failure the view simply keeps its default typeface.
            EdLog.e("RobotoRegularTextView", e.getMessage());
        }
    }
}
