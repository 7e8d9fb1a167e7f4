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
    /**
     * Every definition here except ExternalLinkHandler is a single: it is built on first request,
     * then shared for the life of the Koin container.
     */
    val instance: Module.() -> Unit = {
        single { MoshiFactory.instance(this, it) }
        single { StringResolverFactory.instance(this, it) }
        single { ColourPaletteFactory.instance(this, it) }
        single { DefaultBeaconRepositoryFactory.instance(this, it) }
        single { AnalyticsTrackerFactory.instance(this, it) }
        // A factory, so each request gets a new ExternalLinkHandler built from the Android
        // context.
        factory { ExternalLinkHandlerFactory.instance(this, it) }
    }

    private object MoshiFactory {
        val instance: Scope.(parameters: DefinitionParameters) -> Moshi
            get() = {
                Moshi.Builder()
                    .build()
            }
    }

    private object StringResolverFactory {
        val instance: Scope.(parameters: DefinitionParameters) -> BeaconStringResolver
            get() = {
                com.melvinia.beacon.di.StringResolverFactory(this, it)
            }
    }

    private object ColourPaletteFactory {
        val instance: Scope.(parameters: DefinitionParameters) -> BeaconColours
            get() = {
                com.melvinia.beacon.di.ColourPaletteFactory(this, it)
            }
    }

    private object DefaultBeaconRepositoryFactory {
        /**
         * The repository's constructor arguments are resolved by type. Each must be registered in a
         * loaded module, or resolution fails when this is first requested.
         */
        val instance: Scope.(parameters: DefinitionParameters) -> ArticleRepository
            get() = { com.melvinia.beacon.di.DefaultBeaconRepositoryFactory(this, it) }
    }

    private object AnalyticsTrackerFactory {
        val instance: Scope.(parameters: DefinitionParameters) -> AnalyticsTracker
            get() = { com.melvinia.beacon.di.AnalyticsTrackerFactory(this, it) }
    }

    private object ExternalLinkHandlerFactory {
        val instance: Scope.(parameters: DefinitionParameters) -> ExternalLinkHandler
            get() = { com.melvinia.beacon.di.ExternalLinkHandlerFactory(this, it) }
    }
}
