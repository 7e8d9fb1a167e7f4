/*
 * Pops a view in and out by driving its scaleX, scaleY and alpha together from one value. expand
 * runs from 0 to 1 with overshoot and compress runs from 1 to 0 accelerating, each over 400 ms.
 * This object listens to both animators and makes the view visible when either starts.
 */
package com.selvolio.android.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator

class PopAnimator(private val animatedView: View): Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
	private val compress = ValueAnimator.ofFloat(1f, 0f)
	private val expand = ValueAnimator.ofFloat(0f, 1f)

	companion object {
		private var ANIMATION_TIME = 400
	}

	init {
		// Overshoot carries the value past 1 before it settles, so the view briefly grows beyond
		// full size.
		expand.interpolator = OvershootInterpolator()
		expand.duration = ANIMATION_TIME.toLong()
		expand.addListener(this)
		expand.addUpdateListener(this)

		compress.interpolator = AccelerateInterpolator()
		compress.duration = ANIMATION_TIME.toLong()
		compress.addListener(this)
		compress.addUpdateListener(this)
	}

	fun expand(millisOffset: Long = 0L) {
		// The delay stays on the animator, so calling expand() with no argument resets it to zero.
		expand.startDelay = millisOffset
		expand.start()
	}

	fun compress() {
		compress.start()
	}

	override fun onAnimationUpdate(animation: ValueAnimator) {
		val scale = animation.animatedValue as Float
		animatedView.scaleX = scale
		animatedView.scaleY = scale
		animatedView.alpha = scale
	}

	override fun onAnimationRepeat(animation: Animator) {
	}

	override fun onAnimationEnd(animation: Animator) {
	}

	override fun onAnimationCancel(animation: Animator) {
	}

	override fun onAnimationStart(animation: Animator) {
		animatedView.visibility = View.VISIBLE
	}

}
