package com.selvolio.android.util.billing

/**
 * A subscription the user owns.
 */
class ProductPurchased(val productId: String)
