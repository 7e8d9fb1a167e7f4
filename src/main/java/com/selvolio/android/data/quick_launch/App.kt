/*
 * Bundles a package name, display label and icon Drawable into one value with data-class equality.
 */
package com.selvolio.android.data.quick_launch

import android.graphics.drawable.Drawable

data class App(val packageName: String, val label: String, val icon: Drawable)
