/*
 * Drives the app's main screen: it sets the theme and layout, wires the connect, pause,
 * certificate, purchase and membership buttons, and sends bottom-tab picks to other screens.
 * Helper controllers are created lazily, each given this activity, and they share the VPN state
 * service through serviceController.stateService, which is null until the service is bound.
 * Screens started for a result report back through onActivityResult, keyed by the companion
 * request codes. Resources are paired across the lifecycle: services are bound in onCreate and
 * released in onDestroy, the state listener is added in onStart and removed in onStop, and the
 * broadcast receiver lives from onResume to onPause.
 */
package com.selvolio.android.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.service.worker.VpnWatchdogWorker
import com.selvolio.android.ui.gamification.MembershipStatusActivity
import com.selvolio.android.ui.gamification.TierDescriptionActivity
import com.selvolio.android.util.CertificateManager
import com.selvolio.android.util.ColorUtils
import com.selvolio.android.util.FirstConnection
import com.selvolio.android.util.PromotionUtils
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.api.FlagsApi
import com.selvolio.android.util.gamification.GamificationHelper
import com.selvolio.android.util.intro.IntroRunner
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.main_activity.AnimationController
import com.selvolio.android.util.main_activity.BillingController
import com.selvolio.android.util.main_activity.BottomCardPresenter
import com.selvolio.android.util.main_activity.ErrorController
import com.selvolio.android.util.main_activity.ReferralManager
import com.selvolio.android.util.main_activity.VpnServiceController
import com.selvolio.android.util.main_activity.VpnStateUiPresenter
import com.selvolio.android.util.vpn.VpnConnector
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck
import com.selvolio.android.view.RegionView
import com.selvolio.android.view.ShareMenuView
import com.selvolio.android.vpn.CharonVpnService
import com.selvolio.android.vpn.VpnState
import com.facebook.appevents.AppEventsLogger
import com.melvinia.beacon.model.BeaconScreens
import com.melvinia.beacon.ui.BeaconActivity
import com.roughike.bottombar.BottomBar
import com.roughike.bottombar.TabSelectionInterceptor

import java.util.ArrayList

abstract class AbstractMainActivity : ResultableActivity() {
    /**
     * Each controller is built on its first access rather than at construction, so the order of
     * first use in onCreate decides which one exists first.
     */
    val serviceController: VpnServiceController by lazy { VpnServiceController(this) }
    val animationController: AnimationController by lazy { AnimationController(this) }
    val errorController: ErrorController by lazy { ErrorController(this) }
    val vpnStateUiPresenter: VpnStateUiPresenter by lazy { VpnStateUiPresenter(this) }
    val bottomCardPresenter: BottomCardPresenter by lazy { BottomCardPresenter(this) }
    val referralManager: ReferralManager by lazy { ReferralManager(this) }
    internal val billingController: BillingController by lazy { BillingController(this) }
    /**
     * Stays true only until the first onStart, which uses it to skip the region refresh once right
     * after creation.
     */
    private var isCreating = true

    /**
     * Written from outside this class; when it is true at onStart, that onStart also skips the
     * region refresh and clears the flag.
     */
    var isReturningFromEditingQuickLaunch = false

    /**
     * These views are looked up lazily, so they must not be read before setContentView in
     * onCreate, when the lookup would find no view.
     */
    val bottomBar: BottomBar by lazy { findViewById<BottomBar>(R.id.bottom_bar) }
    val gamificationButton: View by lazy { findViewById<View>(R.id.gamification_button) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so the window is created with it.
        setTheme(R.style.core_ApplicationTheme)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.core_activity_main)
        // Runs after setContentView because every lookup in setupViews needs the inflated layout.
        setupViews(getResourceProvider(this).appName)
        bottomCardPresenter.setup()
        findViewById<View>(R.id.purchase_button).setOnClickListener {
            startActivityForResult(Intent(this, PurchaseActivity::class.java), PURCHASE_RESULT)
        }
        // Both bindings made here are released in onDestroy: the billing controller is shut down
        // and the VPN service connection is unbound.
        billingController.bindService()

        serviceController.bindService()

        gamificationButton.setOnClickListener {
            val gamificationIntent = Intent(this, MembershipStatusActivity::class.java)
            startActivity(gamificationIntent)
        }

        ColorUtils.activateLightNavigationBar(this)

        // Builds whose app type uses ad-block strings replace the certificate prompt with
        // block-more-ads wording.
        if (getResourceProvider(this).appType.useAdblockStrings) {
            findViewById<TextView>(R.id.text_install_certs)
                    .let { it.setText(R.string.core_block_more_ads_main_screen) }
        }

        FirstConnection(this).checkCertInstall()

        // Persist feature flags off the main thread
        Thread { FlagsApi(this@AbstractMainActivity).persistFlags() }.start()

        // Runs on every creation, so a user who has not yet accepted the terms is sent to the
        // terms screen each time the activity is built.
        showTermsAndConditions()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.core_activity_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.share) {
            AnalyticsHelper.vpnFragmentShare(this)
            ShareMenuView(this).show()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Routes each returned result by its request code. For example, code 5 with RESULT_OK goes to
     * handlePurchaseRequested, while code 5 with any other result does nothing and does not reach
     * the else branch. An unknown code such as 42 is offered to the billing controller first and
     * reaches super only if billing returns false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            PREPARE_VPN_SERVICE_RESULT -> {
                // With RESULT_OK the VPN service is started; any other result is only logged to
                // analytics.
                if (resultCode == RESULT_OK) {
                    CharonVpnService.start(this)
                } else {
                    AnalyticsHelper.failedVpnPreparation(this)
                }
            }
            INSTALL_CERTIFICATE_RESULT -> vpnStateUiPresenter.updateView()
            EDIT_QUICK_LAUNCH_RESULT -> bottomCardPresenter.updateQuickLaunchUi()
            TERMS_AND_CONDITIONS_RESULT -> showTermsAndConditions(true)
            PURCHASE_RESULT -> if (resultCode == RESULT_OK) billingController.handlePurchaseRequested(data)
            else -> if (!billingController.handlePurchaseResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Does nothing once the terms are accepted. The first call starts the terms screen for a
     * result, and that result calls back here with afterResult true. If the terms are still not
     * accepted, a dialog that cannot be cancelled is shown, and its OK calls again without the
     * flag, which reopens the terms screen. This repeats until the config flag is set; the result
     * code itself is ignored.
     */
    private fun showTermsAndConditions(afterResult: Boolean = false) {
        val config = Config.getInstance(this)

        if (!config.acceptedTermsAndConditons) {
            if (afterResult) {
                AlertDialog.Builder(this)
                        .setMessage(R.string.core_terms_and_conditions_retry)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok) { _, _ -> showTermsAndConditions() }
                        .show()
                return
            }

            startActivityForResult(Intent(this, TermsAndConditionsActivity::class.java),
                                   TERMS_AND_CONDITIONS_RESULT)
        }
    }

    private fun setupViews(appNameText: String) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The toolbar title is blanked and the app name is shown in the separate app_name view
        // instead.
        toolbar.title = ""
        setSupportActionBar(toolbar)

        val appName = findViewById<TextView>(R.id.app_name)
        appName.text = appNameText

        // VPN Icon
        val vpnIcon = findViewById<ImageView>(R.id.vpn_icon)
        vpnIcon.setImageResource(R.drawable.core_ic_power)

        val actionText = findViewById<TextView>(R.id.action_text)
        actionText.text = getString(R.string.core_connect_to_vpn, appNameText)

        val pauseText = findViewById<TextView>(R.id.pause_text)
        pauseText.text = getString(R.string.core_pause_vpn)

        // The three certificate buttons share one handler: each opens the install screen only
        // while no certificate is installed, so after installation a click does nothing.
        findViewById<View>(R.id.install_certs_button).setOnClickListener {
            val certificateManager = CertificateManager.getInstance(this)
            if (!certificateManager.isCertificateInstalled()) {
                startActivity(InstallCaCertActivity.getIntent(this, "MAIN_ACTIVITY"))
            }
        }

        findViewById<View>(R.id.install_certs_warning_button).setOnClickListener {
            val certificateManager = CertificateManager.getInstance(this)
            if (!certificateManager.isCertificateInstalled()) {
                startActivity(InstallCaCertActivity.getIntent(this, "MAIN_ACTIVITY"))
            }
        }

        findViewById<View>(R.id.block_more_ads_button).setOnClickListener {
            val certificateManager = CertificateManager.getInstance(this)
            if (!certificateManager.isCertificateInstalled()) {
                startActivity(InstallCaCertActivity.getIntent(this, "MAIN_ACTIVITY"))
            }
        }

        findViewById<View>(R.id.enable_vpn).setOnClickListener {
            // Because of short-circuiting, stateService is read only when the watchdog reports the
            // VPN on. The click connects when the watchdog says off or when the service state is
            // DISABLED; before the service is bound, a VPN that the watchdog reports on is left as it is.
            if (!VpnWatchdogWorker.isVpnOn(this)
                    || serviceController.stateService?.state == VpnState.DISABLED) {
                connectVpn()
            }
        }

        // When a pause is active, writing 0 to pause_expiration ends it before reconnecting;
        // otherwise the pause screen opens, marked as started from here.
        findViewById<View>(R.id.pause_button).setOnClickListener {
            if (VpnPauseExpirationCheck.isPaused(this))  {
                Config.getInstance(this).write(this, "pause_expiration", 0)
                AnalyticsHelper.vpnPauseFinishedMainUi(this)
                connectVpn()
            } else {
                val intent = Intent(this, PauseVpnActivity::class.java)

                intent.putExtra("from_main_activity", true)

                startActivity(intent)
            }

            // Runs on both branches right after the click, so in the pause branch it runs before
            // the pause screen has returned.
            RegionView.updateControllerUi(bottomCardPresenter)
        }

        // openTabItem returns true for every tab id, so the interceptor gets the same answer
        // whatever tab is picked.
        bottomBar.setTabSelectionInterceptor(TabSelectionInterceptor { _, tabId -> openTabItem(tabId) })
    }

    /**
     * Shared by the enable button, the resume-from-pause branch and the launcher-shortcut path in
     * onNewIntent. It shows the connecting colour first and then hands the state service, which
     * may still be null, to VpnConnector. The Boolean it returns is passed on to the error
     * controller, and referral credits are reloaded last.
     */
    fun connectVpn() {
        vpnStateUiPresenter.connecting(resources.getColor(R.color.core_status_updating_color))
        AnalyticsHelper.vpnReenabledFromMainUi(this)

        val prepareReturnedNull = VpnConnector.connectVpn(serviceController.stateService,
                                                 this)
        errorController.setBuildLollipopAndPrepareReturnNull(prepareReturnedNull)

        referralManager.loadCredits()
    }

    private fun openTabItem(tabId: Int): Boolean {
        when (tabId) {
            // The VPN tab has no action because that content is already on this screen.
            R.id.tab_vpn -> {
            }

            R.id.tab_security -> {
                startActivity(Intent(this, SecurityTestActivity::class.java))
            }

            R.id.tab_settings -> {
                SettingsActivity.startActivity(this, SettingsActivity.TYPE_SETTINGS)
            }

            R.id.tab_help -> {
                AnalyticsHelper.getHelpOpenedMainUI(this)

                BeaconActivity.open(this,
                                        BeaconScreens.CONTACT_FORM_SCREEN,
                                        ArrayList<String>())
            }

            R.id.tab_speed -> {
                // The comparison is strict: usage exactly equal to TimeUtils.ONE_DAY still shows
                // the toast and opens the tier screen at the silver level.
                if (GamificationHelper(this).getTotalVpnUsageTime() > TimeUtils.ONE_DAY) {
                    startActivity(Intent(this, SpeedTestActivity::class.java))
                } else {
                    Toast.makeText(this, R.string.core_unlocked_with_silver, Toast.LENGTH_LONG).show()
                    val intent =  Intent(this, TierDescriptionActivity::class.java)
                    intent.putExtra("arg_open_to_level",
                                    "silver")
                    startActivity(intent)
                }
            }
        }
        return true
    }

    override fun onResume() {
        super.onResume()

        AppEventsLogger.activateApp(application)
        vpnStateUiPresenter.updateView()
        bottomCardPresenter.updateYoutubeUi()
        // The receiver is registered only from here to onPause, so establish broadcasts are
        // handled only while the screen is in the foreground.
        registerReceiver(mainBroadcastReceiver, IntentFilter(ESTABLISH_BROADCAST))
    }

    override fun onPause() {
        super.onPause()
        AppEventsLogger.deactivateApp(this)

        // Unregistering a receiver that is not registered throws, so any exception here is
        // swallowed.
        try {
            unregisterReceiver(mainBroadcastReceiver)
        } catch (e: Exception) {
        }
    }

    override fun onStart() {
        super.onStart()

        referralManager.onStart()

        PromotionUtils.checkPromotions(this)

        AnalyticsHelper.openedMainActivity(this)

        // If the service is not yet bound, stateService is null and no listener is added.
        serviceController.stateService?.registerListener(serviceController.listener)

        // The region controller UI is refreshed on every later start, and skipped on the first
        // start and on the start after a quick-launch edit.
        if (isCreating || isReturningFromEditingQuickLaunch) {
            isReturningFromEditingQuickLaunch = false
            isCreating = false
        } else {
            RegionView.updateControllerUi(bottomCardPresenter)
        }

        if (Config.getInstance(this).forceRunIntro) {
            // The flag is cleared before the intro starts, so a forced intro runs only once.
            Config.getInstance(this).write(this, "force_run_intro", false)
            IntroRunner(this) {}.startIntro()
        }
    }

    override fun onStop() {
        super.onStop()

        // Mirrors the registration in onStart; it is skipped when the service was never bound.
        serviceController.stateService?.unregisterListener(serviceController.listener)
    }

    override fun onDestroy() {
        super.onDestroy()
        billingController.shutdown()
        try {
            // unbindService throws IllegalArgumentException if the connection is not bound, so
            // that case is caught and only printed.
            unbindService(serviceController.serviceConnection)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // Back first scrolls the bottom card to the top, and only a back press with the card
        // already at the top leaves the screen.
        if (bottomCardPresenter.scrollView.scrollY == 0) {
            super.onBackPressed()
        } else {
            bottomCardPresenter.scrollView.smoothScrollTo(0, 0)
        }
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent is ignored; a non-null one connects only when
        // VpnServiceController.forceVpnOn reports true for it.
        if (intent == null) {
            return
        }
        if (VpnServiceController.forceVpnOn(intent)) {
            AnalyticsHelper.vpnEnabledFromLauncherShortcut(this)

            connectVpn()
        }
    }

    // Tells the error controller when the establish broadcast arrives.
    private val mainBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The intent filter already limits this receiver to this action, and the check repeats
            // that limit before the flag is set to true.
            if (intent.action == ESTABLISH_BROADCAST) {
                errorController.setBuildLollipopAndEstablishReturnNull(true)
            }
        }
    }

    /**
     * These request codes must not overlap any code the billing controller handles, because only
     * codes unmatched here reach handlePurchaseResult.
     */
    companion object {
        const val ESTABLISH_BROADCAST = "com.selvolio.ESTABLISH_NOTIFICATION"
        const val INSTALL_CERTIFICATE_RESULT = 1
        const val PREPARE_VPN_SERVICE_RESULT = 0
        const val EDIT_QUICK_LAUNCH_RESULT = 3
        const val TERMS_AND_CONDITIONS_RESULT = 4
        const val PURCHASE_RESULT = 5
    }
}
