/*
 * Caches a quick-launch row's icon and name, each found by id on first use; unlike the other
 * holders, the root view stays private.
 */
package com.selvolio.android.adapter.view_holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selvolio.android.R

class QuickLaunchViewHolder(private val root: View) : RecyclerView.ViewHolder(root) {

    internal val icon by lazy { root.findViewById<ImageView>(R.id.target_icon) }
    internal val name by lazy { root.findViewById<TextView>(R.id.target_name) }
}
