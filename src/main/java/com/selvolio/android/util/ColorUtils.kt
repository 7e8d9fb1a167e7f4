package com.selvolio.android.util

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View

/**
 * Color helpers working through the HSV and HSL color spaces.
 */
object ColorUtils {

    fun darkenPrimaryColor(color: Int) = darken(color, 12)

    /**
     * Lowers HSL lightness by amount/100 and clamps it at 0. For example, a lightness of 0.50 with
     * amount 12 becomes 0.38, while hue and HSL saturation are kept.
     */
    private fun darken(base: Int, amount: Int): Int {
        var hsv = FloatArray(3)
        Color.colorToHSV(base, hsv)
        var hsl = hsv2hsl(hsv)
        hsl[2] -= amount / 100f
        if (hsl[2] < 0) {
            hsl[2] = 0f
        }
        hsv = hsl2hsv(hsl)
        return Color.HSVToColor(hsv)
    }

    private fun hsv2hsl(hsv: FloatArray): FloatArray {
        val hue = hsv[0]
        val sat = hsv[1]
        val `val` = hsv[2]

        // hh is twice the HSL lightness, (2 - s) * v, and is halved below. For s = 1 and v = 1, hh
        // = 1, giving a lightness of 0.5.
        var hh = (2f - sat) * `val`
        var ss = sat * `val`
        // Divides by min(2L, 2 - 2L), so saturation is measured against the lightness range still
        // reachable.
        // Black and white have no saturation to measure (0 / 0), so it stays 0.
        if (ss != 0f) ss /= if (hh <= 1f) hh else 2f - hh

        if (ss > 1) {
            ss = 1f
        }
        hh /= 2f

        return floatArrayOf(hue, ss, hh)

    }

    private fun hsl2hsv(hsl: FloatArray): FloatArray {
        val hue = hsl[0]
        val sat = hsl[1]
        val light = hsl[2]
        // v is the distance to the nearer lightness extreme. For L = 0.5 and S = 1, the value is 1
        // and the HSV saturation is 2*1*0.5/1 = 1.
        val v = if (light < 0.5) light else 1 - light
        val `val` = light + sat * v

        return floatArrayOf(
            hue,
            if (`val` == 0f) 0f else 2f * sat * v / `val`,
            `val`
        )
    }


    @SuppressLint("NewApi")
    fun activateLightNavigationBar(activity: Activity) {
        // Below API 27 this returns before touching the window.
        if (Build.VERSION.SDK_INT < 27) return
        activity.window?.navigationBarColor = Color.WHITE
        val decorView = activity.window.decorView
        // check each flag so we don't overwrite
        var flags = decorView.systemUiVisibility
        // ORing keeps every flag already set on the decor view.
        flags = flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        // Writes back only when the light flag was not already present.
        if (flags != decorView.systemUiVisibility) {
            decorView.systemUiVisibility = flags
        }
    }
}
