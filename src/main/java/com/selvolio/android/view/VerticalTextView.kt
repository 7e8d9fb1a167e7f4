package com.selvolio.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class VerticalTextView : AppCompatTextView {
    private var textWidth: Int = 0
    private var textHeight: Int = 0
    private val bounds = Rect()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * The text is measured as normal horizontal text within the swapped constraints (its length
     * within the height's), then width and height are swapped so the view is as tall as the text
     * is long.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        textHeight = measuredWidth
        textWidth = measuredHeight
        setMeasuredDimension(textWidth, textHeight)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // The origin moves to the bottom-right corner and is rotated so the text reads from bottom
        // to top.
        canvas.translate(textWidth.toFloat(), textHeight.toFloat())
        canvas.rotate(-90f)

        val textPaint = paint

        textPaint.color = textColors.defaultColor
        val text = text.toString()
        textPaint.getTextBounds(text, 0, text.length, bounds)
        val x = compoundPaddingLeft
        // A negative y shifts the baseline left from the right edge, roughly centring the line
        // across the view's width.
        val y = (bounds.height() - textWidth) / 2
        canvas.drawText(text, x.toFloat(), y.toFloat(), textPaint)
        canvas.restore()
    }

}
