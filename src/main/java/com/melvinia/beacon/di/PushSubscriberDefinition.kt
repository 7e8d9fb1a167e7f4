/*
 * Koin definition that supplies the PushManager binding with a PushTokenRegistrar built from two
 * scope-resolved dependencies.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.push.PushManager
import com.melvinia.beacon.internal.push.PushTokenRegistrar
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PushSubscriberDefinition : Function2<Scope, DefinitionParameters, PushManager> {
    /**
     * The narrower return type compiles only because PushTokenRegistrar is a PushManager.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PushTokenRegistrar {
        return PushTokenRegistrar(
            scope.get(),
            scope.get()
        )
    }
}
