/*
 * Logs the outcome of a Branch session start under the ReferralManager tag: the referring
 * parameters on success, the error message otherwise.
 */
package com.selvolio.android.util.main_activity

import android.util.Log
import io.branch.referral.Branch
import io.branch.referral.BranchError
import org.json.JSONObject

internal class InitLogListener : Branch.BranchReferralInitListener {

    companion object {
        /**
         * One shared instance, passed to initSession.
         */
        @JvmStatic
        val instance = InitLogListener()
    }

    override fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {
        if (error == null) {
            Log.v("ReferralManager", referringParams.toString())
        } else {
            Log.v("ReferralManager", error.message)
        }
    }

}
