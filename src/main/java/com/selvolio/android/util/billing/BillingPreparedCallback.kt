/*
 * onServiceConnected passes the bound service and a Handler on the main looper, calling this from
 * a newly started thread.
 */
package com.selvolio.android.util.billing

import android.os.Handler
import com.android.vending.billing.IInAppBillingService

/**
 * Told, off the main thread, once the billing service is bound; uiHandler posts to the main thread.
 */
interface BillingPreparedCallback {
    fun onServicePrepared(service: IInAppBillingService, uiHandler: Handler)
}
