/*
 * Drives a checklist screen that allows launching a web app only once a VPN is running and a CA
 * certificate is installed, with an extra step about the native YouTube app. prepareClicks wires
 * the action buttons once. trackFinished re-checks the current state on each call, swaps every
 * satisfied step's button for its animation, and rebinds the launch button. The companion's
 * isLaunchEnabled is the gate that decides whether launching starts the app or shows a toast.
 */
package com.selvolio.android.util.web_apps

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.widget.Toast
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.data.webapp.WebAppAvailable
import com.selvolio.android.ui.InstallCaCertActivity
import com.selvolio.android.ui.web_app_launcher.BlockWebAppChecklistActivity
import com.selvolio.android.ui.web_app_launcher.DisableYoutubeTutorialActivity
import com.selvolio.android.util.CertificateManager
import com.selvolio.android.util.vpn.VpnConnector
import java.util.Locale

internal class BlockWebAppChecklistPresenter(private val activity: BlockWebAppChecklistActivity) {

    /**
     * Read from the activity intent on first access; a non-null value only changes the launch
     * button's label.
     */
    private val launchUrl: String? by lazy {
        activity.intent.getStringExtra("arg_url")
    }

    fun prepareClicks() {
        with(activity) {
            actionTurnOnVpn.setOnClickListener {
                VpnConnector.connectVpn(activity)
                // Re-check straight after connecting, with no initial pause before the first
                // animation.
                trackFinished(startDelay = 0)
            }
            actionDisableYoutube.setOnClickListener {
                startActivity(Intent(activity, DisableYoutubeTutorialActivity::class.java))
            }
            actionInstallCerts.setOnClickListener {
                startActivity(Intent(activity, InstallCaCertActivity::class.java))
            }
            if (launchUrl != null) {
                buttonLaunchYouTube.setText(R.string.core_youtube_play_video)
            }
        }
    }

    fun trackFinished(startDelay: Long = 800L) {
        with(activity) {
            var delay = startDelay
            // VPN
            if (Config.getInstance(this).isVpnOn && actionTurnOnVpn.visibility != View.GONE) {
                actionTurnOnVpn.visibility = View.GONE
                animTurnOnVpn.postDelayed({
                    animTurnOnVpn.visibility = View.VISIBLE
                    animTurnOnVpn.playAnimation()
                }, delay)
                // Each completed step pushes the next one 800 ms later; with the default start of
                // 800, the VPN tick plays at 800 ms and the certificate tick at 1600 ms.
                delay += 800L
            }


            // SSL Certificates
            if (actionInstallCerts.visibility != View.GONE && CertificateManager.getInstance(this).isCertificateInstalled) {
                actionInstallCerts.visibility = View.GONE
                animInstallCerts.postDelayed({
                    animInstallCerts.visibility = View.VISIBLE
                    animInstallCerts.playAnimation()
                }, delay)
                delay += 800L
            }

            // YouTube
            if (actionDisableYoutube.visibility != View.GONE && !isPackageInstalled(activity, "com.google.android.youtube")) {
                actionDisableYoutube.visibility = View.GONE
                animDisableYoutube.postDelayed({
                    animDisableYoutube.visibility = View.VISIBLE
                    animDisableYoutube.playAnimation()
                }, delay)
            }

            // Final checks
            if (isLaunchEnabled(this)) {
                buttonLaunchYouTube.setOnClickListener {
                    WebAppAvailable.YouTube.startApp(this)
                }
            } else {
                buttonLaunchYouTube.setOnClickListener {
                    Toast.makeText(this, R.string.core_youtube_launch_alert, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    companion object {
        fun isLaunchEnabled(context: Context): Boolean {
            return CertificateManager.getInstance(context).isCertificateInstalled && Config.getInstance(context).isVpnOn
        }

        /**
         * Returns false both when the package is missing and when it is present but disabled.
         */
        private fun isPackageInstalled(context: Context, packageName: String): Boolean {
            return try {
                val applicationInfo = context.packageManager.getApplicationInfo(packageName, 0)
                applicationInfo.enabled
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        private fun manufacturerCantDisableYoutube(): Boolean =
            listOf("huawei", "xiaomi").contains(Build.MANUFACTURER.lowercase(Locale.getDefault()))
    }
}
