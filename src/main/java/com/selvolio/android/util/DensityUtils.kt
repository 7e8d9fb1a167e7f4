package com.selvolio.android.util

import android.content.Context
import android.util.TypedValue

object DensityUtils {

    /**
     * Converts the value as pixels, so it comes back unchanged.
     */
    fun toPx(context: Context, dp: Int): Int {
        // COMPLEX_UNIT_PX applies no scaling, so the input comes back unchanged.
        return convert(context, dp, TypedValue.COMPLEX_UNIT_PX)
    }

    /**
     * Converts the value from density pixels to pixels.
     */
    fun toDp(context: Context, px: Int): Int {
        // Multiplies by screen density. For example, 72 at density 3.0 gives 216.
        return convert(context, px, TypedValue.COMPLEX_UNIT_DIP)
    }

    private fun convert(context: Context, px: Int, conversionUnit: Int): Int {
        // Negative input is rejected rather than converted.
        if (px < 0) {
            throw IllegalArgumentException("px should not be less than zero")
        }

        // toInt() truncates, so 3 at density 1.33 gives 3, not 4.
        return TypedValue.applyDimension(conversionUnit, px.toFloat(),
            context.resources.displayMetrics).toInt()
    }

}
