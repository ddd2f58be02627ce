/*
 * Stand-in for io.flutter.plugin.platform.PlatformViewRegistry of the Flutter embedding (not
 * served; needs the native engine). Maps a view type name to the factory that builds its views, as
 * Dart asks for them by name.
 */
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

/** View type name to PlatformViewFactory. */
public class PlatformViewRegistry {

    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    /** Registers the factory of a view type; false (and nothing changes) if the type has one. */
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    /** The factory of a view type, or null. */
    public PlatformViewFactory getFactory(String viewTypeId) {
        return factories.get(viewTypeId);
    }
}
