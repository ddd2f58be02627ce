package com.beldarex.view.indexablerecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.beldarex.listener.EntityIndexable;

import java.util.List;

/**
 * The data of an {@link IndexableLayout}: the entities, and the views of the letter titles and of
 * the entity rows. The layout sorts and groups the entities itself.
 */
public abstract class IndexableAdapter<T extends EntityIndexable> {
    static final int TYPE_TITLE = Integer.MAX_VALUE;
    static final int TYPE_CONTENT = Integer.MAX_VALUE - 1;

    static final int TYPE_CLICK_CONTENT = 1;

    private final DataObservable mDataSetObservable = new DataObservable();

    private List<T> mDatas;

    private OnItemContentClickListener<T> mContentClickListener;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    /**
     * Sets the entities; the layout sorts and groups them again.
     */
    public void setDatas(List<T> datas) {
        this.mDatas = datas;
        mDataSetObservable.notifyInited();
    }

    public List<T> getItems() {
        return mDatas;
    }

    /**
     * Rebinds the rows without sorting again.
     */
    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        this.mContentClickListener = listener;
        mDataSetObservable.notifySetListener(TYPE_CLICK_CONTENT);
    }

    OnItemContentClickListener<T> getOnItemContentClickListener() {
        return mContentClickListener;
    }

    void registerDataSetObserver(DataObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * A tap on an entity row.
     */
    public interface OnItemContentClickListener<T> {
        /**
         * @param originalPosition the entity's index in the list given to setDatas
         * @param currentPosition  the row's position in the list on screen
         */
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }
}
