/*
 * Reply screen events: opened, cancelled, sent, or closed, where closing records whether a draft
 * exists.
 */
package com.melvinia.beacon.internal.store

internal sealed interface ReplyScreenAction {
    object ReplyScreenOpened : ReplyScreenAction
    object ReplyScreenCancelled : ReplyScreenAction
    object ReplyScreenSent : ReplyScreenAction
    data class CloseReplyScreen(val hasDraft: Boolean) : ReplyScreenAction
}
