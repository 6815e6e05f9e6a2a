package com.example.cabinet.testing

import android.app.Application
import com.zenvetix.android.sandbox.JtWebSandboxClient
import com.zenvetix.android.sandbox.SandboxConfig
import com.zenvetix.android.sandbox.db.WebAppDb
import com.zenvetix.android.sandbox.offline.OfflineEngine
import org.robolectric.RuntimeEnvironment
import kotlin.concurrent.thread

/**
 * Sets the sandbox up for this test's application: the client is a process-wide singleton, so
 * its offline engine (made once, for the first application) is made anew for this one and the
 * shared offline database is emptied.
 */
fun initSandbox(config: SandboxConfig = SandboxConfig(terminalOptions = cabinetOptions(), isDownloadOffline = false)): Application {
    val app = RuntimeEnvironment.getApplication()
    val client = JtWebSandboxClient.instance
    JtWebSandboxClient::class.java.getDeclaredField("offlineEngine\$delegate").apply {
        isAccessible = true
        set(client, lazy { OfflineEngine(app) })
    }
    client.init(app, config)
    thread { WebAppDb.instance.clearAllTables() }.join()
    return app
}
