/*
 * Retry callback for the error display: reruns the activity's current search.
 */
package com.melvinia.beacon.internal.domain.search

internal class SearchRetryAction(val activity: BeaconSearchActivity) : () -> Unit {
    override fun invoke() {
        activity.runSearch()
    }
}
