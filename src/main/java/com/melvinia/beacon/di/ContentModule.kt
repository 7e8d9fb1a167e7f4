/*
 * Registers one Koin single that hands out a BeaconMessageLauncher for NavHelper requests, built
 * on first request and then reused.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.message.BeaconMessageLauncher
import com.melvinia.beacon.message.NavHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import org.koin.core.module.Module

internal object ContentModule {
    val instance: Module.() -> Unit = {
        // Bound under the NavHelper type, which the screens ask for.
        single { ContentFactory.instance(this, it) }
    }

    /**
     * The lambda's declared NavHelper return type is what sets the binding's type.
     */
    private object ContentFactory {
        val instance: Scope.(parameters: DefinitionParameters) -> NavHelper
            get() = { BeaconMessageLauncher() }
    }
}
