package com.beldarex.view.indexablerecyclerview;

/**
 * One row of an {@link IndexableLayout}: a title, an entity, or a header item.
 */
class EntityWrapper<T> {
    /** The index letter of the group the row belongs to. */
    String index;
    /** The text of a title row. */
    String indexTitle;
    T data;
    int itemType;
    /** The entity's index in the list given to setDatas, -1 for other rows. */
    int originalPosition = -1;
    /** The header adapter of a header row. */
    AbstractHeaderFooterAdapter<Object> headerAdapter;

    boolean isTitle() {
        return itemType == IndexableAdapter.TYPE_TITLE;
    }
}
