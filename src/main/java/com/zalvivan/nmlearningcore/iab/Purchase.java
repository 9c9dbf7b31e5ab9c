/*
 * Parses a purchase's JSON data into its SKU, developer payload and token; only code in this
 * package can construct one or read the token.
 */
package com.zalvivan.nmlearningcore.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as the billing service reports it: its JSON purchase data and signature.
 */
public class Purchase {
    private final String itemType;
    private final String sku;
    private final String developerPayload;
    private final String token;

    Purchase(String itemType, String purchaseData) throws JSONException {
        // Malformed JSON throws JSONException; a missing key gives an empty string through
        // optString, never null.
        JSONObject json = new JSONObject(purchaseData);
        this.itemType = itemType;
        this.sku = json.optString("productId");
        this.developerPayload = json.optString("developerPayload");
        this.token = json.optString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Package-private: IabHelper.consume needs the token, and callers outside the package never
     * see it.
     */
    String getToken() {
        return token;
    }
}
