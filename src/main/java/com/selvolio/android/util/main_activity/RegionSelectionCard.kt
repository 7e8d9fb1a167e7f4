/*
 * Builds the region card of the main activity: initialize sizes the card, wires the speed test
 * button and starts a background region lookup whose callback fills the grid on the UI thread.
 * onRegionReady is a property set at construction, so it exists by the time initialize starts the
 * lookup. The container stays invisible until handleRegionResponse has added one view per region.
 */
package com.selvolio.android.util.main_activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.data.db.Region
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.ui.SpeedTestActivity
import com.selvolio.android.ui.gamification.TierDescriptionActivity
import com.selvolio.android.util.RegionProvider
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.gamification.GamificationHelper
import com.selvolio.android.view.GridRegionView

class RegionSelectionCard(val activity: AbstractMainActivity) : BottomCard {
    private val contentView: View by lazy {
        activity.findViewById<View>(android.R.id.content)
    }
    private val speedTestButton: View by lazy {
        activity.findViewById<View>(R.id.speed_test)
    }
    private val regionCardView: View by lazy {
        activity.findViewById<View>(R.id.region_card_view)
    }
    internal val allRegionsContainer: View by lazy {
        activity.findViewById<View>(R.id.all_regions_container)
    }
    internal val availableRegionHolder: LinearLayout by lazy {
        activity.findViewById<LinearLayout>(R.id.region_holder)
    }

    override fun initialize() {
        // The width cut comes from one of two dimensions, picked by the youtubeSupport feature; a
        // zero value leaves the card's width untouched. Example: content 1080 px wide minus a 120
        // px cut gives a 960 px card.
        val subtractionFromTotalWidth = activity.resources.getDimension(if (getResourceProvider(activity).appFeatures.youtubeSupport) R.dimen.core_card_width_subtraction_adblock else R.dimen.core_card_width_subtraction)
        if (subtractionFromTotalWidth != 0f) {
            regionCardView.layoutParams.width = (contentView.width - subtractionFromTotalWidth.toInt())
            regionCardView.invalidate()
            regionCardView.requestLayout()
        }

        // INVISIBLE keeps the container's space in the layout while regions load.
        allRegionsContainer.visibility = View.INVISIBLE

        speedTestButton.setOnClickListener {
            val gh = GamificationHelper(activity)
            // The speed test opens only after more than one day of total VPN use; otherwise a
            // toast is shown and the tier description opens at the silver level.
            if (gh.totalVpnUsageTime > TimeUtils.ONE_DAY) {
                val intent = Intent(activity, SpeedTestActivity::class.java)
                activity.startActivity(intent)
            } else {
                Toast.makeText(activity, R.string.core_unlocked_with_silver, Toast.LENGTH_LONG).show()
                val intent = Intent(activity, TierDescriptionActivity::class.java)
                intent.putExtra("arg_open_to_level", "silver")
                activity.startActivity(intent)
            }
        }

        Thread {
            RegionProvider.create(activity, onRegionReady).shouldForceRequery(false).findRegions()
        }.start()
    }

    private val onRegionReady = object : RegionProvider.ReadyCallback {
        override fun onReady(regions: List<Region>) {
            // The gateway name is read on the calling thread, before the switch to the UI thread.
            val currentRegionName = Config.getInstance(activity).gatewayName
            activity.runOnUiThread {
                handleRegionResponse(currentRegionName, regions)
            }
        }

        override fun onError(e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun handleRegionResponse(currentlySelectedRegionName: String, regions: List<Region>) {
        val availableRegionList = ArrayList<GridRegionView>()
        // Regions are shown in name order, and only a region whose name equals the current gateway
        // name is marked as current.
        val sortedRegions = regions.sortedBy { it.name }
        for (region in sortedRegions) {
            val regionView = GridRegionView(activity, region)
            if (region.name == currentlySelectedRegionName) {
                regionView.markAsCurrent()
            }
            availableRegionList.add(regionView)
        }

        for (regionView in availableRegionList) {
            availableRegionHolder.addView(regionView)
        }

        allRegionsContainer.visibility = View.VISIBLE
    }
}
