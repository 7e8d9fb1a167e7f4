/*
 * Builds the app's settings screen from an XML preference resource, then removes entries that do
 * not apply and wires the rest. All setup happens once, in onCreatePreferences: it stores the host
 * activity, inflates core_settings, prunes entries by app type, feature flags, certificate state,
 * notification policy access and subscription expiry, and attaches listeners. Those listeners
 * start other activities, write flags through Config, or upload logs on a background thread. Every
 * listener uses the stored host activity. The notification-access entry is checked again in
 * onActivityResult when the system settings screen returns with this fragment's private request
 * code.
 */
package com.selvolio.android.ui.settings

import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.data.Installation
import com.selvolio.android.data.resources.VpnType
import com.selvolio.android.ui.DownloadUpdateActivity
import com.selvolio.android.ui.InstallCaCertActivity
import com.selvolio.android.ui.SettingsActivity
import com.selvolio.android.ui.blacklist.BlacklistSelectionActivity
import com.selvolio.android.ui.web_app_launcher.BlockWebAppChecklistActivity
import com.selvolio.android.util.CertificateManager
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.logging.LogUploader
import com.selvolio.android.util.web_apps.BlockWebAppChecklistPresenter
import com.selvolio.android.view.ShareMenuView
import com.selvolio.android.view.preference.EnableVpnSwitch
import com.selvolio.android.view.preference.PauseVpnSwitch
import com.melvinia.beacon.model.BeaconScreens
import com.melvinia.beacon.ui.BeaconActivity

class SettingsFragment : PreferenceFragmentCompat() {

    /**
     * Set at the start of onCreatePreferences; reading it earlier throws
     * UninitializedPropertyAccessException because it is lateinit.
     */
    private lateinit var fragmentActivity: SettingsActivity

    /**
     * Reads versionName for this app's own package and returns an empty string when it is null. A
     * NameNotFoundException for the running package is turned into an AssertionError instead of
     * being handled.
     */
    private val version: String
        get() {
            try {
                val packageManager = fragmentActivity.packageManager
                return packageManager.getPackageInfo(fragmentActivity.packageName, 0).versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                throw AssertionError(e)
            }
        }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The cast throws ClassCastException if the host is any other activity. It must come first
        // because every later step and listener uses fragmentActivity.
        fragmentActivity = activity as SettingsActivity

        // Inflation must happen before any lookup, since the private findPreference wrapper
        // asserts non-null and would crash on a missing key.
        setPreferencesFromResource(R.xml.core_settings, rootKey)

        val blockNotificationPreference = findPreference(resources.getString(R.string.core_pref_block_vpn_notification))
        val notificationManager = fragmentActivity.getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager?
        if (notificationManager == null || Build.VERSION.SDK_INT < 26 || notificationManager.isNotificationPolicyAccessGranted()) {
            preferenceScreen.removePreference(blockNotificationPreference)
        } else {
            blockNotificationPreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    Toast.makeText(activity, R.string.core_block_vpn_notification_warning, Toast.LENGTH_SHORT).show()
                    val intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                    // The result comes back to onActivityResult under NOTIFICATION_ACCESS_RESULT,
                    // where the entry is removed if access was granted meanwhile.
                    startActivityForResult(intent, NOTIFICATION_ACCESS_RESULT)
                    return true
                }
            }
        }

        val pauseVpnSwitch = findPreference(getString(R.string.core_pref_pause)) as PauseVpnSwitch
        val enableVpnSwitch = findPreference(getString(R.string.core_pref_enable)) as EnableVpnSwitch
        // Both switches must exist in the XML. The enable switch gets the activity as its service
        // provider and a reference to the pause switch.
        enableVpnSwitch.setServiceProvider(fragmentActivity)
        enableVpnSwitch.pausedSwitch = pauseVpnSwitch

        val certificateManager = CertificateManager.getInstance(fragmentActivity)
        // If the CA certificate is installed, the install entry is removed from the category with
        // the literal key "vpn". Otherwise it opens InstallCaCertActivity with the "SETTINGS"
        // source tag.
        if (certificateManager.isCertificateInstalled) {
            val vpnCategory = findPreference("vpn") as PreferenceCategory
            val installCaPreference = findPreference("install_certs")
            vpnCategory.removePreference(installCaPreference)
        } else {
            val preference = findPreference("install_certs")
            preference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    startActivity(InstallCaCertActivity.getIntent(fragmentActivity, "SETTINGS"))
                    return true
                }
            }
            if (getResourceProvider(this).appType.useAdblockStrings) {
                preference.setTitle(R.string.core_block_more_ads_main_screen)
                preference.setSummary(R.string.core_block_more_ads_summary)
            }
        }

        val allowPushNotificationPreference = findPreference(getString(R.string.core_pref_allow_push_notifications))
        allowPushNotificationPreference.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                // The cast assumes the preference produces Boolean values, and any other type
                // throws. Returning true lets the preference keep its own stored value alongside
                // the Config write.
                val newAllow = newValue as Boolean
                Config.getInstance(fragmentActivity).write(fragmentActivity, "allow_push_notifications", newAllow)
                return true
            }
        }

        val blacklistPreference = findPreference(getString(R.string.core_pref_blacklist))
        blacklistPreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                val intent = Intent(fragmentActivity, BlacklistSelectionActivity::class.java)
                startActivity(intent)
                return true
            }
        }

        // Browser-based adblock builds hide both the blacklist entry and the push notification
        // toggle from the VPN category.
        if (getResourceProvider(this).appType == VpnType.BROWSER_BASED_ADBLOCK) {
            val vpnCategory = findPreference(getString(R.string.core_pref_category_vpn)) as PreferenceCategory
            vpnCategory.removePreference(blacklistPreference)
            vpnCategory.removePreference(allowPushNotificationPreference)
        }

        // The category is looked up before the feature check because the browser-based adblock
        // branch further down also needs it.
        val youtubeCategory = findPreference(getString(R.string.core_pref_category_youtube)) as PreferenceCategory
        if (!getResourceProvider(this).appFeatures.youtubeSupport) {
            preferenceScreen.removePreference(youtubeCategory)
        } else {

            val launcherIconsPreference = findPreference(getString(R.string.core_pref_launcher_icons))
            val youtubeSetupPreference = findPreference(getString(R.string.core_pref_youtube_setup))

            launcherIconsPreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    // Reopens SettingsActivity in its icon mode rather than starting a separate
                    // activity class.
                    SettingsActivity.startActivity(fragmentActivity, SettingsActivity.TYPE_ICON)
                    return true
                }
            }

            // if fully setup
            if (BlockWebAppChecklistPresenter.isLaunchEnabled(fragmentActivity)) {
                youtubeCategory.removePreference(youtubeSetupPreference)
            } else {
                youtubeSetupPreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                    override fun onPreferenceClick(preference: Preference): Boolean {
                        val setupIntent = Intent(fragmentActivity, BlockWebAppChecklistActivity::class.java)
                        startActivity(setupIntent)
                        return true
                    }
                }
            }
        }
        // This runs even when the category was already removed for missing YouTube support.
        // Removing a preference that is no longer in the group just returns false.
        if (getResourceProvider(this).appType == VpnType.BROWSER_BASED_ADBLOCK) {
            preferenceScreen.removePreference(youtubeCategory)
        }

        val supportCategory = findPreference(getString(R.string.core_pref_category_support)) as PreferenceCategory
        val introTutorialPreference = findPreference("intro_tutorial")
        introTutorialPreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                // The force_run_intro flag is written before onBackPressed closes settings.
                Config
                        .getInstance(fragmentActivity)
                        .write(fragmentActivity, "force_run_intro", true)
                fragmentActivity.onBackPressed()
                return true
            }
        }

        val faqPreference = findPreference("faq")
        faqPreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                AnalyticsHelper.getHelpOpenedSettings(fragmentActivity)
                BeaconActivity.open(fragmentActivity)
                return true
            }
        }

        val contactPreference = findPreference("contact")
        contactPreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                AnalyticsHelper.settingsContactUs(fragmentActivity)
                // Opens the contact form screen with an empty list as its third argument.
                BeaconActivity.open(fragmentActivity, BeaconScreens.CONTACT_FORM_SCREEN, ArrayList<String>())
                return true
            }
        }

        val privacyPreference = findPreference("privacy")
        privacyPreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                val intent = Intent(Intent.ACTION_VIEW)
                // The privacy URL comes from the resource provider's help links. Unlike the rate
                // entry, this startActivity has no ActivityNotFoundException guard.
                intent.data = Uri.parse(getResourceProvider(this@SettingsFragment).helpLinks.privacyPolicy)
                startActivity(intent)
                return true
            }
        }
        // The intro tutorial entry is wired above but then removed for browser-based adblock
        // builds.
        if (getResourceProvider(this).appType == VpnType.BROWSER_BASED_ADBLOCK) {
            supportCategory.removePreference(introTutorialPreference)
        }

        val sharePreference = findPreference("share")
        sharePreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                AnalyticsHelper.settingsShare(fragmentActivity)
                ShareMenuView(fragmentActivity).show()
                return true
            }
        }

        // Builds that use adblock strings drop the rate entry. All other builds open the store
        // page.
        if (getResourceProvider(this).appType.useAdblockStrings) {
            val sharePreferenceCategory = findPreference("share_app_category") as PreferenceCategory
            sharePreferenceCategory.removePreference(findPreference("rate_our_app"))
        } else {
            val rateOurAppPreference = findPreference("rate_our_app")
            rateOurAppPreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    AnalyticsHelper.settingsRateIt(fragmentActivity)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse(String.format(RATE_URI_FORMAT, fragmentActivity.application.packageName)))
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                    return true
                }
            }
        }

        // Statistics
        val versionPref: Preference
        val account: Preference

        account = findPreference("account_id")
        versionPref = findPreference("version")

        // Shows the installation id from Installation and the version name from the getter. An
        // empty version name yields an empty summary.
        account.summary = Installation.getInstance(fragmentActivity.applicationContext).id()
        versionPref.summary = version

        // allows general users to remove ads in all apps on their device
        if (getResourceProvider(this).appType == VpnType.BROWSER_BASED_ADBLOCK) {

            // The counter is a local captured by the listener, so it lasts only as long as this
            // fragment instance. It starts again at 0 when the fragment is recreated.
            var clickCount = 0

            versionPref.setOnPreferenceClickListener(object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    // Trace: clicks 1 and 2 show nothing. Click 3 shows "Click 2 more times" and
                    // click 4 shows "Click 1 more time". Click 5 shows the confirmation and writes
                    // simple_adblock_all_apps as true. From click 6 on, the counter keeps rising
                    // and nothing happens.
                    clickCount++
                    if (clickCount == 5) {
                        Toast.makeText(fragmentActivity, "Our VPN will now remove ads in all of your apps.", Toast.LENGTH_SHORT).show()
                        Config.getInstance(context).write(context, "simple_adblock_all_apps", true)
                    } else if (clickCount in 3..4) {
                        val remaining = 5 - clickCount
                        Toast.makeText(
                                fragmentActivity,
                                "Click $remaining more ${if (remaining == 1) "time" else "times"} to remove ads from all of your apps",
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                    return true
                }
            })
        }

        // Both sides are epoch milliseconds. Any expiration earlier than now removes the
        // expiration entry, which includes an unset value of 0.
        if (Config.getInstance(fragmentActivity).subscriptionExpiration < System.currentTimeMillis()) {
            val advancedCategory = findPreference(getString(R.string.core_pref_category_advanced)) as PreferenceCategory
            advancedCategory.removePreference(findPreference(getString(R.string.core_pref_subscription_expiration)))
        }

        val downloadUpdate = findPreference(getString(R.string.core_pref_download_update))
        // With the update system disabled, the download entry is removed from the advanced
        // category. Otherwise it opens DownloadUpdateActivity.
        if (getResourceProvider(this).appFeatures.updateSystem) {
            downloadUpdate.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    val intent = Intent(fragmentActivity, DownloadUpdateActivity::class.java)
                    startActivity(intent)
                    return true
                }
            }
        } else {
            val advancedCategory = findPreference(getString(R.string.core_pref_category_advanced)) as PreferenceCategory
            advancedCategory.removePreference(downloadUpdate)
        }

        val uploadLog = findPreference("upload_log")
        uploadLog.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                // The upload runs on a new plain thread so the click returns at once. Any
                // exception is only logged under TAG, and the user gets no feedback either way.
                Thread(object : Runnable {
                    override fun run() {
                        try {
                            val logUploader = LogUploader()
                            logUploader.uploadThroughApi(fragmentActivity, "settings-debug")
                        } catch (e: Exception) {
                            Log.e(TAG, "Failed to upload log", e)
                        }

                    }
                }).start()
                return true
            }
        }
    }

    /**
     * Asserts that the key exists, so a key missing from the XML throws NullPointerException
     * during setup. onActivityResult calls the library's nullable generic form directly because
     * the entry may already be gone.
     */
    private fun findPreference(key: String): Preference {
        return findPreference<Preference>(key)!!
    }

    /**
     * The resultCode is ignored. The same policy-access check as in setup decides the outcome, and
     * the entry is removed only if it is still present and access is now granted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == NOTIFICATION_ACCESS_RESULT) {
            val blockNotificationPreference: Preference? = findPreference<Preference>(resources.getString(
                    R.string.core_pref_block_vpn_notification))
            val notificationManager = fragmentActivity.getSystemService(Context.NOTIFICATION_SERVICE)
                    as NotificationManager?
            if (blockNotificationPreference != null && Build.VERSION.SDK_INT >= 26
                    && notificationManager != null && notificationManager.isNotificationPolicyAccessGranted()) {
                preferenceScreen.removePreference(blockNotificationPreference)
            }
        }
    }

    companion object {
        private const val TAG = "SettingsFragment"
        /**
         * The %s placeholder receives the application's package name when the rate entry is
         * clicked.
         */
        const val RATE_URI_FORMAT = "market://details?id=%s"
        /**
         * Request code used both when opening notification listener settings and when matching the
         * result in onActivityResult.
         */
        private const val NOTIFICATION_ACCESS_RESULT = 11245
    }

}
