/*
 * Sends named usage events from the app to three analytics back ends at once: Firebase Analytics,
 * the Facebook app-events logger and Amplitude. Every public method funnels into the private
 * logEvent, which turns optional EventParam key/value pairs into a JSON object for Amplitude and a
 * Bundle for Facebook. Firebase and Facebook receive every event, while Amplitude receives only
 * names found in ENABLED_EVENTS. Several methods log two events in a row, a source-specific one
 * and then a generic one, so the back ends can count totals and break them down by source.
 * Installing the CA cert also sets an Amplitude user property and may send a one-time Facebook
 * achievement event gated by a Config flag.
 */
package com.selvolio.android.util.logging

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import com.amplitude.api.Identify
import com.selvolio.android.data.Config
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONException
import org.json.JSONObject

/**
 * Stateless apart from the lazily created Amplitude client, so any caller on any thread can use
 * it. Each public method returns Unit and swallows nothing beyond what logEvent catches.
 */
object AnalyticsHelper {
    // VPN Related (Main UI)
    private const val VPN_CONNECTED_TO_INTERNET = "USER_IS_CONNECTED_TO_INTERNET"
    private const val VPN_NOT_CONNECTED_TO_INTERNET = "USER_IS_NOT_CONNECTED_TO_INTERNET"
    private const val VPN_FRAGMENT_ENABLE_VPN = "VPN_FRAGMENT_ENABLE_VPN"
    private const val VPN_CONNECTION_ERROR = "VPN_CONNECTION_ERROR"
    private const val VPN_FRAGMENT_SHARE = "VPN_FRAGMENT_SHARE"
    private const val VPN_FRAGMENT_INTERNET_DIALOG = "VPN_FRAGMENT_INTERNET_DIALOG"
    private const val VPN_WATCHDOG_RESTART = "VPN_WATCHDOG_RESTART"
    private const val VPN_WATCHDOG_OK = "VPN_WATCHDOG_OK"

    // Settings Related (Settings Activity)
    private const val OPENED_SETTING = "OPENED_SETTINGS"
    private const val SETTINGS_RATE_IT = "SETTINGS_RATE_IT"
    private const val SETTINGS_SHARE = "SETTINGS_SHARE"
    private const val SETTINGS_CONTACT_US = "SETTINGS_CONTACT_US"
    private const val SETTINGS_DISABLE_VPN = "SETTINGS_DISABLE_VPN"
    private const val SETTINGS_FAQ = "SETTINGS_FAQ"
    private const val SETTINGS_PRIVACY = "SETTINGS_PRIVACY_POLICY"

    // Pesky Notification Related
    private const val PESKY_NOTIFICATION_CLEARED = "PESKY_NOTIFICATION_CLEARED"
    private const val PESKY_NOTIFICATION_STILL_INSTALLED = "PESKY_NOTIFICATION_STILL_INSTALLED"

    // Network Related
    private const val NETWORK_AUTH_ERROR = "NETWORK_AUTH_ERROR"
    private const val NETWORK_PEER_AUTH_ERROR = "NETWORK_PEER_AUTH_ERROR"
    private const val NETWORK_LOOKUP_ERROR = "NETWORK_LOOKUP_ERROR"
    private const val NETWORK_UNREACHABLE_ERROR = "NETWORK_UNREACHABLE_ERROR"
    private const val NETWORK_GENERIC_ERROR = "NETWORK_GENERIC_ERROR"
    private const val LOLLIPOP_NULL_ERROR = "LOLLIPOP_NULL_ERROR"
    private const val UNSUPPORTED_VPN_DEVICE = "UNSUPPORTED_VPN_DEVICE"
    private const val COULD_NOT_REQUEST_VPN_ACCESS = "COULD_NOT_REQUEST_VPN_ACCESS"
    private const val FAILED_VPN_PREPARATION = "FAILED_VPN_PREPARATION"

    // CA Cert Notification Events
    private const val CA_CERT_NOTIFICATION_SHOWN = "CA_CERT_NOTIFICATION_SHOWN"
    private const val VPN_DISABLED_NOTIFICATION_SHOWN = "VPN_DISABLED_NOTIFICATION_SHOWN"

    //CA Cert Events
    private const val CA_CERT_INSTALLER_OPENED = "CA_CERT_INSTALLER_OPENED"
    /**
     * Used as a prefix, not as a full event name. Appending a method string builds the final name;
     * for example, CA_CERT_METHOD_SETTINGS gives "CA_CERT_OPENED_FROM_SETTINGS". Names built this
     * way are never in ENABLED_EVENTS, so they reach only Firebase and Facebook.
     */
    private const val CA_CERT_INSTALLER_OPENED_FROM = "CA_CERT_OPENED_FROM_"
    private const val CA_CERT_INSTALLER_FINISHED = "CA_CERT_INSTALLER_FINISHED"
    private const val CA_CERT_INSTALLER_FINISHED_FROM = "CA_CERT_FINISHED_FROM_"
    private const val CA_CERT_INSTALLED = "CA_CERT_INSTALLED"
    private const val CA_CERT_INSTALLATION_CANCELLED = "CA_CERT_INSTALLATION_CANCELLED"
    /**
     * Amplitude user property key. caCertInstalled sets it to true after a successful install, and
     * nothing here ever sets it back to false.
     */
    private const val PROPERTY_HAS_CA_CERT_INSTALLED = "has_installed_ca_cert"

    //API Events
    private const val ANDROID_INSTALL = "ANDROID_INSTALL"
    private const val API_REFERRAL = "API_REFERRAL"
    private const val API_FIRST_INSTALL = "API_FIRST_INSTALL"
    private const val BLACKLISTED_APP = "BLACKLISTED_APP"
    private const val API_CA_CERT_INSTALL = "API_CA_CERT_INSTALL"
    private const val API_USER_STATISTICS = "API_USER_STATISTICS"

    //Vpn pause/resume events
    private const val VPN_PAUSE_STARTED = "VPN_PAUSE_STARTED"
    private const val VPN_PAUSE_STARTED_FROM_WIDGET = "VPN_PAUSE_STARTED_FROM_WIDGET"
    private const val VPN_PAUSE_STARTED_FROM_SETTINGS = "VPN_PAUSE_STARTED_FROM_SETTINGS"
    private const val VPN_PAUSE_STARTED_FROM_MAIN_UI = "VPN_PAUSE_STARTED_FROM_MAIN_UI"
    private const val VPN_PAUSE_FINISHED = "VPN_PAUSE_FINISHED"
    private const val VPN_PAUSE_FINISHED_FROM_WIDGET = "VPN_PAUSE_FINISHED_FROM_WIDGET"
    private const val VPN_PAUSE_FINISHED_FROM_SETTINGS = "VPN_PAUSE_FINISHED_FROM_SETTINGS"
    private const val VPN_PAUSE_FINISHED_FROM_MAIN_UI = "VPN_PAUSE_FINISHED_FROM_MAIN_UI"
    private const val VPN_PAUSE_EXPIRED = "VPN_PAUSE_EXPIRED"
    private const val VPN_DISABLED_FROM_SETTINGS = "VPN_DISABLED_FROM_SETTINGS"
    private const val VPN_REENABLED_FROM_MAIN_UI = "VPN_REENABLED_FROM_MAIN_UI"
    private const val VPN_DISABLED = "VPN_DISABLED"
    private const val VPN_REENABLED = "VPN_REENABLED"
    private const val VPN_REGION_CHANGED = "VPN_REGION_CHANGED"
    private const val VPN_REENABLED_FROM_SETTINGS = "VPN_REENABLED_FROM_SETTINGS"
    private const val VPN_REENABLED_FROM_NOTIFICATION = "VPN_REENABLED_FROM_NOTIFICATION"
    private const val VPN_REENABLED_FROM_LAUNCHER_SHORTCUT = "VPN_REENABLED_FROM_LAUNCHER_SHORTCUT"

    //SHARE related events
    private const val SHARE_TO_FACEBOOK = "SHARE_TO_FACEBOOK"
    private const val SHARE_TO_TWITTER = "SHARE_TO_TWITTER"
    private const val SHARE_GENERICALLY = "SHARE_GENERICALLY"

    /**
     * Constant names do not always match their string values, and the back ends see only the
     * value. This one sends "OPENED_MAIN_ACTIVITY", OPENED_SETTING sends "OPENED_SETTINGS", and
     * IAP_PURCHASE_BUTTON_SHOWN sends "IAP_BUTTON_SHOWN_ON_MAIN_UI".
     */
    private const val OPENED_APP = "OPENED_MAIN_ACTIVITY"

    //Security test related events
    private const val OPENED_SECURITY_TEST_UI = "OPENED_SECURITY_TEST_UI"

    //Speed test related events
    private const val OPENED_SPEED_TEST_UI = "OPENED_SPEED_TEST_UI"
    private const val START_REGION_SPEED_TEST = "START_REGION_SPEED_TEST"
    private const val FINISH_REGION_SPEED_TEST = "FINISH_REGION_SPEED_TEST"

    //In app purchase related events
    private const val IAP_MADE_IT_TO_SECOND_TUTORIAL_PAGE = "IAP_MADE_IT_TO_SECOND_TUTORIAL_PAGE"
    private const val IAP_SELECTED_A_SUBSCRIPTION = "IAP_SELECTED_A_SUBSCRIPTION"
    private const val IAP_CANCELLED_PLAY_STORE_PROCESS = "IAP_CANCELLED_PLAY_STORE_PROCESS"
    private const val IAP_SUCCESSFULLY_MADE_PURCHASE = "IAP_SUCCESSFULLY_MADE_PURCHASE"
    private const val IAP_PURCHASE_BUTTON_SHOWN = "IAP_BUTTON_SHOWN_ON_MAIN_UI"
    private const val IAP_CLICKED_BUTTON_ON_MAIN_UI = "IAP_CLICKED_BUTTON_ON_MAIN_UI"

    //Quick Launcher Related Events
    private const val QUICK_LAUNCHED_APP = "QUICK_LAUNCHED_AN_APP"
    private const val QUICK_LAUNCHED_APP_FALLBACK = "QUICK_LAUNCHED_UNINSTALLED_APP_TO_FALLBACK_URL"
    private const val EDITED_QUICK_LAUNCH_LOCATIONS = "EDITED_QUICK_LAUNCH_TARGET_LOCATIONS"
    private const val ADDED_CUSTOM_QUICK_LAUNCH_TARGET = "ADDED_CUSTOM_QUICK_LAUNCH_TARGET"
    private const val DELETED_QUICK_LAUNCH_TARGET = "DELETED_QUICK_LAUNCH_TARGET"

    //Rate it Dialog Related Events
    private const val RATE_IT_SHOWN = "RATE_IT_SHOWN"
    private const val RATE_IT_ON_STORE = "RATE_IT_ON_STORE_CLICKED"

    //Update Notification Events
    private const val UPDATE_NOTIFICATION = "UPDATE_NOTIFICATION"
    private const val UPDATE_NOTIFICATION_FAILED_INITIALIZATION = "UPDATE_NOTIFICATION_FAILED_INITIALIZATION"

    /**
     * These public values are passed in as the event name itself through the webAppOpened*
     * methods. Nine of the twelve are in ENABLED_EVENTS; FACEBOOK_OPENED, PANDORA_OPENED and
     * HULU_OPENED are not, so those three never reach Amplitude.
     */
    const val FACEBOOK_OPENED = "FACEBOOK_OPENED"
    const val YOUTUBE_OPENED = "YOUTUBE_OPENED"
    const val PANDORA_OPENED = "PANDORA_OPENED"
    const val INSTAGRAM_OPENED = "INSTAGRAM_OPENED"
    const val TWITCH_OPENED = "TWITCH_OPENED"
    const val NYT_OPENED = "NEW_YORK_TIMES_OPENED"
    const val SOUND_CLOUD_OPENED = "SOUND_CLOUD_OPENED"
    const val TWITTER_OPENED = "TWITTER_OPENED"
    const val SPOTIFY_OPENED = "SPOTIFY_OPENED"
    const val HULU_OPENED = "HULU_OPENED"
    const val PINTEREST_OPENED = "PINTEREST_OPENED"
    const val REDDIT_OPENED = "REDDIT_OPENED"

    /**
     * Values for the "type" parameter attached by the webAppOpened* methods. They record how the
     * web app was reached, while the event name records which one was opened.
     */
    private const val WEB_OPENED_FROM_LINK = "FROM_LINK"
    private const val WEB_OPENED_FROM_UI = "FROM_UI"
    private const val WEB_OPENED_FROM_HOMESCREEN = "FROM_HOMESCREEN"
    /**
     * Public so callers can pass them as the method argument of caCertInstallerShown and
     * caCertInstallerFinished. For example, NOTIFICATION yields
     * "CA_CERT_FINISHED_FROM_NOTIFICATION".
     */
    const val CA_CERT_METHOD_SETTINGS = "SETTINGS"
    const val CA_CERT_METHOD_MAIN_ACTIVITY = "MAIN_ACTIVITY"
    const val CA_CERT_METHOD_NOTIFICATION = "NOTIFICATION"

    private const val YOUTUBE_CHECKLIST = "YOUTUBE_CHECKLIST_PAGE_OPENED"

    private const val GET_HELP_OPENED_MAIN_UI = "MELVINIA_OPENED_MAIN_UI"
    private const val GET_HELP_OPENED_SETTINGS = "MELVINIA_OPENED_SETTINGS"

    private const val INTRO_TUTORIAL_STARTED = "INTRO_TUTORIAL_STARTED"
    private const val INTRO_TUTORIAL_FINISHED = "INTRO_TUTORIAL_FINISHED"

    private const val YOUTUBE_INTEGRATION_NOTIFICATION_SHOWN = "YOUTUBE_INTEGRATION_NOTIFICATION_SHOWN"
    private const val YOUTUBE_INTEGRATION_COMPLETE = "YOUTUBE_INTEGRATION_COMPLETE"

    private const val PUSH_NOTIFICATION_YOUTUBE = "PUSH_NOTIFICATION_YOUTUBE"
    private const val PUSH_NOTIFICATION_YOUTUBE_CLICKED = "PUSH_NOTIFICATION_YOUTUBE_CLICKED"
    private const val PUSH_NOTIFICATION_INSTAGRAM = "PUSH_NOTIFICATION_INSTAGRAM"
    private const val PUSH_NOTIFICATION_INSTAGRAM_CLICKED = "PUSH_NOTIFICATION_INSTAGRAM_CLICKED"

    private const val PUSH_NOTIFICATION_SOUNDCLOUD = "PUSH_NOTIFICATION_SOUNDCLOUD"
    private const val PUSH_NOTIFICATION_SOUNDCLOUD_CLICKED = "PUSH_NOTIFICATION_SOUNDCLOUD_CLICKED"
    private const val PUSH_NOTIFICATION_REDDIT = "PUSH_NOTIFICATION_REDDIT"
    private const val PUSH_NOTIFICATION_REDDIT_CLICKED = "PUSH_NOTIFICATION_REDDIT_CLICKED"

    // Only these events are forwarded to Amplitude
    private val ENABLED_EVENTS: List<String> = listOf(
            ANDROID_INSTALL,
            API_REFERRAL,
            API_FIRST_INSTALL,
            OPENED_SETTING,
            SETTINGS_DISABLE_VPN,
            CA_CERT_INSTALLED,
            CA_CERT_INSTALLATION_CANCELLED,
            VPN_PAUSE_STARTED,
            VPN_PAUSE_FINISHED,
            VPN_DISABLED,
            VPN_REGION_CHANGED,
            OPENED_SECURITY_TEST_UI,
            START_REGION_SPEED_TEST,
            QUICK_LAUNCHED_APP,
            YOUTUBE_OPENED,
            INSTAGRAM_OPENED,
            TWITCH_OPENED,
            NYT_OPENED,
            SOUND_CLOUD_OPENED,
            TWITTER_OPENED,
            SPOTIFY_OPENED,
            PINTEREST_OPENED,
            REDDIT_OPENED,
            YOUTUBE_INTEGRATION_NOTIFICATION_SHOWN,
            YOUTUBE_INTEGRATION_COMPLETE,
            BLACKLISTED_APP,
            PUSH_NOTIFICATION_YOUTUBE,
            PUSH_NOTIFICATION_YOUTUBE_CLICKED,
            PUSH_NOTIFICATION_INSTAGRAM,
            PUSH_NOTIFICATION_INSTAGRAM_CLICKED,
            PUSH_NOTIFICATION_REDDIT,
            PUSH_NOTIFICATION_REDDIT_CLICKED,
            PUSH_NOTIFICATION_SOUNDCLOUD,
            PUSH_NOTIFICATION_SOUNDCLOUD_CLICKED
    )


    /**
     * Fetched on the first Amplitude-bound event and reused afterwards. Events outside
     * ENABLED_EVENTS never touch it, so a run that logs only those never creates it.
     */
    private val amplitudeLogger: AmplitudeClient by lazy { Amplitude.getInstance() }

    /**
     * Creates a fresh AppEventsLogger on every call rather than caching one. Each logEvent call
     * and the CA cert achievement therefore each get their own logger.
     */
    private fun getFacebookLogger(context: Context): AppEventsLogger = AppEventsLogger.newLogger(context)

    /**
     * FirebaseAnalytics.getInstance returns the process-wide instance, so calling it per event
     * does not create new loggers.
     */
    private fun getFirebaseLogger(context: Context): FirebaseAnalytics = FirebaseAnalytics.getInstance(context)


    /**
     * Shared path for all events. It copies params into both parameter containers, sends the event
     * to Firebase and Facebook, sends it to Amplitude only if listed, then writes a verbose log
     * line. If params is empty, empty containers are still sent, so the event is recorded with no
     * parameters.
     */
    private fun logEvent(context: Context, event: String, vararg params: EventParam) {
        // Skip analytics when running under Robolectric
        if (Build.FINGERPRINT.equals("robolectric")) return

        // Both containers are filled from the same loop, so Amplitude and Facebook always carry
        // identical keys. A repeated key overwrites the earlier value in both, so the last one
        // wins.
        val amplitudeParams = JSONObject()
        val facebookParams = Bundle()

        // A JSONException ends the loop early. Any params after the failing one are then missing
        // from both containers, but the event itself is still sent.
        try {
            for (param in params) {
                amplitudeParams.put(param.key, param.value)
                facebookParams.putString(param.key, param.value)
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }

        val firebaseLogger = getFirebaseLogger(context)
        val facebookLogger = getFacebookLogger(context)
        // Firebase gets only the event name, with an empty Bundle, so EventParam values such as
        // product_id or fastest_region never appear there.
        firebaseLogger.logEvent(event, Bundle())
        facebookLogger.logEvent(event, facebookParams)

        // Exact, case-sensitive match against the list. Any event name not listed, including every
        // prefix-built name and every source-specific pause or re-enable name, is skipped for
        // Amplitude only.
        if (ENABLED_EVENTS.contains(event)) {
            amplitudeLogger.logEvent(event, amplitudeParams)
        }

        // Runs for every event that passed the Robolectric check, listed or not. It logs only the
        // name, never the parameters.
        Log.v("AnalyticsHelper", event)
    }

    /**
     * None of these three share events is in ENABLED_EVENTS.
     */
    fun shareToFacebook(context: Context) = logEvent(context, SHARE_TO_FACEBOOK)
    fun shareToTwitter(context: Context) = logEvent(context, SHARE_TO_TWITTER)
    fun shareGenerically(context: Context) = logEvent(context, SHARE_GENERICALLY)
    fun openedMainActivity(context: Context) = logEvent(context, OPENED_APP)

    // Settings events ----------------------------------------------

    fun openedSettings(context: Context) = logEvent(context, OPENED_SETTING)

    // VPN Fragment events ------------------------------------------
    fun vpnConnectedToInternet(context: Context) = logEvent(context, VPN_CONNECTED_TO_INTERNET)
    fun vpnNotConnectedToInternet(context: Context) = logEvent(context, VPN_NOT_CONNECTED_TO_INTERNET)

    fun vpnFragmentEnableVpn(context: Context) = logEvent(context, VPN_FRAGMENT_ENABLE_VPN)
    fun vpnConnectionError(context: Context) = logEvent(context, VPN_CONNECTION_ERROR)
    fun vpnFragmentShare(context: Context) = logEvent(context, VPN_FRAGMENT_SHARE)
    fun vpnFragmentInternetDialog(context: Context) = logEvent(context, VPN_FRAGMENT_INTERNET_DIALOG)
    /**
     * Watchdog outcomes go only to Firebase and Facebook, since neither name is in ENABLED_EVENTS.
     */
    fun vpnWatchdogRestart(context: Context) = logEvent(context, VPN_WATCHDOG_RESTART)
    fun vpnWatchdogOk(context: Context) = logEvent(context, VPN_WATCHDOG_OK)

    fun settingsRateIt(context: Context) = logEvent(context, SETTINGS_RATE_IT)
    fun settingsShare(context: Context) = logEvent(context, SETTINGS_SHARE)
    fun settingsContactUs(context: Context) = logEvent(context, SETTINGS_CONTACT_US)
    /**
     * This name is in ENABLED_EVENTS. It is separate from vpnDisabledFromSettings, which sends
     * VPN_DISABLED_FROM_SETTINGS and VPN_DISABLED, so a caller that invokes both counts the
     * disable twice under different names.
     */
    fun settingsDisableVpn(context: Context) = logEvent(context, SETTINGS_DISABLE_VPN)
    fun privacyPolicy(context: Context) = logEvent(context, SETTINGS_PRIVACY)
    fun faq(context: Context) = logEvent(context, SETTINGS_FAQ)

    // Pesky Notification Events ------------------------------------------
    fun peskyNotificationCleared(context: Context) = logEvent(context, PESKY_NOTIFICATION_CLEARED)
    fun peskyNotificationStillInstalled(context: Context) = logEvent(context, PESKY_NOTIFICATION_STILL_INSTALLED)

    //Network Events ------------------------------
    fun networkAuthError(context: Context) = logEvent(context, NETWORK_AUTH_ERROR)
    fun networkPeerAuthError(context: Context) = logEvent(context, NETWORK_PEER_AUTH_ERROR)
    fun networkLookupError(context: Context) = logEvent(context, NETWORK_LOOKUP_ERROR)
    fun networkUnreachableError(context: Context) = logEvent(context, NETWORK_UNREACHABLE_ERROR)
    fun networkGenericError(context: Context) = logEvent(context, NETWORK_GENERIC_ERROR)
    fun lollipopNullError(context: Context) = logEvent(context, LOLLIPOP_NULL_ERROR)
    fun unsupportedVpnDevice(context: Context) = logEvent(context, UNSUPPORTED_VPN_DEVICE)
    fun couldNotRequestVpnAccess(context: Context) = logEvent(context, COULD_NOT_REQUEST_VPN_ACCESS)
    fun failedVpnPreparation(context: Context) = logEvent(context, FAILED_VPN_PREPARATION)

    // CA Cert Notification Events ----------------------------------------
    fun caCertNotificationShown(context: Context) = logEvent(context, CA_CERT_NOTIFICATION_SHOWN)
    fun vpnDisabledNotificationShown(context: Context) = logEvent(context, VPN_DISABLED_NOTIFICATION_SHOWN)

    /**
     * Logs the generic opened event first and then the source-specific name, two separate events
     * per call. Neither reaches Amplitude.
     */
    fun caCertInstallerShown(context: Context, method: String) {
        logEvent(context, CA_CERT_INSTALLER_OPENED)
        logEvent(context, CA_CERT_INSTALLER_OPENED_FROM + method)
    }

    /**
     * Same two-event pattern as caCertInstallerShown, for the moment the installer returns. The
     * prefix value here is "CA_CERT_FINISHED_FROM_".
     */
    fun caCertInstallerFinished(context: Context, method: String) {
        logEvent(context, CA_CERT_INSTALLER_FINISHED)
        logEvent(context, CA_CERT_INSTALLER_FINISHED_FROM + method)
    }

    /**
     * Chooses between two event names. For example, true sends CA_CERT_INSTALLED, while false
     * sends CA_CERT_INSTALLATION_CANCELLED. Both names are in ENABLED_EVENTS.
     */
    fun caCertInstalled(context: Context, certInstalled: Boolean) {
        logEvent(context, if (certInstalled) CA_CERT_INSTALLED else CA_CERT_INSTALLATION_CANCELLED)

        // This block runs outside logEvent, so the Robolectric early return does not cover it.
        // Under Robolectric the Facebook achievement check and the Amplitude identify still
        // execute.
        if (certInstalled) {
            sendCaCertEnabledEventToFacebook(context)
            val identity = Identify().set(PROPERTY_HAS_CA_CERT_INSTALLED, true)
            // Calls Amplitude.getInstance() directly instead of amplitudeLogger, so it does not
            // depend on whether the lazy client has been created yet.
            Amplitude.getInstance().identify(identity) // track user property
        }
    }

    /**
     * ANDROID_INSTALL, API_REFERRAL and API_FIRST_INSTALL are in ENABLED_EVENTS.
     * API_CA_CERT_INSTALL and API_USER_STATISTICS are not.
     */
    fun androidInstall(context: Context) = logEvent(context, ANDROID_INSTALL)
    fun apiReferral(context: Context) = logEvent(context, API_REFERRAL)
    fun apiFirstInstall(context: Context) = logEvent(context, API_FIRST_INSTALL)
    fun apiCaCertInstall(context: Context) = logEvent(context, API_CA_CERT_INSTALL)
    fun apiUserStatistics(context: Context) = logEvent(context, API_USER_STATISTICS)

    //Vpn pause/resume events ---------------------------------------------------------------
    fun vpnPausedFromWidget(context: Context) {
        // Source-specific event first, then the generic VPN_PAUSE_STARTED. Only the generic one is
        // in ENABLED_EVENTS, so Amplitude counts pauses without knowing their source. The five
        // pause and finish methods below follow this same order.
        logEvent(context, VPN_PAUSE_STARTED_FROM_WIDGET)
        logEvent(context, VPN_PAUSE_STARTED)
    }

    fun vpnPausedFromSettings(context: Context) {
        logEvent(context, VPN_PAUSE_STARTED_FROM_SETTINGS)
        logEvent(context, VPN_PAUSE_STARTED)
    }

    fun vpnPausedFromMainUi(context: Context) {
        logEvent(context, VPN_PAUSE_STARTED_FROM_MAIN_UI)
        logEvent(context, VPN_PAUSE_STARTED)
    }

    fun vpnPauseFinishedFromWidget(context: Context) {
        logEvent(context, VPN_PAUSE_FINISHED_FROM_WIDGET)
        logEvent(context, VPN_PAUSE_FINISHED)
    }

    fun vpnPauseFinishedFromSettings(context: Context) {
        logEvent(context, VPN_PAUSE_FINISHED_FROM_SETTINGS)
        logEvent(context, VPN_PAUSE_FINISHED)
    }

    fun vpnPauseFinishedMainUi(context: Context) {
        logEvent(context, VPN_PAUSE_FINISHED_FROM_MAIN_UI)
        logEvent(context, VPN_PAUSE_FINISHED)
    }

    /**
     * An expiry also emits VPN_PAUSE_FINISHED. Amplitude's finish count therefore includes expired
     * pauses alongside the widget, settings and main-UI finishes.
     */
    fun vpnPauseExpired(context: Context) {
        logEvent(context, VPN_PAUSE_EXPIRED)
        logEvent(context, VPN_PAUSE_FINISHED)
    }


    /**
     * VPN_DISABLED is in ENABLED_EVENTS, so Amplitude sees each disable without its source.
     */
    fun vpnDisabledFromSettings(context: Context) {
        logEvent(context, VPN_DISABLED_FROM_SETTINGS)
        logEvent(context, VPN_DISABLED)
    }

    /**
     * Neither VPN_REENABLED nor any VPN_REENABLED_FROM_* name is in ENABLED_EVENTS. All four
     * re-enable methods therefore report only to Firebase and Facebook.
     */
    fun vpnReenabledFromSettings(context: Context) {
        logEvent(context, VPN_REENABLED_FROM_SETTINGS)
        logEvent(context, VPN_REENABLED)
    }

    fun vpnReenabledFromMainUi(context: Context) {
        logEvent(context, VPN_REENABLED_FROM_MAIN_UI)
        logEvent(context, VPN_REENABLED)
    }

    /**
     * Although the method says "Enabled", it sends the REENABLED event names, the same generic
     * VPN_REENABLED as the other re-enable paths.
     */
    fun vpnEnabledFromLauncherShortcut(context: Context) {
        logEvent(context, VPN_REENABLED_FROM_LAUNCHER_SHORTCUT)
        logEvent(context, VPN_REENABLED)
    }

    fun vpnReenabledFromNotification(context: Context) {
        logEvent(context, VPN_REENABLED_FROM_NOTIFICATION)
        logEvent(context, VPN_REENABLED)
    }

    /**
     * VPN_REGION_CHANGED is listed, so Amplitude receives all three parameters. For example,
     * Amplitude gets {"change_from_ui_component": location, "old_region": ..., "new_region": ...},
     * and Facebook gets the same keys as Bundle strings.
     */
    fun updateVpnRegion(context: Context, location: String, oldRegion: String, newRegion: String) {
        logEvent(
                context,
                VPN_REGION_CHANGED,
                EventParam("change_from_ui_component", location),
                EventParam("old_region", oldRegion),
                EventParam("new_region", newRegion)
        )
    }

    fun openedSecurityTestUi(context: Context) = logEvent(context, OPENED_SECURITY_TEST_UI)
    fun openedSpeedTestUi(context: Context) = logEvent(context, OPENED_SPEED_TEST_UI)
    fun startSpeedTest(context: Context) = logEvent(context, START_REGION_SPEED_TEST)
    /**
     * FINISH_REGION_SPEED_TEST is not listed, so fastest_region reaches only Facebook.
     * START_REGION_SPEED_TEST, by contrast, does reach Amplitude.
     */
    fun finishSpeedTest(context: Context, fastestRegion: String) = logEvent(context, FINISH_REGION_SPEED_TEST, EventParam("fastest_region", fastestRegion))

    //iap related events
    fun iapButtonShownOnMainUi(context: Context) = logEvent(context, IAP_PURCHASE_BUTTON_SHOWN)
    fun iapButtonClickedOnMainUi(context: Context) = logEvent(context, IAP_CLICKED_BUTTON_ON_MAIN_UI)
    fun iapMadeItToSecondTutorialPage(context: Context) = logEvent(context, IAP_MADE_IT_TO_SECOND_TUTORIAL_PAGE)
    /**
     * No IAP event is in ENABLED_EVENTS. Product ids and cancel reasons are recorded only in the
     * Facebook parameters.
     */
    fun iapSelectedASubscription(context: Context, productId: String) = logEvent(context, IAP_SELECTED_A_SUBSCRIPTION, EventParam("product_id", productId))
    fun iapCancelledPlayStoreProcess(context: Context, reason: String) = logEvent(context, IAP_CANCELLED_PLAY_STORE_PROCESS, EventParam("reason", reason))
    fun iapSuccessfullyMadePurchase(context: Context, productId: String) = logEvent(context, IAP_SUCCESSFULLY_MADE_PURCHASE, EventParam("product_id", productId))

    /**
     * Only QUICK_LAUNCHED_APP from the quick-launch group reaches Amplitude. It carries
     * package_name there, while the fallback, edit, add and delete events stay off Amplitude.
     */
    fun quickLaunch(context: Context, packageName: String) = logEvent(context, QUICK_LAUNCHED_APP, EventParam("package_name", packageName))
    /**
     * Two parameters, so Facebook receives both package_name and fallback_url in one Bundle.
     */
    fun quickLaunchToFallback(context: Context, packageName: String, fallbackUrl: String) = logEvent(context, QUICK_LAUNCHED_APP_FALLBACK, EventParam("package_name", packageName), EventParam("fallback_url", fallbackUrl))
    fun editedQuickLaunchLocations(context: Context) = logEvent(context, EDITED_QUICK_LAUNCH_LOCATIONS)
    fun addedCustomQuickLaunchTarget(context: Context, packageName: String) = logEvent(context, ADDED_CUSTOM_QUICK_LAUNCH_TARGET, EventParam("package_name", packageName))
    fun deletedQuickLaunchTarget(context: Context, packageName: String) = logEvent(context, DELETED_QUICK_LAUNCH_TARGET, EventParam("package_name", packageName))

    fun rateItShown(context: Context) = logEvent(context, RATE_IT_SHOWN)
    fun rateItClicked(context: Context) = logEvent(context, RATE_IT_ON_STORE)

    //Special methods to handle the update notification
    fun updateNotification(context: Context) = logEvent(context, UPDATE_NOTIFICATION)
    fun updateNotificationFailedToInitialize(context: Context) = logEvent(context, UPDATE_NOTIFICATION_FAILED_INITIALIZATION)

    /**
     * The caller's type string becomes the event name, and the fixed source goes in the "type"
     * parameter. For example, passing YOUTUBE_OPENED sends event YOUTUBE_OPENED with
     * type=FROM_LINK, which reaches Amplitude because that name is listed.
     */
    fun webAppOpenedFromLink(context: Context, type: String) {
        logEvent(context, type, EventParam("type", WEB_OPENED_FROM_LINK))
    }

    fun webAppOpenedFromUi(context: Context, type: String) {
        logEvent(context, type, EventParam("type", WEB_OPENED_FROM_UI))
    }

    fun webAppOpenedFromHomescreen(context: Context, type: String) {
        logEvent(context, type, EventParam("type", WEB_OPENED_FROM_HOMESCREEN))
    }

    fun youtubeOpenedChecklist(context: Context) {
        logEvent(context, YOUTUBE_CHECKLIST)
    }

    fun getHelpOpenedMainUI(context: Context) {
        logEvent(context, GET_HELP_OPENED_MAIN_UI)
    }

    fun getHelpOpenedSettings(context: Context) {
        logEvent(context, GET_HELP_OPENED_SETTINGS)
    }

    fun introTutorialStarted(context: Context) {
        logEvent(context, INTRO_TUTORIAL_STARTED)
    }

    fun introTutorialFinished(context: Context) {
        logEvent(context, INTRO_TUTORIAL_FINISHED)
    }

    fun youtubeIntegrationNotificationShown(context: Context) {
        logEvent(context, YOUTUBE_INTEGRATION_NOTIFICATION_SHOWN)
    }

    fun youtubeIntegrationComplete(context: Context) {
        logEvent(context, YOUTUBE_INTEGRATION_COMPLETE)
    }

    /**
     * All eight push-notification events are listed. The variant parameter therefore reaches
     * Amplitude and Facebook, but not Firebase.
     */
    fun pushNotificationYoutube(context: Context, variant: String) {
        logEvent(context, PUSH_NOTIFICATION_YOUTUBE, EventParam("variant", variant))
    }

    fun pushNotificationYoutubeClicked(context: Context, variant: String) {
        logEvent(context, PUSH_NOTIFICATION_YOUTUBE_CLICKED, EventParam("variant", variant))
    }

    fun pushNotificationInstagram(context: Context, variant: String) {
        logEvent(context, PUSH_NOTIFICATION_INSTAGRAM, EventParam("variant", variant))
    }

    fun pushNotificationInstagramClicked(context: Context, variant: String) {
        logEvent(context, PUSH_NOTIFICATION_INSTAGRAM_CLICKED, EventParam("variant", variant))
    }

    fun pushNotificationReddit(context: Context, variant: String) {
        logEvent(context, PUSH_NOTIFICATION_REDDIT, EventParam("variant", variant))

    }

    fun pushNotificationRedditClicked(context: Context, variant: String) {
        logEvent(context, PUSH_NOTIFICATION_REDDIT_CLICKED, EventParam("variant", variant))
    }

    fun pushNotificationSoundcloud(context: Context, variant: String) {
        logEvent(context, PUSH_NOTIFICATION_SOUNDCLOUD, EventParam("variant", variant))
    }

    fun pushNotificationSoundcloudClicked(context: Context, variant: String) {
        logEvent(context, PUSH_NOTIFICATION_SOUNDCLOUD_CLICKED, EventParam("variant", variant))
    }

    /**
     * Uses the key "package", not "package_name" as the quick-launch events do. Queries on the two
     * groups need different keys.
     */
    fun blacklistedApp(context: Context, packageName: String) {
        logEvent(context, BLACKLISTED_APP, EventParam("package", packageName))
    }

    // Reports the CA cert installation to Facebook once, then clears the config flag
    private fun sendCaCertEnabledEventToFacebook(context: Context) {
        // Config is fetched twice, once to read the flag and once to write it. Both reads go
        // through Config.getInstance(context).
        if (Config.getInstance(context).facebookLevelUpNotification) {
            val params = Bundle()
            params.putString("fb_description", CA_CERT_INSTALLED)
            // Sent straight to a new Facebook logger rather than through logEvent. It is not
            // filtered by ENABLED_EVENTS, not logged verbosely by logEvent, and not sent to
            // Firebase or Amplitude.
            getFacebookLogger(context).logEvent("fb_mobile_achievement_unlocked", params)
            // Written after the Facebook call. If logEvent on the Facebook logger throws, the flag
            // stays set and the next successful install tries again.
            Config.getInstance(context).write(
                    context,
                    "facebook_level_up",
                    false)
            Log.v("AnalyticsHelper", "Notifying Facebook of successful CA cert installation.")
        }

    }

    /**
     * Plain holder for one string parameter. The constructor arguments are copied into mutable key
     * and value properties, which logEvent reads into both the JSON object and the Bundle.
     */
    private class EventParam(name: String, value: String) {
        var key: String = name
        var value: String = value
    }
}
