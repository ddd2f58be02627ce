/*
 * Checks that the Flutter host registers a platform-view factory for GALLERY_VIEW_TYPE, that
 * gallery_plugin answers cacheGalleryView exactly once with success, and that the factory then
 * builds a view holding the tab layout and the view pager. The call is injected through the host
 * engine's messenger as if Dart had sent it.
 */
package com.sysalor.dazhi.gallery.plugins

import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.sysalor.dazhi.R
import com.sysalor.dazhi.mvvm.ui.activity.FlutterActivity
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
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
        // The !! fails the test when no factory is registered under that type.
        val factory = engine.platformViewsController.registry.getFactory(FlutterActivity.GALLERY_VIEW_TYPE)!!

        // Collects every reply, so the assertion catches both a missing answer and a second one.
        val answers = mutableListOf<Any?>()
        (engine.dartExecutor.binaryMessenger as DartMessenger)
            .sendFromDart("gallery_plugin", MethodCall("cacheGalleryView", true), object : MethodChannel.Result {
                override fun success(result: Any?) {
                    answers.add("success")
                }

                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                    answers.add("error $errorCode")
                }

                override fun notImplemented() {
                    answers.add("notImplemented")
                }
            })
        // Dart awaits the call: it is answered once.
        assertEquals(listOf("success"), answers)
        // View id 1 with no creation arguments; the !! fails if the factory returns no view.
        val view = factory.create(activity, 1, null).view!!

        assertNotNull(view.findViewById<TabLayout>(R.id.tab_layout))
        assertNotNull(view.findViewById<ViewPager2>(R.id.view_pager2))
    }
}
