/*
 * Stand-in for io.flutter.embedding.engine.plugins.PluginRegistry of the Flutter embedding (not
 * served; needs the native engine). Keeps an engine's plugins: add attaches a plugin at once with a
 * binding that carries the engine's messenger and the application context; the engine detaches
 * them all when it is destroyed.
 */
package io.flutter.embedding.engine.plugins;

import android.content.Context;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The plugins of one engine, one per plugin class. */
public class PluginRegistry {

    private static final String TAG = "PluginRegistry";

    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding binding;

    public PluginRegistry(Context applicationContext, FlutterEngine engine) {
        binding = new FlutterPlugin.FlutterPluginBinding(applicationContext,
                engine.getDartExecutor().getBinaryMessenger());
    }

    /** Attaches the plugin to the engine; a second plugin of the same class is ignored. */
    public void add(FlutterPlugin plugin) {
        if (plugins.containsKey(plugin.getClass())) {
            Log.w(TAG, "plugin " + plugin.getClass().getName() + " is already added, ignored");
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(binding);
    }

    /** Detaches and forgets every plugin. */
    public void removeAll() {
        List<FlutterPlugin> attached = new ArrayList<>(plugins.values());
        plugins.clear();
        for (FlutterPlugin plugin : attached) {
            plugin.onDetachedFromEngine(binding);
        }
    }
}
