/*
 * Walks the user through a fixed series of onboarding highlights on the activity's content view,
 * each made of a CutoutView and a white MaterialTooltip placed beside it. Every step stores its
 * cutout and tooltip in the shared fields and posts a timeout on the handler. It also builds a
 * callback that hides both and starts the next step. The cutout's own callback clears the handler
 * queue first, so the pending timeout cannot advance a second time. The full run goes chart,
 * YouTube, game, share, help, settings and then calls onFinished; the rerun path shows only the
 * YouTube step and then finishes.
 */
package com.selvolio.android.util.intro

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.preference.PreferenceManager
import android.view.View
import com.selvolio.android.R
import com.selvolio.android.data.resources.VpnType
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.util.DensityUtils
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.toDp
import com.selvolio.android.view.CutoutType
import com.selvolio.android.view.CutoutView
import com.selvolio.android.view.MaterialTooltip

class IntroRunner(private val activity: Activity, private val onFinished: () -> Unit) {
    /**
     * Created without a looper argument, so it binds to the constructing thread's looper. The
     * runner therefore has to be built on a thread with a looper, normally the UI thread, and
     * every delayed step runs there.
     */
    private val handler = Handler()
    private val contentView by lazy { activity.findViewById<View>(android.R.id.content) }
    /**
     * Both sizes are read on first use and then cached. That first use is inside a step, after the
     * one-second delay or at the rerun step, so the view has had time to lay out; later size
     * changes are never picked up.
     */
    private val screenWidth by lazy { contentView.width }
    private val screenHeight by lazy { contentView.height }
    private val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
    private lateinit var cutout: CutoutView
    private lateinit var tooltip: MaterialTooltip

    /**
     * Chart -> YouTube -> Game -> Share -> Help -> Settings
     * We skip this whole thing if the user has the adblock app
     */
    fun startIntro() {
        // Adblock-type apps get no tutorial and no analytics event, but onFinished still runs, so
        // the caller carries on as if the tutorial had completed.
        if (getResourceProvider(activity).appType == VpnType.BROWSER_BASED_ADBLOCK) {
            this.onFinished()
            return
        }
        AnalyticsHelper.introTutorialStarted(activity)

        // Wait a second before showing the first step
        handler.postDelayed({
            // Scroll the bottom card back to the top
            if (activity is AbstractMainActivity) {
                val scrollView = activity.bottomCardPresenter.scrollView
                scrollView.smoothScrollTo(0, 0)
            }

            showChartHighlight()
        }, 1000)
    }

    /**
     * Reruns a shorter version of the intro tutorial for existing users
     */
    fun runNewIntroBubblesForCurrentUser() {
        if (getResourceProvider(activity).appType == VpnType.BROWSER_BASED_ADBLOCK) {
            this.onFinished()
            return
        }

        // Defaults to true, so a user whose flag was never written sees the rerun once.
        val reRunFeatureEnabled = sharedPrefs.getBoolean("rerun-instagram-tutorial", true)
        if (reRunFeatureEnabled) {
            showYoutubeHighlight(true)
        } else {
            onFinished()
        }

        // Runs right after the step is shown or skipped, not when it ends, so leaving mid-step
        // still counts as done.
        markRerunsAsComplete()
    }

    fun markRerunsAsComplete() {
        // commit writes synchronously, so the flag is stored before this method returns.
        sharedPrefs
                .edit()
                .putBoolean("rerun-instagram-tutorial", false) // Ensure that this is only run once
                .commit()
    }

    /**
     * Hook for the chart
     */
    private fun showChartHighlight() {
        // Same shape in every step: the lambda reads the cutout and tooltip fields when it runs,
        // so it hides whatever this step stored there. It is reached either through the cutout
        // callback or through the timeout task.
        val nextStepCallback = {
            cutout.hide()
            tooltip.hide()

            showYoutubeHighlight()
        }
        cutout = CutoutView(activity, CutoutType.CHART) {
            // Clearing every pending handler message drops this step's timeout, so the cutout
            // callback followed by the timeout cannot advance twice.
            handler.removeCallbacksAndMessages(null)
            nextStepCallback()
        }
        cutout.show()

        val options = MaterialTooltip.Options()
        val width = toDp(240, activity)
        // Centres the tooltip horizontally. For example, with screenWidth 1080 and width 720, x =
        // 540 - 360 = 180; y sits a fixed offset below mid-height.
        options.setPosition(screenWidth/ 2 - width/ 2, screenHeight/ 2 + toDp(90, activity))
        options.width = width
        options.tailPosition = MaterialTooltip.TailPosition.TOP_CENTER
        options.backgroundColor = Color.WHITE
        options.text = activity.getString(R.string.core_tutorial_chart)

        tooltip = MaterialTooltip(contentView, options)
        tooltip.show()

        // If nothing else advances the step within TIMEOUT, this task runs the same callback.
        handler.postDelayed(ChartDismissTask(nextStepCallback), TIMEOUT)
    }

    /**
     * When isRerun is true, the tutorial ends after this step instead of going on to the game
     * step; only runNewIntroBubblesForCurrentUser passes true.
     */
    private fun showYoutubeHighlight(isRerun: Boolean = false) {
        val nextStepCallback = {
            cutout.hide()
            tooltip.hide()

            if (isRerun) {
                onFinished()
            } else {
                showGameHighlight()
            }
        }
        cutout = CutoutView(activity, CutoutType.CHART) {
            handler.removeCallbacksAndMessages(null)
            nextStepCallback()
        }
        cutout.show()

        val options = MaterialTooltip.Options()
        val width = toDp(260, activity)
        options.setPosition(screenWidth/ 2 - width/ 2, screenHeight/ 2 + toDp(100, activity))
        options.width = width
        options.tailPosition = MaterialTooltip.TailPosition.TOP_CENTER
        options.backgroundColor = Color.WHITE
        if (getResourceProvider(activity).appType.useAdblockStrings) {
            options.text = activity.getString(R.string.core_tutorial_youtube_adblock)
        } else {
            options.text = activity.getString(R.string.core_tutorial_youtube)
        }

        tooltip = MaterialTooltip(contentView, options)
        tooltip.show()

        if (activity is AbstractMainActivity) {
            val scrollView = activity.bottomCardPresenter.scrollView
            scrollView.smoothScrollTo(0, toDp(400, activity))
        }

        handler.postDelayed(YoutubeDismissTask(nextStepCallback), TIMEOUT)
    }

    /**
     * Hook for the game
     */
    private fun showGameHighlight() {
        val nextStepCallback = {
            cutout.hide()
            tooltip.hide()

            showShareHighlight()
        }
        cutout = CutoutView(activity, CutoutType.GAME) {
            handler.removeCallbacksAndMessages(null)
            nextStepCallback()
        }
        cutout.show()

        val options = MaterialTooltip.Options()
        val width = toDp(240, activity)
        // Right-aligned with a 28 offset margin and placed a fixed distance above the bottom edge,
        // matching the bottom-right tail.
        options.setPosition(
                screenWidth - width - toDp(28, activity),
                screenHeight - toDp(256, activity)
        )
        options.width = width
        options.tailPosition = MaterialTooltip.TailPosition.BOTTOM_RIGHT
        options.backgroundColor = Color.WHITE
        options.text = activity.getString(R.string.core_tutorial_game)

        tooltip = MaterialTooltip(contentView, options)
        tooltip.show()

        if (activity is AbstractMainActivity) {
            val scrollView = activity.bottomCardPresenter.scrollView
            // Replaces the YouTube step's downward scroll with the offset returned for 0.
            scrollView.smoothScrollTo(0, DensityUtils.toDp(activity, 0))
        }

        handler.postDelayed(GameDismissTask(nextStepCallback), TIMEOUT)
    }

    /**
     * Hook for the share button
     */
    private fun showShareHighlight() {
        // Without the referral feature, this step is skipped entirely: no cutout, tooltip or
        // timeout is created, and the help step starts at once.
        if (!getResourceProvider(activity).appFeatures.referralProgram) {
            showHelpHighlight()
            return
        }
        val nextStepCallback = {
            cutout.hide()
            tooltip.hide()

            showHelpHighlight()
        }
        cutout = CutoutView(activity, CutoutType.SHARE) {
            handler.removeCallbacksAndMessages(null)
            nextStepCallback()
        }
        cutout.show()

        val options = MaterialTooltip.Options()
        val width = toDp(240, activity)
        // Pinned near the top-right at a 56 offset from the top, matching the top-right tail.
        options.setPosition(screenWidth - width - toDp(4, activity), toDp(56, activity))
        options.width = width
        options.tailPosition = MaterialTooltip.TailPosition.TOP_RIGHT
        options.backgroundColor = Color.WHITE
        options.text = activity.getString(R.string.core_tutorial_share)

        tooltip = MaterialTooltip(contentView, options)
        tooltip.show()

        handler.postDelayed(ShareDismissTask(nextStepCallback), TIMEOUT)
    }

    /**
     * Hook for the help button
     */
    private fun showHelpHighlight() {
        val nextStepCallback = {
            cutout.hide()
            tooltip.hide()

            showSettingsHighlight()
        }
        cutout = CutoutView(activity, CutoutType.HELP) {
            handler.removeCallbacksAndMessages(null)
            nextStepCallback()
        }
        cutout.show()

        val options = MaterialTooltip.Options()
        val width = toDp(200, activity)
        options.setPosition(
                screenWidth - width - (screenWidth * 1f / 5).toInt() - toDp(24, activity),
                screenHeight - toDp(144, activity)
        )
        options.width = width
        options.tailPosition = MaterialTooltip.TailPosition.BOTTOM_RIGHT
        options.backgroundColor = Color.WHITE
        options.text = activity.getString(R.string.core_tutorial_help)

        tooltip = MaterialTooltip(contentView, options)
        tooltip.show()

        handler.postDelayed(HelpDismissTask(nextStepCallback), TIMEOUT)
    }

    /**
     * Hook for the settings button
     */
    private fun showSettingsHighlight() {
        val nextStepCallback = {
            cutout.hide()
            tooltip.hide()

            this.onFinished()
            AnalyticsHelper.introTutorialFinished(activity)
        }
        cutout = CutoutView(activity, CutoutType.SETTINGS) {
            handler.removeCallbacksAndMessages(null)
            nextStepCallback()
        }
        cutout.show()

        val options = MaterialTooltip.Options()
        val width = toDp(230, activity)
        options.setPosition(
                screenWidth - width - toDp(24, activity),
                screenHeight - toDp(144, activity)
        )
        options.width = width
        options.tailPosition = MaterialTooltip.TailPosition.BOTTOM_RIGHT
        options.backgroundColor = Color.WHITE
        options.text = activity.getString(R.string.core_tutorial_settings)

        tooltip = MaterialTooltip(contentView, options)
        tooltip.show()

        handler.postDelayed(SettingsDismissTask(nextStepCallback), TIMEOUT)
    }

    companion object {
        /**
         * Milliseconds each step stays up before its dismiss task advances it automatically.
         */
        private const val TIMEOUT = 4000L
    }
}
