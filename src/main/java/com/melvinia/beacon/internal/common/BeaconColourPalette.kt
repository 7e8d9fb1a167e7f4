/*
 * Holds a primary colour, a darker variant and a contrasting text colour. All three are set at
 * construction from the datastore's configuration or a default resource, and update recomputes
 * them together.
 */
package com.melvinia.beacon.internal.common

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.extensions.isLuminanceMoreThanVisualThreshold
import com.melvinia.beacon.internal.extensions.parseColor
import com.melvinia.beacon.ui.R

internal class BeaconColourPalette constructor(
    private val context: Context,
    datastore: BeaconDatastore
) : BeaconColours {
    private var primaryColorDark: Int = 0
    private var primaryColor: Int = 0
    private var primaryTextColor: Int = 0

    init {
        val config = datastore.configWithOverrides
        // An invalid configuration falls back to the default resource colour.
        val color = if (config.isValid()) {
            config.getDisplay().getColor().parseColor()
        } else {
            ContextCompat.getColor(context, R.color.hs_beacon_default_color_primary)
        }
        update(color)
    }

    override fun getPrimaryColor(): Int = primaryColor
    override fun getPrimaryColorDark(): Int = primaryColorDark
    override fun getPrimaryTextColor(): Int = primaryTextColor

    /**
     * Colours above the luminance threshold get the dark text resource, and other colours get the
     * light one, which keeps text readable on the colour.
     */
    fun textColorFor(theColor: Int): Int {
        val isLightColor = theColor.isLuminanceMoreThanVisualThreshold()
        val colorRes = if (isLightColor) {
            R.color.hs_beacon_toolbar_text_dark
        } else {
            R.color.hs_beacon_toolbar_text_light
        }
        return ContextCompat.getColor(context, colorRes)
    }

    override fun update(color: Int) {
        primaryColor = color

        // Create a darker version of the new color
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        val a = Color.alpha(color)
        // Subtracts 30 from each channel, clamping at 0, and keeps alpha. For example, ARGB (255,
        // 40, 120, 20) becomes (255, 10, 90, 0).
        val darknessModifier = 30
        primaryColorDark = Color.argb(
            a,
            if (r - darknessModifier < 0) 0 else r - darknessModifier,
            if (g - darknessModifier < 0) 0 else g - darknessModifier,
            if (b - darknessModifier < 0) 0 else b - darknessModifier
        )

        // The text colour is chosen from the original colour, not from the darkened one.
        primaryTextColor = textColorFor(theColor = color)
    }
}
