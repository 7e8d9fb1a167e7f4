/*
 * Creates the three cards with the activity and, in setup, initialises the region and web-app
 * cards, wires the edit button and starts the first quick-launch load; each update method redoes
 * one card when the activity asks.
 */
package com.selvolio.android.util.main_activity

import android.content.Intent
import android.view.View
import android.widget.ScrollView
import com.selvolio.android.R
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.ui.quick_launch.EditQuickLaunchTargetsActivity
import com.selvolio.android.util.QuickLaunchProvider

/**
 * Builds the cards below the VPN controls (regions, quick launch, web apps) and owns the scroll
 * view that holds them.
 */
class BottomCardPresenter(private val activity: AbstractMainActivity) {
    /**
     * Looked up on first use, so the activity's layout must be set before it is read.
     */
    val scrollView: ScrollView by lazy { activity.findViewById<ScrollView>(R.id.bottom_card_scroll_view) }

    private val regionSelectionCard = RegionSelectionCard(activity)
    private val quickLaunchCard = QuickLaunchCard(activity)
    private val webAppCard = WebAppCard(activity)

    /**
     * The quick-launch card is filled, not initialised: QuickLaunchCard.initialize takes the card
     * off the screen, and its targets could then not be shown.
     */
    fun setup() {
        regionSelectionCard.initialize()
        webAppCard.initialize()

        activity.findViewById<View>(R.id.edit_button).setOnClickListener {
            // onStart skips its region refresh when the edit screen closes.
            activity.isReturningFromEditingQuickLaunch = true
            // The edit screen's result comes back to the activity under EDIT_QUICK_LAUNCH_RESULT.
            activity.startActivityForResult(Intent(activity, EditQuickLaunchTargetsActivity::class.java),
                                            AbstractMainActivity.EDIT_QUICK_LAUNCH_RESULT)
        }
        updateQuickLaunchUi()
    }

    /** Reads the quick-launch targets off the main thread; the card shows them when they arrive. */
    fun updateQuickLaunchUi() {
        // QuickLaunchProvider is given the card's callback, which receives the targets it finds.
        Thread { QuickLaunchProvider(activity, quickLaunchCard.callback).findQuickLaunchTargets() }.start()
    }

    fun updateYoutubeUi() {
        webAppCard.initialize()
    }

    /** Rebuilds the region tiles, so that the region now chosen is the one marked. */
    fun updateRegionUi() {
        // The holder is emptied before initialize fills it again.
        regionSelectionCard.availableRegionHolder.removeAllViews()
        regionSelectionCard.initialize()
    }
}
