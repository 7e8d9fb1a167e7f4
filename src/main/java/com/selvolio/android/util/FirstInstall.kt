/*
 * Runs one-time setup unless the default shared preferences hold true under FIRST_TIME_KEY: it
 * logs an install event, calls the first-install API, reports the user CA certificate when
 * CertificateManager says it is installed, then schedules the VPN-disabled notifier and launcher
 * icon workers.
 */
package com.selvolio.android.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.selvolio.android.service.worker.LauncherIconDisplayWorker
import com.selvolio.android.service.worker.VpnDisabledNotifierWorker
import com.selvolio.android.util.api.FirstInstallApi
import com.selvolio.android.util.api.UserCaCertInstallApi
import com.selvolio.android.util.logging.AnalyticsHelper

class FirstInstall {
    private val context: Context
    private val sharedPrefs: SharedPreferences
    private val firstTimeApi: FirstInstallApi
    private val caCertInstallApi: UserCaCertInstallApi
    private val certManager: CertificateManager

    constructor(context: Context) {
        this.context = context
        this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        this.firstTimeApi = FirstInstallApi(context)
        this.caCertInstallApi = UserCaCertInstallApi(context)
        this.certManager = CertificateManager.getInstance(context)
    }

    /**
     * Takes every dependency ready-made instead of building each one from the context, as the
     * first constructor does.
     */
    constructor(
        context: Context,
        sharedPrefs: SharedPreferences,
        firstTimeApi: FirstInstallApi,
        caCertInstallApi: UserCaCertInstallApi,
        certManager: CertificateManager
    ) {
        this.context = context
        this.sharedPrefs = sharedPrefs
        this.firstTimeApi = firstTimeApi
        this.caCertInstallApi = caCertInstallApi
        this.certManager = certManager
    }

    fun execute() {
        // A missing key reads as false, so on a fresh install every step below runs.
        val firstTime = sharedPrefs.getBoolean(FIRST_TIME_KEY, false)
        if (firstTime) {
            return
        }

        AnalyticsHelper.androidInstall(context)

        firstTimeApi.execute()

        // The certificate report is sent only when the certificate is already present; both
        // workers are scheduled either way.
        if (certManager.isCertificateInstalled) {
            caCertInstallApi.execute()
        }

        scheduleVpnNotification()
        scheduleShowingLauncherIcons()
    }

    internal fun scheduleVpnNotification() {
        VpnDisabledNotifierWorker.schedule(context)
    }

    internal fun scheduleShowingLauncherIcons() {
        LauncherIconDisplayWorker.schedule(context)
    }

    companion object {
        const val FIRST_TIME_KEY = "firstTime"
    }
}
