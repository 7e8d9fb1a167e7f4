/*
 * Posts function to run after delay milliseconds on the calling thread's looper.
 */
package com.selvolio.android.util

import android.content.Context
import android.os.Handler

fun Context.runDelayed(delay: Long, function: () -> Unit) {
    Handler().postDelayed(function, delay)
}
