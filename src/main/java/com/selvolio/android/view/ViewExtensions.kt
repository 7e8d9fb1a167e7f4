package com.selvolio.android.view

import android.animation.ObjectAnimator
import android.os.Build
import android.view.View

private const val DURATION = 300L

/**
 * Does nothing if already gone. Otherwise it starts from fully visible so the fade-out can be
 * seen.
 */
fun View.goneAnimated() {
    if (visibility != View.GONE) {
        alpha = 1f
        visibility = View.VISIBLE
        animate(this, 0f, View.GONE)
    }
}

fun View.invisibleAnimated() {
    if (visibility != View.INVISIBLE) {
        alpha = 1f
        visibility = View.VISIBLE
        animate(this, 0f, View.INVISIBLE)
    }
}

/**
 * Also runs while a fade-out is still going (visible, alpha below 1); starting this animation cancels that one.
 */
fun View.visibleAnimated() {
    if (visibility != View.VISIBLE || alpha < 1f) {
        alpha = 0f
        visibility = View.VISIBLE
        animate(this, 1f, View.VISIBLE)
    }
}

private fun animate(view: View, targetAlpha: Float, targetVisibility: Int) {
    // Under Robolectric, the target visibility is applied at once without animating.
    if (Build.FINGERPRINT == "robolectric") {
        view.visibility = targetVisibility
        return
    }

    // A single value makes the animation start from the view's current alpha.
    val objectAnimator = ObjectAnimator.ofFloat(view, "alpha", targetAlpha)

    objectAnimator.apply {
        duration = DURATION
        // A later animation of the same view's alpha cancels this one, so only the last request ends.
        setAutoCancel(true)

        addUpdateListener { animation ->
            val animatedValue = animation.animatedValue as Float

            // Visibility changes only when the value exactly equals the target, which is on the
            // final frame.
            if (animatedValue == targetAlpha) {
                view.visibility = targetVisibility
            }
        }

        start()
    }
}
