/*
 * Shows the security test screen. On creation it logs the visit, inflates the layout, has
 * SecurityTestPresenter set up clicks and call trackFinished, and paints the background, status
 * bar and four action buttons in the VPN-on colour. The action and animation views are looked up
 * lazily, so they resolve only after setContentView has run. trackFinished is called again on
 * every resume.
 */
package com.selvolio.android.ui

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.selvolio.android.R
import com.selvolio.android.util.ColorUtils
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.security_test.SecurityTestPresenter

class SecurityTestActivity : ResultableActivity() {

    /**
     * Each view is found on first read and then cached. Reading one before setContentView in
     * onCreate finds no view and fails the non-null type.
     */
    val actionTurnOnVpn: View by lazy { findViewById<View>(R.id.action_turn_on_vpn) }
    val actionSpeedTest: View by lazy { findViewById<View>(R.id.action_run_speed_test) }
    val actionInstallCerts: View by lazy { findViewById<View>(R.id.action_install_certs) }
    val actionPushNotifications: View by lazy { findViewById<View>(R.id.action_push_notifications) }
    val animTurnOnVpn: LottieAnimationView by lazy { findViewById<LottieAnimationView>(R.id.anim_turn_on_vpn) }
    val animSpeedTest: LottieAnimationView by lazy { findViewById<LottieAnimationView>(R.id.anim_run_speed_test) }
    val animInstallCerts: LottieAnimationView by lazy { findViewById<LottieAnimationView>(R.id.anim_install_certs) }
    val animPushNotifications: LottieAnimationView by lazy { findViewById<LottieAnimationView>(R.id.anim_push_notifications) }

    /**
     * Built when the activity object is constructed, before onCreate and before any layout exists.
     */
    val presenter = SecurityTestPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsHelper.openedSecurityTestUi(this)

        setContentView(R.layout.core_activity_security_test)

        // Runs after setContentView, so the layout views exist by the time the presenter is asked
        // to wire the clicks.
        presenter.prepareClicks()
        presenter.trackFinished()


        val vpnOn = getResourceProvider(this).vpnUiColors.vpnOn

        findViewById<FrameLayout>(R.id.background).setBackgroundColor(vpnOn)
        // The status bar gets a darker shade of the same colour from ColorUtils.
        window.statusBarColor = ColorUtils.darkenPrimaryColor(vpnOn)
        actionTurnOnVpn.backgroundTintList = ColorStateList.valueOf(vpnOn)
        actionSpeedTest.backgroundTintList = ColorStateList.valueOf(vpnOn)
        actionInstallCerts.backgroundTintList = ColorStateList.valueOf(vpnOn)
        actionPushNotifications.backgroundTintList = ColorStateList.valueOf(vpnOn)
    }

    override fun onResume() {
        super.onResume()

        // On first launch this runs twice, once from onCreate and again here, since onResume
        // always follows onCreate.
        presenter.trackFinished()
    }

}
