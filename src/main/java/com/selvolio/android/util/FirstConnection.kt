package com.selvolio.android.util

import android.content.Intent
import android.os.Build
import com.selvolio.android.data.Config
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.ui.InstallCaCertActivity
import com.selvolio.android.util.intro.IntroRunner
import com.selvolio.android.util.main_activity.ReferralManager

class FirstConnection(private val activity: AbstractMainActivity) {

    private val config = Config.getInstance(activity)

    fun checkFirstTime(onFinished: () -> Unit) {
        // The intro runs only on the first VPN connection made within one hour of install. Any
        // other case finishes at once.
        if (!config.isFirstVpnConnection || TimeUtils.now - config.installTime >= TimeUtils.ONE_HOUR) {
            // not the first vpn connection, or the app was installed over an hour ago
            onFinished()
            return
        }

        // mark as first connection complete
        config.write(activity, "first_vpn_connection", false)

        // trigger the referral event and load the credits shortly after
        ReferralManager(activity).connectedToVpn()
        // Credits are loaded 2.5 seconds later on this thread's Looper, after the referral event
        // has been sent.
        activity.runDelayed(2500L) {
            ReferralManager(activity).loadCredits()
        }

        // run our first time intro experience
        val runner = IntroRunner(activity, onFinished)
        runner.startIntro()
        runner.markRerunsAsComplete()
    }

    /** @return true if we're installing the cert */
    fun checkCertInstall(): Boolean {
        // The certificate prompt applies only to ad-blocking apps with the VPN on, below API 24.
        if (!getResourceProvider(activity).appType.isAdblock || !Config.getInstance(activity).isVpnOn || Build.VERSION.SDK_INT >= 24) {
            // we don't need to install the cert
            return false
        }

        val manager = CertificateManager.getInstance(activity)
        if (!manager.isCertificateInstalled) {
            // At most one prompt every five minutes. A throttled call returns false without
            // opening anything.
            if (TimeUtils.now - lastCertPrompt < TimeUtils.ONE_MINUTE * 5) {
                // prompted less than five minutes ago, retry later
                return false
            }
            lastCertPrompt = TimeUtils.now
            activity.startActivity(Intent(activity, InstallCaCertActivity::class.java))
            // True tells the caller that the certificate installation screen has been opened.
            return true
        } else {
            // we already have the cert
            return false
        }
    }

    /**
     * Keeps [lastCertPrompt] across [FirstConnection] instances, so the certificate
     * installation prompt is shown at most once every five minutes.
     */
    companion object {
        /**
         * Lives for the whole process and resets on restart. At 0, the first check is never
         * throttled.
         */
        private var lastCertPrompt: Long = 0
    }
}
