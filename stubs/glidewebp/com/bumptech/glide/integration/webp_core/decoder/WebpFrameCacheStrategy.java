/*
 * Stand-in for WebpFrameCacheStrategy of the app's Glide WebP decoder fork (package
 * com.bumptech.glide.integration.webp_core), which is not published; the upstream decoder is
 * native-only. It says how many composed frames a decoder keeps.
 */
package com.bumptech.glide.integration.webp_core.decoder;

/**
 * How many composed frame bitmaps a {@link WebpDecoder} caches; 0 caches none.
 */
public class WebpFrameCacheStrategy {
    private final int cacheSize;

    public WebpFrameCacheStrategy(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public boolean noCache() {
        return cacheSize <= 0;
    }
}
