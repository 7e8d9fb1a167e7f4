/*
 * Sets up each test's Robolectric sandbox before the test body runs. It turns on creation of the
 * manifest's content providers through a setter looked up by reflection, and gives the SDK a
 * cached pool of daemon threads to run on. Both steps come before super.beforeTest, which creates
 * the Application.
 */
package com.melvinia.beacon

import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric, as a phone does, creating the manifest's content providers before the
 * Application's onCreate (Robolectric leaves them out unless told).
 */
class ManifestProvidersTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        // The cast holds for Robolectric's Android sandboxes; any other Sandbox would throw
        // ClassCastException here.
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        // The Facebook SDK waits, on AsyncTask's pool, for Play services' ad-id service, which never answers here: each
        // Application start would hold one of the pool's threads for good, and AsyncTasks would stop running.
        sandbox.bootstrappedClass<Any>(com.facebook.FacebookSdk::class.java).getMethod("setExecutor", java.util.concurrent.Executor::class.java)
            .invoke(null, java.util.concurrent.Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } })
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
