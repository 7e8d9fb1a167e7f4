/*
 * Fills in the VPN base class's abstract getters with this build's name, icon, type, features,
 * backend details, service keys, help links, CA certificate and UI resources. Every getter builds
 * a new value on each call and resolves strings and colours from resources at that time. The class
 * also gives WorkManager its configuration and starts WorkManager before the base onCreate runs.
 */
package com.selvolio.android

import android.content.pm.ApplicationInfo

import androidx.core.content.ContextCompat
import androidx.work.Configuration
import androidx.work.WorkManager

import com.selvolio.android.data.resources.ApiKeys
import com.selvolio.android.data.resources.AppFeatures
import com.selvolio.android.data.resources.CaCertInformation
import com.selvolio.android.data.resources.GetHelpLinks
import com.selvolio.android.data.resources.NotificationStrings
import com.selvolio.android.data.resources.VpnInformation
import com.selvolio.android.data.resources.VpnType
import com.selvolio.android.data.resources.VpnUiAnimations
import com.selvolio.android.data.resources.VpnUiColors
import com.selvolio.android.data.resources.VpnUiStrings

/**
 * This app: the manifest's Application, giving this app's values to everything that reads the
 * ResourceProvider.
 */
class SelvolioApplication : VpnApplication(), Configuration.Provider {
    override fun onCreate() {
        // WorkManager is started here, with the configuration below, before VpnApplication.onCreate
        // schedules its workers: the libraries' manifests (with WorkManager's own start-up
        // provider) are not merged into this one. A WorkManager already running in this process is
        // kept.
        WorkManager.getInstance(this)
        super.onCreate()
    }

    /**
     * WorkManager reads this through Configuration.Provider when it starts on demand; the
     * builder's defaults are used unchanged.
     */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    /**
     * Infix and binds tighter than !=, so the flags are masked first, and any build marked
     * debuggable in its manifest reports true.
     */
    override fun isDebug(): Boolean = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    override fun getAppName(): String = getString(R.string.app_name)

    override fun getIcon(): Int = R.drawable.app_icon

    override fun getAppType(): VpnType = VpnType.BASIC_VPN

    /**
     * Turns on all three features, the same values as AppFeatures' defaults.
     */
    override fun getAppFeatures(): AppFeatures = AppFeatures(referralProgram = true, updateSystem = true, youtubeSupport = true)

    /**
     * Backend host, user agent and default gateway, each read from string resources.
     */
    override fun getVpnInformation(): VpnInformation =
        VpnInformation(getString(R.string.app_backend_host), getString(R.string.app_user_agent), getString(R.string.app_default_gateway))

    override fun getApiKeys(): ApiKeys =
        ApiKeys(getString(R.string.app_key_melvinia), getString(R.string.app_key_amplitude), getString(R.string.app_key_apps_flyer))

    override fun getHelpLinks(): GetHelpLinks =
        GetHelpLinks(getString(R.string.app_support_email), getString(R.string.app_privacy_policy))

    /**
     * Reads the whole raw certificate resource into a string on every call; use closes the reader
     * even if reading fails.
     */
    override fun getCertInformation(): CaCertInformation =
        CaCertInformation(getString(R.string.app_ca_cert_name), resources.openRawResource(R.raw.app_ca_cert).bufferedReader().use { it.readText() })

    override fun getVpnUiStrings(): VpnUiStrings = VpnUiStrings(
        getString(R.string.app_state_connected),
        getString(R.string.app_state_disconnected),
        getString(R.string.app_state_paused),
        getString(R.string.app_vpn_not_supported),
        getString(R.string.app_vpn_not_supported_description))

    /**
     * ContextCompat.getColor resolves each colour from this context, on older API levels too.
     */
    override fun getVpnUiColors(): VpnUiColors = VpnUiColors(
        ContextCompat.getColor(this, R.color.app_vpn_on),
        ContextCompat.getColor(this, R.color.app_vpn_off),
        ContextCompat.getColor(this, R.color.app_vpn_error),
        ContextCompat.getColor(this, R.color.app_line_chart))

    /**
     * Passes drawable ids, not loaded drawables.
     */
    override fun getVpnUiAnimations(): VpnUiAnimations = VpnUiAnimations(
        R.drawable.app_vpn_on, R.drawable.app_vpn_off, R.drawable.app_vpn_connecting, R.drawable.app_vpn_paused)

    /**
     * Passes string resource ids, unlike the resolved texts in VpnUiStrings, plus the status-bar
     * icon's drawable id.
     */
    override fun getNotificationStrings(): NotificationStrings = NotificationStrings(
        R.string.app_notification_connected,
        R.string.app_notification_disconnected,
        R.string.app_notification_connecting,
        R.string.app_notification_disconnecting,
        R.drawable.app_ic_status_bar)
}
