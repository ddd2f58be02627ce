/*
 * Stand-in for WebpDrawableTransformation of the app's Glide WebP decoder fork (package
 * com.bumptech.glide.integration.webp_core), which is not published. It applies a bitmap
 * transformation to the frame of a WebpDrawable.
 */
package com.bumptech.glide.integration.webp_core.decoder;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

/**
 * Transforms a {@link WebpDrawable} by transforming its frame with a bitmap transformation.
 */
public class WebpDrawableTransformation implements Transformation<WebpDrawable> {
    private final Transformation<Bitmap> wrapped;

    public WebpDrawableTransformation(Transformation<Bitmap> wrapped) {
        this.wrapped = wrapped;
    }

    @NonNull
    @Override
    public Resource<WebpDrawable> transform(@NonNull Context context, @NonNull Resource<WebpDrawable> resource,
                                            int outWidth, int outHeight) {
        Bitmap frame = resource.get().getFirstFrame();
        Resource<Bitmap> frameResource = BitmapResource.obtain(frame, Glide.get(context).getBitmapPool());
        Resource<Bitmap> transformed = wrapped.transform(context, frameResource, outWidth, outHeight);
        if (transformed.equals(frameResource)) {
            return resource;
        }
        return new SimpleResource<>(new WebpDrawable(transformed.get()));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        wrapped.updateDiskCacheKey(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WebpDrawableTransformation && wrapped.equals(((WebpDrawableTransformation) o).wrapped);
    }

    @Override
    public int hashCode() {
        return wrapped.hashCode();
    }
}
