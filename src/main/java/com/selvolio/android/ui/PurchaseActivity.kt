/*
 * Shows a two-page floating flow for choosing a subscription: an introduction page, then a page
 * with three-month and six-month options. Choosing an option puts the matching ProductAvailable
 * value in the result intent under EXTRA_PURCHASE_SELECTED, sets RESULT_OK and finishes, so the
 * caller reads the choice from its activity result. Both pages colour their header with the lazily
 * read background colour, which is also darkened into the status bar. The companion's
 * quickViewReveal gives the staggered slide-in used here and by the pause and rate screens.
 */
package com.selvolio.android.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import com.selvolio.android.R
import com.selvolio.android.util.ColorUtils
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.toDp
import com.selvolio.android.util.billing.ProductAvailable
import com.selvolio.android.util.logging.AnalyticsHelper
import xyz.klinker.android.floating_tutorial.FloatingTutorialActivity
import xyz.klinker.android.floating_tutorial.TutorialPage

/**
 * Activity for handling in app purchases. Shows the subscription options and reports the
 * selected product back to the caller.
 */
class PurchaseActivity : FloatingTutorialActivity() {
    /**
     * Lazy, so the resource provider is read on first use in onCreate or initPage rather than at
     * construction.
     */
    val backgroundColor: Int by lazy { getResourceProvider(this).vpnUiColors.vpnOn }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = ColorUtils.darkenPrimaryColor(backgroundColor)
        }
    }

    override fun getPages(): List<TutorialPage> {
            val page1 = object : TutorialPage(this) {
                override fun initPage() {
                    setContentView(R.layout.core_page_purchase_one)

                    findViewById<View>(R.id.top_text).setBackgroundColor(backgroundColor)

                    setNextButtonText(R.string.core_try_it)
                }

                override fun animateLayout() {
                    AnalyticsHelper.iapButtonClickedOnMainUi(activity)

                    // Each icon appears 75 ms after the previous one, from 300 ms for network to
                    // 600 ms for vpn.
                    quickViewReveal(findViewById(R.id.network), 300)
                    quickViewReveal(findViewById(R.id.fire), 375)
                    quickViewReveal(findViewById(R.id.globe), 450)
                    quickViewReveal(findViewById(R.id.lightning), 525)
                    quickViewReveal(findViewById(R.id.vpn), 600)
                }
            }

            val page2 = object : TutorialPage(this) {
                override fun initPage() {
                    setContentView(R.layout.core_page_purchase_two)

                    findViewById<View>(R.id.top_text).setBackgroundColor(backgroundColor)

                    // setResult is called only from these two listeners, so leaving any other way
                    // keeps Android's default RESULT_CANCELED.
                    findViewById<View>(R.id.three_month).setOnClickListener {
                        val intent = Intent()
                        intent.putExtra(EXTRA_PURCHASE_SELECTED, ProductAvailable.SUB_THREE_MONTH)
                        activity.setResult(Activity.RESULT_OK, intent)
                        activity.finishAnimated()
                    }

                    findViewById<View>(R.id.six_month).setOnClickListener {
                        val intent = Intent()
                        intent.putExtra(EXTRA_PURCHASE_SELECTED, ProductAvailable.SUB_SIX_MONTH)
                        activity.setResult(Activity.RESULT_OK, intent)
                        activity.finishAnimated()
                    }

                    // The last page has no next button; the plan options take its place.
                    hideNextButton()
                }

                override fun animateLayout() {
                    AnalyticsHelper.iapMadeItToSecondTutorialPage(activity)

                    quickViewReveal(findViewById(R.id.three_month), 300)
                    quickViewReveal(findViewById(R.id.six_month), 375)
                }
            }

            return listOf(page1, page2)
        }

    companion object {
        var EXTRA_PURCHASE_SELECTED = "extra_purchase_selected"
            private set

        /**
         * Animate the given view in after a delay.
         *
         * @param view The view which should be animated in.
         * @param delay The delay before the view should reveal, in milliseconds.
         */
        fun quickViewReveal(view: View, delay: Long) {
            // Negative translationX places the view 16.toDp(...) to the left of its resting
            // position; it then slides right to 0 while fading from alpha 0 to 1.
            val offset = -1 * 16.toDp(view.context).toFloat()

            view.translationX = offset
            view.alpha = 0f
            // Making the view visible only after it is offset and transparent keeps it from
            // showing at its final place before the animation starts.
            view.visibility = View.VISIBLE

            view.animate()
                    .translationX(0f)
                    .alpha(1f)
                    .setStartDelay(delay)
                    .start()
        }
    }
}
