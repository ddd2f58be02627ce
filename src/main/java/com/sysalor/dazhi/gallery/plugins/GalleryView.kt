/*
 * Acts as a Flutter platform view that shows the view GalleryPlugin last cached, or null if none
 * is cached or it was collected.
 */
package com.sysalor.dazhi.gallery.plugins

import android.view.View
import io.flutter.plugin.platform.PlatformView
import io.reactivex.disposables.CompositeDisposable

class GalleryView : PlatformView {
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun getView(): View? {
        return GalleryPlugin.galleryView?.get()
    }

    override fun dispose() {
        compositeDisposable.clear()
    }
}
