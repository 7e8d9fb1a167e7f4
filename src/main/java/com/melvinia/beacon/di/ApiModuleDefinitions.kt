/*
 * Registers the networking bindings on a Koin module: an OkHttp client, two API services and the
 * attachment service, each as a single, so one instance is shared per Koin container.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.message.attachment.AttachmentService
import com.melvinia.beacon.internal.api.BeaconUiApiService
import com.melvinia.beacon.internal.core.api.BeaconApiService
import okhttp3.OkHttpClient
import org.koin.core.module.Module

internal object ApiModuleDefinitions : Function1<Module, Unit> {
    /**
     * Singles are created on first lookup, so a definition that gets another type only needs that
     * type bound before it is first requested.
     */
    override fun invoke(module: Module) {
        // OkHttp
        module.single<OkHttpClient>(definition = OkHttpClientDefinition)
        // API Service
        module.single<BeaconApiService>(definition = ApiServiceDefinition)
        // Beacon UI API Service
        module.single<BeaconUiApiService>(definition = BeaconUiApiServiceDefinition)
        // Attachment service
        module.single<AttachmentService>(definition = ApiClientRepositoryDefinition)
    }
}
