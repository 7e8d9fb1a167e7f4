/*
 * Builds a BeaconStringResolver from the Android context and the datastore held by the Koin scope.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.common.BeaconStringResolver
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CommonContextFactory : Function2<Scope, DefinitionParameters, BeaconStringResolver> {
    /**
     * androidContext() only works if a context was registered when Koin started; parameters are
     * unused.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): BeaconStringResolver = BeaconStringResolver(scope.androidContext(), scope.get<BeaconDatastore>())
}
