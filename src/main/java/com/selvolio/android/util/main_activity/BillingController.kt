/*
 * Links the main screen to in-app billing: it decides whether to offer a purchase, starts a
 * purchase the user picked, and records the subscription expiry when a purchase succeeds. Call
 * bindService first. For IAP builds it prepares BillingApi with this object as both callbacks.
 * Once the service is ready, onServicePrepared queries the products and posts the button decision
 * to the UI handler. Config holds the expiry timestamp written after a purchase and read back by
 * isSubscriptionExpired. When useIap is false, billing is never prepared or destroyed, and the
 * button stays hidden.
 */
package com.selvolio.android.util.main_activity

import android.content.Intent
import android.os.Handler

import com.android.vending.billing.IInAppBillingService
import com.selvolio.android.data.Config
import com.selvolio.android.ui.AbstractMainActivity
import com.selvolio.android.ui.PurchaseActivity
import com.selvolio.android.util.ResourceProvider
import com.selvolio.android.util.getResourceProvider
import com.selvolio.android.util.TimeUtils
import com.selvolio.android.util.billing.BillingApi
import com.selvolio.android.util.billing.BillingPreparedCallback
import com.selvolio.android.util.billing.ProductAvailable
import com.selvolio.android.util.billing.ProductPurchased
import com.selvolio.android.util.billing.PurchasedItemCallback
import com.selvolio.android.util.logging.AnalyticsHelper

internal class BillingController(
    val activity: AbstractMainActivity,
    private val uiPresenter: VpnStateUiPresenter,
    private val billingApi: BillingApi,
    private val resourceProvider: ResourceProvider
) : BillingPreparedCallback, PurchasedItemCallback {

    /**
     * Convenience form that takes the presenter, a new BillingApi and the resource provider from
     * the activity itself.
     */
    constructor(activity: AbstractMainActivity) : this(
        activity, activity.vpnStateUiPresenter,
        BillingApi(activity), getResourceProvider(activity))

    val useIap: Boolean by lazy {
        !resourceProvider.appType.useAdblockStrings
    }

    fun bindService() {
        if (!useIap) {
            uiPresenter.showPurchasePriorityButton(false)
            return
        }
        billingApi.prepare(this@BillingController, this@BillingController)
    }

    fun shutdown() {
        if (useIap) {
            billingApi.destroy()
        }
    }

    fun handlePurchaseRequested(intent: Intent?) {
        val purchaseSelected =
            intent?.getStringExtra(PurchaseActivity.EXTRA_PURCHASE_SELECTED)
        purchaseSelected?.let {
            AnalyticsHelper.iapSelectedASubscription(activity, it)
        }
        val purchasesAvailable = billingApi.queryAllAvailableProducts()
        val skuToPurchase =
            purchasesAvailable.filter { purchaseSelected == it.productId }
        skuToPurchase.forEach {
            billingApi.purchaseItem(activity, it)
        }
    }

    fun handlePurchaseResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return billingApi.handleOnActivityResult(requestCode, resultCode, data)
    }

    override fun onServicePrepared(service: IInAppBillingService, uiHandler: Handler) {
        // Both queries run on the thread that delivers this callback; only their results reach the
        // UI through uiHandler.
        val productsAvailable = billingApi.queryAllAvailableProducts()
        val productsPurchased = billingApi.queryAllPurchasedProducts()
        uiHandler.post { onServicePrepared(productsAvailable, productsPurchased) }
    }

    override fun onItemPurchased(productId: String) {
        val iapDurationInMillis = when (productId) {
            // Three months is counted as 93 × ONE_DAY and six months as 186 × ONE_DAY; any other
            // id grants one day.
            ProductAvailable.SUB_THREE_MONTH -> 31 * TimeUtils.ONE_DAY * 3 // 1 mo ~ 31 days
            ProductAvailable.SUB_SIX_MONTH -> 31 * TimeUtils.ONE_DAY * 6 // 1 mo ~ 31 days
            else -> TimeUtils.ONE_DAY // default to 1 day
        }
        AnalyticsHelper.iapSuccessfullyMadePurchase(activity, productId)

        // The expiry is stored as an absolute time, now plus the duration, so a later
        // isSubscriptionExpired call compares it with the clock.
        Config.getInstance(activity)
            .write(activity, "subscription_expiration",
            System.currentTimeMillis() + iapDurationInMillis)
        uiPresenter.showPurchasePriorityButton(false)
    }

    override fun onPurchaseError(message: String) {
        AnalyticsHelper.iapCancelledPlayStoreProcess(activity, message)
    }

    internal fun onServicePrepared(
        productsAvailable: List<ProductAvailable>, productsPurchased: List<ProductPurchased>
    ) {
        // The button appears only when all three hold: products are on offer, none are owned, and
        // the stored expiry is in the past. For example, one available product and no purchases
        // with an unexpired subscription still hide it.
        if (productsAvailable.isNotEmpty() && productsPurchased.isEmpty() && isSubscriptionExpired()) {
            uiPresenter.showPurchasePriorityButton(true)
            AnalyticsHelper.iapButtonShownOnMainUi(activity)
        } else {
            uiPresenter.showPurchasePriorityButton(false)
        }
    }

    /**
     * The comparison is strict, so an expiry equal to the current time still counts as active.
     */
    internal fun isSubscriptionExpired() =
        Config.getInstance(activity).subscriptionExpiration < System.currentTimeMillis()

}
