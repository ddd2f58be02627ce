/*
 * Empty hooks for adding, removing and changing header or footer data of type T.
 */
package com.beldarex.view.indexablerecyclerview;

public class HeaderFooterDataObserver<T> {

    public void onAdd(boolean isHeader, T preData, T addData) {

    }

    public void onRemove(boolean isHeader, T removeData) {

    }

    public void onChanged() {

    }

}
