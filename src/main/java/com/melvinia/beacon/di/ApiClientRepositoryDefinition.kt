/*
 * Koin definition that fills the AttachmentService binding with an AttachmentDownloader built from
 * one dependency looked up in the scope by type.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.message.attachment.AttachmentDownloader
import com.melvinia.beacon.message.attachment.AttachmentService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ApiClientRepositoryDefinition : Function2<Scope, DefinitionParameters, AttachmentService> {
    /**
     * The narrower return type compiles only because AttachmentDownloader is a subtype of
     * AttachmentService.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AttachmentDownloader {
        return AttachmentDownloader(scope.get())
    }
}
