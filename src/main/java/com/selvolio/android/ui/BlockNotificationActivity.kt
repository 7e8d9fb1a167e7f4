/*
 * Shows a one-page floating tutorial whose button opens the system notification-listener settings.
 * When that settings screen returns, the activity closes itself with RESULT_OK. The page header
 * and the status bar are tinted with the VPN-on or VPN-off color from the resource provider,
 * chosen by the VPN state read from Config. Callers build the launch intent with getIntent.
 */
package com.selvolio.android.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.util.ColorUtils
import com.selvolio.android.util.getResourceProvider
import xyz.klinker.android.floating_tutorial.FloatingTutorialActivity
import xyz.klinker.android.floating_tutorial.TutorialPage

class BlockNotificationActivity : FloatingTutorialActivity() {

    /**
     * Computed once on first access, so a VPN state change while this screen is open does not
     * recolor it.
     */
    private val backgroundColor by lazy {
        if (Config.getInstance(this).isVpnOn) {
            getResourceProvider(this).vpnUiColors.vpnOn
        } else {
            getResourceProvider(this).vpnUiColors.vpnOff
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window.statusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ColorUtils.darkenPrimaryColor(backgroundColor)
        }
    }

    override fun getPages(): List<TutorialPage> {
        return listOf(object : TutorialPage(this) {
            private val nextButton by lazy { findViewById<Button>(R.id.tutorial_next_button) }

            override fun initPage() {
                setContentView(R.layout.core_page_block_notifications)
                setNextButtonText(R.string.core_block_button)

                // Sets the next button's listener so a tap opens the settings screen through
                // onDonePressed.
                nextButton.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(view: View) {
                        onDonePressed()
                    }
                })

                findViewById<View>(R.id.top_text).setBackgroundColor(backgroundColor)
            }
        })
    }

    fun onDonePressed() {
        // The toast is shown before the settings screen covers this activity.
        Toast.makeText(this, R.string.core_block_vpn_notification_warning, Toast.LENGTH_SHORT).show()
        startActivityForResult(
            Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"),
            REQUEST_BLOCK_NOTIFICATIONS
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any return from settings counts as done: RESULT_OK is set whatever resultCode is and
        // whether or not access was granted.
        if (requestCode == REQUEST_BLOCK_NOTIFICATIONS) {
            setResult(RESULT_OK)
            finishAnimated()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        /**
         * Matched in onActivityResult and only needs to be distinct within this activity.
         */
        private val REQUEST_BLOCK_NOTIFICATIONS = 102

        fun getIntent(context: Context) = Intent(context, BlockNotificationActivity::class.java)
    }
}
