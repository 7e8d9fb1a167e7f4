/*
 * Prepares the main screen's web app card. It removes the card when the app's features lack that
 * support. Otherwise it adjusts the description and width, and switches between launch and setup
 * views depending on the checklist status. It then fills a grid with one target per available web
 * app. Each view is found on first access and kept for later calls.
 */
package com.selvolio.android.util.main_activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.selvolio.android.R
import com.selvolio.android.data.webapp.WebAppAvailable
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.ui.web_app_launcher.BlockWebAppChecklistActivity
import com.selvolio.android.util.resourceProvider
import com.selvolio.android.util.web_apps.BlockWebAppChecklistPresenter
import com.selvolio.android.view.GridableLinearLayout
import com.selvolio.android.view.WebAppTarget

class WebAppCard(
        val activity: AbstractMainActivity
) : BottomCard {

    private val contentView by lazy { activity.findViewById<View>(android.R.id.content) }
    private val webAppCardView by lazy { activity.findViewById<View>(R.id.youtube_card_view) }
    private val webAppCardDescription by lazy { activity.findViewById<TextView>(R.id.youtube_card_description) }
    private val webAppChecklist by lazy { activity.findViewById<View>(R.id.youtube_checklist) }
    private val launchText by lazy { activity.findViewById<TextView>(R.id.launch_youtube_text) }
    private val launchAppView by lazy { activity.findViewById<View>(R.id.launch_app_view) }
    private val setupAppsView by lazy { activity.findViewById<View>(R.id.setup_apps_view) }
    private val grid by lazy { activity.findViewById<GridableLinearLayout>(R.id.grid) }

    override fun initialize() {
        val resourceProvider = activity.resourceProvider

        // Once removed, the card has no parent, so a later call returns at the next check without
        // touching anything.
        if (!resourceProvider.appFeatures.youtubeSupport && webAppCardView.parent != null) {
            val parent = webAppCardView.parent as LinearLayout
            parent.removeView(webAppCardView)
            return
        } else if (webAppCardView.parent == null) {
            return
        }

        if (!resourceProvider.appType.useAdblockStrings) {
            webAppCardDescription.setText(R.string.core_block_youtube_title_optimize)
        }

        // Set card width if its dimen is set...
        val cardWidthSubtraction = activity.resources.getDimension(R.dimen.core_card_width_subtraction)
        // Zero means no override; e.g. 1080 px content width minus a 64 px subtraction gives 1016
        // px, and requestLayout applies the new width.
        if (cardWidthSubtraction != 0f) {
            val cardLayoutParams = webAppCardView.layoutParams
            cardLayoutParams.width = contentView.width - cardWidthSubtraction.toInt()
            webAppCardView.invalidate()
            webAppCardView.requestLayout()
        }

        if (isYoutubeSetupComplete()) {
            launchAppView.visibility = View.VISIBLE
            setupAppsView.visibility = View.GONE
            launchText.setText(R.string.core_launch_the_app)
            // The checklist only opens the checklist activity while setup is incomplete.
            webAppChecklist.setOnClickListener(null)
        } else {
            launchAppView.visibility = View.GONE
            setupAppsView.visibility = View.VISIBLE
            launchText.setText(R.string.core_setup_youtube_support)
            webAppChecklist.setOnClickListener {
                activity.startActivity(Intent(activity, BlockWebAppChecklistActivity::class.java))
            }
        }

        // Runs later on the grid's message queue, and clearing first keeps repeated initialize
        // calls from adding duplicate targets.
        grid.post {
            grid.removeAllViews()
            WebAppAvailable.values().map {
                WebAppTarget(activity, it)
            }.forEach {
                grid.addView(it)
            }
        }
    }

    /**
     * Setup counts as complete exactly when the checklist presenter reports launch enabled.
     */
    private fun isYoutubeSetupComplete(): Boolean {
        return BlockWebAppChecklistPresenter.isLaunchEnabled(activity)
    }
}
