package com.melvinia.beacon.internal.domain.config

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.conversations.impl.ArticleRepository
import com.melvinia.beacon.internal.store.ScreenAction
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.model.BeaconScreens

/**
 * The screen follows the config: the contact form when the host asked for it and messaging is on;
 * otherwise the docs (suggestions) when they are on, else messaging (chat when enabled). A beacon
 * with neither shows that it is not available (ArticlesScreen).
 */
internal class BeaconConfigUseCase(
    private val repository: ArticleRepository,
    private val datastore: BeaconDatastore
) : BeaconConfig2 {

    override suspend fun fetchConfig(): ViewState = try {
        val config = repository.fetchConfig()
        val contactFormAsked = datastore.beaconSelectedScreen.screen == BeaconScreens.CONTACT_FORM_SCREEN
        when {
            contactFormAsked && config.messagingEnabled -> ScreenAction.ContactScreen
            config.docsEnabled -> ScreenAction.HelpCenterScreen
            config.messagingEnabled && config.messaging.chatEnabled -> ScreenAction.ChatScreen
            config.messagingEnabled -> ScreenAction.ContactScreen
            else -> ScreenAction.ArticlesScreen
        }
    } catch (e: Exception) {
        ViewState.ConversationsLoaded(e)
    }
}
