/*
 * Shows the user's current tier, the progress towards the next one and a row per tier. onCreate
 * reads everything on a worker thread, then show fills the views on the UI thread. Rows reuse
 * TierDescriptionActivity's loadFeatures and bindTier, and a tapped row opens that activity at the
 * tier's name.
 */
package com.selvolio.android.ui.gamification

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.selvolio.android.R
import com.selvolio.android.data.db.GameFeature
import com.selvolio.android.data.db.GameTier
import com.selvolio.android.util.gamification.GamificationHelper

/**
 * The user's tier, the progress towards the next one and every tier with its features. A tap on a
 * tier opens its description.
 */
class MembershipStatusActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.core_activity_membership_status)

        // The tiers are read from the database, which must not happen on the main thread.
        Thread {
            // All reads finish here before the single hop to the UI thread, so show never touches
            // the database.
            val helper = GamificationHelper(this)
            val tiers = helper.tiers
            val current = helper.currentTier
            val progress = helper.tierProgress
            val features = TierDescriptionActivity.loadFeatures(this, tiers)
            runOnUiThread { show(current, progress, tiers, features) }
        }.start()
    }

    private fun show(current: GameTier?, progress: Int, tiers: List<GameTier>, features: Map<Long, List<GameFeature>>) {
        findViewById<TextView>(R.id.membership_current_tier).text = if (current == null) {
            getString(R.string.core_membership_no_tier)
        } else {
            // Only the first letter is raised, e.g. "silver" becomes "Silver".
            getString(R.string.core_membership_current_tier, current.name.replaceFirstChar { it.uppercase() })
        }
        findViewById<ProgressBar>(R.id.membership_progress).progress = progress
        findViewById<TextView>(R.id.membership_progress_text).text = getString(R.string.core_membership_progress, progress)

        val list = findViewById<LinearLayout>(R.id.membership_tiers)
        // Clears earlier rows so a repeated call does not list the tiers twice.
        list.removeAllViews()
        for (tier in tiers) {
            // Inflated against list for its layout params but attached only by addView below.
            val row = layoutInflater.inflate(R.layout.core_item_tier, list, false)
            // A tier with no entry in features gets an empty list, which bindTier shows as the
            // no-features text.
            TierDescriptionActivity.bindTier(row, tier, features[tier.primaryKey].orEmpty())
            row.setOnClickListener {
                startActivity(Intent(this, TierDescriptionActivity::class.java)
                    .putExtra(TierDescriptionActivity.ARG_OPEN_TO_LEVEL, tier.name))
            }
            list.addView(row)
        }
    }
}
