/*
 * Wraps one product id; the two constants are the only ids BillingApi asks the service to
 * describe.
 */
package com.selvolio.android.util.billing

/**
 * A subscription the billing service offers.
 */
class ProductAvailable(val productId: String) {
    companion object {
        const val SUB_THREE_MONTH = "sub_three_month"
        const val SUB_SIX_MONTH = "sub_six_month"
    }
}
