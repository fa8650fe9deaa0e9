/*
 * Receives handleActivityResult's single outcome for the pending purchase request.
 */
package com.brarolor.billing;

/**
 * Listener told when a purchase flow ends; info is null unless the store reports the item as bought.
 */
public interface PurchaseVerifiedListener {
    void onPurchaseFinished(BillingResult result, Purchase info);
}
