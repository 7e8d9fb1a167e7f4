/*
 * Binds the billing service by its bind action inside this app's package, then runs every query
 * and purchase through the bound IInAppBillingService. prepare must come first: it stores both
 * callbacks and starts the bind, and onServiceConnected keeps the service and hands it to the
 * prepared callback on a new thread. Until then, or after destroy or a disconnect, ask returns
 * null, so queries give empty lists and a purchase reports an error. A purchase finishes in two
 * steps: purchaseItem starts the buy screen, and the activity passes its result to
 * handleOnActivityResult.
 */
package com.selvolio.android.util.billing

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import com.android.vending.billing.IInAppBillingService
import com.selvolio.android.ui.AbstractMainActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * The main screen's side of in-app billing (v3): binds the billing service, lists the
 * subscriptions offered and owned, and runs a purchase through the service's buy intent.
 */
class BillingApi(private val activity: AbstractMainActivity) {
    /**
     * Non-null only between a connection and a disconnect or destroy; every call reads it through
     * ask.
     */
    private var service: IInAppBillingService? = null
    private var prepared: BillingPreparedCallback? = null
    private var purchased: PurchasedItemCallback? = null
    /**
     * Whether bindService accepted the bind, so destroy unbinds only a connection that was made.
     */
    private var bound = false

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            val service = IInAppBillingService.Stub.asInterface(binder)
            this@BillingApi.service = service
            val prepared = this@BillingApi.prepared ?: return
            // The service's queries may block, so they are kept off the main thread.
            Thread { prepared.onServicePrepared(service, Handler(Looper.getMainLooper())) }.start()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            service = null
        }
    }
    fun prepare(prepared: BillingPreparedCallback, purchased: PurchasedItemCallback) {
        this.prepared = prepared
        this.purchased = purchased
        // The billing stand-in (stubs/java) is a service of this app.
        val intent = Intent(ACTION_BIND).setPackage(activity.packageName)
        bound = activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    fun destroy() {
        if (bound) {
            activity.unbindService(connection)
            bound = false
        }
        service = null
    }

    /**
     * Blocking remote call. Each DETAILS_LIST entry is a JSON object whose productId becomes a
     * ProductAvailable; an entry that does not parse or has no productId is dropped, and a
     * non-zero response code or no answer gives an empty list.
     */
    fun queryAllAvailableProducts(): List<ProductAvailable> {
        val skus = Bundle()
        skus.putStringArrayList("ITEM_ID_LIST", arrayListOf(ProductAvailable.SUB_THREE_MONTH, ProductAvailable.SUB_SIX_MONTH))
        val answer = ask { it.getSkuDetails(API_VERSION, activity.packageName, TYPE_SUBSCRIPTION, skus) }
        return answer?.takeIf { it.getInt("RESPONSE_CODE") == OK }?.getStringArrayList("DETAILS_LIST").orEmpty().mapNotNull { productId(it) }.map { ProductAvailable(it) }
    }

    fun queryAllPurchasedProducts(): List<ProductPurchased> {
        val answer = ask { it.getPurchases(API_VERSION, activity.packageName, TYPE_SUBSCRIPTION, null) }
        return answer?.takeIf { it.getInt("RESPONSE_CODE") == OK }?.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").orEmpty().map { ProductPurchased(it) }
    }

    /** Opens the billing service's purchase screen; its answer comes back through handleOnActivityResult. */
    fun purchaseItem(activity: Activity, product: ProductAvailable) {
        // The parameter activity, not the field, supplies the package name here and starts the buy
        // screen; the last argument is an empty developer payload.
        val answer = ask { it.getBuyIntent(API_VERSION, activity.packageName, product.productId, TYPE_SUBSCRIPTION, "") }
        val buyIntent = answer?.getParcelable<PendingIntent>("BUY_INTENT")
        // No answer fails both checks, so an unbound service reports "response code null"; an OK
        // answer without BUY_INTENT reports "response code 0".
        if (answer?.getInt("RESPONSE_CODE") != OK || buyIntent == null) {
            purchased?.onPurchaseError("response code ${answer?.getInt("RESPONSE_CODE")}")
            return
        }
        activity.startIntentSenderForResult(buyIntent.intentSender, PURCHASE_REQUEST_CODE, Intent(), 0, 0, 0)
    }

    /** True when the result was the purchase screen's. */
    fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != PURCHASE_REQUEST_CODE) return false
        // Read from the INAPP_PURCHASE_DATA JSON; missing or malformed data leaves it null.
        val productId = data?.getStringExtra("INAPP_PURCHASE_DATA")?.let { productId(it) }
        // A missing RESPONSE_CODE extra counts as OK, so success needs RESULT_OK, no explicit
        // non-zero code and a parsed product id; a cancelled screen takes the error branch.
        if (resultCode == Activity.RESULT_OK && data?.getIntExtra("RESPONSE_CODE", OK) == OK && productId != null) {
            purchased?.onItemPurchased(productId)
        } else {
            purchased?.onPurchaseError("result $resultCode, response code ${data?.getIntExtra("RESPONSE_CODE", 0)}")
        }
        return true
    }

    /** The service's answer, or null while it is not bound or when it fails. */
    private fun ask(question: (IInAppBillingService) -> Bundle): Bundle? {
        // Read once into a local, so a disconnect during the call cannot turn it null partway.
        val service = service ?: return null
        return try {
            question(service)
        } catch (e: RemoteException) {
            null
        }
    }

    /**
     * Null when the text is not a JSON object with a productId.
     */
    private fun productId(json: String): String? = try {
        JSONObject(json).getString("productId")
    } catch (e: JSONException) {
        null
    }

    companion object {
        private const val ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND"
        private const val API_VERSION = 3
        private const val TYPE_SUBSCRIPTION = "subs"
        private const val OK = 0
        /**
         * Public so the activity can route the purchase result; handleOnActivityResult returns
         * false for every other code.
         */
        const val PURCHASE_REQUEST_CODE = 1001
    }
}
