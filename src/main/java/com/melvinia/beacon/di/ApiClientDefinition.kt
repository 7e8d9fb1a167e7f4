/*
 * Supplies the ApiClient for Koin by returning a new MockBeaconApi; the scope and parameters
 * passed in are ignored.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.api.ApiClient
import com.melvinia.beacon.internal.api.MockBeaconApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ApiClientDefinition : Function2<Scope, DefinitionParameters, ApiClient> {
    override fun invoke(scope: Scope, params: DefinitionParameters): ApiClient {
        return MockBeaconApi()
    }
}
