/*
 * Caches a blacklist row's icon, name and check box, each found by id on first use.
 */
package com.selvolio.android.adapter.view_holder

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selvolio.android.R

class BlacklistViewHolder(internal val root: View) : RecyclerView.ViewHolder(root) {

    /**
     * Cast after the lookup, so a view of another type fails on first access.
     */
    internal val icon by lazy { root.findViewById<View>(R.id.app_icon) as ImageView }
    internal val name by lazy { root.findViewById<View>(R.id.app_name) as TextView }
    internal val selected by lazy { root.findViewById<View>(R.id.selected) as CheckBox }
}
