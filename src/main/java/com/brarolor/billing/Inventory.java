/*
 * Holds an inventory query's results in two insertion-ordered maps keyed by SKU, where a second
 * entry for the same SKU replaces the first. The getters return new lists, so changes a caller
 * makes never reach the maps.
 */
package com.brarolor.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Product details and owned purchases found by an inventory query, by SKU.
 */
public class Inventory {
    final Map<String, SkuDetails> skuMap = new LinkedHashMap<>();
    final Map<String, Purchase> purchaseMap = new LinkedHashMap<>();

    /** Null when the SKU was not queried or the store does not list it. */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    /**
     * Owned SKUs come back in the order their purchases were added.
     */
    public List<String> getAllOwnedSkus() {
        return new ArrayList<>(purchaseMap.keySet());
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchaseMap.values());
    }

    void addSkuDetails(SkuDetails d) {
        skuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }
}
