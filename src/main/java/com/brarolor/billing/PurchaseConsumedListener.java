/*
 * Receives consumeAsync's outcome, with the consumed purchase, on the main thread.
 */
package com.brarolor.billing;

/**
 * Listener told when consuming one purchase is complete.
 */
public interface PurchaseConsumedListener {
    void onConsumeFinished(Purchase purchase, BillingResult result);
}
