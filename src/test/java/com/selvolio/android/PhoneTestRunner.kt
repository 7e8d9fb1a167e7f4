/*
 * Prepares each test's sandbox before super.beforeTest creates the Application, working by
 * reflection on the sandbox's own copies of the classes. Provider creation is turned on, a fixed
 * build fingerprint is set, VpnService's prepare result is set to null and a static database field
 * is cleared. A static SDK instance is also shut down and another SDK gets a daemon thread pool,
 * so state from one test's Application does not carry into the next.
 */
package com.selvolio.android

import android.content.Intent
import com.selvolio.android.data.db.VpnDatabase
import io.branch.referral.Branch
import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowVpnService

/**
 * Robolectric as on a phone: its build fingerprint set before the Application starts, the VPN permission granted
 * earlier (VpnService.prepare gives null) and the manifest's content providers created. VpnApplication then starts
 * as on a device (its own ResourceProvider, workers, channels, shortcuts, the VPN status notification) instead of
 * stopping where it sees Robolectric.
 */
class PhoneTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        // bootstrappedClass gives the class as loaded inside the sandbox, which is the copy the
        // app's code sees.
        sandbox.bootstrappedClass<Any>(ShadowBuild::class.java)
            .getMethod("setFingerprint", String::class.java).invoke(null, "selvolio/phone/test")
        // The parameter type must also be the sandbox's Intent, or getMethod would not find the
        // method; passing null makes prepare answer null.
        sandbox.bootstrappedClass<Any>(ShadowVpnService::class.java)
            .getMethod("setPrepareResult", sandbox.bootstrappedClass<Any>(Intent::class.java)).invoke(null, null)
        // VpnDatabase keeps one instance per process, while each test has a new application and database file.
        sandbox.bootstrappedClass<Any>(VpnDatabase::class.java).getDeclaredField("database")
            .apply { isAccessible = true }.set(null, null)
        // Branch's SDK too, and its instance would keep the first test's application.
        sandbox.bootstrappedClass<Any>(Branch::class.java).getDeclaredMethod("shutDown").apply { isAccessible = true }.invoke(null)
        // The Facebook SDK waits, on AsyncTask's pool, for Play services' ad-id service, which never answers here: each
        // Application start would hold one of the pool's threads for good, and AsyncTasks would stop running.
        sandbox.bootstrappedClass<Any>(com.facebook.FacebookSdk::class.java).getMethod("setExecutor", java.util.concurrent.Executor::class.java)
            .invoke(null, java.util.concurrent.Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } })
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
