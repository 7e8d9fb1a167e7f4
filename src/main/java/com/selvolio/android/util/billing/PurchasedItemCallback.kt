/*
 * BillingApi reports each purchase attempt's outcome through one of these calls.
 */
package com.selvolio.android.util.billing

/**
 * Told how a purchase ended.
 */
interface PurchasedItemCallback {
    fun onItemPurchased(productId: String)
    fun onPurchaseError(message: String)
}
