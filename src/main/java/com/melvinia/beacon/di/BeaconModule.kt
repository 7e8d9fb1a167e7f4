/*
 * Declares Koin definitions in pairs, one pair per feature key: a factory-scoped ConversationStore
 * and a BeaconViewModel, each registered under a qualifier built from an enum constant's name. The
 * store factories create a new instance on every lookup, while the viewModel entries follow the
 * Android ViewModel lifecycle. ConversationViewModelDefinition finds its store by the matching
 * ReducerKey, so a store and the view model that reads it must stay registered under corresponding
 * names.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.message.attachment.ActionDispatcher
import com.melvinia.beacon.internal.domain.article.ArticleMiddleware
import com.melvinia.beacon.internal.domain.config.ConfigMiddleware
import com.melvinia.beacon.internal.domain.conversation.ConversationReducer
import com.melvinia.beacon.internal.domain.conversation.reply.ReplyFormReducer
import com.melvinia.beacon.internal.domain.conversations.ConversationsEffectHandler
import com.melvinia.beacon.internal.domain.message.ContactFormMiddleware
import com.melvinia.beacon.internal.domain.search.SearchInteractor
import com.melvinia.beacon.internal.domain.suggestions.SuggestionsInteractor
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.ConversationStore
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named

internal object BeaconModule : Function1<Module, Unit> {

    override fun invoke(module: Module) {
        module.apply {
            // Qualifiers are the enum constant's name string, so renaming a ReducerKey or
            // BeaconQualifierKey constant changes the key; lookups that also build the qualifier
            // with .name stay in step.
            factory<ConversationStore>(named(ReducerKey.CONFIG_REDUCER.name)) {
                ConfigInteractorFactory(this, it)
            }

            viewModel<BeaconViewModel>(named(BeaconQualifierKey.CONFIG.name)) {
                ConfigViewModelFactory(this, it)
            }

            factory<ConversationStore>(named(ReducerKey.SUGGESTIONS_REDUCER.name)) {
                SuggestionsInteractorFactory(this, it)
            }

            viewModel<BeaconViewModel>(named(BeaconQualifierKey.SUGGESTIONS.name)) {
                SuggestionsViewModelFactory(this, it)
            }

            factory<ConversationStore>(named(ReducerKey.SEARCH_REDUCER.name)) {
                SearchInteractorFactory(this, it)
            }

            viewModel<BeaconViewModel>(named(BeaconQualifierKey.SEARCH.name)) {
                SearchViewModelFactory(this, it)
            }

            factory<ConversationStore>(named(ReducerKey.SEND_MESSAGE_REDUCER.name)) {
                SendMessageInteractorFactory(this, it)
            }

            viewModel<BeaconViewModel>(named(BeaconQualifierKey.SEND_MESSAGE.name)) {
                SendMessageViewModelFactory(this, it)
            }

            factory<ConversationStore>(named(ReducerKey.ARTICLE_REDUCER.name)) {
                ArticleInteractorFactory(this, it)
            }

            viewModel<BeaconViewModel>(named(BeaconQualifierKey.ARTICLE.name)) {
                ArticleViewModelFactory(this, it)
            }

            factory<ConversationStore>(named(ReducerKey.CONVERSATIONS_REDUCER.name)) {
                ConversationsInteractorFactory(this, it)
            }

            viewModel<BeaconViewModel>(named(BeaconQualifierKey.CONVERSATIONS.name)) {
                ConversationsViewModelFactory(this, it)
            }

            // Registered as ActionDispatcher rather than ConversationStore under
            // ATTACHMENT_REDUCER; ConversationUseCaseDefinition resolves it by this qualifier and
            // passes it to ConversationReducer as attachmentReducer.
            factory<ActionDispatcher>(named(ReducerKey.ATTACHMENT_REDUCER.name)) {
                ConversationItemMapperFactory(this, it)
            }

            // The returned ConversationReducer must be a ConversationStore for this to compile; as
            // a factory, each ConversationViewModelDefinition call gets a fresh reducer rather
            // than a shared one.
            factory<ConversationStore>(named(ReducerKey.CONVERSATION_REDUCER.name)) {
                ConversationUseCaseDefinition(this, it)
            }

            viewModel<BeaconViewModel>(named(BeaconQualifierKey.CONVERSATION.name)) {
                ConversationViewModelDefinition(this, it)
            }

            // ReplyFormReducer is registered under the ConversationStore type, so it is found only
            // by that type together with this qualifier.
            factory<ConversationStore>(named(ReducerKey.COMPOSE_REPLY_REDUCER.name)) {
                ComposeReplyUseCaseDefinition(this, it)
            }

            viewModel<BeaconViewModel>(named(BeaconQualifierKey.COMPOSE_REPLY.name)) {
                ComposeReplyViewModelFactory(this, it)
            }
        }
    }
}
