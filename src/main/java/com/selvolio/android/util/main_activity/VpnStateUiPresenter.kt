/*
 * Renders the main screen from the VPN service state and fills in the usage statistics beside it.
 * updateView is the entry point: it starts a statistics request, then reads the bound state
 * service. It lets the error controller take over if there is an error; otherwise it sends the
 * state to one of five render methods (connecting, disconnecting, connected, paused, disabled).
 * Each render method sets the spinner, the background colour and the views for that state.
 * Statistics come back through the onResponse or onError listener callbacks, and onResponse then
 * refreshes the gamification tier. Two mutable flags, showPurchaseButton and switchingRegions,
 * carry state between calls to updateView.
 */
package com.selvolio.android.util.main_activity

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.data.UserStatistics
import com.selvolio.android.data.resources.VpnType
import com.selvolio.android.data.resources.VpnUiColors
import com.selvolio.android.data.resources.VpnUiStrings
import com.selvolio.android.service.worker.VpnWatchdogWorker
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.ui.BlockNotificationActivity
import com.selvolio.android.util.CertificateManager
import com.selvolio.android.util.FirstConnection
import com.selvolio.android.util.ResourceProvider
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.api.UserCaCertInstallApi
import com.selvolio.android.util.api.UserStatisticsApi
import com.selvolio.android.util.formatter.ChartFormatter
import com.selvolio.android.util.formatter.DataFormatter
import com.selvolio.android.util.formatter.OptimizedConnectionsFormatter
import com.selvolio.android.util.formatter.TimeConnectedFormatter
import com.selvolio.android.util.gamification.GamificationHelper
import com.selvolio.android.util.intro.IntroRunner
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.vpn.VpnPauseExpirationCheck
import com.selvolio.android.view.goneAnimated
import com.selvolio.android.view.invisibleAnimated
import com.selvolio.android.view.visibleAnimated
import com.selvolio.android.vpn.VpnState
import com.github.mikephil.charting.charts.LineChart

import xyz.klinker.enlarged_numbers.EnlargedNumbersFactory

/**
 * Implements UserStatisticsApi.ResponseListener so that it can pass itself to getStatistics and
 * receive the result.
 */
class VpnStateUiPresenter(
        private val activity: AbstractMainActivity,
        private val animationController: AnimationController,
        private val errorController: ErrorController,
        private val config: Config,
        private val certificateManager: CertificateManager,
        private val resourceProvider: ResourceProvider
) : UserStatisticsApi.ResponseListener {

    /**
     * Takes the collaborators from the activity and from the Config and CertificateManager
     * singletons. The primary constructor lets callers supply each one directly.
     */
    constructor(activity: AbstractMainActivity): this(
            activity,
            activity.animationController,
            activity.errorController,
            Config.getInstance(activity),
            CertificateManager.getInstance(activity),
            activity.getResourceProvider()
    )

    private val amplitudeLogger: AmplitudeClient by lazy { Amplitude.getInstance() }
    private val stringResources: VpnUiStrings by lazy { resourceProvider.vpnUiStrings }
    private val colorResources: VpnUiColors by lazy { resourceProvider.vpnUiColors }
    /**
     * Each view is looked up on first access and then cached, so these must not be read before the
     * activity has set its layout.
     */
    private val vpnStatus by lazy { activity.findViewById<TextView>(R.id.status_text_view) }
    private val installCerts by lazy { activity.findViewById<View>(R.id.install_certs_button) }
    private val installCertsTopWarning by lazy { activity.findViewById<View>(R.id.install_certs_warning_button) }
    private val installCertsTopWarningText by lazy { activity.findViewById<TextView>(R.id.bypassing_connections) }
    private val actionString by lazy { activity.findViewById<TextView>(R.id.action_text) }
    private val loadingSpinner by lazy { activity.findViewById<View>(R.id.loading_spinner) }
    private val pauseButton by lazy { activity.findViewById<View>(R.id.pause_button) }
    private val pauseText by lazy { activity.findViewById<TextView>(R.id.pause_text) }
    private val pauseIcon by lazy { activity.findViewById<ImageView>(R.id.pause_icon) }
    private val lineChart by lazy { activity.findViewById<LineChart>(R.id.ad_chart) }
    private val noStatsMessage by lazy { activity.findViewById<TextView>(R.id.check_back_soon) }
    private val statsHolder by lazy { activity.findViewById<View>(R.id.vpn_stats) }
    private val statDaysConnected by lazy { activity.findViewById<TextView>(R.id.stat_days_connected) }
    private val statDataSaved by lazy { activity.findViewById<TextView>(R.id.stat_data_saved) }
    private val statConnectionsOptimized by lazy { activity.findViewById<TextView>(R.id.stat_connections_optimized) }
    private val vpnIconHolder by lazy { activity.findViewById<View>(R.id.vpn_icon_holder) }
    private val vpnChartHolder by lazy { activity.findViewById<View>(R.id.vpn_chart_holder) }
    private val gamificationStatus by lazy { activity.findViewById<TextView>(R.id.gamification_status) }
    private val gamificationStatusIcon by lazy { activity.findViewById<ImageView>(R.id.gamification_status_icon) }
    private val gamificationPercent by lazy { activity.findViewById<ProgressBar>(R.id.gamification_percent) }
    private val gamificationButton by lazy { activity.findViewById<View>(R.id.gamification_button) }
    private val simpleCertInstallPrompt by lazy { activity.findViewById<View>(R.id.block_more_ads_button) }
    private val purchaseButton by lazy { activity.findViewById<View>(R.id.purchase_button) }

    /**
     * Read on every updateView to show or hide the purchase button, and changed through
     * showPurchasePriorityButton.
     */
    internal var showPurchaseButton = false
    /**
     * While true, disconnecting uses the updating colour instead of the off colour, and an off or
     * DISABLED state renders as connecting. connecting() resets it to false, so a region switch
     * lasts only until the next connecting render.
     */
    var switchingRegions = false

    fun updateView() {
        ChartFormatter.initializeFormatting(lineChart)
        ChartFormatter.updateChartSize(activity, lineChart)

        // Requested on every update, even when no state service is bound, so statistics refresh
        // regardless of VPN state. The result arrives later through onResponse or onError.
        UserStatisticsApi(activity).getStatistics(this)
        purchaseButton.visibility = if (showPurchaseButton) VISIBLE else GONE

        // With no bound state service, only the chart setup, the statistics request and the
        // purchase button are updated. State views and certificate UI are left unchanged.
        if (activity.serviceController.stateService == null) return
        val stateService = activity.serviceController.stateService!!

        // A true return means the error UI now owns the screen, so neither the state views nor the
        // certificate UI are redrawn.
        if(errorController.displayError(stateService.errorState)) return

        val color = activity.resources.getColor(R.color.core_status_updating_color)
        val paused = VpnPauseExpirationCheck.isPaused(config)

        // Branch order matters. Transitional states are checked first, and the off check comes
        // before CONNECTED. For example, a CONNECTED state while the watchdog reports the VPN off
        // renders as paused or disabled. If no branch matches, no state view changes, but the
        // certificate UI still updates.
        when {
            stateService.state == VpnState.DISCONNECTING -> disconnecting(if(switchingRegions) color else colorResources.vpnOff)
            stateService.state == VpnState.CONNECTING -> connecting(color)
            !VpnWatchdogWorker.isVpnOn(activity) || stateService.state == VpnState.DISABLED -> when {
                // During a region switch the VPN is briefly off between the disconnect and the
                // reconnect, so this gap is shown as connecting rather than disabled.
                switchingRegions -> connecting(color)
                paused -> paused(colorResources.vpnOff)
                else -> disabled(colorResources.vpnOff)
            }
            stateService.state == VpnState.CONNECTED -> connected(colorResources.vpnOn)
        }

        updateCaCertUi()
    }

    /**
     * Stores the flag and redraws everything, which also triggers another statistics request.
     */
    fun showPurchasePriorityButton(visible: Boolean) {
        showPurchaseButton = visible
        updateView()
    }

    /**
     * The spinner and the status text replace each other, so only one of them is visible.
     */
    internal fun enableLoadingSpinner(enable: Boolean) {
        if (enable) {
            loadingSpinner.visibility = VISIBLE
            vpnStatus.invisibleAnimated()
        } else {
            loadingSpinner.visibility = GONE
            vpnStatus.visibleAnimated()
        }
    }

    /**
     * The installation report is sent once per setting of reportCertInstallation. The flag is
     * written false before reporting, so later calls skip this block until something sets it
     * again.
     */
    internal fun updateCaCertUi() {
        val isInstalled = certificateManager.isCertificateInstalled
        if (config.reportCertInstallation) {
            config.write(activity, "report_cert_installation", false)
            AnalyticsHelper.caCertInstalled(activity, isInstalled)

            if (isInstalled) {
                UserCaCertInstallApi(activity).execute()
            }
        }

        // The install button and warning appear only when all four conditions hold: no
        // certificate, a release below API 24, an app type other than BROWSER_BASED_ADBLOCK, and
        // the VPN on according to config. Failing any one hides both.
        if (!isInstalled && Build.VERSION.SDK_INT < 24 &&
                resourceProvider.getAppType() != VpnType.BROWSER_BASED_ADBLOCK &&
                Config.getInstance(activity).isVpnOn) {
            installCerts.visibility = VISIBLE
            installCertsTopWarning.visibleAnimated()
        } else {
            installCerts.visibility = GONE
            installCertsTopWarning.goneAnimated()
        }

        // Skipped when the build fingerprint is "robolectric", that is, under Robolectric tests.
        // The string chosen depends on whether the app type uses adblock wording.
        if (Build.FINGERPRINT != "robolectric") {
            installCertsTopWarningText.text = activity.resources.getString(if (activity.getResourceProvider().getAppType().useAdblockStrings)
                    R.string.core_bypassing_adblock
                else
                    R.string.core_bypassing_optimization, 7)
        }
    }

    @SuppressLint("SetTextI18n")
    internal fun connecting(updatingColor: Int) {
        Log.v("VpnStatePresenter", "connecting")
        enableLoadingSpinner(true)

        animationController.updateBackgroundColor(updatingColor)
        actionString.visibility = GONE

        vpnIconHolder.visibility = GONE
        vpnChartHolder.visibility = GONE
        simpleCertInstallPrompt.visibility = GONE
        switchingRegions = false
    }

    /**
     * Unlike connecting, this leaves the icon holder, chart holder and pause button as they were.
     */
    internal fun disconnecting(disabledColor: Int) {
        Log.v("VpnStatePresenter", "disconnecting")

        enableLoadingSpinner(true)

        animationController.updateBackgroundColor(disabledColor)
        animationController.disableVpn()
        actionString.visibility = GONE

        simpleCertInstallPrompt.visibility = GONE
    }

    @SuppressLint("SetTextI18n")
    internal fun connected(connectedColor: Int) {
        Log.v("VpnStatePresenter", "connected")
        enableLoadingSpinner(false)

        animationController.updateBackgroundColor(connectedColor)
        animationController.enableVpn()
        animationController.showVpnChart()

        vpnStatus.text = stringResources.stateConnected
        actionString.visibility = GONE

        if (resourceProvider.getAppType() == VpnType.BROWSER_BASED_ADBLOCK) {
            if (certificateManager.isCertificateInstalled)
                simpleCertInstallPrompt.goneAnimated()
            else
                simpleCertInstallPrompt.visibleAnimated()
        }

        pauseButton.visibility = VISIBLE
        setPauseText()

        val firstConnection = FirstConnection(activity)
        // The intro bubbles run only on the first connection. When they finish, their callback
        // runs checkOnConnectedDialogs, so the follow-up dialogs come after the intro.
        firstConnection.checkFirstTime {
            IntroRunner(activity) { checkOnConnectedDialogs() }.runNewIntroBubblesForCurrentUser()
        }
    }

    /**
     * Keeps the pause button visible so the user can resume. setPauseText will then show the
     * unpause label and the play icon.
     */
    internal fun paused(pausedColor: Int) {
        Log.v("VpnStatePresenter", "paused")
        enableLoadingSpinner(false)

        animationController.updateBackgroundColor(pausedColor)
        animationController.disableVpn()
        animationController.showVpnIcon()
        pauseButton.visibility = VISIBLE

        actionString.visibility = GONE
        simpleCertInstallPrompt.visibility = GONE
        vpnStatus.text = stringResources.statePaused

        setPauseText()
    }

    @SuppressLint("SetTextI18n")
    internal fun disabled(disabledColor: Int) {
        Log.v("VpnStatePresenter", "disabled")
        enableLoadingSpinner(false)

        animationController.updateBackgroundColor(disabledColor)
        animationController.disableVpn()
        animationController.showVpnIcon()
        pauseButton.visibility = GONE

        actionString.visibility = VISIBLE
        simpleCertInstallPrompt.visibility = GONE
        vpnStatus.text = stringResources.stateDisconnected
        actionString.text = activity.getString(R.string.core_connect_to_vpn, resourceProvider.getAppName())
    }

    /**
     * The label and icon follow the pause state at the moment of the call; they do not update
     * again until another render method calls this.
     */
    private fun setPauseText() {
        if (VpnPauseExpirationCheck.isPaused(config)) {
            pauseText.text = activity.getString(R.string.core_unpause_vpn)
            pauseIcon.setImageResource(R.drawable.core_ic_play)
        } else {
            pauseText.text = activity.getString(R.string.core_pause_vpn)
            pauseIcon.setImageResource(R.drawable.core_ic_pause)
        }
    }

    /**
     * The package manager query and config writes run on a background thread. Every dialog and
     * activity launch is posted back through runOnUiThread.
     */
    internal fun checkOnConnectedDialogs() {
        val config = Config.getInstance(activity)

        Thread {
            // the certificate install check only runs when no other activity was started
            var activityShown = false

            // Resolves a bare http link to find which app handles web links by default.
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://"))
            val resolveInfo = activity.packageManager.resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY)
            // With no app for web links there is no default browser to warn about.
            val currentDefaultBrowserPackageName = resolveInfo?.activityInfo?.packageName
            // Evaluates to false when no app resolves the link, because the comparison with true
            // fails on null.
            val isFirefoxDefault = currentDefaultBrowserPackageName?.contains("firefox") == true

            // The flag is written before the dialog is posted, so the warning appears at most once
            // even if the dialog is never seen.
            if (isFirefoxDefault && !config.showedFirefoxWarning) {
                config.write(activity, "showed_firefox_warning", true)
                activity.runOnUiThread {
                    AlertDialog.Builder(activity)
                            .setTitle("Heads Up!")
                            .setMessage("At this time, we are not able to support Firefox as your default browser, as there are compatibility issues! For the best experience, we recommend downloading Google Chrome.")
                            .setPositiveButton(android.R.string.ok) { _, _ -> }
                            .show()
                }
            }

            // Only on API 26 and above. The config flag is cleared whether or not access is
            // already granted, so this check runs at most once.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && config.dialogAboutBlockingNotifications) {
                config.write(activity, "show_dialog_for_block_notifications", false)
                val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // Launching the notification-blocking screen sets activityShown, so the
                // certificate install check below is skipped this time.
                if (!notificationManager.isNotificationPolicyAccessGranted) {
                    activityShown = true
                    activity.runOnUiThread {
                        activity.startActivity(BlockNotificationActivity.getIntent(activity))
                    }
                }
            }

            if (!activityShown) {
                activity.runOnUiThread { FirstConnection(activity).checkCertInstall() }
            }
        }.start()
    }

    @SuppressLint("SetTextI18n, StringFormatInvalid")
    override fun onResponse(stats: UserStatistics) {
        Log.v("VpnStatePresenter", "chart filled")
        val isRealData = ChartFormatter.fillData(lineChart, stats.graph)
        statsHolder.visibility = VISIBLE
        noStatsMessage.visibility = INVISIBLE
        statDaysConnected.text = EnlargedNumbersFactory.build(TimeConnectedFormatter.mainUi(activity, GamificationHelper(activity).getTotalVpnUsageTime()), 2.5f, true)
        if (isRealData) {
            statDataSaved.text = EnlargedNumbersFactory.build(activity.getString(R.string.core_stat_data_saved, DataFormatter.formatUsageLabel(stats.dataUsed)), 2.5f, true)
            statConnectionsOptimized.text = EnlargedNumbersFactory.build(OptimizedConnectionsFormatter.createFormat(activity, stats.adsBlocked.toLong()), 2.5f, true)
        } else {
            statDataSaved.text = EnlargedNumbersFactory.build(activity.getString(R.string.core_stat_data_saved, DataFormatter.formatUsageLabel(0L)), 2.5f, true)
            statConnectionsOptimized.text = EnlargedNumbersFactory.build(OptimizedConnectionsFormatter.createFormat(activity, 0L), 2.5f, true)
        }

        // Called after each successful statistics response, so the tier display refreshes together
        // with the chart.
        updateGamification()
    }

    /**
     * The tier and its progress are computed on a background thread and then applied on the UI
     * thread. The button is shown at once, before those values arrive.
     */
    fun updateGamification() {
        gamificationButton.visibility = VISIBLE

        Thread {
            val tier = GamificationHelper(activity).currentTier?.name
            val percent = GamificationHelper(activity).getTierProgress()

            activity.runOnUiThread {
                // A null tier shows as "Bronze". A tier name such as "silver" is capitalised to
                // "Silver" before being inserted into the format string.
                gamificationStatus.text = activity.getString(R.string.core_level_status, (tier ?: "bronze").capitalize())
                // With a maximum of 100, getTierProgress is read as a percentage; for example, 40
                // fills 40% of the bar.
                gamificationPercent.max = 100
                gamificationPercent.progress = percent
                // Matching is case-insensitive, so "Gold" selects the gold trophy. A null or
                // unrecognised tier falls back to the bronze trophy.
                gamificationStatusIcon.setImageResource(when (tier?.toLowerCase()) {
                    "bronze" -> R.drawable.core_trophy_bronze
                    "silver" -> R.drawable.core_trophy_silver
                    "gold" -> R.drawable.core_trophy_gold
                    "platinum" -> R.drawable.core_trophy_platinum
                    "diamond" -> R.drawable.core_trophy_diamond
                    else -> R.drawable.core_trophy_bronze
                })
            }
        }.start()
    }

    /**
     * Shows the fallback message and hides the statistics. The chart data and gamification views
     * are left as they were.
     */
    override fun onError(e: Exception) {
        e.printStackTrace()
        noStatsMessage.visibility = VISIBLE
        statsHolder.visibility = INVISIBLE
    }
}
