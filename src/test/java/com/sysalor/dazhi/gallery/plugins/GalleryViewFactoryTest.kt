package com.sysalor.dazhi.gallery.plugins

import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.sysalor.dazhi.R
import com.sysalor.dazhi.mvvm.ui.activity.FlutterActivity
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GalleryViewFactoryTest {

    @Test
    fun theEngineBuildsTheGalleryViewThatDartHadCached() {
        val activity = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
        val engine = activity.flutterEngine!!
        val factory = engine.platformViewsController.registry.getFactory(FlutterActivity.GALLERY_VIEW_TYPE)!!

        (engine.dartExecutor.binaryMessenger as DartMessenger)
            .sendFromDart("gallery_plugin", MethodCall("cacheGalleryView", true), null)
        val view = factory.create(activity, 1, null).view!!

        assertNotNull(view.findViewById<TabLayout>(R.id.tab_layout))
        assertNotNull(view.findViewById<ViewPager2>(R.id.view_pager2))
    }
}
