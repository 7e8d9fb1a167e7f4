/*
 * Builds a BeaconApiClient for Koin from four collaborators taken from the resolving scope, so the
 * client never constructs its own dependencies.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.api.BeaconApiClient
import com.melvinia.beacon.internal.api.BeaconUiApiService
import com.melvinia.beacon.internal.common.cookies.ConstantsProvider
import com.melvinia.beacon.internal.core.api.BeaconApiService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ApiServiceFactory : Function2<Scope, DefinitionParameters, BeaconApiClient> {
    /**
     * Definition parameters are ignored, and each scope.get fails if its type has no binding.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): BeaconApiClient = BeaconApiClient(scope.get<BeaconDatastore>(), scope.get<BeaconUiApiService>(), scope.get<BeaconApiService>(), scope.get<ConstantsProvider>())
}
