package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Stand-in for MPAndroidChart 3.0's AxisBase (the library is served by no registry): an axis with its grid lines,
 * axis line and the formatter of its labels (by default whole numbers without decimals).
 */
public class AxisBase extends ComponentBase {

    private int gridColor = 0xFFCCCCCC;
    private int axisLineColor = 0xFF888888;
    private IAxisValueFormatter valueFormatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
        }
    };

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineColor(int axisLineColor) {
        this.axisLineColor = axisLineColor;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /**
     * A null formatter stays null here; MPAndroidChart puts back its default formatter instead.
     */
    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
