/*
 * Styles an MPAndroidChart LineChart as a non-interactive line with hidden axes, legend and
 * labels, and fills it from an integer series. initializeFormatting applies the fixed look, and
 * fillData builds one bezier data set with one point per array index. fillData also reports
 * whether real data was shown, drawing a fixed sample series when every value is zero.
 * updateChartSize sets the chart's width from the screen width.
 */
package com.selvolio.android.util.formatter

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.util.DisplayMetrics

import com.selvolio.android.util.DensityUtils
import com.selvolio.android.util.getResourceProvider
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

object ChartFormatter {

    fun initializeFormatting(chart: LineChart) {
        chart.xAxis.run {
            isEnabled = true
            textSize = 11f
            position = XAxis.XAxisPosition.BOTTOM
            setAvoidFirstLastClipping(true)
            // The value DensityUtils.toDp returns for 5 is negated and used as the label offset.
            yOffset = DensityUtils.toDp(chart.context, 5).times(-1).toFloat()
            gridColor = Color.TRANSPARENT
            textColor = Color.WHITE
            axisLineColor = Color.TRANSPARENT
            // Labels keep their position but each one renders as an empty string.
            valueFormatter = EmptyAxisFormatter.getInstance()
        }

        // Y axes
        chart.axisRight.isEnabled = false
        chart.axisLeft.isEnabled = false

        chart.setTouchEnabled(false)
        chart.isDragEnabled = false
        chart.setScaleEnabled(false)
        chart.setBackgroundColor(Color.TRANSPARENT)
        chart.description = null
        chart.setDrawGridBackground(false)
        chart.setBorderColor(Color.WHITE)
        chart.legend.isEnabled = false
    }

    fun fillData(chart: LineChart, graph: IntArray): Boolean {
        var displayGraph = graph

        var realData = true

        // An empty array also counts as empty, since all() is true when there are no elements.
        when (isEmpty(graph)) {
            true -> {
                // Seven placeholder points replace the input; either way this branch makes the
                // method return false.
                displayGraph = intArrayOf(25, 30, 15, 17, 22, 41, 35)
                if (Build.FINGERPRINT == null) {
                    return false
                }
                realData = false
            }
            false -> {
                realData = true
            }
        }

        // X is the array index and Y the value, e.g. [5, 0, 9] gives (0,5), (1,0), (2,9).
        val entries = displayGraph.indices.map { index ->
            Entry(index.toFloat(), displayGraph[index].toFloat())
        }

        val uiColors = getResourceProvider(chart.context).getVpnUiColors()

        val dataSet = LineDataSet(entries, "")
        dataSet.run {
            setDrawFilled(false)
            setDrawValues(false)
            setDrawCircles(true)
            mode = LineDataSet.Mode.HORIZONTAL_BEZIER
            valueTextSize = 12f
            lineWidth = 2f
            circleRadius = 5f
            setCircleColor(uiColors.getLineChartColor())
            setCircleColorHole(uiColors.getLineChartColor())
            color = uiColors.getLineChartColor()
            fillColor = Color.TRANSPARENT
            valueTextColor = Color.WHITE
        }

        chart.data = LineData(dataSet)
        chart.invalidate()

        return realData
    }

    fun updateChartSize(activity: Activity, chart: LineChart) {
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels
        // The width becomes the screen width in pixels plus whatever DensityUtils.toDp returns for
        // 36, so the chart is wider than the screen.
        val newScreenWidth = (screenWidth + DensityUtils.toDp(activity, 36))

        val layoutParams = chart.layoutParams
        layoutParams.width = newScreenWidth

        chart.invalidate()
    }

    internal fun isEmpty(graph: IntArray): Boolean {
        return graph.all { it == 0 }
    }
}
