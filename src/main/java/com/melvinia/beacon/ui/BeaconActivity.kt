/*
 * Entry point for opening the help desk. It wraps the requested screen and arguments in a
 * BeaconScreenSelector and starts the config screen, passing the signature when one is set. The
 * class is never instantiated, and its members are static to Java callers.
 */
package com.melvinia.beacon.ui

import android.app.Activity
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.internal.domain.config.BeaconConfigActivity
import com.melvinia.beacon.model.BeaconScreens

/**
 * Opens the help desk: its first screen loads the beacon's config and goes on to the screen the
 * config (and the screen asked for) leads to. A signed-in customer's signature goes along.
 */
class BeaconActivity private constructor() {

    companion object {
        const val KEY_SIGNATURE = "com.melvinia.beacon.ui.KEY_SIGNATURE"
        const val BEACON_SCREEN_KEY = "com.melvinia.beacon.ui.BEACON_SCREEN_KEY"

        /**
         * Opens the DEFAULT screen with an empty argument list.
         */
        @JvmStatic
        fun open(activity: Activity) = open(activity, BeaconScreens.DEFAULT, ArrayList())

        @JvmStatic
        fun open(activity: Activity, screen: BeaconScreens, args: ArrayList<String>) {
            val selector = BeaconScreenSelector(screen, args)
            val signature = Beacon.signature()
            // An empty signature chooses the start without one.
            if (signature.isEmpty()) {
                BeaconConfigActivity.startWithScreen(activity, selector)
            } else {
                BeaconConfigActivity.startWithSignatureAndScreen(activity, signature, selector)
            }
        }
    }
}
