package com.beldarex.listener;

/**
 * An entity an IndexableLayout can group by the first letter of one of its fields.
 */
public interface EntityIndexable {

    /** The text the list is sorted and grouped by. */
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    /** Receives the spelling the index was built from. */
    void setFieldPinyinIndexBy(String pinyin);
}
