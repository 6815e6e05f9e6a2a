package com.example.cabinet.testing

import androidx.fragment.app.FragmentActivity
import com.zenvetix.android.update.AbsTerminalHttpCallback
import com.zenvetix.android.update.TerminalConsoleManager
import com.zenvetix.android.update.bean.TerminalOptionsBean
import org.robolectric.Robolectric

/** The options of the shipped console data's cabinet app. */
fun cabinetOptions() = TerminalOptionsBean(
    productCode = "cabinet", appCode = "cabinet-android", version = "1.0.0",
    deviceNumber = "device-1", appKey = "cabinet-key", appSecret = "cabinet-secret"
)

/** A resumed activity with TerminalConsoleManager set up against the stand-in console. */
fun consoleActivity(options: TerminalOptionsBean = cabinetOptions()): FragmentActivity {
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
    TerminalConsoleManager.instance.setCurrentEnv(2)
    TerminalConsoleManager.instance.init(activity, options)
    return activity
}

/** Records a callback's outcome: "ok" with the data, or "fail <code> <msg>". */
class Outcome<T> : AbsTerminalHttpCallback<T>() {
    var result: String? = null
    var data: T? = null
    override fun onSuccess(data: T?) { this.data = data; result = "ok" }
    override fun onFailed(code: Int?, error: String?) { result = "fail $code $error" }

    /** Waits for the answer and returns it. */
    fun await(): String {
        idleUntil { result != null }
        return result ?: "no answer"
    }
}

/** Makes the active network reach the internet, over Wi-Fi or not. */
fun setNetwork(context: android.content.Context, wifi: Boolean) {
    val cm = context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
    val capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
    org.robolectric.Shadows.shadowOf(capabilities).apply {
        addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        addTransportType(if (wifi) android.net.NetworkCapabilities.TRANSPORT_WIFI else android.net.NetworkCapabilities.TRANSPORT_CELLULAR)
    }
    org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
}
