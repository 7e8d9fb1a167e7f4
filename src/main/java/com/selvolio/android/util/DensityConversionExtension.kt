package com.selvolio.android.util

import android.content.Context

/**
 * Converts the value as pixels, so it comes back unchanged.
 */
fun Int.toPx(context: Context) = DensityUtils.toPx(context, this)

/**
 * Converts the value from density pixels to pixels.
 */
fun Int.toDp(context: Context) = DensityUtils.toDp(context, this)

/**
 * The same conversion, called as toDp(px, context).
 */
@JvmName("toDpOf")
fun toDp(px: Int, context: Context) = px.toDp(context)
