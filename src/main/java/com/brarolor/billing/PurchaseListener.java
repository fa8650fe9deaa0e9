/*
 * Callbacks for billing setup, a finished or failed purchase, and whether billing is supported.
 */
package com.brarolor.billing;

public interface PurchaseListener {
    void onSetupFinished();
    public void onPurchaseFinished(Purchase purchase, BillingResult result);
    void onPurchaseFailed(Purchase purchase, int response);
    void onBillingSupported(boolean supported);
    
}
