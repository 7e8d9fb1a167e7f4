/*
 * Shows a one-page floating tutorial that asks the user to accept the terms and conditions. The
 * page is tinted with the resource provider's VPN-on colour. getPages builds the single page. Its
 * initPage inflates the layout, applies the colour, hides the row that holds the tutorial_progress
 * view, and wires the continue and cancel buttons. Continue stores acceptance in Config under
 * accepted_terms_and_conditions and returns RESULT_OK. Cancel returns RESULT_CANCELED. Both close
 * with finishAnimated.
 */
package com.selvolio.android.ui

import android.app.Activity
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.selvolio.android.R
import com.selvolio.android.data.Config
import com.selvolio.android.util.ColorUtils
import com.selvolio.android.util.getResourceProvider

import xyz.klinker.android.floating_tutorial.FloatingTutorialActivity
import xyz.klinker.android.floating_tutorial.TutorialPage

class TermsAndConditionsActivity : FloatingTutorialActivity() {

    /**
     * Lazy, so the lookup runs on first use in onCreate or initPage rather than while the activity
     * is being constructed.
     */
    private val backgroundColor: Int by lazy { getResourceProvider(this).vpnUiColors.vpnOn }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // statusBarColor exists only from API 21, so older devices keep their default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = ColorUtils.darkenPrimaryColor(backgroundColor)
        }
    }

    override fun getPages(): List<TutorialPage> = listOf(
        object : TutorialPage(this@TermsAndConditionsActivity) {

            override fun initPage() {
                setContentView(R.layout.core_page_terms_and_conditions)
                topText.setBackgroundColor(backgroundColor)
                letsGoText.setTextColor(backgroundColor)
                chevron1.imageTintList = ColorStateList.valueOf(backgroundColor)
                chevron2.imageTintList = ColorStateList.valueOf(backgroundColor)
                // Hides the parent of tutorial_progress, which holds the stock navigation
                // controls, because this page supplies its own continue and cancel buttons.
                originalButtons.visibility = View.GONE

                // Acceptance is written to Config before RESULT_OK is set and the activity closes.
                nextButton.setOnClickListener {
                    Config.getInstance(this@TermsAndConditionsActivity)
                        .write(this@TermsAndConditionsActivity, "accepted_terms_and_conditions", true)
                    setResult(Activity.RESULT_OK)
                    finishAnimated()
                }
                cancelButton.setOnClickListener {
                    setResult(Activity.RESULT_CANCELED)
                    finishAnimated()
                }
            }

            private val nextButton: View by lazy { findViewById<View>(R.id.continue_button) }
            private val cancelButton: View by lazy { findViewById<View>(R.id.cancel_button) }
            private val topText: View by lazy { findViewById<View>(R.id.top_text) }
            private val letsGoText: TextView by lazy { findViewById<TextView>(R.id.lets_go_text) }
            private val chevron1: ImageView by lazy { findViewById<ImageView>(R.id.chevron_1) }
            private val chevron2: ImageView by lazy { findViewById<ImageView>(R.id.chevron_2) }
            // The parent is cast to View, so this throws if tutorial_progress is attached directly
            // to a non-View parent.
            private val originalButtons: View by lazy { findViewById<View>(R.id.tutorial_progress).parent as View }

            override fun animateLayout() {
                // Reveals the bottom text and then the button row, passing 300 and 450 to
                // quickViewReveal.
                PurchaseActivity.quickViewReveal(findViewById<View>(R.id.bottom_text), 300)
                PurchaseActivity.quickViewReveal(findViewById<View>(R.id.bottom_buttons), 450)
            }
        }
    )

}
