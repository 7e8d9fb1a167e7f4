package com.melvinia.beacon.di

import com.melvinia.beacon.internal.domain.config.BeaconConfig2
import com.melvinia.beacon.internal.domain.conversation.reply.SendReplyUseCase
import com.melvinia.beacon.internal.domain.conversations.data.ConversationCache
import com.melvinia.beacon.internal.domain.conversations.data.ConversationRepository
import com.melvinia.beacon.internal.domain.conversations.data.ConversationStore
import com.melvinia.beacon.internal.domain.message.CreateConversationUseCase
import com.melvinia.beacon.internal.domain.suggestions.SuggestionsController
import com.melvinia.beacon.message.attachment.AttachmentResolver
import com.melvinia.beacon.message.attachment.AttachmentUploader
import org.koin.core.module.Module

/**
 * Every binding here is a factory, so each get builds a new object and no state is kept between
 * lookups.
 */
internal object DomainModule : Function1<Module, Unit> {
    override operator fun invoke(module: Module) {
        module.factory<BeaconConfig2>(definition = ConfigUseCaseDefinition)
        module.factory<SuggestionsController>(definition = SuggestionsUseCaseDefinition)
        module.factory<CreateConversationUseCase>(definition = MessageUseCaseDefinition)
        module.factory<AttachmentUploader>(definition = AnalyticsDefinition)
        module.factory<AttachmentResolver>(definition = AndroidDataSourceDefinition)
        module.factory<SendReplyUseCase>(definition = ReplyUseCaseDefinition)
        module.factory<ConversationCache>(definition = ConversationsUseCaseDefinition)
        // ConversationRepository depends on ConversationStore, so each repository lookup also
        // builds a fresh store. Registration order is free because Koin resolves at get time.
        module.factory<ConversationStore>(definition = ConversationRepositoryFactory)
        module.factory<ConversationRepository>(definition = ConversationDataFactory)
    }
}
