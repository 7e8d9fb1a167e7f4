/*
 * Builds a BeaconColourPalette from the Android context and the datastore, both resolved from the
 * Koin scope.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.common.BeaconColourPalette
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DatastoreContextFactory : Function2<Scope, DefinitionParameters, BeaconColourPalette> {
    /**
     * Each invocation constructs a new palette; parameters are ignored.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): BeaconColourPalette = BeaconColourPalette(scope.androidContext(), scope.get<BeaconDatastore>())
}
