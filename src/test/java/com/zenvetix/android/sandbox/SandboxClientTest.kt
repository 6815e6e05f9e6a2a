package com.zenvetix.android.sandbox

import com.example.cabinet.testing.BackendRule
import com.example.cabinet.testing.ConsoleData
import com.example.cabinet.testing.idleUntil
import com.example.cabinet.testing.initSandbox
import com.zenvetix.android.sandbox.ui.JtWebActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SandboxClientTest {

    private val data = ConsoleData("sandbox")

    @get:Rule
    val backend = BackendRule { data.dir }

    @Test
    fun openShowsTheOnlinePage() {
        val app = initSandbox()
        JtWebSandboxClient.instance.open(app, "https://h5.example/shop/")
        val started = shadowOf(app).nextStartedActivity
        assertEquals("https://h5.example/shop/", started.getStringExtra(JtWebActivity.URL_KEY))
        val activity = Robolectric.buildActivity(JtWebActivity::class.java, started).setup().get()
        assertEquals("https://h5.example/shop/", shadowOf(activity.binding.jtWv).lastLoadedUrl)
        idleUntil(100) { false }
    }
}
