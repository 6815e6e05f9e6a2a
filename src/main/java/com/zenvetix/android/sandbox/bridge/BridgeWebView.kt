package com.zenvetix.android.sandbox.bridge

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * A WebView with a JS bridge both ways, the page side of which is assets/[BRIDGE_SCRIPT]:
 * - page to native: `jtBridge.call("namespace.method", data, callback)` (or plain "method"; and
 *   `jtH5CallNativeApi(data, callback)`) reaches the @JavascriptInterface method of that name on an
 *   object added with [addJavascriptObject]; a method taking (data, CompletionHandler) answers the
 *   callback through the handler, one taking (data) answers at once.
 * - native to page: [callHandler] calls a function the page registered with
 *   `jtBridge.register(name, fn)` and hands its reply on.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface")
open class BridgeWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    val jtBridgeHandler: JtBridgeHandler = JtBridgeHandler(this)

    private val javascriptObjects = LinkedHashMap<String, MutableList<Any>>()
    private val replies = HashMap<Int, (String) -> Unit>()
    private var nextCallId = 0

    init {
        settings.javaScriptEnabled = true
        super.addJavascriptInterface(PageBridge(), BRIDGE_NAME)
        addJavascriptObject(jtBridgeHandler, null)
        initSetting()
    }

    /**
     * Sets the web view up; called once when the view is made.
     */
    open fun initSetting() {
    }

    /**
     * Makes the @JavascriptInterface methods of [obj] callable from the page, under
     * "namespace.method", or plain "method" when namespace is null.
     */
    fun addJavascriptObject(obj: Any, namespace: String?) {
        javascriptObjects.getOrPut(namespace ?: "") { mutableListOf() }.add(obj)
    }

    /**
     * Calls the page function registered under [method] with [args]; [handler] gets its reply as
     * text (a string as it is, any other value as JSON).
     */
    @JvmOverloads
    fun callHandler(method: String, args: Array<*>?, handler: ((String) -> Unit)? = null) {
        val id = synchronized(replies) {
            val id = nextCallId++
            handler?.let { replies[id] = it }
            id
        }
        val json = JSONArray()
        args?.forEach { json.put(it ?: JSONObject.NULL) }
        evaluate("window._jtbridgeCallHandler && window._jtbridgeCallHandler($id, ${JSONObject.quote(method)}, $json);")
    }

    /**
     * Asks the page whether it registered a function under [handlerName].
     */
    fun hasJavascriptMethod(handlerName: String, existCallback: (Boolean) -> Unit) {
        callHandler(HAS_METHOD, arrayOf(handlerName)) { existCallback(it == "true") }
    }

    /**
     * Loads the page side of the bridge into the page now shown; true when it was loaded.
     */
    fun webViewLoadLocalJs(): Boolean {
        return try {
            val script = context.assets.open(BRIDGE_SCRIPT).bufferedReader().use { it.readText() }
            evaluate(script)
            settings.javaScriptEnabled
        } catch (e: Exception) {
            Log.e(TAG, "bridge script not loaded: ${e.message}")
            false
        }
    }

    private fun evaluate(script: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null)
        } else {
            post { evaluateJavascript(script, null) }
        }
    }

    /** The page's side of a call from it: the method found for [name], or null. */
    private fun findMethod(name: String): Pair<Any, java.lang.reflect.Method>? {
        val namespace = name.substringBeforeLast('.', "")
        val methodName = name.substringAfterLast('.')
        javascriptObjects[namespace]?.asReversed()?.forEach { obj ->
            obj.javaClass.methods.firstOrNull {
                it.name == methodName && it.isAnnotationPresent(JavascriptInterface::class.java) &&
                    (it.parameterTypes.size == 1 ||
                        (it.parameterTypes.size == 2 && it.parameterTypes[1] == CompletionHandler::class.java))
            }?.let { it.isAccessible = true; return obj to it }
        }
        return null
    }

    /** What the page side of the bridge calls. */
    inner class PageBridge {

        /**
         * Calls the named native method with the "data" of [argsJson]; with a "callbackId" the
         * answers go back to that page callback. Returns {code, data} for a method that answers at
         * once, or {code: -1, message} when there is no such method.
         */
        @JavascriptInterface
        fun call(name: String, argsJson: String?): String? {
            val args = if (argsJson.isNullOrEmpty()) JSONObject() else JSONObject(argsJson)
            val data = args.opt("data").takeUnless { it == JSONObject.NULL }
            val callbackId = args.optString("callbackId").takeIf { args.has("callbackId") && !args.isNull("callbackId") }
            val (obj, method) = findMethod(name) ?: return JSONObject()
                .put("code", -1).put("message", "method $name not found").toString()
            if (method.parameterTypes.size == 1) {
                val result = method.invoke(obj, data)
                return JSONObject().put("code", 0).put("data", result?.let { wrap(it) } ?: JSONObject.NULL).toString()
            }
            method.invoke(obj, data, object : CompletionHandler<Any?> {
                override fun complete(data: Any?) = send(data, true)
                override fun complete() = send(null, true)
                override fun setProgressData(data: Any?) = send(data, false)

                private fun send(value: Any?, done: Boolean) {
                    if (callbackId == null) return
                    val json = value?.let { wrap(it) } ?: JSONObject.NULL
                    evaluate("window._jtbridgeCallback && window._jtbridgeCallback(${JSONObject.quote(callbackId)}, $json, $done);")
                }
            })
            return null
        }

        /** The page's reply to callHandler call [id], as JSON. */
        @JavascriptInterface
        fun returnValue(id: Int, valueJson: String?) {
            val handler = synchronized(replies) { replies.remove(id) } ?: return
            val value = if (valueJson.isNullOrEmpty()) null else JSONTokener(valueJson).nextValue()
            val text = if (value is String) value else valueJson ?: "null"
            if (Looper.myLooper() == Looper.getMainLooper()) handler(text) else post { handler(text) }
        }
    }

    /** A value as the page reads it: JSON as it is, other objects through their JSON text. */
    private fun wrap(value: Any): Any = when (value) {
        is JSONObject, is JSONArray, is Number, is Boolean, is String -> value
        else -> JSONTokener(Gson().toJson(value)).nextValue()
    }

    companion object {
        const val TAG = "BridgeWebView"

        /** The name the page side finds the native side under. */
        const val BRIDGE_NAME = "_jtbridge"

        /** The page side of the bridge, in assets. */
        const val BRIDGE_SCRIPT = "web_sandbox_bridge.js"

        private const val HAS_METHOD = "_hasJavascriptMethod"
    }
}
