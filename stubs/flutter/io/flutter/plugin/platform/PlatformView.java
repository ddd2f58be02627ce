/*
 * Stand-in for io.flutter.plugin.platform.PlatformView of the Flutter embedding (not served; needs
 * the native engine). A native view that the Dart UI embeds.
 */
package io.flutter.plugin.platform;

import android.view.View;

/** A native view shown inside the Dart UI. */
public interface PlatformView {

    /** The view to embed. */
    View getView();

    /** Called when the view is removed; release what it holds. */
    void dispose();
}
