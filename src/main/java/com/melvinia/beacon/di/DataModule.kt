/*
 * Registers single Koin definitions for the datastore, cookie storage, a ConstantsProvider built
 * over that storage, and drafts. Each is created once, on first request, and reused for the
 * container's lifetime, so the order of declarations does not matter.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.Beacon
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.common.cookies.ConstantsProvider
import com.melvinia.beacon.internal.common.cookies.SharedPrefsCookieDatastore
import com.melvinia.beacon.internal.core.api.cookies.CookieDatastore
import com.melvinia.beacon.internal.core.data.BeaconDraftsProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import org.koin.core.module.Module

internal object DataModule {
    val instance: Module.() -> Unit = {
        single { BeaconDatastoreFactory.instance(this, it) }
        single { CookieDatastoreFactory.instance(this, it) }
        single { CookieAdapterFactory.instance(this, it) }
        single { DraftsProviderFactory.instance(this, it) }
    }

    private object BeaconDatastoreFactory {
        val instance: Scope.(parameters: DefinitionParameters) -> BeaconDatastore
            get() = { Beacon.datastore() }
    }

    private object CookieDatastoreFactory {
        val instance: Scope.(parameters: DefinitionParameters) -> CookieDatastore
            get() = { SharedPrefsCookieDatastore(androidContext()) }
    }

    private object CookieAdapterFactory {
        val instance: Scope.(parameters: DefinitionParameters) -> ConstantsProvider
            get() = { ConstantsProvider(get<CookieDatastore>()) }
    }

    private object DraftsProviderFactory {
        val instance: Scope.(parameters: DefinitionParameters) -> BeaconDraftsProvider
            get() = {
                BeaconDraftsProvider(androidContext())
            }
    }
}
