/*
 * Lists regions for a chooser dialog, showing each one's name, flag and, when known, ping. Each
 * row's text is the localized name where one exists and the English name otherwise. The flag is
 * looked up by building a drawable name from the region's country code. A row tap hands the region
 * at the holder's current position to the dialog listener.
 */
package com.selvolio.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selvolio.android.R
import com.selvolio.android.data.db.Region
import com.selvolio.android.ui.ChooseRegionDialogFragment

class RegionAdapter(
    val context: Context,
    val callback: ChooseRegionDialogFragment.ChooseRegionDialogListener,
    val regions: List<Region>
) : RecyclerView.Adapter<RegionAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context)
                .inflate(R.layout.core_item_region, parent, false)

        return ViewHolder(v, callback, regions)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val region = regions[position]
        holder.textView.text = translatedName(context, region.name)
        // A negative ping collapses the ping column's weight to zero and clears its text; a valid
        // one gives the column back the layout's weight of 1.
        val param = holder.pingTextView.layoutParams as LinearLayout.LayoutParams
        if (region.ping < 0) {
            param.weight = 0f
            holder.pingTextView.layoutParams = param
            holder.pingTextView.text = null
        } else {
            param.weight = 1f
            holder.pingTextView.layoutParams = param
            holder.pingTextView.text = formatPing(region.ping)
        }
        // Looks the flag drawable up by name at runtime. getIdentifier returns 0 when no drawable
        // with that name exists.
        holder.imageView.setImageResource(
                context.resources.getIdentifier("core_flag_${region.countryCode}",
                        "drawable", context.packageName))
    }

    /**
     * Halves the ping and truncates toward zero, so 85.6 shows as "42 ms".
     */
    private fun formatPing(ping: Double): String {
        val i = (ping / 2).toInt()
        return "$i ms"
    }

    override fun getItemCount() = regions.size

    class ViewHolder(
        v: View,
        val callback: ChooseRegionDialogFragment.ChooseRegionDialogListener,
        val regions: List<Region>
    ) : RecyclerView.ViewHolder(v) {

        var textView: TextView
        var pingTextView: TextView
        var imageView: ImageView

        init {
            v.setOnClickListener {
                // The position is read when the tap happens, not when the row was bound, so it
                // picks the region now shown in that row.
                callback.selectedGateway(regions[adapterPosition])
            }

            textView = v.findViewById(R.id.region_name)
            pingTextView = v.findViewById(R.id.ping_time)
            imageView = v.findViewById(R.id.region_flag)
        }
    }

    companion object {
        /**
         * Only Singapore, California and Germany have localized strings, and any other name is
         * returned unchanged. It lives in the companion so it can be called without an adapter
         * instance.
         */
        fun translatedName(context: Context, englishName: String): String {
            return when (englishName) {
                "Singapore" -> context.getString(R.string.core_country_sg)
                "California" -> context.getString(R.string.core_region_us_ca)
                "Germany" -> context.getString(R.string.core_country_de)
                else -> englishName
            }
        }
    }
}
