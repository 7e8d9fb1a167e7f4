package com.selvolio.android.ui

import android.content.Intent
import android.content.ActivityNotFoundException
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.util.ColorUtils
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.logging.AnalyticsHelper
import xyz.klinker.android.floating_tutorial.FloatingTutorialActivity
import xyz.klinker.android.floating_tutorial.TutorialPage

class RateItActivity : FloatingTutorialActivity() {
    /**
     * Picked once on first read; a VPN state change afterwards does not recolour an open page.
     */
    private val backgroundColor: Int by lazy {
        val config = Config.getInstance(this)
        if (config.isVpnOn) {
            getResourceProvider(this).vpnUiColors.vpnOn
        } else {
            getResourceProvider(this).vpnUiColors.vpnOff
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsHelper.rateItShown(this)

        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = ColorUtils.darkenPrimaryColor(backgroundColor)
        }
    }

    override fun getPages(): List<TutorialPage> {
            val ratePage = object : TutorialPage(this) {
                private val nextButton: Button by lazy { findViewById<Button>(R.id.tutorial_next_button) }

                override fun initPage() {
                    setContentView(R.layout.core_page_rate_it)
                    setNextButtonText(R.string.core_rate_it)
                    setBackButtonText(R.string.core_no_thanks)

                    findViewById<View>(R.id.top_text).setBackgroundColor(backgroundColor)

                    // A view keeps one click listener, so this replaces any handler already on the
                    // next button and routes the tap to onDonePressed.
                    nextButton.setOnClickListener { onDonePressed() }
                }

                override fun animateLayout() {
                    PurchaseActivity.quickViewReveal(findViewById(R.id.bottom_text), 300)
                }
            }

            return listOf(ratePage)
        }

    /**
     * If the done button is pressed, then the user chose to go to the app store and rate
     * the application. Display the rating activity then finish.
     */
    fun onDonePressed() {
        AnalyticsHelper.rateItClicked(this)

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(String.format("market://details?id=%s", application.packageName))
        // If no installed app handles the market link, the exception is swallowed and the activity
        // still finishes below.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }

        // Plain finish, unlike the finishAnimated used by the other floating screens.
        finish()
    }
}
