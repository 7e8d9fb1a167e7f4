/*
 * Pairs a screen with its string arguments; being Serializable lets it be put into a Bundle or an
 * Intent.
 */
package com.melvinia.beacon.internal.core.model

import com.melvinia.beacon.model.BeaconScreens
import java.io.Serializable

/**
 * The screen the beacon opens on, with its arguments.
 */
data class BeaconScreenSelector(val screen: BeaconScreens, val args: List<String>) : Serializable {
    companion object {
        /**
         * The DEFAULT screen with no arguments.
         */
        fun default() = BeaconScreenSelector(BeaconScreens.DEFAULT, emptyList())
    }
}
