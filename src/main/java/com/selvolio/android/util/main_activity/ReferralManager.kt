/*
 * Drives the Branch referral program for the main activity; every entry point returns at once when
 * the referralProgram feature is off. onStart opens the Branch session and fetches statistics,
 * connectedToVpn reports the referrer read from the first referring params, and loadCredits feeds
 * the backend tier into upgradeTier, which stores progress in shared preferences off the main
 * thread. createShareLink builds the link whose invitee parameter connectedToVpn later reads.
 */
package com.selvolio.android.util.main_activity

import android.content.Context
import android.util.Log
import com.selvolio.android.data.Config
import com.selvolio.android.data.UserStatistics
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.api.ReferralUpgradeApi
import com.selvolio.android.util.api.UserStatisticsApi
import com.selvolio.android.util.gamification.GamificationHelper
import com.selvolio.android.util.getResourceProvider
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.util.LinkProperties
import org.json.JSONException

/*
    Handles the referral program
 */
class ReferralManager(private val activity: AbstractMainActivity) {

    fun onStart() {
        if (!getResourceProvider(activity).appFeatures.referralProgram) return
        // initialize the Branch session
        Branch.getInstance().initSession(InitLogListener.instance, activity.intent.data, activity)

        loadCredits()
    }

    fun connectedToVpn() {
        if (!getResourceProvider(activity).appFeatures.referralProgram) return
        // are we part of a referral program?
        try {
            // A missing invitee key makes getString throw JSONException, which is caught and
            // ignored, so no upgrade call is made.
            val referringParams = Branch.getInstance().firstReferringParams
            // if we were, let's bump the invitor's tier forward
            val invitor = referringParams.getString("invitee")
            invitor?.let {
                ReferralUpgradeApi(activity, it).execute()
            }
        } catch (e: JSONException) {
        }
    }

    fun loadCredits() {
        if (!getResourceProvider(activity).appFeatures.referralProgram) return

        UserStatisticsApi(activity).getStatistics(object : UserStatisticsApi.ResponseListener {
            override fun onResponse(stats: UserStatistics) {
                stats.gamification?.currentTierName?.let {
                    upgradeTier(it)
                }
            }

            // Errors are ignored; the stored tier stays as it was.
            override fun onError(e: Exception) {
            }
        })
    }

    private fun upgradeTier(backendTier: String) {
        Log.v(LOG_TAG, "user's tier from /status: $backendTier")
        // GamificationHelper and the preference commit run on a worker thread; only the UI refresh
        // goes back to the main thread.
        Thread {
            val gh = GamificationHelper(activity)
            val currentTier = gh.currentTier ?: return@Thread
            // Tier names are lowercased before comparing, so backendTier matches only if it is
            // lowercase itself; a tier with a null name throws.
            val referralTier = gh.tiers.firstOrNull { it.name!!.toLowerCase() == backendTier } ?: return@Thread
            // if they got upgraded, add the difference in the total time (so they don't lose their current progress,
            // as this will replace the total time with the target tier's max lifetime)
            if (currentTier.days < referralTier.days) {
                // Example: a referral tier of 7 days stores 7 * ONE_DAY minus currentStreak as the
                // total usage time and resets the referral progress to 0, all in one synchronous
                // commit.
                val config = Config.getInstance(activity)
                config.getSharedPreference(activity)
                        .edit()
                        .putInt("current_tier_referral_progress", 0)
                        .putLong("total_vpn_usage_time", referralTier.days * TimeUtils.ONE_DAY - gh.currentStreak)
                        .commit()
                config.write(activity, "referral_tier", referralTier.name)

                activity.runOnUiThread {
                    activity.vpnStateUiPresenter.updateGamification()
                }
            }
        }.start()
    }

    companion object {
        private const val LOG_TAG = "ReferralManager"

        /**
         * The link's invitee parameter and canonical identifier are both the user id; callback
         * receives the short URL only when creation succeeds.
         */
        fun createShareLink(context: Context, callback: ((String) -> Unit)) {
            if (!getResourceProvider(context).appFeatures.referralProgram) return

            // create the referral link to share
            val inviteeId = Config.getInstance(context).userId
            val linkDetails = BranchUniversalObject()
                    .setCanonicalIdentifier(inviteeId)

            val linkProperties = LinkProperties()
                    .setFeature("referral")
                    .addControlParameter("invitee", inviteeId)
                    .addControlParameter("\$uri_redirect_mode", "1")

            linkDetails.generateShortUrl(context, linkProperties, ShareLinkListener(callback))
        }
    }
}
