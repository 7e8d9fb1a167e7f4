/*
 * Shows a checklist whose logic lives in BlockWebAppChecklistPresenter, created lazily on first
 * use with this activity. onCreate sets the layout, logs the visit and has the presenter wire the
 * clicks once. onResume has it re-evaluate the steps each time the screen comes back.
 */
package com.selvolio.android.ui.web_app_launcher

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.selvolio.android.R
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.web_apps.BlockWebAppChecklistPresenter

/**
 * The steps that make YouTube play without ads: VPN on, certificate installed, YouTube app
 * disabled. BlockWebAppChecklistPresenter drives it; the steps are checked again on every return
 * to the screen. An optional "arg_url" extra turns the launch button into "play video".
 */
class BlockWebAppChecklistActivity : AppCompatActivity() {

    /**
     * Lazy so the lookup waits for setContentView; reading any of these before onCreate's layout
     * is set finds null and the !! throws.
     */
    val actionTurnOnVpn by lazy { findViewById<View>(R.id.action_turn_on_vpn)!! }
    val actionInstallCerts by lazy { findViewById<View>(R.id.action_install_certs)!! }
    val actionDisableYoutube by lazy { findViewById<View>(R.id.action_disable_youtube)!! }
    val animTurnOnVpn by lazy { findViewById<LottieAnimationView>(R.id.anim_turn_on_vpn)!! }
    val animInstallCerts by lazy { findViewById<LottieAnimationView>(R.id.anim_install_certs)!! }
    val animDisableYoutube by lazy { findViewById<LottieAnimationView>(R.id.anim_disable_youtube)!! }
    val buttonLaunchYouTube by lazy { findViewById<TextView>(R.id.button_launch_youtube)!! }

    private val presenter by lazy { BlockWebAppChecklistPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.core_activity_block_web_app_checklist)
        AnalyticsHelper.youtubeOpenedChecklist(this)
        presenter.prepareClicks()
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate on first show and again after every return to the screen, so steps
        // completed elsewhere are picked up.
        presenter.trackFinished()
    }
}
