package com.example.cabinet.testing

import android.os.Looper
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import java.io.File

/** Runs the main looper until [condition] holds, for at most [millis]. */
fun idleUntil(millis: Long = 10_000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(10)
    }
    return condition()
}

/** The backend stand-in, in-process, for one test: over the shipped data folder or the one [data] makes. */
class BackendRule(private val data: () -> File = { File("stubs/server/data") }) : ExternalResource() {
    lateinit var server: BackendServer

    override fun before() {
        server = BackendServer.start(data())
    }

    override fun after() {
        server.stop()
    }
}
