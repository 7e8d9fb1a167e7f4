/*
 * Drives the main screen's animated feedback: it tweens the background and status-bar colours
 * between VPN states, swaps the power icon, and cross-fades between the icon holder and the chart
 * holder. lastBackgroundColor carries the previous colour from one updateBackgroundColor call to
 * the next, so each transition starts where the last one ended. hidingView records which holder is
 * fading out, so that repeated calls for the same transition are ignored. The view lookups are
 * lazy, so the activity's layout must be inflated before any method here runs.
 */
package com.selvolio.android.util.main_activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.selvolio.android.R
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.util.ColorUtils
import com.selvolio.android.util.RecentsStyleUtils
import com.selvolio.android.util.getResourceProvider

class AnimationController(private val activity: AbstractMainActivity) {

    companion object {
        const val ANIMATION_DURATION = 800L
    }

    private var vpnIsDisabled: Boolean = true
    private var lastBackgroundColor: Int? = null

    private var hidingView: View? = null

    private val vpnIcon by lazy {
        activity.findViewById<ImageView>(R.id.vpn_icon)
    }

    private val vpnIconHolder by lazy {
        activity.findViewById<View>(R.id.vpn_icon_holder)
    }

    private val vpnChartHolder by lazy {
        activity.findViewById<View>(R.id.vpn_chart_holder)
    }

    fun updateBackgroundColor(toColor: Int) {
        val screenView = activity.findViewById<View>(R.id.vpn_screen)
        val contentView = screenView?.let { it.parent as ViewGroup }

        // On the first call nothing has been stored, so the animation starts from colour value 0.
        val fromColor = lastBackgroundColor ?: 0
        // Only a changed colour starts the animations and the recents update, but the bottom bar
        // tint and the stored colour below are set on every call.
        if (lastBackgroundColor != toColor) {
            ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor).apply {
                duration = ANIMATION_DURATION
                addUpdateListener(BackgroundColorUpdater(contentView))
                val fromDark = ColorUtils.darkenPrimaryColor(fromColor)
                val toDark = ColorUtils.darkenPrimaryColor(toColor)
                // The status bar gets its own animator running alongside the background one, using
                // the darkened form of the same from and to colours.
                ValueAnimator.ofObject(ArgbEvaluator(), fromDark, toDark).apply {
                    duration = ANIMATION_DURATION
                    addUpdateListener {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            activity.window.statusBarColor = it.animatedValue as Int
                        }
                    }
                    start()
                }
                start()
            }
            RecentsStyleUtils.updateColor(activity, ColorUtils.darkenPrimaryColor(toColor))
        }

        activity.bottomBar.setActiveTabColor(toColor)

        lastBackgroundColor = toColor
    }

    fun enableVpn() {
        getResourceProvider(activity).vpnUiAnimations.let {
            vpnIcon.setImageResource(it.vpnOnDrawableRes)
        }
        vpnIconHolder.visibility = View.GONE
        vpnIsDisabled = false
    }

    fun disableVpn() {
        vpnIcon.setImageResource(R.drawable.core_ic_power)
        vpnIconHolder.visibility = View.VISIBLE
        vpnIsDisabled = true
    }

    fun showVpnIcon() {
        crossFade(vpnIconHolder, vpnChartHolder)
    }

    fun showVpnChart() {
        crossFade(vpnChartHolder, vpnIconHolder)
    }

    private fun crossFade(shownView: View, hiddenView: View) {
        // A request to hide a view that is already fading out is dropped, so a repeated
        // showVpnIcon or showVpnChart call does not restart the fade.
        if (hidingView == hiddenView) {
            return // we're in the process of doing this
        }

        shownView.apply {
            alpha = 0F
            visibility = View.VISIBLE
            animate()
                .alpha(1F)
                .setDuration(ANIMATION_DURATION)
                .setListener(object: AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                    }
                })
        }

        // A holder that is already hidden is not animated, and hidingView is left unchanged.
        if (hiddenView.visibility == View.VISIBLE) {
            hidingView = hiddenView
            hiddenView.animate()
                .alpha(0F)
                .setDuration(ANIMATION_DURATION)
                .setListener(object : AnimatorListenerAdapter() {
                    // Clearing hidingView at the end lets the same transition be requested again.
                    override fun onAnimationEnd(animation: Animator) {
                        hiddenView.visibility = View.GONE
                        hidingView = null
                    }
                })
        }
    }
}
