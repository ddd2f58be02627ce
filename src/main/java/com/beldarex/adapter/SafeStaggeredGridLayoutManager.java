/*
 * Lets a staggered grid go on after an IndexOutOfBoundsException thrown during layout:
 * onLayoutChildren runs the parent's pass in a try block and logs the message through EdLog.
 * Scroll calls go straight to StaggeredGridLayoutManager.
 */
package com.beldarex.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.beldarex.tool.EdLog;

/**
 * StaggeredGridLayoutManager that logs and drops the RecyclerView "Inconsistency detected" crash.
 */
public class SafeStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    private static final String TAG = "SafeStaggeredGridLayoutManager";

    public SafeStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SafeStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only IndexOutOfBoundsException is caught, so any other exception from the pass still
            // propagates.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            EdLog.e(TAG, "onLayoutChildren: " + e.getMessage());
        }
    }
}
