package com.melvinia.beacon.di

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.api.ApiClient
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.conversations.impl.DefaultBeaconRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The ApiClient is bound as a single in ApiClientModule, so every repository built here uses the same
 * client.
 */
internal object ConversationsServiceFactory : Function2<Scope, DefinitionParameters, DefaultBeaconRepository> {
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): DefaultBeaconRepository = DefaultBeaconRepository(scope.get<ApiClient>(), scope.get<BeaconDatastore>(), scope.get<BeaconColours>(), scope.get<BeaconStringResolver>())
}
