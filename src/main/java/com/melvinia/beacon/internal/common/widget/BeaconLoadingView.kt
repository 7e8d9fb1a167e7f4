/*
 * Adds an indeterminate progress bar to the frame, centred, and tints it with the beacon's
 * colours.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.melvinia.beacon.core.di.inject
import com.melvinia.beacon.di.BeaconKoinAccess
import com.melvinia.beacon.internal.common.BeaconColours
import com.melvinia.beacon.internal.extensions.applyBeaconColor

/**
 * A spinner in the beacon's colour, centred in the space the view takes.
 */
internal class BeaconLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), BeaconKoinAccess {

    private val colours: BeaconColours by inject()

    init {
        val progressBar = ProgressBar(context).apply { isIndeterminate = true }
        // WRAP_CONTENT with CENTER gravity keeps the spinner at its own size in the middle,
        // however large the view is.
        addView(progressBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // The layout editor's preview sets isInEditMode; there the tint is skipped, so the
        // injected colours are not read.
        if (!isInEditMode) {
            progressBar.applyBeaconColor(colours)
        }
    }
}
