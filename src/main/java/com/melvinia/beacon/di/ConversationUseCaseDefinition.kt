/*
 * Assembles a ConversationReducer from the ArticleRepository, the attachment ActionDispatcher and
 * the drafts provider, each resolved from the Koin scope; the definition parameters are unused.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.conversations.impl.ArticleRepository
import com.melvinia.beacon.message.attachment.ActionDispatcher
import com.melvinia.beacon.internal.core.data.BeaconDraftsProvider
import com.melvinia.beacon.internal.domain.conversation.ConversationReducer
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object ConversationUseCaseDefinition : Function2<Scope, DefinitionParameters, ConversationReducer> {

    override fun invoke(scope: Scope, params: DefinitionParameters): ConversationReducer {
        val articleMiddleware = scope.get<ArticleRepository>()
        // BeaconModule registers the ActionDispatcher only under this qualifier, so an unqualified
        // lookup would not find it.
        val actionDispatcher = scope.get<ActionDispatcher>(named(ReducerKey.ATTACHMENT_REDUCER.name))
        val conversationDraftsProvider = scope.get<BeaconDraftsProvider>()

        return ConversationReducer(
            repository = articleMiddleware,
            attachmentReducer = actionDispatcher,
            conversationDraftsProvider
        )
    }
}
