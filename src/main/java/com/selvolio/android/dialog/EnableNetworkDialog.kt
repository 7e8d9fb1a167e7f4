/*
 * Shows a light-themed alert reporting a network connection error and suggesting Wi-Fi be enabled.
 * Its positive button opens the system Wi-Fi settings, and its cancel button uses the shared
 * cancelling listener. The companion show adds a fresh instance to the activity's fragment manager
 * under the tag "dialog".
 */
package com.selvolio.android.dialog

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings

import androidx.appcompat.app.AlertDialog

import com.selvolio.android.R

class EnableNetworkDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity, R.style.core_LightDialog)
                .setTitle(activity.getString(R.string.core_error_network_connection))
                .setMessage(R.string.core_enable_wifi)
                .setPositiveButton(R.string.core_wifi_settings, object : DialogInterface.OnClickListener {

                    override fun onClick(di: DialogInterface, i: Int) {
                        // The Wi-Fi settings screen is launched through the activity without
                        // expecting a result, so nothing is reported back when the user returns.
                        activity.startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS), -1)
                    }
                })
                .setNegativeButton(android.R.string.cancel, CancelNetworkClickListener.instance).show()
    }

    companion object {

        fun show(activity: Activity) {
            EnableNetworkDialog().show(activity.fragmentManager, "dialog")
        }
    }
}
