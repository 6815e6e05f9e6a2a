/*
 * The Flutter screen. After the default engine setup, its engine gets the terminal plugin, the web
 * plugin's shared instance (initialised in CabinetApplication) and the scan plugin.
 */
package com.example.cabinet

import com.elroro.terminal.flutter_terminal.TerminalPlugin
import com.jt.express.web.JtWebViewPlugin
import com.zenvetix.scan_plugin.ScanPlugin
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine

/**
 * The Flutter screen: its engine gets the terminal, web and scan plugins.
 */
class MainActivity : FlutterFragmentActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(TerminalPlugin())
        flutterEngine.plugins.add(JtWebViewPlugin.instance)
        flutterEngine.plugins.add(ScanPlugin())
    }
}
