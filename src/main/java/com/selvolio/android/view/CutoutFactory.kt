/*
 * Builds a CutoutDrawer whose geometry is computed once, at creation, from the current width and
 * height of the activity's content view plus toDp values. Each returned drawer only replays those
 * captured coordinates. CHART gives a centred circle, and every other type gives a rounded
 * rectangle with dp8Float corner radii anchored to screen edges. Because sizes are read once, a
 * layout change needs a fresh drawer.
 */
package com.selvolio.android.view

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import com.selvolio.android.util.toDp

internal object CutoutFactory {
    /**
     * Returns a drawer for the cutout shape of [type], placed relative to the activity's content view.
     */
    @JvmStatic
    fun create(activity: Activity, type: CutoutType): CutoutDrawer {
        // 24 and 8 passed through toDp feed several branches, and dp8Float is the corner radius of
        // every rounded rectangle.
        val dp24 = 24.toDp(activity)
        val dp8 = 8.toDp(activity)
        val dp8Float = 8.toDp(activity).toFloat()
        val root = activity.findViewById<View>(android.R.id.content)
        // Before the content view is laid out, both of these are 0, so every shape would be placed
        // relative to 0.
        val w = root.width
        val h = root.height
        return when (type) {
            CutoutType.CHART -> {
                // Integer division floors the centre, so w = 1081 gives cx = 540.
                val cx = (w / 2).toFloat()
                val cy = (h / 2).toFloat()
                val radius = 140.toDp(activity).toFloat()
                object : CutoutDrawer {
                    override fun draw(canvas: Canvas?, paint: Paint) {
                        // A null canvas makes draw a no-op through the safe call, here and in
                        // every branch below.
                        canvas?.drawCircle(cx, cy, radius, paint)
                    }
                }
            }
            CutoutType.GAME -> {
                // Anchored near the bottom-right. If toDp(20), toDp(216), toDp(170) and toDp(60)
                // returned 50, 540, 425 and 150, then w = 1080 and h = 1920 give right = 1030,
                // left = 490, top = 1495 and bottom = 1645.
                val right = w - 20.toDp(activity).toFloat()
                val left = right - 216.toDp(activity).toFloat()
                val top = h - 170.toDp(activity).toFloat()
                val bottom = top + 60.toDp(activity).toFloat()
                object : CutoutDrawer {
                    override fun draw(canvas: Canvas?, paint: Paint) {
                        canvas?.drawRoundRect(
                            left,
                            top,
                            right,
                            bottom,
                            dp8Float,
                            dp8Float,
                            paint
                        )
                    }
                }
            }
            CutoutType.SHARE -> {
                // Top-right box flush with the right edge and y = 0, two dp24 wide and two dp24
                // plus dp8 tall. With dp24 = 60, dp8 = 20 and w = 1080, that is left = 960 and
                // bottom = 140.
                val left = (w - dp24.toFloat() * 2)
                val right = w.toFloat()
                val top = 0f
                val bottom = top + dp24.toFloat() * 2 + dp8.toFloat()
                object : CutoutDrawer {
                    override fun draw(canvas: Canvas?, paint: Paint) {
                        canvas?.drawRoundRect(
                            left,
                            top,
                            right,
                            bottom,
                            dp8Float,
                            dp8Float,
                            paint
                        )
                    }
                }
            }
            CutoutType.HELP -> {
                // Covers the 60% to 80% slice of the width, inset by dp8 on each side. With w =
                // 1000 and dp8 = 20, that is left = 620 and right = 780.
                val left = 0 + w * 0.6f + dp8.toFloat()
                val right = w * 0.8f - dp8.toFloat()
                val top = h.toFloat() - 62.toDp(activity).toFloat()
                val bottom = h.toFloat() - 2.toDp(activity).toFloat()
                object : CutoutDrawer {
                    override fun draw(canvas: Canvas?, paint: Paint) {
                        canvas?.drawRoundRect(
                            left,
                            top,
                            right,
                            bottom,
                            dp8Float,
                            dp8Float,
                            paint
                        )
                    }
                }
            }
            CutoutType.SETTINGS -> {
                // The slice next to HELP, from 80% of the width to the right edge, with the same
                // insets and vertical band. With w = 1000 and dp8 = 20, that is left = 820 and
                // right = 980.
                val left = 0 + w * 0.8f + dp8.toFloat()
                val right = w.toFloat() - dp8.toFloat()
                val top = h.toFloat() - 62.toDp(activity).toFloat()
                val bottom = h.toFloat() - 2.toDp(activity).toFloat()
                object : CutoutDrawer {
                    override fun draw(canvas: Canvas?, paint: Paint) {
                        canvas?.drawRoundRect(
                            left,
                            top,
                            right,
                            bottom,
                            dp8Float,
                            dp8Float,
                            paint
                        )
                    }
                }
            }
        }
    }
}
