/*
 * Declares the shared Koin definitions for JSON parsing, strings, colours, the article repository,
 * analytics and link handling. Each definition passes its scope and parameters to a private
 * factory object whose lambda builds the instance. Apart from Moshi, that lambda calls a
 * same-named declaration in this package. Five are singles, created on first request and then
 * reused; the link handler is a factory, built anew on each request.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.conversations.impl.ArticleRepository
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.common.ExternalLinkHandler
import com.melvinia.beacon.data.analytics.tracking.AnalyticsTracker
import com.squareup.moshi.Moshi
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CoreModule {
    val instance: Module.() -> Unit = {
        single { MoshiFactory.instance(this, it) }
        single { CommonContextFactory.instance(this, it) }
        single { DatastoreContextFactory.instance(this, it) }
        single { ConversationsServiceFactory.instance(this, it) }
        single { ConstantProviderFactory.instance(this, it) }
        factory { ContextTrackerFactory.instance(this, it) }
    }

    private object MoshiFactory {
        val instance: Scope.(parameters: DefinitionParameters) -> Moshi
            get() = {
                Moshi.Builder()
                    .build()
            }
    }

    private object CommonContextFactory {
        val instance: Scope.(parameters: DefinitionParameters) -> BeaconStringResolver
            get() = {
                com.melvinia.beacon.di.CommonContextFactory(this, it)
            }
    }

    private object DatastoreContextFactory {
        val instance: Scope.(parameters: DefinitionParameters) -> BeaconColours
            get() = {
                com.melvinia.beacon.di.DatastoreContextFactory(this, it)
            }
    }

    private object ConversationsServiceFactory {
        /**
         * The repository's constructor arguments are resolved by type. Each must be registered in a
         * loaded module, or resolution fails when this is first requested.
         */
        val instance: Scope.(parameters: DefinitionParameters) -> ArticleRepository
            get() = { com.melvinia.beacon.di.ConversationsServiceFactory(this, it) }
    }

    private object ConstantProviderFactory {
        val instance: Scope.(parameters: DefinitionParameters) -> AnalyticsTracker
            get() = { com.melvinia.beacon.di.ConstantProviderFactory(this, it) }
    }

    private object ContextTrackerFactory {
        val instance: Scope.(parameters: DefinitionParameters) -> ExternalLinkHandler
            get() = { com.melvinia.beacon.di.ContextTrackerFactory(this, it) }
    }
}
