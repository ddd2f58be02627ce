/*
 * Passes each of the three IndexableAdapter events to every registered DataObserver while holding
 * the observer list's lock. The list is walked from the end, so the last observer registered hears
 * each event first.
 */
package com.beldarex.view.indexablerecyclerview;

import android.database.Observable;

/**
 * Tells the registered {@link DataObserver}s that an {@link IndexableAdapter} changed.
 */
class DataObservable extends Observable<DataObserver> {

    void notifyInited() {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onInited();
            }
        }
    }

    void notifyChanged() {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }
    }

    void notifySetListener(int type) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onSetListener(type);
            }
        }
    }
}
