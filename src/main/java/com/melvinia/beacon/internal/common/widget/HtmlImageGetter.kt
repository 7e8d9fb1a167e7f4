/*
 * Provides images for HTML text in a TextView. It returns an empty placeholder at once and has
 * Glide load the bitmap in the background. When the load finishes, the target wraps the bitmap and
 * posts an ImageReadyRunnable to the text view, which sizes the placeholder and gives it the real
 * drawable.
 */
package com.melvinia.beacon.internal.common.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

internal class HtmlImageGetter(private val textView: TextView) : Html.ImageGetter {

    private val images = ArrayList<ImageTarget>()

    override fun getDrawable(source: String?): Drawable {
        val placeholder = PlaceholderDrawable()
        // Glide caches both source and decoded data on disk. The returned placeholder is what the
        // HTML span keeps, so the loaded image must reach the text through it.
        Glide.with(textView.context).asBitmap().load(source)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .into(ImageTarget(textView, placeholder))

        images.add(ImageTarget(textView, placeholder))

        return placeholder
    }

    inner class PlaceholderDrawable : BitmapDrawable() {
        private var delegate: Drawable? = null

        fun setDelegate(drawable: Drawable?) {
            delegate = drawable
        }

        /**
         * Draws nothing until a delegate has been set.
         */
        override fun draw(canvas: Canvas) {
            delegate?.draw(canvas)
        }
    }

    class ImageTarget(val textView: TextView,
                      val placeholder: HtmlImageGetter.PlaceholderDrawable)
        : SimpleTarget<Bitmap>() {

        fun applyBitmap(resource: Bitmap, transition: Transition<in Bitmap>?) {
            val bitmapDrawable = BitmapDrawable(textView.resources, resource)
            textView.post(ImageReadyRunnable(this, bitmapDrawable))
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            applyBitmap(resource, transition)
        }
    }
}
