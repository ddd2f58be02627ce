/*
 * Stand-in for io.flutter.plugin.platform.PlatformViewFactory of the Flutter embedding (not served;
 * needs the native engine). Builds the native views of one view type for the Dart UI.
 */
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

/** Creates PlatformViews of one view type. */
public abstract class PlatformViewFactory {

    private final MessageCodec<Object> createArgsCodec;

    /** createArgsCodec: the codec of the creation arguments Dart sends. */
    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
        this.createArgsCodec = createArgsCodec;
    }

    /** Creates the view with the given id; args are the creation arguments from Dart (may be null). */
    public abstract PlatformView create(Context context, int viewId, Object args);

    public final MessageCodec<Object> getCreateArgsCodec() {
        return createArgsCodec;
    }
}
