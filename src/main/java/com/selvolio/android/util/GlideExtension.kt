/*
 * Loads a URL into this ImageView through Glide and ignores any thrown error.
 */
package com.selvolio.android.util

import android.widget.ImageView

import com.bumptech.glide.Glide

fun ImageView.loadWithGlide(url: String) {
    try {
        Glide.with(this)
            .load(url)
            .into(this)
    } catch (t: Throwable) {
    }
}
