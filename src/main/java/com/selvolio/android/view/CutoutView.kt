/*
 * Full-screen dimming overlay with a transparent hole drawn by the CutoutDrawer made for the given
 * cutout type. show attaches the overlay to the activity's content view and fades it in. hide
 * fades it out and removes it after the same 300 ms. Only the first touch runs onTap; every later
 * touch is consumed.
 */
package com.selvolio.android.view

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

class CutoutView(
        private val activity: Activity,
        cutout: CutoutType,
        onTap: () -> Unit = {}
) : FrameLayout(activity) {

    private val androidContentView: ViewGroup by lazy {
        activity.findViewById<View>(android.R.id.content) as ViewGroup
    }

    private val cutoutDrawer: CutoutDrawer by lazy {
        CutoutFactory.create(activity, cutout)
    }
    private val backgroundPaint: Paint
    private val cutoutPaint: Paint

    init {
        backgroundPaint = Paint().apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#88000000")
        }
        cutoutPaint = Paint().apply {
            isAntiAlias = true
            color = Color.TRANSPARENT
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Software layer so the CLEAR paint erases the dimmed pixels inside this view's own layer
        // and leaves a see-through hole.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        setBackgroundColor(Color.TRANSPARENT)
        // The first touch calls onTap, then swaps in a listener that consumes every event, so
        // onTap fires at most once. Returning true also keeps touches from reaching views beneath.
        setOnTouchListener { _, _ ->
            onTap()
            setOnTouchListener { _, _ -> true }
            true
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The whole canvas is dimmed first; the drawer then clears its shape out of that fill.
        canvas?.drawPaint(backgroundPaint)
        cutoutDrawer.draw(canvas, cutoutPaint)
    }

    fun show() {
        alpha = 0f
        androidContentView.addView(this)

        animate()
                .alpha(1f)
                .setDuration(300L)
                .setInterpolator(DecelerateInterpolator())
                .start()
    }

    fun hide() {
        animate()
                .alpha(0f)
                .setDuration(300L)
                .setInterpolator(DecelerateInterpolator())
                .start()
        // Removal waits for the 300 ms fade so the view is detached only after it is fully
        // transparent.
        postDelayed({
            androidContentView.removeView(this)
        }, 300L)
    }
}
