package com.melvinia.beacon.di

import com.melvinia.beacon.internal.domain.conversation.reply.SendReplyUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ReplyUseCaseDefinition : Function2<Scope, DefinitionParameters, Any> {
    /**
     * The interface says Any but the override narrows to SendReplyUseCase; its four dependencies
     * resolve by type.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SendReplyUseCase =
            SendReplyUseCase(
                    scope.get(),
                    scope.get(),
                    scope.get(),
                    scope.get()
            )
}
