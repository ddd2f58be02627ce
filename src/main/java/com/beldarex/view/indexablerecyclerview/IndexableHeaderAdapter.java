package com.beldarex.view.indexablerecyclerview;

import java.util.List;

/**
 * Rows shown above the indexed entities of an {@link IndexableLayout}.
 *
 * @param index      letter on the index bar for these rows, or null for none
 * @param indexTitle title row above them, or null for none
 * @param datas      one row per item
 */
public abstract class IndexableHeaderAdapter<T> extends AbstractHeaderFooterAdapter<T> {

    public IndexableHeaderAdapter(String index, String indexTitle, List<T> datas) {
        super(index, indexTitle, datas);
    }
}
