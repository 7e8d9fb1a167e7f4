/*
 * Actions and states of the suggestions screen. RequestSuggestions loads the list, and OpenLink
 * exists both as an action carrying a url and as a state the screen follows.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion

internal sealed class ViewModelAction : StoreAction {
    object RequestSuggestions : ViewModelAction()
    data class OpenLink(val url: String) : ViewModelAction()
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
