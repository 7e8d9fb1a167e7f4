/*
 * Shows a dialog saying the VPN is not supported on this device. The title and text come from
 * resourceProvider.vpnUiStrings. OK closes the dialog, and "contact us" opens a chooser for
 * sending an email to the support address. The fragment and the dialog are both non-cancelable, so
 * only the two buttons close it.
 */
package com.selvolio.android.dialog

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import com.selvolio.android.R
import com.selvolio.android.util.resourceProvider

class VpnNotSupportedDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // One lookup supplies both the title and the description.
        val vpnUiStrings = resourceProvider.vpnUiStrings
        // The fragment sets the dialog's cancelable flag from its own when it is shown.
        isCancelable = false
        return AlertDialog.Builder(activity, R.style.core_LightDialog)
            .setTitle(vpnUiStrings.vpnNotSupported)
            .setMessage(vpnUiStrings.vpnNotSupportedDescription)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { di, _ -> di.dismiss() })
            .setNegativeButton(R.string.core_contact_us,
                object : DialogInterface.OnClickListener {

                    override fun onClick(di: DialogInterface, i: Int) {
                        // The message/rfc822 type narrows the choices to apps that handle email.
                        // EXTRA_EMAIL must be an array, even when it holds a single recipient.
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            type = "message/rfc822"
                            putExtra(Intent.EXTRA_EMAIL, arrayOf(resourceProvider.helpLinks.supportEmail))
                            putExtra(Intent.EXTRA_SUBJECT, resourceProvider.appName)
                        }
                        // A null chooser title leaves the system's default heading. The chooser is
                        // started from the fragment itself, not from the activity.
                        startActivity(Intent.createChooser(intent, null))
                    }
                })
            .create()
    }

    companion object {

        fun show(activity: Activity) = VpnNotSupportedDialog().show(activity.fragmentManager, "dialog")
    }
}
