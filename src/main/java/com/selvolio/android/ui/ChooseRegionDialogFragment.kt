/*
 * Dialog fragment that lists regions in a RecyclerView inside an AlertDialog. The regions and the
 * callback come through the constructor and are used when onCreateDialog builds the dialog.
 * RegionAdapter receives the callback, so selections reach ChooseRegionDialogListener through the
 * adapter rather than through the dialog.
 */
package com.selvolio.android.ui

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvolio.android.R
import com.selvolio.android.adapter.RegionAdapter
import com.selvolio.android.data.db.Region

class ChooseRegionDialogFragment
(internal var regions: List<Region>, private val callback: ChooseRegionDialogListener) : DialogFragment() {

    // Set only in onCreateDialog; reading it before then throws.
    private lateinit var regionDialog: Dialog

    /**
     * The system re-creates a shown dialog through this constructor (after a rotation or a process
     * restore). The regions and the callback are not kept, so the list comes back empty.
     */
    constructor() : this(emptyList(), object : ChooseRegionDialogListener {
        override fun selectedGateway(gateway: Region) {}
    })

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog
                .Builder(activity)
                .setTitle(getString(R.string.core_pick_region))
        val inflater = activity.layoutInflater



        // Inflated with no parent because the AlertDialog provides the container through setView.
        val dialogView = inflater.inflate(R.layout.core_dialog_regions, null, false)

        val regionsRecyclerView = dialogView.findViewById<RecyclerView>(R.id.regions_layout_recyclerview)

        regionsRecyclerView.layoutManager = LinearLayoutManager(activity)
        // The adapter gets the list held at this moment, so reassigning regions later does not
        // refresh a dialog that is already shown.
        regionsRecyclerView.adapter = RegionAdapter(activity, callback, regions)

        builder.setView(dialogView)

        regionDialog = builder.create()
        return regionDialog
    }

    interface ChooseRegionDialogListener {
        fun selectedGateway(gateway: Region)
    }
}
