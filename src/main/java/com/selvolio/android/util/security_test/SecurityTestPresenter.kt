/*
 * Drives the security test checklist. prepareClicks wires four option buttons to their actions.
 * trackFinished hides each option whose condition is met (VPN on, gateway set, certificate
 * installed, push notifications allowed) and plays a finish animation in its place. The animations
 * are staggered: each finished option starts the next one 800 ms later. An option is only handled
 * while its button is not GONE, so later calls don't replay an option already marked finished.
 */
package com.selvolio.android.util.security_test

import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.Toast

import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.ui.InstallCaCertActivity
import com.selvolio.android.ui.SecurityTestActivity
import com.selvolio.android.ui.SpeedTestActivity
import com.selvolio.android.ui.gamification.TierDescriptionActivity
import com.selvolio.android.util.CertificateManager
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.gamification.GamificationHelper
import com.selvolio.android.util.vpn.VpnConnector

/**
 * Main class to show and hide the Options in the Security Test "ToDo List".
 */
class SecurityTestPresenter(private val activity: SecurityTestActivity) {

    /**
     * Prepares the click actions of the Options
     */
    fun prepareClicks() {
        activity.actionTurnOnVpn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                VpnConnector.connectVpn(activity)
                // A zero delay makes the first finished option animate at once instead of after
                // the default 800 ms.
                trackFinished(0)
            }
        })

        activity.actionSpeedTest.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The speed test opens only once total VPN usage is greater than
                // TimeUtils.ONE_DAY. Before that, a toast is shown and the tier description screen
                // is opened instead.
                if (GamificationHelper(activity).getTotalVpnUsageTime() > TimeUtils.ONE_DAY) {
                    activity.startActivity(Intent(activity, SpeedTestActivity::class.java))
                } else {
                    Toast.makeText(activity, R.string.core_unlocked_with_silver, Toast.LENGTH_LONG).show()

                    val intent = Intent(activity, TierDescriptionActivity::class.java)
                    // Passes "silver" under "arg_open_to_level" as the level
                    // TierDescriptionActivity is started with.
                    intent.putExtra("arg_open_to_level", "silver")
                    activity.startActivity(intent)
                }
            }
        })

        activity.actionInstallCerts.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                activity.startActivity(Intent(activity, InstallCaCertActivity::class.java))
            }
        })

        activity.actionPushNotifications.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val config = Config.getInstance(activity)
                // The flag is written both to Config, which trackFinished reads as
                // allowPushNotifications, and to the default shared preferences below.
                config.write(activity, "allow_push_notifications", true)

                val appPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
                appPreferences.edit().putBoolean("allow_push_notifications", true).apply()

                trackFinished(0)
            }
        })
    }


    /**
     * Tracks the status of the Options and shows, hides and animates them, based on the user's progress.
     */
    fun trackFinished(initialDelay: Long = 800L) {
        // Grows by 800 ms for each option marked finished. With the default 800, if only the VPN
        // and certificate options are done, the VPN animation starts at 800 ms and the certificate
        // one at 1600 ms.
        var delay = initialDelay

        val config = Config.getInstance(activity)

        //Shows the "turn on vpn" as "finished"
        if (config.isVpnOn && activity.actionTurnOnVpn.visibility != View.GONE) {
            // The button is hidden right away, while its animation view only appears when the
            // posted runnable fires after the delay.
            activity.actionTurnOnVpn.visibility = View.GONE
            activity.animTurnOnVpn.postDelayed(object : Runnable {
                override fun run() {
                    activity.animTurnOnVpn.visibility = View.VISIBLE
                    activity.animTurnOnVpn.playAnimation()
                }
            }, delay)
            // The delay is only bumped when this option was finished, so a skipped option leaves
            // no gap.
            delay += 800L
        }

        //Shows the "speed test" as finished once a gateway is set
        if (config.gateway != null && activity.actionSpeedTest.visibility != View.GONE) {
            activity.actionSpeedTest.visibility = View.GONE
            activity.animSpeedTest.postDelayed(object : Runnable {
                override fun run() {
                    activity.animSpeedTest.visibility = View.VISIBLE
                    activity.animSpeedTest.playAnimation()
                }
            }, delay)
            delay += 800L
        }

        //Shows the "install certs" as finished
        val manager = CertificateManager.getInstance(activity)
        // Certificate state comes from CertificateManager rather than Config, unlike the other
        // three checks.
        if (manager.isCertificateInstalled && activity.actionInstallCerts.visibility != View.GONE) {
            activity.actionInstallCerts.visibility = View.GONE
            activity.animInstallCerts.postDelayed(object : Runnable {
                override fun run() {
                    activity.animInstallCerts.visibility = View.VISIBLE
                    activity.animInstallCerts.playAnimation()
                }
            }, delay)
            delay += 800L
        }

        //Shows the option "enable push notifications" as finished
        if (config.allowPushNotifications && activity.actionPushNotifications.visibility != View.GONE) {
            activity.actionPushNotifications.visibility = View.GONE
            // No delay increment follows this block because it is the last option scheduled.
            activity.animPushNotifications.postDelayed(object : Runnable {
                override fun run() {
                    activity.animPushNotifications.visibility = View.VISIBLE
                    activity.animPushNotifications.playAnimation()
                }
            }, delay)
        }
    }
}
