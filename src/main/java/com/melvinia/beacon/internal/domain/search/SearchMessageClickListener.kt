/*
 * Opens the send-message screen from the search activity when the message button is tapped; the
 * clicked view is ignored.
 */
package com.melvinia.beacon.internal.domain.search

import android.view.View
import com.melvinia.beacon.internal.domain.message.BeaconSendMessageActivity

internal class SearchMessageClickListener(private val activity: BeaconSearchActivity) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        BeaconSendMessageActivity.launch(activity)
    }
}
