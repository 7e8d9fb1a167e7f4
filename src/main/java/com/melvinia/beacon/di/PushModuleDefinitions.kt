/*
 * Adds the push bindings to a Koin module: a PushNotificationHelper and one shared PushManager.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.push.PushManager
import com.melvinia.beacon.internal.push.PushNotificationHelper
import org.koin.core.module.Module

internal object PushModuleDefinitions : Function1<Module, Unit> {
    /**
     * The helper is a factory, so each lookup builds a new one, while the manager is a single and
     * is built once.
     */
    override fun invoke(module: Module) {
        // Push notification helper
        module.factory<PushNotificationHelper>(definition = PushRegistrarDefinition)
        // Push manager
        module.single<PushManager>(definition = PushSubscriberDefinition)
    }
}
