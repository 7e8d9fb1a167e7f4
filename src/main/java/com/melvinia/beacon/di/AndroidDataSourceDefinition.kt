package com.melvinia.beacon.di

import com.melvinia.beacon.message.attachment.AttachmentResolver
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AndroidDataSourceDefinition : Function2<Scope, DefinitionParameters, Any> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): Any {
        // androidContext() needs Koin started with an Android context, or this throws.
        return AttachmentResolver(scope.androidContext())
    }
}
