/*
 * Lists apps with a checkbox that shows whether each package name is in blacklistedPackageNames.
 * Tapping a row adds or removes that name from the same mutable set and reports the new state
 * through a callback. Because the set is changed in place, any holder of that set sees each change
 * at once.
 */
package com.selvolio.android.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selvolio.android.R
import com.selvolio.android.adapter.view_holder.BlacklistViewHolder
import com.selvolio.android.data.quick_launch.App
import com.selvolio.android.util.toDp

class BlacklistAdapter(private val activity: Activity,
                       var apps: List<App>,
                       var blacklistedPackageNames: MutableSet<String>
): RecyclerView.Adapter<BlacklistViewHolder>() {

    /**
     * Receives the app and its new checked state, after the set has already been updated.
     */
    var appSelected: ((App, Boolean) -> Unit)? = null

    private val twelveDp by lazy { 12.toDp(activity) }

    override fun getItemCount(): Int = apps.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlacklistViewHolder {
        return BlacklistViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.core_item_blacklist, parent, false))
    }

    override fun onBindViewHolder(holder: BlacklistViewHolder, position: Int) {
        val app = apps[position]

        holder.icon.setImageDrawable(app.icon)
        holder.name.text = app.label
        // The checked state is worked out from the set on every bind, so recycled holders never
        // carry a stale check mark.
        holder.selected.isChecked = blacklistedPackageNames.contains(app.packageName)

        // Applies a 12dp top margin to the first row and clears it on others, since a recycled
        // holder would keep a margin set for row 0.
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
            // Example: an unchecked row gives isSelected = true, so the package name is added, the
            // box is checked and the callback gets (app, true). Adding a name that is already in
            // the set changes nothing.
            val isSelected = !holder.selected.isChecked
            if (isSelected) blacklistedPackageNames.add(app.packageName)
            else blacklistedPackageNames.remove(app.packageName)

            // The checkbox is set directly rather than by rebinding, so the row updates without
            // notifying the adapter.
            holder.selected.isChecked = isSelected

            appSelected?.invoke(apps[position], isSelected)
        }
    }
}
