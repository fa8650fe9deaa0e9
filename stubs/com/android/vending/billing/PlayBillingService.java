/*
 * Stand-in for the Google Play Store's in-app billing service (the store app's side of in-app
 * billing: product listing, purchase screen, owned items, consumption), which is not available here.
 * It is the only billing class that stands for the store. The rest, BillingHelper, BillingResult,
 * Purchase, Inventory, SkuDetails, the listener interfaces, the runnables and the verify task in
 * com.brarolor.billing, are the app's own IabHelper-style code and call this service.
 * It answers unpaid: billing is supported (setup ready), no product is listed and none is owned (an
 * empty inventory), and every purchase is refused (ITEM_UNAVAILABLE). Only a test's own call to
 * sellProduct makes it list a product and answer a purchase of it as paid; the purchase data it then
 * hands out carries an empty signature (it holds no store key), and the app still has it verified
 * by its server through flow f9051dba49.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_NOT_OWNED = 8;
    /** Extras of the purchase answer. */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static final PlayBillingService instance = new PlayBillingService();

    /** sku to product details JSON; filled only by sellProduct. */
    private final Map<String, String> products = new LinkedHashMap<>();
    /** purchase token to purchase data JSON of the owned items. */
    private final Map<String, String> owned = new LinkedHashMap<>();
    private int orders;

    private PlayBillingService() {
    }

    /**
     * Hands back the one shared instance at once and ignores the context, whereas the store's
     * in-app billing service is reached by binding to the store app, which connects
     * asynchronously.
     */
    public static PlayBillingService connect(Context context) {
        return instance;
    }

    /** Test use only: lists sku and answers its purchases as paid. */
    public static synchronized void sellProduct(String sku, String title, String price) {
        try {
            instance.products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                    .put("title", title).put("price", price).put("description", "").toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test use only: back to the unpaid answers. */
    public static synchronized void reset() {
        instance.products.clear();
        instance.owned.clear();
    }

    public int isBillingSupported(String packageName) {
        // Answers RESULT_OK for any package, whereas the store can report billing as unavailable.
        return RESULT_OK;
    }

    /** Details JSON of the listed products among skus. */
    public synchronized List<String> getSkuDetails(String packageName, List<String> skus) {
        List<String> result = new ArrayList<>();
        for (String sku : skus)
            if (products.containsKey(sku))
                result.add(products.get(sku));
        return result;
    }

    /** Purchase data JSON of the owned items; their signatures are empty. */
    public synchronized List<String> getPurchases(String packageName) {
        return new ArrayList<>(owned.values());
    }

    /**
     * The purchase screen's answer: RESPONSE_CODE, and for a paid purchase PURCHASE_DATA and
     * DATA_SIGNATURE. Only a listed product is sold; anything else is ITEM_UNAVAILABLE.
     */
    public synchronized Intent buy(String packageName, String sku, String developerPayload) {
        Intent answer = new Intent();
        if (!products.containsKey(sku))
            return answer.putExtra(RESPONSE_CODE, RESULT_ITEM_UNAVAILABLE);
        String token = packageName + ".token." + (++orders);
        try {
            String data = new JSONObject().put("orderId", "order." + orders).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
            owned.put(token, data);
            return answer.putExtra(RESPONSE_CODE, RESULT_OK).putExtra(PURCHASE_DATA, data).putExtra(DATA_SIGNATURE, "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Consumes an owned item so it can be bought again. */
    public synchronized int consumePurchase(String packageName, String token) {
        return owned.remove(token) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
