/*
 * Passes header or footer adapter events to each registered observer: a full change, an added item
 * together with the item before it, or a removed item. The observer list's lock is held
 * throughout, and the list is walked from the last registered observer to the first.
 */
package com.beldarex.view.indexablerecyclerview;

import android.database.Observable;

/**
 * Tells the registered {@link HeaderFooterDataObserver}s that a header or footer adapter changed.
 */
class HeaderFooterDataObservable<T> extends Observable<HeaderFooterDataObserver<T>> {

    void notifyChanged() {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }
    }

    void notifyAdd(boolean isHeader, T preData, T addData) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onAdd(isHeader, preData, addData);
            }
        }
    }

    void notifyRemove(boolean isHeader, T removeData) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onRemove(isHeader, removeData);
            }
        }
    }
}
