/*
 * Receives consumeMultipleAsync's outcome on the main thread; results.get(i) belongs to
 * purchases.get(i).
 */
package com.brarolor.billing;

import java.util.List;

/**
 * Listener told when consuming several purchases is complete; results holds one BillingResult per purchase.
 */
public interface PurchaseFailedListener {
    void onConsumeMultiFinished(List purchases, List results);
}
