/*
 * Supplies RecyclerView with a new overscroll edge effect on each request, tinted with the primary
 * colour read from the data view's colours.
 */
package com.melvinia.beacon.internal.common.widget

import android.widget.EdgeEffect
import androidx.recyclerview.widget.RecyclerView

internal class BeaconEdgeEffectFactory internal constructor(
        private val dataView: BeaconDataView
) : RecyclerView.EdgeEffectFactory() {
    override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
        return EdgeEffect(view.context).apply {
            color = dataView.beaconColours.getPrimaryColor()
        }

    }
}
