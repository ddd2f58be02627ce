/*
 * Static factories that hand out the Safe subclasses of RecyclerView's linear, grid and staggered
 * layout managers, plus CenterLayoutManager, in place of the stock classes. Each overload forwards
 * its arguments unchanged to the matching constructor, so callers only pick the shape of the list
 * here.
 */
package com.beldarex.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * <p/>
 * Description: manager的兼容
 */
public class LayoutManagerCompact {
    /**
     * The declared return type is the stock LinearLayoutManager, so members of
     * SafeLinearLayoutManager itself need a cast.
     */
    public static LinearLayoutManager newLinear(Context context) {
        return new SafeLinearLayoutManager(context);
    }

    public static LinearLayoutManager newLinear(Context context, int orientation, boolean reverseLayout) {
        return new SafeLinearLayoutManager(context, orientation, reverseLayout);
    }

    /**
     * Takes the attribute-set arguments, for construction from XML attributes.
     */
    public static GridLayoutManager newGrid(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return new SafeGridLayoutManager(context, attrs, defStyleAttr, defStyleRes);
    }

    public static GridLayoutManager newGrid(Context context, int spanCount) {
        return new SafeGridLayoutManager(context, spanCount);
    }

    public static GridLayoutManager newGrid(Context context, int spanCount, int orientation, boolean reverseLayout) {
        return new SafeGridLayoutManager(context, spanCount, orientation, reverseLayout);
    }

    public static StaggeredGridLayoutManager newStagger(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return new SafeStaggeredGridLayoutManager(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Needs no Context, mirroring StaggeredGridLayoutManager's spanCount and orientation
     * constructor.
     */
    public static StaggeredGridLayoutManager newStagger(int spanCount, int orientation) {
        return new SafeStaggeredGridLayoutManager(spanCount, orientation);
    }

    /**
     * Unlike the others, these return CenterLayoutManager itself, so its own members are reachable
     * without a cast.
     */
    public static CenterLayoutManager newCenterLinear(Context context) {
        return new CenterLayoutManager(context);
    }

    public static CenterLayoutManager newCenterLinear(Context context, int orientation, boolean reverseLayout) {
        return new CenterLayoutManager(context, orientation, reverseLayout);
    }

    public static CenterLayoutManager newCenterLinear(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return new CenterLayoutManager(context, attrs, defStyleAttr, defStyleRes);
    }
}
