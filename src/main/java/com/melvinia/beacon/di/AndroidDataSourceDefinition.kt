/*
 * Koin definition that builds an AttachmentResolver from the Android context alone; definition
 * parameters are never read.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.message.attachment.AttachmentResolver
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AndroidDataSourceDefinition : Function2<Scope, DefinitionParameters, AttachmentResolver> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): AttachmentResolver {
        // androidContext() fails unless the Koin application was started with an Android context.
        return AttachmentResolver(scope.androidContext())
    }
}
