/*
 * Each constant identifies one screen's view model binding.
 */
package com.melvinia.beacon.di

/**
 * Koin names of the screens' view models.
 */
enum class BeaconQualifierKey {
    CONFIG,
    SUGGESTIONS,
    SEARCH,
    SEND_MESSAGE,
    ARTICLE,
    CONVERSATIONS,
    CONVERSATION,
    COMPOSE_REPLY
}
