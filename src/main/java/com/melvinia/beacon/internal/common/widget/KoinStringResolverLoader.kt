/*
 * Function object that looks up a BeaconStringResolver in Koin on each call, using the given
 * qualifier and parameters, in the given scope or else in Koin's root scope.
 */
package com.melvinia.beacon.internal.common.widget

import com.melvinia.beacon.internal.common.BeaconStringResolver
import org.koin.core.Koin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Resolves the [BeaconStringResolver] from Koin, using the default scope when no scope is given.
 */
internal class KoinStringResolverLoader(
    private val koin: Koin,
    private val qualifier: Qualifier?,
    private val scope: Scope?,
    private val parameters: ParametersDefinition?
) : () -> BeaconStringResolver {

    override operator fun invoke(): com.melvinia.beacon.internal.common.BeaconStringResolver {
        // A null scope falls back to the root scope of Koin's scope registry. Whether the same
        // instance comes back each time depends on how Koin defines the resolver.
        val injectionScope = scope ?: koin._scopeRegistry.rootScope
        return injectionScope.get(
            com.melvinia.beacon.internal.common.BeaconStringResolver::class,
            qualifier,
            parameters
        )
    }
}
