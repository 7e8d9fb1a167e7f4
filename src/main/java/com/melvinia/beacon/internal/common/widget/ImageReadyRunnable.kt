/*
 * Runs on the UI thread after an image loads, fitting the image to the text view's width and
 * handing it to the placeholder.
 */
package com.melvinia.beacon.internal.common.widget

import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import com.melvinia.beacon.internal.common.widget.HtmlImageGetter.ImageTarget

internal class ImageReadyRunnable(private val target: ImageTarget,
                                  private val drawable: BitmapDrawable) : Runnable {

    override fun run() {
        val width = target.textView.width
        // Keeps the aspect ratio using integer math: a width of 600 and a 200 by 100 image give a
        // height of 300.
        val height = width * drawable.intrinsicHeight / drawable.intrinsicWidth
        val rect = Rect(0, 0, width, height)

        drawable.bounds = rect

        target.placeholder.bounds = rect
        target.placeholder.setDelegate(drawable)
        // Reassigning the text makes the view lay out its spans again with the new bounds.
        target.textView.text = target.textView.text
        target.textView.invalidate()
    }
}
