package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Billing stand-in for the Play Store's in-app billing service (billing is not rebuilt here). It is declared in
 * AndroidManifest.xml with the action ACTION_BIND and answers unpaid: billing is supported and the products asked for
 * are listed, but none is owned, and every purchase request comes back cancelled (RESPONSE_CODE 1, no BUY_INTENT).
 * Nothing in the program adds to OWNED_PRODUCTS; only a test's own call may. Robolectric binds services of this app
 * only (robolectric.bindRealServices, set in pom.xml), so a caller binds with an Intent of ACTION_BIND whose package
 * is the app's own.
 */
public class InAppBillingService extends Service {

    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    /** Product ids listed as bought. */
    public static final List<String> OWNED_PRODUCTS = new ArrayList<>();

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return RESULT_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus != null) {
                for (String sku : skus) {
                    // Each detail has only productId and type; the Play Store's details also carry
                    // price, title and description.
                    details.add(json("productId", sku, "type", type));
                }
            }
            Bundle answer = answer(RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            return answer(RESULT_USER_CANCELED);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // The continuation token is ignored and no INAPP_CONTINUATION_TOKEN is set, so every
            // owned product comes back in one answer.
            ArrayList<String> items = new ArrayList<>(OWNED_PRODUCTS);
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            for (String sku : items) {
                data.add(json("productId", sku, "packageName", packageName, "purchaseToken", packageName + ":" + sku));
                // Each signature is an empty string, whereas the Play Store signs each purchase's
                // data.
                signatures.add("");
            }
            Bundle answer = answer(RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static Bundle answer(int responseCode) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", responseCode);
        return answer;
    }

    private static String json(String... namesAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                object.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }
}
