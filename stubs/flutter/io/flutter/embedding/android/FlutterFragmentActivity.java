/*
 * Stand-in for io.flutter.embedding.android.FlutterFragmentActivity of the Flutter embedding (not
 * served; the real one renders the Dart UI with the native Flutter engine). It does what the host
 * side of the real activity does for its subclass: onCreate builds a FlutterEngine, starts its
 * default Dart entrypoint and hands it to configureFlutterEngine, where the app adds its plugins;
 * onDestroy destroys the engine, which detaches the plugins. No Dart UI is shown.
 */
package io.flutter.embedding.android;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

/** A FragmentActivity that owns one FlutterEngine for its lifetime. */
public class FlutterFragmentActivity extends FragmentActivity {

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        configureFlutterEngine(flutterEngine);
    }

    /** Called once the engine exists, so a subclass can add its plugins. Does nothing here. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** The engine built in onCreate; null before onCreate and after onDestroy. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flutterEngine != null) {
            flutterEngine.destroy();
            flutterEngine = null;
        }
    }
}
