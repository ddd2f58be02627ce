/*
 * Supplies the load-more footer for a list adapter. getRootView inflates a vertical or horizontal
 * layout, chosen by the orientation passed to the constructor. The four state getters each look up
 * one child of that layout by id, which lets the base class show the view that matches the current
 * load state.
 */
package com.sysalor.dazhi.mvvm.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sysalor.dazhi.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 加载更多的类
 */
public class BaseQuickLoadMoreView extends BaseLoadMoreView {
    public static final int LOAD_MORE_VERTICAL = 0;
    public static final int LOAD_MORE_HORIZONTAL = 1;
    /**
     * Indexed by orientation: index 0 (LOAD_MORE_VERTICAL) is the vertical layout and index 1
     * (LOAD_MORE_HORIZONTAL) the horizontal one, so the constants must stay in step with this
     * array's order.
     */
    private static final int[] LOAD_MORE_LAYOUT_ID = new int[]{R.layout.layout_load_more_vertical, R.layout.layout_load_more_horizontal};

    /**
     * This and getLoadEndView return the same child view, so the complete and end states share one
     * view.
     */
    @Override
    public View getLoadComplete(BaseViewHolder baseViewHolder) {
        return baseViewHolder.findView(R.id.fl_end_layout_load_more);
    }

    @Override
    public View getLoadEndView(BaseViewHolder baseViewHolder) {
        return baseViewHolder.findView(R.id.fl_end_layout_load_more);
    }

    @Override
    public View getLoadFailView(BaseViewHolder baseViewHolder) {
        return baseViewHolder.findView(R.id.fl_fail_layout_load_more);
    }

    @Override
    public View getLoadingView(BaseViewHolder baseViewHolder) {
        return baseViewHolder.findView(R.id.fl_complete_layout_load_more);
    }


    /**
     * Set once in the constructor and used only as the index into LOAD_MORE_LAYOUT_ID; any value
     * other than 0 or 1 makes getRootView throw ArrayIndexOutOfBoundsException.
     */
    private int orientation;

    public BaseQuickLoadMoreView(@LOAD_MORE_ORIENTATION int orientation) {
        this.orientation = orientation;
    }

    /**
     * Inflating with attachToRoot false applies the parent's layout params but leaves adding the
     * view to the adapter.
     */
    @Override
    public View getRootView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(LOAD_MORE_LAYOUT_ID[orientation],
                parent, false);
    }

    /**
     * Kept in source only, so it is absent at runtime; the constructor argument is not checked
     * against it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface LOAD_MORE_ORIENTATION {

    }

}
