package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion

internal sealed class SuggestionsAction : StoreAction {
    object RequestSuggestions : SuggestionsAction()
    data class OpenLink(val url: String) : SuggestionsAction()
}

/**
 * The suggestions screen: its list and which footer links it shows, or where it goes next.
 */
internal sealed class SuggestionsState : ViewState {
    data class SuggestionsLoaded(
        val suggestions: List<BeaconArticleSuggestion>,
        val showConversations: Boolean,
        val showNavigation: Boolean
    ) : SuggestionsState()

    object SendMessage : SuggestionsState()
    data class OpenLink(val url: String) : SuggestionsState()
}
