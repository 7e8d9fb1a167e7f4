/*
 * A list row for one VPN region that shows the region's name and flag and switches the connection
 * to that region when tapped. A tap goes through only when total VPN usage time is greater than
 * one day. Otherwise it shows a toast and opens the tier description screen at the silver level.
 * An accepted tap runs four steps in order: it logs analytics, stores the new region, reconnects
 * the VPN and then refreshes the bottom card.
 */
package com.selvolio.android.view

import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.data.Config
import com.selvolio.android.data.db.Region
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.ui.gamification.TierDescriptionActivity
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.gamification.GamificationHelper
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.main_activity.BottomCardPresenter
import com.selvolio.android.util.vpn.VpnConnector

open class RegionView(val activity: AbstractMainActivity, val region: Region) : FrameLayout(activity) {

    init {
        inflateLayout()

        val regionName = findViewById<TextView>(R.id.region_name)
        val regionFlag = findViewById<ImageView>(R.id.region_flag)

        // Flags are looked up by name at runtime, so countryCode "de" resolves to core_flag_de;
        // getIdentifier returns 0 when no drawable has that name.
        val flagId = resources.getIdentifier("core_flag_" + region.countryCode, "drawable", activity.packageName)

        regionName.text = region.name

        regionFlag.setImageResource(flagId)

        setOnClickListener {
            // The comparison is strict, so usage of exactly one day still takes the locked branch.
            if (GamificationHelper(activity).totalVpnUsageTime > TimeUtils.ONE_DAY) {
                // The gateway argument is read before writeNewRegion overwrites it, so analytics
                // gets the previous gateway next to the new hostname.
                AnalyticsHelper.updateVpnRegion(
                        activity, "main activity",
                        (activity.application as VpnApplication).gateway,
                        region.hostname
                )
                writeNewRegion()
                connectNewVpn()
                updateControllerUi(activity.bottomCardPresenter)
            } else {
                Toast.makeText(activity, R.string.core_unlocked_with_silver, Toast.LENGTH_LONG).show()
                val intent = Intent(activity, TierDescriptionActivity::class.java)
                intent.putExtra("arg_open_to_level", "silver")
                activity.startActivity(intent)
            }
        }
    }

    /**
     * This is called from init, so an override runs before the subclass's own properties are
     * initialised; its layout must provide region_name and region_flag for the lookups that
     * follow.
     */
    internal open fun inflateLayout() {
        activity.layoutInflater.inflate(R.layout.core_item_region, this, true)
    }

    /**
     * The region name is persisted in Config, and the hostname goes into the application object
     * that later connect calls read.
     */
    private fun writeNewRegion() {
        Config.getInstance(activity).write(activity, "vpn_gateway_name", region.name)

        val app = activity.application as VpnApplication
        app.gateway = region.hostname
    }

    private fun connectNewVpn() {
        // This flag is set before any disconnect or connect call.
        activity.vpnStateUiPresenter.switchingRegions = true

        val vpnStateService = activity.serviceController.stateService

        // When a session is up, it is disconnected first and reconnected 500 ms later; with no
        // session, the connect happens at once.
        if (VpnConnector.isSuccessfullyConnected(vpnStateService)) {
            VpnConnector.disconnectVpn(activity)

            // reconnect after a short delay, once the disconnect has been issued
            postDelayed(
                    {
                        VpnConnector.connectVpn(vpnStateService, activity)
                    },
                    500L
            )
        } else {
            VpnConnector.connectVpn(vpnStateService, activity)
        }
    }

    companion object {

        /**
         * Being in the companion, this can be called without a RegionView; it scrolls the card
         * back to the top before refreshing its region display.
         */
        internal fun updateControllerUi(presenter: BottomCardPresenter) {
            presenter.scrollView.smoothScrollTo(0, 0)
            presenter.updateRegionUi()
        }
    }
}
