/*
 * Shows a list of apps in a RecyclerView, each row with the app's icon and label, and passes the
 * tapped App to a callback. Only the first row gets a 12dp top margin. Replacing apps does not
 * notify the RecyclerView, so the caller must do that.
 */
package com.selvolio.android.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selvolio.android.R
import com.selvolio.android.adapter.view_holder.AppViewHolder
import com.selvolio.android.data.quick_launch.App
import com.selvolio.android.util.toDp

class AppListAdapter(private val activity: Activity,
                     var apps: List<App>
): RecyclerView.Adapter<AppViewHolder>() {

    /**
     * When this is null, taps are ignored.
     */
    var appSelected: ((App) -> Unit)? = null

    /**
     * Converted once with toDp, on first bind.
     */
    private val twelveDp by lazy { 12.toDp(activity) }

    override fun getItemCount(): Int = apps.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return AppViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.core_item_app, parent, false))
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val app = apps[position]

        holder.icon.setImageDrawable(app.icon)
        holder.name.text = app.label

        // The margin is reset on every bind because holders are recycled; a holder that once
        // showed row 0 would otherwise keep its 12dp margin in other rows.
        if (position == 0) {
            ((holder.root.layoutParams as RecyclerView.LayoutParams).also {
                it.topMargin = twelveDp
            })
        } else {
            ((holder.root.layoutParams as RecyclerView.LayoutParams).also {
                it.topMargin = 0
            })
        }

        holder.root.setOnClickListener {
            // The app is read from the current list at click time, using the position captured
            // when the row was bound.
            appSelected?.invoke(apps[position])
        }
    }
}
