/*
 * Image view that loads a URL through Glide, either from the imageUrl XML attribute at inflation
 * or through loadWithGlide.
 */
package com.selvolio.android.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.selvolio.android.R
import com.bumptech.glide.Glide

class GlideImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.GlideImageView, 0, 0)
            val imageUrl = typedArray.getString(R.styleable.GlideImageView_imageUrl)
            // Recycled before loading, since only the string is needed from the attributes.
            typedArray.recycle()
            imageUrl?.let { loadWithGlide(it) }
        }
    }

    fun loadWithGlide(url: String) {
        // Glide is bound to this view, so the request follows the view's lifecycle and loads
        // straight into it.
        Glide.with(this@GlideImageView).load(url).into(this@GlideImageView)
    }
}
