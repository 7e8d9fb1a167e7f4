/*
 * Grid-cell form of RegionView that inflates its own layout and can show a badge marking the
 * current region.
 */
package com.selvolio.android.view

import android.view.View
import com.selvolio.android.R
import com.selvolio.android.data.db.Region
import com.selvolio.android.ui.AbstractMainActivity

class GridRegionView(context: AbstractMainActivity, region: Region) : RegionView(context, region) {

    override fun inflateLayout() {
        // attachToRoot is true, so the inflated views become children of this view.
        activity.layoutInflater.inflate(R.layout.core_item_grid_region, this, true)
    }

    fun markAsCurrent() {
        findViewById<View>(R.id.badge).visibility = View.VISIBLE
    }
}
