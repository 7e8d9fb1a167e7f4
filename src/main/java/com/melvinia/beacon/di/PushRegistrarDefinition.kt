/*
 * Koin definition constructing a PushNotificationHelper from one scope-resolved dependency.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.push.PushNotificationHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PushRegistrarDefinition : Function2<Scope, DefinitionParameters, PushNotificationHelper> {
    /**
     * Registered as a factory, so this runs on every lookup.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PushNotificationHelper {
        return PushNotificationHelper(scope.get())
    }
}
