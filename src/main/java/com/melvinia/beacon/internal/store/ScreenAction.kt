/*
 * View states naming which screen to show; most are stateless singletons, while Article and Search
 * carry the article id or search term they need.
 */
package com.melvinia.beacon.internal.store

internal sealed class ScreenAction : ViewState {
    object HomeScreen : ScreenAction()
    object MessagesScreen : ScreenAction()
    object HelpCenterScreen : ScreenAction()

    object ChatScreen : ScreenAction()
    object ArticlesScreen : ScreenAction()
    object ConversationsScreen : ScreenAction()

    data class Article(val articleId: String) : ScreenAction()

    data class Search(val searchTerm: String) : ScreenAction()

    object ContactScreen : ScreenAction()
}
