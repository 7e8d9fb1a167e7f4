/*
 * Holds one app row's root view for a RecyclerView, finding its icon and name views by id on first
 * access and reusing them afterwards.
 */
package com.selvolio.android.adapter.view_holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selvolio.android.R

class AppViewHolder(internal val root: View) : RecyclerView.ViewHolder(root) {

    internal val icon by lazy { root.findViewById<ImageView>(R.id.app_icon) }
    internal val name by lazy { root.findViewById<TextView>(R.id.app_name) }

}
