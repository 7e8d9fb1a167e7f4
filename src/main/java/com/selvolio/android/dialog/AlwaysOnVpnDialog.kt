/*
 * Shows a light-themed alert about an always-on VPN error. Its positive button sends the user to
 * the system settings, and its negative button cancels the dialog. The companion show is the entry
 * point: it attaches a new fragment to the activity's fragment manager under the tag "dialog".
 */
package com.selvolio.android.dialog

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings

import androidx.appcompat.app.AlertDialog

import com.selvolio.android.R

class AlwaysOnVpnDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The title is resolved through the activity as a string, while the message, the positive
        // label and the cancel label are passed as resource ids.
        return AlertDialog.Builder(activity, R.style.core_LightDialog)
                .setTitle(activity.getString(R.string.core_error_always_on_vpn_title))
                .setMessage(R.string.core_error_always_on_vpn_content)
                .setPositiveButton(R.string.core_vpn_settings, object : DialogInterface.OnClickListener {

                    override fun onClick(di: DialogInterface, i: Int) {
                        // N and later releases open the VPN settings page directly; older ones open
                        // the top-level settings. A request code of -1 means no result comes back.
                        activity.startActivityForResult(Intent(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Settings.ACTION_VPN_SETTINGS else Settings.ACTION_SETTINGS), -1)
                    }
                })
                .setNegativeButton(android.R.string.cancel, DialogInterface.OnClickListener { di, _ -> di.cancel() }).show()
    }

    companion object {

        /**
         * Callers use this helper instead of constructing the fragment, so the
         * IllegalStateException handling lives in one place.
         */
        fun show(activity: Activity) {
            try {
                AlwaysOnVpnDialog().show(activity.fragmentManager, "dialog")
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }

        }
    }
}
