/*
 * Stand-in for io.flutter.plugins.GeneratedPluginRegistrant, the class the Flutter tool generates
 * for the Dart packages' platform plugins (the tool and the Dart project are not part of this
 * build). The app's Dart side uses no platform plugins of its own, so there is nothing to register;
 * the app adds its native plugins by hand before calling registerWith.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/** Registers the Dart packages' platform plugins with an engine: here, none. */
public final class GeneratedPluginRegistrant {

    private GeneratedPluginRegistrant() {
    }

    /** Adds every generated plugin to the engine; the list is empty. */
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
