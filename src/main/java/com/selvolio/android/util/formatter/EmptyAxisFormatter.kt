/*
 * An axis value formatter that labels every value with an empty string; one shared instance is
 * handed out through getInstance.
 */
package com.selvolio.android.util.formatter

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

internal class EmptyAxisFormatter : IAxisValueFormatter {

    companion object {

        private val instance = EmptyAxisFormatter()

        fun getInstance(): EmptyAxisFormatter = instance

    }

    override fun getFormattedValue(value: Float, axis: AxisBase?): String = ""
}
