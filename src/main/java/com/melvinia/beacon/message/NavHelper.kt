/*
 * Navigation contract for the beacon: whether it is available, opening it or its contact form,
 * returning to its home screen, and the identification check.
 */
package com.melvinia.beacon.message

import android.app.Activity

/**
 * Where the beacon's screens lead: its first screen, and the contact form.
 */
internal interface NavHelper {
    fun isEnabled(): Boolean
    fun open(activity: Activity)
    fun startSendMessage(activity: Activity)
    fun navigateToHome(activity: Activity)

    /**
     * True when the beacon asks for a signed-in customer and there is none: its screens close.
     */
    fun checkUnidentified(): Boolean
}
