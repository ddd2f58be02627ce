/*
 * Stand-in for io.flutter.embedding.engine.FlutterEngine (the Flutter embedding is not served and
 * the real engine is native). This one holds what the app's Java/Kotlin side talks to: a
 * DartExecutor with an in-process messenger (see DartMessenger), the plugin registry, and the
 * platform-view registry. No Dart code runs.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewsController;

/** One engine: its messenger, its plugins and its platform views. */
public class FlutterEngine {

    private final DartExecutor dartExecutor;
    private final PluginRegistry pluginRegistry;
    private final PlatformViewsController platformViewsController;

    public FlutterEngine(Context context) {
        Context appContext = context.getApplicationContext();
        dartExecutor = new DartExecutor();
        platformViewsController = new PlatformViewsController();
        pluginRegistry = new PluginRegistry(appContext != null ? appContext : context, this);
    }

    /** The plugins attached to this engine. */
    public PluginRegistry getPlugins() {
        return pluginRegistry;
    }

    /** Runs Dart entrypoints and carries the engine's messenger. */
    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    /** Holds the platform-view factories registered with this engine. */
    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    /** Detaches every plugin; the engine is not used afterwards. */
    public void destroy() {
        pluginRegistry.removeAll();
    }
}
