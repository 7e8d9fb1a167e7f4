/*
 * Paints one cutout shape onto a nullable canvas using a given paint.
 */
package com.selvolio.android.view

import android.graphics.Canvas
import android.graphics.Paint

internal interface CutoutDrawer {
    fun draw(canvas: Canvas?, paint: Paint)
}
