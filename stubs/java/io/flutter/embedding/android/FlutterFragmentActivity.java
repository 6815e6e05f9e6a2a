/*
 * Flutter embedding stand-in (the Flutter engine is a host no registry serves): the members the
 * plugins call. Messages pass as Java objects, with no byte codec; FlutterEngine.getDart() is the
 * Dart side a script or test plays.
 */
package io.flutter.embedding.android;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * A FragmentActivity that makes an engine, lets the subclass configure it, then attaches the
 * ActivityAware plugins; platform views are shown in its content.
 */
public class FlutterFragmentActivity extends FragmentActivity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        flutterEngine = new FlutterEngine(this);
        flutterEngine.setViewContainer(container);
        configureFlutterEngine(flutterEngine);
        flutterEngine.attachToActivity(this, getLifecycle());
    }

    /** Adds plugins and the like to the new engine. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        flutterEngine.destroy();
        super.onDestroy();
    }
}
