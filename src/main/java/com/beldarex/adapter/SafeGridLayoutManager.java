/*
 * Keeps a grid list running when a layout pass throws IndexOutOfBoundsException: onLayoutChildren
 * runs GridLayoutManager's pass in a try block and logs the message through EdLog. Scroll calls go
 * straight to GridLayoutManager.
 */
package com.beldarex.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarex.tool.EdLog;

/**
 * GridLayoutManager that logs and drops the RecyclerView "Inconsistency detected" crash.
 */
public class SafeGridLayoutManager extends GridLayoutManager {
    private static final String TAG = "SafeGridLayoutManager";

    public SafeGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SafeGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public SafeGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // When this throws, the rest of the pass is skipped and the exception is not rethrown,
            // so the log line is its only trace.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            EdLog.e(TAG, "onLayoutChildren: " + e.getMessage());
        }
    }
}
