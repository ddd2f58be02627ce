/*
 * Draws the index strings from top to bottom in equal-height rows and turns a touch's y position
 * into one of those strings. While a finger is down or moving, each change of row shows that row
 * in bold and reports it to the listener; lifting or cancelling clears the bold row and reports
 * the end. setIndexList replaces the strings, clears the selection and asks for a new size.
 */
package com.beldarex.view.indexablerecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The column of index letters at the side of an {@link IndexableLayout}; touching a letter
 * reports it.
 */
class IndexBar extends View {
    private final List<String> mIndexList = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row currently under the finger, or -1 when there is none.
     */
    private int mSelection = -1;
    private OnIndexTouchListener mListener;

    IndexBar(Context context) {
        super(context);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    void setIndexList(List<String> indexList) {
        mIndexList.clear();
        mIndexList.addAll(indexList);
        mSelection = -1;
        requestLayout();
        invalidate();
    }

    void setOnIndexTouchListener(OnIndexTouchListener listener) {
        this.mListener = listener;
    }

    private float itemHeight() {
        // Row height is 1.4 times the font's line spacing; onMeasure, onDraw and onTouchEvent all
        // use it, so drawn rows and touch areas line up.
        return mPaint.getFontSpacing() * 1.4f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a width of two text sizes and one row per string in height; resolveSize lets
        // the parent's limits win.
        int width = (int) (mPaint.getTextSize() * 2);
        int height = (int) (itemHeight() * mIndexList.size());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        for (int i = 0; i < mIndexList.size(); i++) {
            mPaint.setFakeBoldText(i == mSelection);
            // Centres each string in its row, with ascent negative: for row height 20, ascent -10
            // and descent 3, the first baseline is (20 + 10 - 3) / 2 = 13.5.
            float baseline = itemHeight * i + (itemHeight - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(mIndexList.get(i), getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIndexList.isEmpty()) {
            return false;
        }
        // Clamped so touches above or below the bar pick the first or last string; with row height
        // 20, y = 65 gives row 3.
        int index = (int) (event.getY() / itemHeight());
        index = Math.max(0, Math.min(mIndexList.size() - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != mSelection) {
                    mSelection = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onIndexTouched(mIndexList.get(index));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSelection = -1;
                invalidate();
                if (mListener != null) {
                    mListener.onTouchEnd();
                }
                return true;
            default:
                return true;
        }
    }

    interface OnIndexTouchListener {
        void onIndexTouched(String index);

        void onTouchEnd();
    }
}
