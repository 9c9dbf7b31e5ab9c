// Stand-in for the Play Store's in-app billing service (com.android.vending.billing, API 3), which
// can't be had here. It answers unpaid: billing is supported, nothing is owned, and a purchase flow
// ends without payment.
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The billing service's calls, answered at once, with the store's response codes under
 * RESPONSE_CODE.
 */
public class InAppBillingService {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Answers OK for any version and type; the store's service answers that billing is
        // unavailable for an API version it does not support.
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** The owned items with their purchase data and signatures: none. */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle owned = new Bundle();
        owned.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return owned;
    }

    /** What the store's purchase screen hands back for the item: no payment was taken. */
    public Intent purchase(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return new Intent().putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ERROR);
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }
}
