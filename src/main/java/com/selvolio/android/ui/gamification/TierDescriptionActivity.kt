/*
 * Pages through the tiers one at a time. onCreate wires the previous and next buttons, then loads
 * the tiers and their features on a worker thread and stores them on the UI thread. It then shows
 * the tier named by ARG_OPEN_TO_LEVEL. show is the only place index changes, and it ignores
 * positions outside the list.
 */
package com.selvolio.android.ui.gamification

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.selvolio.android.R
import com.selvolio.android.data.db.GameFeature
import com.selvolio.android.data.db.GameTier
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.util.gamification.GamificationHelper

/**
 * One tier at a time, with what it takes to reach it and the features it unlocks. It opens at the
 * tier named by the extra ARG_OPEN_TO_LEVEL (the first tier when none matches); previous and next
 * step through the others.
 */
class TierDescriptionActivity : AppCompatActivity() {
    /**
     * Empty until the background load lands, so taps on previous or next before then fall out of
     * range in show and do nothing.
     */
    private var tiers: List<GameTier> = emptyList()
    private var features: Map<Long, List<GameFeature>> = emptyMap()
    private var index = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.core_activity_tier_description)

        findViewById<View>(R.id.tier_previous).setOnClickListener { show(index - 1) }
        findViewById<View>(R.id.tier_next).setOnClickListener { show(index + 1) }

        val level = intent.getStringExtra(ARG_OPEN_TO_LEVEL)
        // The tiers are read from the database, which must not happen on the main thread.
        Thread {
            val tiers = GamificationHelper(this).tiers
            val features = loadFeatures(this, tiers)
            runOnUiThread {
                this.tiers = tiers
                this.features = features
                // indexOfFirst gives -1 when no name matches or the extra is absent, and
                // coerceAtLeast turns that into 0; with no tiers at all, show(0) returns and the
                // screen stays unfilled.
                show(tiers.indexOfFirst { it.name.equals(level, ignoreCase = true) }.coerceAtLeast(0))
            }
        }.start()
    }

    private fun show(position: Int) {
        // With three tiers at index 2, next asks for 3, which is outside 0..2 and leaves
        // everything unchanged.
        if (position !in tiers.indices) return
        index = position
        val tier = tiers[position]
        bindTier(findViewById(R.id.tier), tier, features[tier.primaryKey].orEmpty())
        findViewById<View>(R.id.tier_previous).isEnabled = position > 0
        findViewById<View>(R.id.tier_next).isEnabled = position < tiers.size - 1
    }

    companion object {
        const val ARG_OPEN_TO_LEVEL = "arg_open_to_level"

        /** The features of each tier, by the tier's key. Reads the database. */
        fun loadFeatures(context: Context, tiers: List<GameTier>): Map<Long, List<GameFeature>> {
            val dao = VpnDatabase.getInstance(context).gameFeatureDao()
            // One DAO query per tier on the caller's thread, which must therefore be a worker
            // thread.
            return tiers.associate { it.primaryKey to dao.list(it.primaryKey) }
        }

        /** Fills a core_item_tier view with the tier's name, days to unlock and features. */
        fun bindTier(view: View, tier: GameTier, features: List<GameFeature>) {
            val context = view.context
            view.findViewById<TextView>(R.id.tier_name).text = tier.name.replaceFirstChar { it.uppercase() }
            view.findViewById<TextView>(R.id.tier_days).text =
                context.resources.getQuantityString(R.plurals.core_tier_days, tier.days, tier.days)
            // Identifiers that getFeature cannot map are dropped rather than shown; each known
            // feature goes on its own line.
            val names = features.mapNotNull { GameFeature.getFeature(it.identifier) }.map { context.getString(featureName(it)) }
            view.findViewById<TextView>(R.id.tier_features).text =
                if (names.isEmpty()) context.getString(R.string.core_tier_no_features) else names.joinToString("\n")
        }

        /**
         * The when has no else branch, so each Feature added needs a string mapped here before
         * this compiles.
         */
        private fun featureName(feature: GameFeature.Feature) = when (feature) {
            GameFeature.Feature.RegionSelection -> R.string.core_tier_feature_region_selection
            GameFeature.Feature.SystemAdviser -> R.string.core_tier_feature_system_adviser
            GameFeature.Feature.ThreatMonitoring -> R.string.core_tier_feature_threat_monitoring
            GameFeature.Feature.VipServers -> R.string.core_tier_feature_vip_servers
        }
    }
}
