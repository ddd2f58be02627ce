package com.beldarex.interfaces;

import android.view.View;

/**
 * What the full-screen export page shows while it works: its default view, or an ad.
 */
public interface FullScreenInterface {
    void onShowDefView();

    void onShowAdView();

    void onScrollAdView(View view);
}
