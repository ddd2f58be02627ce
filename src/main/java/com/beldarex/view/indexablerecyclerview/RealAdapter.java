/*
 * Feeds a RecyclerView from a flat list of EntityWrapper rows, each carrying its own view type.
 * Title and content rows are created and bound by the IndexableAdapter given to
 * setIndexableAdapter, and any other type by that row's own headerAdapter. The IndexableAdapter
 * must be set before rows are shown, since creating and binding call it directly. setRows replaces
 * the whole list and redraws every row, while getRows hands out the live list itself.
 */
package com.beldarex.view.indexablerecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarex.listener.EntityIndexable;

import java.util.ArrayList;
import java.util.List;

/**
 * The RecyclerView adapter behind an {@link IndexableLayout}: header rows, then a title row and
 * the entity rows of each letter.
 */
class RealAdapter<T extends EntityIndexable> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows in display order, so an index here is an adapter position and its itemType is that
     * position's view type.
     */
    private final List<EntityWrapper<T>> mRows = new ArrayList<>();
    private IndexableAdapter<T> mAdapter;

    void setIndexableAdapter(IndexableAdapter<T> adapter) {
        this.mAdapter = adapter;
    }

    void setRows(List<EntityWrapper<T>> rows) {
        mRows.clear();
        mRows.addAll(rows);
        notifyDataSetChanged();
    }

    List<EntityWrapper<T>> getRows() {
        return mRows;
    }

    @Override
    public int getItemViewType(int position) {
        return mRows.get(position).itemType;
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == IndexableAdapter.TYPE_TITLE) {
            return mAdapter.onCreateTitleViewHolder(parent);
        }
        if (viewType == IndexableAdapter.TYPE_CONTENT) {
            final RecyclerView.ViewHolder holder = mAdapter.onCreateContentViewHolder(parent);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than when the holder is
                    // made, because the holder is reused for other rows.
                    int position = holder.getAdapterPosition();
                    IndexableAdapter.OnItemContentClickListener<T> listener = mAdapter.getOnItemContentClickListener();
                    // NO_POSITION comes while the row is being removed or laid out, and the size
                    // check covers a list that setRows has since shrunk.
                    if (listener == null || position == RecyclerView.NO_POSITION || position >= mRows.size()) {
                        return;
                    }
                    EntityWrapper<T> row = mRows.get(position);
                    // The listener gets both the row's originalPosition and its place among all
                    // rows, titles and headers included.
                    listener.onItemClick(v, row.originalPosition, position, row.data);
                }
            });
            return holder;
        }
        // A header type is served by the first row that has it and a headerAdapter, so each header
        // type should map to a single header adapter.
        for (EntityWrapper<T> row : mRows) {
            if (row.headerAdapter != null && row.itemType == viewType) {
                return row.headerAdapter.onCreateContentViewHolder(parent);
            }
        }
        throw new IllegalStateException("No header adapter for view type " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        EntityWrapper<T> row = mRows.get(position);
        if (row.itemType == IndexableAdapter.TYPE_TITLE) {
            mAdapter.onBindTitleViewHolder(holder, row.indexTitle);
        } else if (row.itemType == IndexableAdapter.TYPE_CONTENT) {
            mAdapter.onBindContentViewHolder(holder, row.data);
        } else if (row.headerAdapter != null) {
            // Read through the wildcard: a header's data is not an entity.
            Object data = ((EntityWrapper<?>) row).data;
            // A row whose type is neither title nor content and has no headerAdapter is left
            // unbound.
            row.headerAdapter.onBindContentViewHolder(holder, data);
        }
    }
}
