/*
 * Supplies the AnalyticsTracker to Koin without constructing anything.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.data.analytics.tracking.AnalyticsTracker
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ConstantProviderFactory : Function2<Scope, DefinitionParameters, AnalyticsTracker> {
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): AnalyticsTracker {
        // Returns the AnalyticsTracker value itself, so every resolution yields that same instance
        // whatever the binding kind.
        return AnalyticsTracker
    }
}
