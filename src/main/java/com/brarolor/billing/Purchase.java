/*
 * Parses the store's purchase JSON for productId and purchaseToken and keeps the raw text and
 * signature unchanged for forwarding. Missing keys become empty strings through optString; only
 * malformed JSON makes the constructor throw.
 */
package com.brarolor.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: the purchase data JSON and its signature, kept as received
 * for the server's check.
 */
public class Purchase {
    final String originalJson;
    final String signature;
    final String sku;
    final String token;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        sku = o.optString("productId");
        token = o.optString("purchaseToken");
    }

    public String getSku() { return sku; }
    public String getToken() { return token; }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }

    @Override
    public String toString() {
        return "Purchase:" + originalJson;
    }
}
