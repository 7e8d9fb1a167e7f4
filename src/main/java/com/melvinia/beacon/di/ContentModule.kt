package com.melvinia.beacon.di

import com.melvinia.beacon.message.BeaconMessageLauncher
import com.melvinia.beacon.message.NavHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import org.koin.dsl.module

internal object ContentModule {
    val instance = module {
        // Bound under the BeaconMessageLauncher type, so callers must request that interface.
        // Asking for NavHelper finds no definition.
        single { ContentFactory.instance(this, it) }
    }

    private object ContentFactory {
        val instance: Scope.(parameters: DefinitionParameters) -> BeaconMessageLauncher
            get() = { NavHelper() }
    }
}
