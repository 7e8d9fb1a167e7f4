/*
 * A single suspend call that returns either the opening screen or an error state.
 */
package com.melvinia.beacon.internal.domain.config

import com.melvinia.beacon.internal.store.ViewState

/**
 * Loads the beacon's config and tells which screen the beacon opens on (a ScreenAction), or the
 * error that kept it from loading.
 */
internal interface ConfigUseCase {
    suspend fun fetchConfig(): ViewState
}
