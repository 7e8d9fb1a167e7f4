/*
 * Passes the short URL from Branch link creation to callback on success; on error it only logs the
 * message and never calls callback.
 */
package com.selvolio.android.util.main_activity

import android.util.Log
import io.branch.referral.Branch
import io.branch.referral.BranchError

internal class ShareLinkListener(val callback: (String) -> Unit) : Branch.BranchLinkCreateListener {

    override fun onLinkCreate(url: String?, error: BranchError?) {
        if (error == null) {
            Log.v("ReferralManager", "got my Branch link to share: $url")
            return callback(url!!)
        }

        Log.v("ReferralManager", "error getting the link: ${error.message}")
    }

}
