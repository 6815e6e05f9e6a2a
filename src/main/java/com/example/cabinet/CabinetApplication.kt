/*
 * On start, hands the terminal plugin the app context and a lookup of the last resumed
 * FragmentActivity, which lifecycle callbacks track. It then reads the JSON settings asset and
 * initialises the web plugin's shared instance with the settings' debug flag, env, intercepted
 * message list and terminal options.
 */
package com.example.cabinet

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.elroro.terminal.flutter_terminal.TerminalPlugin
import com.google.gson.Gson
import com.jt.express.web.JtWebViewPlugin
import com.zenvetix.android.update.bean.TerminalOptionsBean
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Gives the terminal plugin its context and the resumed activity, and sets the web sandbox going
 * with the options of assets/[SETTINGS].
 */
class CabinetApplication : Application() {

    /**
     * A weak reference, so holding it here does not keep a destroyed activity reachable.
     */
    private var topActivity: WeakReference<FragmentActivity>? = null

    override fun onCreate() {
        super.onCreate()
        TerminalPlugin.initContext(this)
        // Reads the reference on each call, so it yields null once the activity is gone or
        // cleared.
        TerminalPlugin.getTopFragmentActivity = { topActivity?.get() }
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                if (activity is FragmentActivity) topActivity = WeakReference(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Cleared only when the destroyed activity is the one held.
                if (topActivity?.get() === activity) topActivity = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })

        // The asset is read whole. A missing file or key throws here, inside onCreate.
        val settings = JSONObject(assets.open(SETTINGS).bufferedReader().use { it.readText() })
        // Copies the JSON array into a list of strings.
        val intercepted = settings.getJSONArray("interceptMessageList").let { list -> List(list.length()) { list.getString(it) } }
        // The terminal options object is re-serialised and parsed by Gson into
        // TerminalOptionsBean.
        JtWebViewPlugin.instance.init(
            this, settings.getBoolean("debug"), settings.getInt("env"), intercepted,
            Gson().fromJson(settings.getJSONObject("terminalOptions").toString(), TerminalOptionsBean::class.java)
        )
    }

    companion object {
        const val SETTINGS = "cabinet_settings.json"
    }
}
