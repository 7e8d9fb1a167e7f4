package com.melvinia.beacon.internal.domain.article

import android.content.ComponentCallbacks
import com.melvinia.beacon.internal.common.ExternalLinkHandler
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Resolves an ExternalLinkHandler from Koin each time it is invoked. A null scope falls back to
 * Koin's root scope.
 */
internal class KoinLazyResolver(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val scope: Scope?, private val defaultProvider: ParametersDefinition?) : Function0<Any> {

    override fun invoke(): ExternalLinkHandler {
        val koin = callbacks.getKoin()
        return (scope ?: koin._scopeRegistry.rootScope).get(ExternalLinkHandler::class, qualifier, defaultProvider)
    }
}
