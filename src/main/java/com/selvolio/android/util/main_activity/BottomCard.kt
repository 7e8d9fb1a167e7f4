/*
 * The presenter calls initialize to set a card up, and again to refresh it.
 */
package com.selvolio.android.util.main_activity

/**
 * One of the cards below the VPN controls on the main screen, built by BottomCardPresenter.
 */
interface BottomCard {
    fun initialize()
}
