/*
 * Guards a linear list against IndexOutOfBoundsException from the parent's layout and scroll code.
 * Each of onLayoutChildren, scrollVerticallyBy and scrollHorizontallyBy runs the
 * LinearLayoutManager method in a try block and logs the message through EdLog under one tag.
 * CenterLayoutManager extends this class, so its lists get the same guards.
 */
package com.beldarex.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarex.tool.EdLog;

/**
 * LinearLayoutManager that logs and drops the RecyclerView "Inconsistency detected" crash, which
 * happens when the adapter data changes while a layout pass is running.
 */
public class SafeLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = "SafeLinearLayoutManager";

    public SafeLinearLayoutManager(Context context) {
        super(context);
    }

    public SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SafeLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // A failed pass ends here without rethrowing, and the log entry is its only trace.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            EdLog.e(TAG, "onLayoutChildren: " + e.getMessage());
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollVerticallyBy(dy, recycler, state);
        } catch (IndexOutOfBoundsException e) {
            EdLog.e(TAG, "scrollVerticallyBy: " + e.getMessage());
            // Returning 0 tells RecyclerView the list moved no pixels, so a drag of dy = 40 that
            // throws leaves the list in place. Other exception types still propagate.
            return 0;
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollHorizontallyBy(dx, recycler, state);
        } catch (IndexOutOfBoundsException e) {
            EdLog.e(TAG, "scrollHorizontallyBy: " + e.getMessage());
            return 0;
        }
    }
}
