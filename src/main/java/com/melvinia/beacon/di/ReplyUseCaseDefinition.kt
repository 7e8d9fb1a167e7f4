/*
 * Koin definition that builds SendReplyUseCase with every constructor argument looked up in the
 * scope, ignoring definition parameters.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.domain.conversation.reply.SendReplyUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The object itself serves as the definition lambda: Koin calls invoke with the requesting scope
 * whenever it must create a SendReplyUseCase.
 */
internal object ReplyUseCaseDefinition : Function2<Scope, DefinitionParameters, SendReplyUseCase> {
    /**
     * Builds the reply use case; its five dependencies
     * resolve by type.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SendReplyUseCase =
            SendReplyUseCase(
                    scope.get(),
                    scope.get(),
                    scope.get(),
                    scope.get(),
                    scope.get()
            )
}
