package com.example.cabinet.testing

import com.example.cabinet.MainActivity
import io.flutter.embedding.engine.DartSide
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric

/** Starts the app's MainActivity; its engine's Dart side is what a test plays. */
fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Calls a method from the Dart side and waits for the reply. */
fun DartSide.call(channel: String, method: String, arguments: Any? = null, millis: Long = 10_000): MethodChannel.Reply? {
    var reply: MethodChannel.Reply? = null
    invokeMethod(channel, method, arguments) { reply = it }
    idleUntil(millis) { reply != null }
    return reply
}
