package com.beldarex.view.indexablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows shown above the indexed entities: one row per data item, under an optional title, with an
 * optional letter on the index bar.
 */
abstract class AbstractHeaderFooterAdapter<T> {
    private final HeaderFooterDataObservable<T> mDataSetObservable = new HeaderFooterDataObservable<>();

    private final String mIndex;
    private final String mIndexTitle;
    private final List<T> mDatas = new ArrayList<>();

    AbstractHeaderFooterAdapter(String index, String indexTitle, List<T> datas) {
        this.mIndex = index;
        this.mIndexTitle = indexTitle;
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    /**
     * The view type of these rows; it must differ from that of any other header.
     */
    public abstract int getItemViewType();

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    public String getIndex() {
        return mIndex;
    }

    public String getIndexTitle() {
        return mIndexTitle;
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void addData(T data) {
        T pre = mDatas.isEmpty() ? null : mDatas.get(mDatas.size() - 1);
        mDatas.add(data);
        mDataSetObservable.notifyAdd(isHeader(), pre, data);
    }

    public void removeData(T data) {
        if (mDatas.remove(data)) {
            mDataSetObservable.notifyRemove(isHeader(), data);
        }
    }

    /**
     * Rebinds the rows of this adapter.
     */
    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    boolean isHeader() {
        return true;
    }

    void registerDataSetObserver(HeaderFooterDataObserver<T> observer) {
        mDataSetObservable.registerObserver(observer);
    }

    void unregisterDataSetObserver(HeaderFooterDataObserver<T> observer) {
        mDataSetObservable.unregisterObserver(observer);
    }
}
