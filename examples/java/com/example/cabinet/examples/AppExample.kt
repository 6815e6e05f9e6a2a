/*
 * Acts as the Dart side of MainActivity's Flutter engine under Robolectric, driven by a text
 * script. Each script line goes to step. A step can invoke channel methods, register Dart-side
 * answers, listen to event channels, create platform views, make page calls through the web
 * bridge, switch the network or click dialog texts. Most steps end in await, which pumps the main
 * looper and calls answerPages so native calls into web views get replies. report then prints new
 * toasts, changed dialog texts and started activities. The maps and counters keep state between
 * steps, so each reply or message is handled or printed once.
 */
package com.example.cabinet.examples

import android.app.Dialog
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.cabinet.CabinetApplication
import com.example.cabinet.MainActivity
import com.zenvetix.android.sandbox.bridge.BridgeWebView
import com.zenvetix.android.sandbox.ui.JtWebView
import io.flutter.embedding.engine.DartSide
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Plays the Dart side of the app: starts MainActivity under Robolectric, then runs a script, one
 * step a line (see README), and prints every reply, error, event, toast, dialog text and started
 * activity. Usage: AppExample <script>; the backend stand-in must be running.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = CabinetApplication::class)
class AppExample {

    /**
     * Set once in run before any step; dart and every step that touches the engine depend on it.
     */
    private lateinit var activity: MainActivity
    /**
     * Read again on each use from the activity's current engine.
     */
    private val dart: DartSide get() = activity.flutterEngine.dart
    /**
     * Platform views made by "view" steps, keyed by the id the script gave; "page" and
     * "pageLoaded" find their web view here.
     */
    private val views = HashMap<Int, View>()
    /**
     * Page function results by function name, set by pageHandler steps; the JSON text is returned
     * to the native side as written.
     */
    private val pageHandlers = HashMap<String, String>()
    /**
     * Per channel and then per method, the decoded value the Dart handler replies with. The inner
     * map is reused, so a later answer step for the same channel adds to the map the installed
     * handler already reads.
     */
    private val answers = HashMap<String, HashMap<String, Any?>>()
    /**
     * The last evaluated script already handled per web view, so one native call is answered once
     * even though answerPages runs on every loop pass.
     */
    private val seenScripts = HashMap<BridgeWebView, String>()
    /**
     * Toast count already reported, so only newer toasts are printed.
     */
    private var toasts = 0
    /**
     * Last printed text per shown dialog, used to print a dialog again only when its text changes.
     */
    private val dialogs = HashMap<Dialog, String>()

    /** Parses a JSON argument into maps, lists and values, as the Dart codec would hand them over. */
    private fun value(text: String?): Any? {
        // A missing or blank argument becomes null; for example "call ch m" invokes m with null
        // arguments.
        if (text.isNullOrBlank()) return null
        // For example '{"a":[1,2]}' becomes a HashMap whose key a maps to the ArrayList [1, 2].
        return plain(JSONTokener(text).nextValue())
    }

    /**
     * Recursively turns org.json objects and arrays into HashMap and ArrayList. Strings, numbers
     * and booleans pass through unchanged.
     */
    private fun plain(json: Any?): Any? = when (json) {
        is JSONObject -> HashMap<String, Any?>().apply { json.keys().forEach { put(it, plain(json.get(it))) } }
        is org.json.JSONArray -> ArrayList<Any?>().apply { for (i in 0 until json.length()) add(plain(json.get(i))) }
        // JSON null inside an object or array becomes a Kotlin null.
        JSONObject.NULL -> null
        else -> json
    }

    /**
     * A null reply means the callback has not run, for example when await timed out before the
     * reply arrived.
     */
    private fun show(reply: MethodChannel.Reply?) = when {
        reply == null -> "no reply yet"
        !reply.implemented -> "not implemented"
        reply.isError -> "error ${reply.errorCode} ${reply.errorMessage}"
        else -> "ok ${reply.result}"
    }

    /** Runs the main looper for up to [millis], until [done]; meanwhile the pages answer native calls. */
    private fun await(millis: Long = 10_000, done: () -> Boolean = { false }) {
        // The deadline uses wall-clock time, so millis is real time spent, not looper time.
        val end = System.currentTimeMillis() + millis
        do {
            // The looper's clock moves on with real time, so delays and gap times behave.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            // Answering inside the loop lets a native call that waits on the page finish within
            // the same await.
            answerPages()
            // The check comes after idling, so a reply posted during this pass ends the wait. The
            // loop body runs at least once even for a zero wait.
            if (done()) break
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
        // Runs once per await, after the looper has settled, not on each pass.
        report()
    }

    /** What appeared since the last step: toasts, dialogs, started activities. */
    private fun report() {
        // If several toasts appeared since the last report, only the latest one's text is printed.
        if (ShadowToast.shownToastCount() > toasts) println("  toast: ${ShadowToast.getTextOfLatestToast()}")
        toasts = ShadowToast.shownToastCount()
        // A dialog is printed when it shows, and again when its texts change (download progress, install).
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            val text = texts(dialog.window!!.decorView).joinToString(" | ")
            // put returns the previous text, so the dialog is printed when it is new or its text
            // differs.
            if (dialogs.put(dialog, text) != text) println("  dialog: $text")
        }
        // Drains every intent started since the last report. Each prints its class name, or its
        // action when it has no component, then data and extras.
        while (true) {
            val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            println("  started: ${started.component?.className ?: started.action} ${started.dataString ?: ""} ${started.extras?.keySet()?.associateWith { started.extras!!.get(it) } ?: ""}".trimEnd())
        }
    }

    /**
     * Visible, non-blank texts in depth-first child order; views that are neither TextView nor
     * ViewGroup add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The JavaScript interface object registered under BRIDGE_NAME; the page and returnValue steps
     * call its methods reflectively by name.
     */
    private fun bridge(web: BridgeWebView): Any = shadowOf(web).getJavascriptInterface(BridgeWebView.BRIDGE_NAME)

    /**
     * Only created views that contain a web view with this id are returned; the others are
     * skipped.
     */
    private fun webViews() = views.values.mapNotNull { it.findViewById<JtWebView>(com.zenvetix.android.sandbox.R.id.jt_wv) }

    /** The page side: answers the native side's calls to functions the script registered. */
    private fun answerPages() {
        for (web in webViews()) {
            // Only the most recently evaluated script of each web view is examined.
            val script = shadowOf(web).lastEvaluatedJavascript ?: continue
            if (seenScripts[web] == script) continue
            seenScripts[web] = script
            // Only a script ending in a handler call is answered. For example,
            // _jtbridgeCallHandler(3, "getInfo", ["x"]); gives id 3, name getInfo and args ["x"].
            val match = Regex("""_jtbridgeCallHandler\((\d+), "([^"]+)", (.*)\);$""").find(script) ?: continue
            val (id, name, args) = match.destructured
            // A method-existence query answers "true" or "false": whether the first argument names
            // a function registered by pageHandler.
            val answer = if (name == "_hasJavascriptMethod") {
                (JSONObject.quote(org.json.JSONArray(args).getString(0)).trim('"') in pageHandlers).toString()
            } else {
                println("  page got $name $args")
                // A function the script never registered is answered with the JSON text null.
                pageHandlers[name] ?: "null"
            }
            // The answer goes back through the bridge's returnValue under the same call id.
            bridge(web).javaClass.methods.first { it.name == "returnValue" }.invoke(bridge(web), id.toInt(), answer)
        }
    }

    /** Switches the device's active network to wifi, mobile or none, and tells the registered callbacks. */
    private fun network(kind: String) {
        val cm = activity.getSystemService(ConnectivityManager::class.java)!!
        // The default network is made active first, so activeNetwork returns a network object even
        // when switching to none.
        shadowOf(cm).setDefaultNetworkActive(true)
        val network = cm.activeNetwork!!
        // Then the active state is set to match kind, and the same network object is reused for
        // the callbacks.
        shadowOf(cm).setDefaultNetworkActive(kind != "none")
        // For "none" the capabilities stay empty.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (kind != "none") shadowOf(capabilities).apply {
            addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            addTransportType(if (kind == "wifi") NetworkCapabilities.TRANSPORT_WIFI else NetworkCapabilities.TRANSPORT_CELLULAR)
        }
        // Stores the capabilities for this network, so later capability queries see the new state.
        shadowOf(cm).setNetworkCapabilities(network, capabilities)
        // Iterates over a copy of the registered callbacks. "none" reports the network lost; the
        // other kinds report changed capabilities.
        shadowOf(cm).networkCallbacks.toList().forEach {
            if (kind == "none") it.onLost(network) else it.onCapabilitiesChanged(network, capabilities)
        }
    }

    /**
     * Splits into at most four words, so the fourth keeps the rest of the line with its spaces.
     * For example, call terminal getInfo {"a": 1} gives the words call, terminal, getInfo and
     * {"a": 1}. A missing word reads as "".
     */
    private fun step(line: String) {
        val words = line.split(Regex("\\s+"), limit = 4)
        val arg = { i: Int -> words.getOrElse(i) { "" } }
        when (words[0]) {
            "call" -> {
                // The reply callback sets this, and await stops as soon as it is non-null or ten
                // seconds pass.
                var reply: MethodChannel.Reply? = null
                // The third argument is JSON, decoded by value into maps and lists.
                dart.invokeMethod(arg(1), arg(2), value(line.split(Regex("\\s+"), 4).getOrNull(3))) { reply = it }
                await { reply != null }
                println("  ${show(reply)}")
            }
            "send" -> {
                // A call whose reply is not awaited, as Dart's invokeMethod without await.
                dart.invokeMethod(arg(1), arg(2), value(line.split(Regex("\\s+"), 4).getOrNull(3))) { println("  reply to ${arg(2)}: ${show(it)}") }
                // Pumps only 300 ms. A later reply is still printed by the callback during a later
                // step's await.
                await(300)
            }
            "answer" -> {
                // One answer per method; a method the script has not answered is not implemented.
                val channelAnswers = answers.getOrPut(arg(1)) { HashMap() }
                // The handler is installed again on each answer step, but it reads the same map,
                // so earlier answers for the channel stay in effect.
                channelAnswers[arg(2)] = value(arg(3))
                dart.setMethodCallHandler(arg(1)) { call ->
                    println("  dart got ${call.method} ${call.arguments}")
                    // A method with no answer gets notImplemented. A method answered with null or
                    // a blank value gets success(null).
                    if (call.method in channelAnswers) MethodChannel.Reply.success(channelAnswers[call.method])
                    else MethodChannel.Reply.notImplemented()
                }
            }
            "listen" -> dart.listen(arg(1), null, object : EventChannel.EventSink {
                // Each event on the channel is printed with the channel name, formatted by
                // describe.
                override fun success(event: Any?) = println("  event ${arg(1)}: ${describe(event)}")
                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) = println("  event error ${arg(1)}: $errorCode $errorMessage")
                override fun endOfStream() = println("  event end ${arg(1)}")
            })
            "view" -> {
                // Creates the view with its type, id and decoded creation parameters, and keeps it
                // under that id.
                views[arg(2).toInt()] = dart.createPlatformView(arg(1), arg(2).toInt(), value(arg(3)))
                await(300)
                println("  view ${arg(1)} ${arg(2)} created")
            }
            "page" -> {
                // page <viewId> <method> [json data]: the page calls jtH5CallNativeApi.
                val web = views[arg(1).toInt()]!!.findViewById<JtWebView>(com.zenvetix.android.sandbox.R.id.jt_wv)!!
                // Builds {"method": m} and adds "data" only when a fourth word is given; that data
                // must be a JSON object.
                val request = JSONObject().put("method", arg(2)).apply { arg(3).takeIf { it.isNotBlank() }?.let { put("data", JSONObject(it)) } }
                // The callback id comes from the method name, so repeated calls of the same method
                // share one id.
                val id = "page-${arg(2)}"
                // Invokes the bridge's "call" as a page would, with a payload of the request under
                // "data" plus the callback id.
                bridge(web).javaClass.methods.first { it.name == "call" }
                    .invoke(bridge(web), "jtH5CallNativeApi", JSONObject().put("data", request).put("callbackId", id).toString())
                // Waits up to five seconds for an evaluated script that contains the quoted
                // callback id.
                await(5000) { shadowOf(web).lastEvaluatedJavascript?.contains("\"$id\"") == true }
                // Prints the text between the quoted id and the last ", ". For example,
                // f("page-x", {"a":1}, 0) prints {"a":1}.
                println("  page callback: ${shadowOf(web).lastEvaluatedJavascript?.substringAfter("\"$id\", ")?.substringBeforeLast(", ")}")
            }
            "pageHandler" -> pageHandlers[arg(1)] = line.split(Regex("\\s+"), 3).getOrElse(2) { "null" }
            "pageLoaded" -> views[arg(1).toInt()]!!.findViewById<JtWebView>(com.zenvetix.android.sandbox.R.id.jt_wv)!!.let {
                // Reports the page as finished with its last loaded url, as the web view client
                // would see after a real load.
                shadowOf(it).webViewClient.onPageFinished(it, shadowOf(it).lastLoadedUrl)
                println("  bridge loaded ${it.hasLoadJs}")
            }
            "frames" -> System.setProperty("camera.frames", words.drop(1).joinToString(File.pathSeparator) { File(it).absolutePath })
            "network" -> network(arg(1)).also { await(300) }
            "wait" -> await(arg(1).toLong())
            "click" -> {
                // Searches only the latest dialog; with no dialog shown, nothing is clicked.
                val dialog = ShadowDialog.getLatestDialog()
                // The text to match is everything after the first space, so "click Install now"
                // looks for the exact text Install now.
                val target = dialog?.let { find(it.window!!.decorView, line.substringAfter(' ')) }
                if (target == null) println("  nothing to click") else target.performClick()
                // Pumps two seconds so whatever the click starts gets reported.
                await(2000)
            }
            else -> println("  unknown step")
        }
    }

    /**
     * Depth-first, returning the first TextView whose whole text equals the given text.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * For a map event, byte array values print as their size, such as "4096 bytes"; other events
     * print with toString.
     */
    private fun describe(event: Any?): String = when (event) {
        is Map<*, *> -> event.entries.joinToString(", ", "{", "}") { (k, v) -> "$k=${if (v is ByteArray) "${v.size} bytes" else v}" }
        else -> event.toString()
    }

    @Test
    fun run() {
        // setup drives the activity through create, start and resume, which configures the engine
        // and its plugins.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        network("wifi") // the cabinet's device is on Wi-Fi
        println("> app started: plugins terminal, jtwebviewplugin, scan_plugin attached")
        // The script path comes from the system property set by main. Blank lines and lines
        // starting with # are skipped.
        File(System.getProperty("example.script")).readLines().map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("#") }
            .forEach { line ->
                println("> $line")
                // A failing step is printed and the script goes on with the next line.
                try {
                    step(line)
                } catch (e: Exception) {
                    // Prints the cause when there is one, which unwraps exceptions thrown inside
                    // the reflectively invoked bridge methods.
                    println("  error: ${e.cause ?: e}")
                }
            }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // The test reads the script path from this property, since JUnit passes no arguments
            // to it.
            System.setProperty("example.script", args[0])
            val result = JUnitCore.runClasses(AppExample::class.java)
            result.failures.forEach { println(it.trace) }
            // Exits with 0 when the run succeeded and 1 otherwise; failure traces are printed
            // first.
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
