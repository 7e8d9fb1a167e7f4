package com.melvinia.beacon.di

import com.melvinia.beacon.message.attachment.AttachmentUploader
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AnalyticsDefinition : Function2<Scope, DefinitionParameters, AttachmentUploader> {

    /**
     * Builds an AttachmentUploader from the resolved API client and the Android context; definition
     * parameters are ignored.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AttachmentUploader {
        return AttachmentUploader(scope.get(), scope.androidContext())
    }
}
