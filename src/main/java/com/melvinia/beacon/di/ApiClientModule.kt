/*
 * When called with a Koin module, registers the ApiClient binding, using ApiServiceFactory as the
 * definition that builds it.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.api.ApiClient
import org.koin.core.module.Module

internal object ApiClientModule : Function1<Module, Unit> {
    override operator fun invoke(module: Module) {
        // This is a single binding, so one ApiClient is shared by every consumer, unlike the
        // domain factories.
        module.single<ApiClient>(definition = ApiServiceFactory)
    }
}
