/*
 * Parses one product's JSON description into sku, type, price, title and description, keeping the
 * raw JSON for toString.
 */
package com.brarolor.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	String mSku;
	String type;
    String price;
    String title;
    String description;
    String json;

    /**
     * Malformed JSON throws JSONException here. optString turns any missing key into an empty
     * string, and the sku comes from "productId".
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getPrice() { return price; }
    public String getDescription() { return description; }
    public String getSku() { return mSku; }
    public String getTitle() { return title; }
    public String getType() { return type; }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
