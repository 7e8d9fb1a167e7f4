/*
 * Registers ApiClient as a Koin single, so ApiClientDefinition runs on first request and that one
 * instance is reused afterwards.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.api.ApiClient
import org.koin.core.module.Module

internal object ApiModule : Function1<Module, Unit> {

    override fun invoke(module: Module) {
        module.apply {
            single<ApiClient> {
                ApiClientDefinition(this, it)
            }
        }
    }
}
