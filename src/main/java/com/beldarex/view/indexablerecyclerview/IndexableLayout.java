/*
 * Builds an indexed list inside a frame: a RecyclerView fills the frame, an IndexBar sits at the
 * end edge, and a square overlay in the centre shows the touched letter. Each time the entity
 * adapter's data is set, or a header adapter adds or removes an item, rebuild turns the header
 * items and the sorted entities into one flat list of EntityWrapper rows for RealAdapter and
 * refreshes the bar's letters. Touching a letter scrolls to the first row carrying it; plain
 * change notices only rebind the rows without regrouping them.
 */
package com.beldarex.view.indexablerecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarex.listener.EntityIndexable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A list that sorts its entities by the first letter of {@link EntityIndexable#getFieldIndexBy()},
 * shows a title row above each letter's group, puts header rows on top, and has an index bar at
 * the side that jumps to a letter.
 */
public class IndexableLayout extends FrameLayout {
    /** The group of entities whose text does not start with a letter A-Z. */
    static final String INDEX_SIGN = "#";

    private final RecyclerView mRecy;
    private final IndexBar mIndexBar;
    private final TextView mCenterOverlay;

    private RealAdapter mRealAdapter;
    private IndexableAdapter mIndexableAdapter;
    /**
     * Header adapters in the order they were added, which is also the order of their rows at the
     * top.
     */
    private final List<AbstractHeaderFooterAdapter<Object>> mHeaderAdapters = new ArrayList<>();

    /**
     * The caller's choice; rebuild still hides the bar when there are no letters.
     */
    private boolean mIndexBarVisible = true;

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRecy = new RecyclerView(context);
        mRecy.setVerticalScrollBarEnabled(false);
        mRecy.setOverScrollMode(View.OVER_SCROLL_NEVER);
        addView(mRecy, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Added after the list and before the overlay, so the frame draws the bar over the list
        // and the overlay over both.
        mIndexBar = new IndexBar(context);
        addView(mIndexBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        // Each newly touched letter appears in the overlay and scrolls the list; lifting the
        // finger hides the overlay.
        mIndexBar.setOnIndexTouchListener(new IndexBar.OnIndexTouchListener() {
            @Override
            public void onIndexTouched(String index) {
                mCenterOverlay.setText(index);
                mCenterOverlay.setVisibility(VISIBLE);
                scrollToIndex(index);
            }

            @Override
            public void onTouchEnd() {
                mCenterOverlay.setVisibility(GONE);
            }
        });

        mCenterOverlay = new TextView(context);
        mCenterOverlay.setTextColor(Color.WHITE);
        mCenterOverlay.setBackgroundColor(0x99000000);
        mCenterOverlay.setGravity(Gravity.CENTER);
        mCenterOverlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        int size = (int) (72 * context.getResources().getDisplayMetrics().density);
        mCenterOverlay.setVisibility(GONE);
        addView(mCenterOverlay, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecy.setLayoutManager(layoutManager);
    }

    /**
     * Sets the entities' adapter; the layout regroups whenever its data is set.
     */
    @SuppressWarnings("unchecked")
    public <T extends EntityIndexable> void setAdapter(final IndexableAdapter<T> adapter) {
        // Only the first adapter is kept; later calls return without effect.
        if (mIndexableAdapter != null) {
            return;
        }
        this.mIndexableAdapter = adapter;
        mRealAdapter = new RealAdapter<T>();
        mRealAdapter.setIndexableAdapter(adapter);
        mRecy.setAdapter(mRealAdapter);
        // setDatas regroups through rebuild, while notifyDataSetChanged only rebinds the current
        // rows.
        adapter.registerDataSetObserver(new DataObserver() {
            @Override
            public void onInited() {
                rebuild();
            }

            @Override
            public void onChanged() {
                mRealAdapter.notifyDataSetChanged();
            }
        });
        // Builds rows now for data set before the adapter was attached, and for headers that were
        // added earlier.
        rebuild();
    }

    /**
     * Adds rows above the entities.
     */
    @SuppressWarnings("unchecked")
    public <T> void addHeaderAdapter(IndexableHeaderAdapter<T> adapter) {
        if (adapter == null) {
            return;
        }
        // Stored as Object-typed adapters so headers of any type share one list; rebuild reads
        // their items as Object.
        mHeaderAdapters.add((AbstractHeaderFooterAdapter<Object>) (AbstractHeaderFooterAdapter<?>) adapter);
        // Adding or removing one item rebuilds all rows; a full change notice only rebinds them.
        adapter.registerDataSetObserver(new HeaderFooterDataObserver<T>() {
            @Override
            public void onAdd(boolean isHeader, T preData, T addData) {
                rebuild();
            }

            @Override
            public void onRemove(boolean isHeader, T removeData) {
                rebuild();
            }

            @Override
            public void onChanged() {
                if (mRealAdapter != null) {
                    mRealAdapter.notifyDataSetChanged();
                }
            }
        });
        rebuild();
    }

    public void setIndexBarVisibility(boolean visible) {
        mIndexBarVisible = visible;
        mIndexBar.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Sorts the entities into letter groups and lays out the rows: headers first, then each
     * group's title and entities.
     */
    @SuppressWarnings("unchecked")
    private void rebuild() {
        // Until setAdapter has run there is no RealAdapter to fill, so header additions before
        // then only take effect when setAdapter calls rebuild.
        if (mRealAdapter == null) {
            return;
        }
        List<EntityWrapper> rows = new ArrayList<>();
        List<String> indexes = new ArrayList<>();
        // Header rows come first: an optional title row, then one row per item, typed with the
        // header's own view type. A header's letter joins the bar once, ahead of any entity
        // letters.
        for (AbstractHeaderFooterAdapter<Object> header : mHeaderAdapters) {
            if (header.getIndex() != null && !indexes.contains(header.getIndex())) {
                indexes.add(header.getIndex());
            }
            if (header.getIndexTitle() != null) {
                EntityWrapper title = new EntityWrapper();
                title.index = header.getIndex();
                title.indexTitle = header.getIndexTitle();
                title.itemType = IndexableAdapter.TYPE_TITLE;
                rows.add(title);
            }
            for (Object data : header.getDatas()) {
                EntityWrapper row = new EntityWrapper();
                row.index = header.getIndex();
                row.data = data;
                row.itemType = header.getItemViewType();
                row.headerAdapter = header;
                rows.add(row);
            }
        }

        // When no data has been set, only the header rows are built.
        List<EntityIndexable> datas = mIndexableAdapter.getItems();
        if (datas != null) {
            List<EntityWrapper> entities = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                EntityIndexable entity = datas.get(i);
                // Null entities are skipped, but i still counts them, so originalPosition stays
                // the position in the caller's list.
                if (entity == null) {
                    continue;
                }
                String field = entity.getFieldIndexBy();
                String index = indexOf(field);
                // Writes the raw index text into the entity through setFieldPinyinIndexBy, with
                // null stored as an empty string.
                entity.setFieldPinyinIndexBy(field == null ? "" : field);
                EntityWrapper row = new EntityWrapper();
                row.index = index;
                row.data = entity;
                row.itemType = IndexableAdapter.TYPE_CONTENT;
                row.originalPosition = i;
                entities.add(row);
            }
            // Sorted by group with "#" last, then by text ignoring case, with null treated as
            // empty; the texts "banana", "Apple", "42x" and null give Apple, banana, then null and
            // "42x" under "#".
            Collections.sort(entities, new Comparator<EntityWrapper>() {
                @Override
                public int compare(EntityWrapper a, EntityWrapper b) {
                    int byIndex = compareIndex(a.index, b.index);
                    if (byIndex != 0) {
                        return byIndex;
                    }
                    String fa = ((EntityIndexable) a.data).getFieldIndexBy();
                    String fb = ((EntityIndexable) b.data).getFieldIndexBy();
                    return (fa == null ? "" : fa).compareToIgnoreCase(fb == null ? "" : fb);
                }
            });
            // A title row is inserted before the first entity of each new group, and the group
            // joins the bar unless a header already put it there; the example above yields title
            // A, Apple, title B, banana, title #, null, 42x.
            String current = null;
            for (EntityWrapper row : entities) {
                if (!row.index.equals(current)) {
                    current = row.index;
                    EntityWrapper title = new EntityWrapper();
                    title.index = current;
                    title.indexTitle = current;
                    title.itemType = IndexableAdapter.TYPE_TITLE;
                    rows.add(title);
                    if (!indexes.contains(current)) {
                        indexes.add(current);
                    }
                }
                rows.add(row);
            }
        }
        mRealAdapter.setRows(rows);
        // The bar's letters change together with the rows, and the bar shows only when it is
        // allowed and at least one letter exists.
        mIndexBar.setIndexList(indexes);
        mIndexBar.setVisibility(mIndexBarVisible && !indexes.isEmpty() ? VISIBLE : GONE);
    }

    /** The group letter of a text: its first letter A-Z in upper case, else "#". */
    static String indexOf(String field) {
        // Null or blank text goes to "#".
        if (field == null) {
            return INDEX_SIGN;
        }
        String trimmed = field.trim();
        if (trimmed.isEmpty()) {
            return INDEX_SIGN;
        }
        // Only the first char is checked, upper-cased with English rules: "  zeta" gives "Z", and
        // "éclair" gives "#" because É is outside A-Z.
        String first = trimmed.substring(0, 1).toUpperCase(Locale.ENGLISH);
        char c = first.charAt(0);
        return c >= 'A' && c <= 'Z' ? first : INDEX_SIGN;
    }

    /** Letters in order, "#" last. */
    static int compareIndex(String a, String b) {
        if (a.equals(b)) {
            return 0;
        }
        if (INDEX_SIGN.equals(a)) {
            return 1;
        }
        if (INDEX_SIGN.equals(b)) {
            return -1;
        }
        // Two single letters from A-Z compare in alphabetical order.
        return a.compareTo(b);
    }

    @SuppressWarnings("unchecked")
    private void scrollToIndex(String index) {
        // The first row carrying the letter is used, so when a header shares a letter with
        // entities, the header row is the target.
        List<EntityWrapper> rows = mRealAdapter.getRows();
        for (int i = 0; i < rows.size(); i++) {
            if (index.equals(rows.get(i).index)) {
                RecyclerView.LayoutManager lm = mRecy.getLayoutManager();
                // LinearLayoutManager can put the row at the very top; other layout managers only
                // scroll it into view.
                if (lm instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) lm).scrollToPositionWithOffset(i, 0);
                } else if (lm != null) {
                    lm.scrollToPosition(i);
                }
                return;
            }
        }
    }
}
