/*
 * Stand-in for io.flutter.plugin.platform.PlatformViewsController of the Flutter embedding (not
 * served; the real one composes native views into the engine's rendering). Here it only holds the
 * engine's registry of view factories.
 */
package io.flutter.plugin.platform;

/** The platform views of one engine. */
public class PlatformViewsController {

    private final PlatformViewRegistry registry = new PlatformViewRegistry();

    /** Where view factories are registered by view type. */
    public PlatformViewRegistry getRegistry() {
        return registry;
    }
}
