/*
 * Sets up the application process and exposes the selected VPN gateway. onCreate first configures
 * the analytics, attribution and support SDKs, using one installation ID as the user identity for
 * several of them. Under Robolectric it stops there. Otherwise it goes on to schedule the
 * background workers, create notification channels and shortcuts, subscribe to a Firebase topic
 * and store the FCM token in Config. The gateway property reads and writes "vpn_gateway" in Config
 * and falls back to the default gateway, with a one-time reset for a single package name. The
 * companion returns a stub under Robolectric and otherwise the running application itself.
 */
package com.selvolio.android

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log

import com.amplitude.api.Amplitude
import com.appsflyer.AppsFlyerLib
import com.selvolio.android.data.Config
import com.selvolio.android.data.Installation
import com.selvolio.android.data.fake.ResourceProviderStub
import com.selvolio.android.service.worker.CaCertInstallationWorker
import com.selvolio.android.service.worker.LogDeletionWorker
import com.selvolio.android.service.worker.SimpleAdblockApplyAllAppsWorker
import com.selvolio.android.service.worker.UpdateAvailableWorker
import com.selvolio.android.service.worker.UpdateVpnRegionsWorker
import com.selvolio.android.service.worker.VpnDisabledNotifierWorker
import com.selvolio.android.service.worker.VpnWatchdogWorker
import com.selvolio.android.service.worker.YoutubeInstallationWorker
import com.selvolio.android.service.worker.YoutubeIntegrationCheckWorker
import com.selvolio.android.util.DynamicShortcutUtils
import com.selvolio.android.util.EmailGenerator
import com.selvolio.android.util.FirstInstall
import com.selvolio.android.util.ResourceProvider
import com.selvolio.android.util.VpnAppsFlyerConversionListener
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.notification.NotificationChannelCreator
import com.selvolio.android.util.notification.VpnNotificationHelper
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.model.PreFilledForm

import io.branch.referral.Branch

import kotlin.collections.emptyMap

/**
 * getResourceProvider casts the application context to this type, so the app's Application class
 * must be a subclass of it, or that cast throws ClassCastException.
 */
abstract class VpnApplication : Application(), ResourceProvider {
    /**
     * Looks up the app's own package, so NameNotFoundException is not expected and is rethrown as
     * AssertionError; a null versionName becomes an empty string.
     */
    private val version: String
        get() = try {
            packageManager.getPackageInfo(applicationContext.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            throw AssertionError(e)
        }

    override fun onCreate() {
        super.onCreate()
        val context = this

        // The SDK is initialized before activateApp, which needs an initialized SDK.
        FacebookSdk.sdkInitialize(getApplicationContext())
        AppEventsLogger.activateApp(this)

        // The Beacon instance is built here, before any of the attributes, the login and the form
        // are attached below.
        Beacon.Builder()
            .withBeaconId(apiKeys.melvinia)
            .build()

        // The same ID becomes the Branch identity, the Beacon "User Device ID" and the Amplitude
        // user ID, so those services all key on one installation.
        val installationId = Installation.getInstance(context).id()

        // Branch is set up only when the referralProgram feature flag is on.
        if (com.selvolio.android.util.getResourceProvider(this).getAppFeatures().referralProgram) {
            // Referrable, so that the link a fresh install came through becomes its first referring params.
            Branch.getAutoInstance(context, true)
            Branch.getInstance().setIdentity(installationId)
        }

        Beacon.addAttributeWithKey("App Name", com.selvolio.android.util.getResourceProvider(this).getAppName())
        Beacon.addAttributeWithKey("App Version", version)
        Beacon.addAttributeWithKey("Device Information", "${Build.MANUFACTURER} ${Build.MODEL}")
        Beacon.addAttributeWithKey("User Device ID", installationId)
        // The login email is built from the Config userId, and the same userId is also passed as
        // the second argument.
        Beacon.login("${Config.getInstance(context).userId}@users.example", Config.getInstance(context).userId)
        // Only the subject is pre-filled; the other form fields are empty strings and an empty
        // map.
        Beacon.addPreFilledForm(PreFilledForm("", EmailGenerator(context).subject, "", emptyMap()))

        // Amplitude must be initialized before setUserId below.
        Amplitude.getInstance().initialize(context, apiKeys.amplitude)
            .enableForegroundTracking(this)

        Amplitude.getInstance().setUserId(installationId)

        // AppsFlyer is initialized with the conversion listener before tracking starts.
        AppsFlyerLib.getInstance().init(apiKeys.appsFlyer, VpnAppsFlyerConversionListener(), context)
        AppsFlyerLib.getInstance().startTracking(this)

        FirstInstall(context).execute()

        VpnNotificationHelper().enable(context)

        // Robolectric sets this fingerprint, so tests run the SDK setup above but skip the
        // workers, channels, shortcuts and Firebase below.
        if (Build.FINGERPRINT == "robolectric") return

        // Every one of these workers is scheduled on each process start.
        YoutubeIntegrationCheckWorker.schedule(context)
        CaCertInstallationWorker.schedule(context)
        SimpleAdblockApplyAllAppsWorker.schedule(context)
        YoutubeInstallationWorker.schedule(context)
        UpdateVpnRegionsWorker.schedule(context)
        VpnDisabledNotifierWorker.schedule(context)
        VpnWatchdogWorker.schedule(context)
        UpdateAvailableWorker.schedule(context)
        LogDeletionWorker.schedule(context)
        NotificationChannelCreator(context).createChannels()
        DynamicShortcutUtils(context).buildDynamicShortcuts()

        // A Firebase call that throws, for example when Firebase is not initialized, is printed
        // instead of crashing onCreate.
        try {
            // A failed subscription is reported through AnalyticsHelper.
            FirebaseMessaging.getInstance().subscribeToTopic("update-available")
                .addOnCompleteListener { Log.v("FirebaseMessaging", "subscribed to update channel") }
                .addOnFailureListener { AnalyticsHelper.updateNotificationFailedToInitialize(this) }

            // The token arrives asynchronously; on success it is stored under "fcm_token", and on
            // failure nothing is stored.
            val instanceIdTask = FirebaseInstanceId.getInstance().instanceId
            instanceIdTask.addOnCompleteListener(OnCompleteListener<InstanceIdResult> { task ->
                if (task.isSuccessful) {
                    // A null result or token is logged as an empty string but written to Config as
                    // null.
                    val token = task.getResult()?.token
                    Log.v("fcm token", token ?: "")
                    Config.getInstance(this).write(this, "fcm_token", token)
                } else {
                    return@OnCompleteListener
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Setting a value stores only "vpn_gateway"; "vpn_gateway_name" is left as it is.
     */
    var gateway: String
        get() {
            val context = this
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

            // The flag defaults to true, so the first read on that package takes this branch once.
            // It clears the stored gateway, resets the name to the default text and marks the
            // region list for clearing. commit writes synchronously, so the flag is saved before
            // the reset is returned.
            if (packageName == "com.free_vpn" && sharedPreferences.getBoolean("clear_regions_2", true)) {
                sharedPreferences.edit()
                    .putBoolean("clear_regions_2", false)
                    .putBoolean("needs_region_list_cleared", true)
                    .commit()
                Config.getInstance(context).write(context, "vpn_gateway", null)

                Config.getInstance(context).write(context, "vpn_gateway_name", getString(R.string.core_default_text))

                return vpnInformation.defaultGateway
            }

            // Example: before any gateway is written, Config.gateway is null and the getter
            // returns vpnInformation.defaultGateway.
            if (Config.getInstance(context).gateway == null) {
                return vpnInformation.defaultGateway
            }

            return Config.getInstance(context).gateway
        }
        set(value) {
            val context = this
            Config.getInstance(context).write(context, "vpn_gateway", value)
        }

    companion object {
        /**
         * Under Robolectric the application context may not be a VpnApplication, so a stub built
         * on the context is returned instead of casting.
         */
        fun getResourceProvider(context: Context): ResourceProvider {
            return if (Build.FINGERPRINT == "robolectric") {
                ResourceProviderStub(context)
            } else {
                context.applicationContext as VpnApplication
            }
        }
    }
}
