/*
 * Hands Flutter a new GalleryView for every platform-view request; the context, view id and
 * creation arguments go unused.
 */
package com.sysalor.dazhi.gallery.plugins

import android.content.Context

import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class GalleryViewFactory : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        return GalleryView()
    }
}
