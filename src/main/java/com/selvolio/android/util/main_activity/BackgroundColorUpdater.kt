/*
 * Casts each frame's value to Int, so the animator must produce packed colour ints, as
 * ValueAnimator.ofArgb does.
 */
package com.selvolio.android.util.main_activity

import android.animation.ValueAnimator
import android.view.ViewGroup

/**
 * Paints each colour of a colour animation onto the view's background. A null view is left alone.
 */
class BackgroundColorUpdater(private val view: ViewGroup?) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view?.setBackgroundColor(animation.animatedValue as Int)
    }
}
