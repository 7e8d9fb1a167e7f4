/*
 * Builds an ExternalLinkHandler from the Android context and the BeaconColours binding, both
 * resolved from the Koin scope when the handler is created.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.common.ExternalLinkHandler
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ContextTrackerFactory : Function2<Scope, DefinitionParameters, ExternalLinkHandler> {
    /**
     * Fails if Koin started without an Android context or if no BeaconColours is bound.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): ExternalLinkHandler = ExternalLinkHandler(scope.androidContext(), scope.get<BeaconColours>())
}
