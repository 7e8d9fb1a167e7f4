/*
 * Runs the services the app starts, since Robolectric only queues their intents. It keeps one
 * controller per service class in a map, and empties that map whenever the test's Application
 * changes. runStartedServices drains the queue: it creates a service on its first intent, sends
 * every intent to onStartCommand and idles the main looper around each. waitFor polls a condition
 * while real time and the looper's clock both move on.
 */
package com.selvolio.android

import android.app.Application
import android.app.Service
import android.os.Looper
import com.selvolio.android.vpn.VpnStateService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/**
 * The part of the phone that Robolectric leaves out: a started service only records its intent there. Here each
 * started service runs, one instance per class as on a device (bound-only services are left to Robolectric).
 */
object Host {
    private var app: Application? = null
    private val running = HashMap<String, ServiceController<Service>>()

    fun runStartedServices() {
        val app = RuntimeEnvironment.getApplication()
        // A different Application means a new test, so controllers left from the old one are
        // dropped.
        if (app !== this.app) running.clear().also { this.app = app }
        ShadowLooper.idleMainLooper()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val name = intent.component?.className ?: continue
            // Intents for VpnStateService are taken off the queue and dropped without being run.
            if (name == VpnStateService::class.java.name) continue
            @Suppress("UNCHECKED_CAST")
            val service = running.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create() }
            service.withIntent(intent).startCommand(0, 1)
            ShadowLooper.idleMainLooper()
        }
    }

    /** Lets the server stand-in and the app's worker threads answer, the main looper's clock running on meanwhile. */
    fun waitFor(what: String, check: () -> Boolean) {
        // At most 200 rounds, which is about 5 s of real sleep and 20 s of looper time, before it
        // fails.
        repeat(200) {
            if (check()) return
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        throw AssertionError("no $what")
    }
}
