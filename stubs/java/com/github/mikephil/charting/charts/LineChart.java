package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Stand-in for MPAndroidChart 3.0's LineChart (the library is served by no registry): a View that draws the lines of
 * its LineData scaled into its bounds, with the x axis (labels from its formatter, grid lines, axis line), the left
 * and right axis lines, circles, values, a legend and a description. It has no gestures: it neither pans nor zooms,
 * whatever the touch, drag and scale switches say.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final AxisBase axisLeft = new AxisBase();
    private final AxisBase axisRight = new AxisBase();
    private final ComponentBase legend = new ComponentBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private LineData data;
    private String description;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean drawGridBackground = false;
    private int borderColor = Color.BLACK;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public AxisBase getAxisLeft() {
        return axisLeft;
    }

    public AxisBase getAxisRight() {
        return axisRight;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public String getDescription() {
        return description;
    }

    /** A text drawn in the bottom right corner; null draws none. */
    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /** Fills the data area in light grey, framed in the border colour. */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without data nothing is drawn, whereas MPAndroidChart draws its "No chart data
        // available." text.
        if (data == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                xMin = Math.min(xMin, entry.getX());
                xMax = Math.max(xMax, entry.getX());
                yMin = Math.min(yMin, entry.getY());
                yMax = Math.max(yMax, entry.getY());
            }
        }
        if (xMin > xMax) {
            return;
        }

        // The data area leaves room for the circles, the legend and the x axis labels on their side.
        float inset = 8 * density;
        RectF area = new RectF(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        if (legend.isEnabled()) {
            area.bottom -= legend.getTextSize() * density * 1.5f;
        }
        float labelSize = xAxis.getTextSize() * density;
        if (xAxis.isEnabled()) {
            float room = Math.max(0f, labelSize * 1.5f + xAxis.getYOffset());
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                area.bottom -= room;
            } else {
                area.top += room;
            }
        }
        if (area.width() <= 0 || area.height() <= 0) {
            return;
        }
        float xScale = area.width() / (xMax > xMin ? xMax - xMin : 1f);
        // The y range is exactly the data's minimum to maximum, so the lowest point touches the
        // bottom edge and the highest the top; when all y values are equal, the divisor 1 puts
        // every point on the bottom edge. MPAndroidChart's y axes add 10 percent space above and
        // below by default.
        float yScale = area.height() / (yMax > yMin ? yMax - yMin : 1f);

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(area, paint);
            // The frame is drawn whenever the grid background is on, whereas MPAndroidChart draws
            // borders only when setDrawBorders is enabled.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(borderColor);
            canvas.drawRect(area, paint);
        }

        paint.setStrokeWidth(density);
        if (xAxis.isEnabled() && !data.getDataSets().isEmpty()) {
            boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            float lineY = bottom ? area.bottom : area.top;
            float baseline = bottom ? area.bottom + xAxis.getYOffset() + labelSize * 1.2f
                    : area.top - xAxis.getYOffset() - labelSize * 0.3f;
            paint.setTextSize(labelSize);
            // Draws one label and grid line for every entry of the first data set, whereas
            // MPAndroidChart spaces a computed number of labels, six by default.
            for (Entry entry : data.getDataSets().get(0).getEntries()) {
                float x = area.left + (entry.getX() - xMin) * xScale;
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(xAxis.getGridColor());
                canvas.drawLine(x, area.top, x, area.bottom, paint);
                String label = xAxis.getValueFormatter().getFormattedValue(entry.getX(), xAxis);
                float width = paint.measureText(label);
                float left = x - width / 2;
                if (xAxis.isAvoidFirstLastClippingEnabled()) {
                    left = Math.max(getPaddingLeft(), Math.min(left, getWidth() - getPaddingRight() - width));
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(xAxis.getTextColor());
                canvas.drawText(label, left, baseline, paint);
            }
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(area.left, lineY, area.right, lineY, paint);
        }
        // Each y axis is a bare line with no labels and no horizontal grid lines, whereas
        // MPAndroidChart draws both by default.
        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);
        }
        if (axisRight.isEnabled()) {
            paint.setColor(axisRight.getAxisLineColor());
            canvas.drawLine(area.right, area.top, area.right, area.bottom, paint);
        }

        float legendX = area.left;
        for (LineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set, area, xMin, yMin, xScale, yScale, density);
            if (legend.isEnabled() && set.getLabel() != null && !set.getLabel().isEmpty()) {
                float size = legend.getTextSize() * density;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                canvas.drawRect(legendX, getHeight() - size * 1.2f, legendX + size, getHeight() - size * 0.2f, paint);
                paint.setColor(legend.getTextColor());
                paint.setTextSize(size);
                canvas.drawText(set.getLabel(), legendX + size * 1.5f, getHeight() - size * 0.3f, paint);
                legendX += size * 3 + paint.measureText(set.getLabel());
            }
        }

        if (description != null && !description.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextSize(8 * density);
            canvas.drawText(description, getWidth() - getPaddingRight() - paint.measureText(description),
                    getHeight() - getPaddingBottom() - 2 * density, paint);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, RectF area, float xMin, float yMin, float xScale,
                             float yScale, float density) {
        if (set.getEntries().isEmpty()) {
            return;
        }
        path.reset();
        float firstX = 0f, lastX = 0f, lastY = 0f;
        for (int i = 0; i < set.getEntries().size(); i++) {
            Entry entry = set.getEntries().get(i);
            float x = area.left + (entry.getX() - xMin) * xScale;
            float y = area.bottom - (entry.getY() - yMin) * yScale;
            if (i == 0) {
                firstX = x;
                path.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                // Both control points sit halfway across, level with their ends: the curve leaves and meets
                // each point horizontally.
                float middle = (lastX + x) / 2;
                path.cubicTo(middle, lastY, middle, y, x, y);
            } else {
                // Every mode except HORIZONTAL_BEZIER draws straight segments here, whereas
                // MPAndroidChart draws CUBIC_BEZIER as a smooth curve and STEPPED as steps.
                path.lineTo(x, y);
            }
            lastX = x;
            lastY = y;
        }

        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            fill.lineTo(lastX, area.bottom);
            fill.lineTo(firstX, area.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * density);
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(set.getValueTextSize() * density);
        float radius = set.getCircleRadius() * density;
        for (Entry entry : set.getEntries()) {
            float x = area.left + (entry.getX() - xMin) * xScale;
            float y = area.bottom - (entry.getY() - yMin) * yScale;
            if (set.isDrawCirclesEnabled()) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, paint);
                paint.setColor(set.getCircleColorHole());
                canvas.drawCircle(x, y, radius / 2, paint);
            }
            if (set.isDrawValuesEnabled()) {
                String value = entry.getY() == (long) entry.getY()
                        ? String.valueOf((long) entry.getY()) : String.valueOf(entry.getY());
                paint.setColor(set.getValueTextColor());
                canvas.drawText(value, x - paint.measureText(value) / 2, y - radius - 2 * density, paint);
            }
        }
    }
}
