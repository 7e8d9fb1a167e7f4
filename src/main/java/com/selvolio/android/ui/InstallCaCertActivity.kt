/*
 * Two-page floating tutorial that explains the app's CA certificate and then launches its
 * installation through CertificateManager. Opening it sets the report_cert_installation flag in
 * Config and cancels the CA-certificate notification. If the certificate is already installed, it
 * finishes right away. An optional analytics tag from the intent is reported when the screen is
 * shown and again when installation starts. When the install request returns, the activity sets
 * RESULT_OK and closes with an animation.
 */
package com.selvolio.android.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.util.CertificateManager
import com.selvolio.android.util.ColorUtils
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.notification.CaCertNotifier
import xyz.klinker.android.floating_tutorial.FloatingTutorialActivity
import xyz.klinker.android.floating_tutorial.TutorialPage

class InstallCaCertActivity: FloatingTutorialActivity() {

    /**
     * Null when the intent has no tag; in that case no analytics events are sent.
     */
    private var amplitudeTag: String? = null

    private val backgroundColor by lazy {
        if (Config.getInstance(this).isVpnOn) {
            getResourceProvider(this).vpnUiColors.vpnOn
        } else {
            getResourceProvider(this).vpnUiColors.vpnOff
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Written on every open, even when the activity finishes just below.
        Config.getInstance(this).write(this, "report_cert_installation", true)
        NotificationManagerCompat.from(this).cancel(CaCertNotifier.NOTIFICATION_ID)

        amplitudeTag = intent.getStringExtra(EXTRA_AMPLITUDE_TAG)
        amplitudeTag?.let {
            AnalyticsHelper.caCertInstallerShown(this, amplitudeTag!!)
        }

        val certificateManager = CertificateManager.getInstance(this)
        // finish() does not end onCreate, so the status bar tint below still runs.
        if (certificateManager.isCertificateInstalled()) {
            finish()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ColorUtils.darkenPrimaryColor(backgroundColor)
        }
    }

    override fun getPages(): List<TutorialPage> {
        return listOf(object : TutorialPage(this) {
            override fun initPage() {
                setContentView(R.layout.core_page_install_cert_one)

                findViewById<View>(R.id.top_text).setBackgroundColor(backgroundColor)
                findViewById<View>(R.id.summary_text).setBackgroundColor(backgroundColor)

                // Adblock app types show a different summary text on the first page.
                if (getResourceProvider(this@InstallCaCertActivity).appType.useAdblockStrings) findViewById<TextView>(R.id.summary_text).text = getString(R.string.core_ca_pager_summary_1_adblock)
                else findViewById<TextView>(R.id.summary_text).text = getString(R.string.core_ca_pager_summary_1)
            }

            override fun animateLayout() {
                // Icons are revealed in a staggered order, each value 75 higher than the one
                // before it, running from 300 to 600.
                PurchaseActivity.quickViewReveal(findViewById(R.id.network), 300)
                PurchaseActivity.quickViewReveal(findViewById(R.id.fire), 375)
                PurchaseActivity.quickViewReveal(findViewById(R.id.globe), 450)
                PurchaseActivity.quickViewReveal(findViewById(R.id.lightning), 525)
                PurchaseActivity.quickViewReveal(findViewById(R.id.vpn), 600)
            }
        }, object : TutorialPage(this) {
            private val nextButton by lazy { findViewById<Button>(R.id.tutorial_next_button) }

            override fun initPage() {
                setContentView(R.layout.core_page_install_cert_two)
                setNextButtonText(R.string.core_install_cert)

                findViewById<View>(R.id.top_text).setBackgroundColor(backgroundColor)
            }

            override fun animateLayout() {
                PurchaseActivity.quickViewReveal(findViewById(R.id.bottom_text), 300)

                // Sets the next button's listener on the last page so a tap starts certificate
                // installation.
                nextButton.setOnClickListener {
                    onDonePressed()
                }
            }
        })
    }

    fun onDonePressed() {
        startCaCertInstallation()

        // The finished event is sent as soon as the installer is launched, not after the user
        // completes the install.
        amplitudeTag?.let {
            AnalyticsHelper.caCertInstallerFinished(this, amplitudeTag!!)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any return counts as done: resultCode is not checked, so a cancelled install still
        // produces RESULT_OK.
        if (requestCode == REQUEST_INSTALL_CA_CERT) {
            setResult(RESULT_OK)
            finishAnimated()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun startCaCertInstallation() {
        val certificateManager = CertificateManager.getInstance(this)
        // The request code is passed along so onActivityResult can match the returning result.
        certificateManager.installCertificate(this, REQUEST_INSTALL_CA_CERT, getResourceProvider(this).certInformation.certName)
    }

    companion object {
        /**
         * Has the same value as in BlockNotificationActivity; each is matched only within its own
         * activity.
         */
        private val REQUEST_INSTALL_CA_CERT = 102
        private val EXTRA_AMPLITUDE_TAG = "amplitude_tag"

        /**
         * The tag is a required non-null String, so an intent built here always leads to the shown
         * event being reported.
         */
        fun getIntent(context: Context, amplitudeTag: String): Intent {
            val intent = Intent(context, InstallCaCertActivity::class.java)
            intent.putExtra(EXTRA_AMPLITUDE_TAG, amplitudeTag)
            return intent
        }
    }
}
