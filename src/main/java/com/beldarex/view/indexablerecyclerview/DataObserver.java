/*
 * Empty callback hooks for change, init and listener-set events; each does nothing unless
 * overridden.
 */
package com.beldarex.view.indexablerecyclerview;

public class DataObserver {

    public void onChanged() {

    }

    public void onInited() {

    }

    public void onSetListener(int type) {

    }


}
