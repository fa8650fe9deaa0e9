/*
 * Carries a purchase and its final result into the manager, so the choice between granting credits
 * and reporting failure happens wherever the runnable is posted. Only a result with response 0
 * grants credits; every other code, including USER_CANCELED, is reported as the purchase result.
 */
package com.brarolor.billing;

/**
 * Ends a purchase after its verification: the listener hears of the granted credits when the
 * consume and the server's verification succeeded, of the failed result otherwise.
 */
final class PurchaseFinishRunnable implements Runnable {
    final BrarolorInAppPurchaseManager manager;
    final BillingResult result;
    final Purchase purchase;

    PurchaseFinishRunnable(BrarolorInAppPurchaseManager manager, BillingResult result, Purchase purchase) {
        this.manager = manager;
        this.result = result;
        this.purchase = purchase;
    }

    @Override
    public void run() {
        if (result.isSuccess())
            manager.notifyCreditsGranted(purchase);
        else
            manager.notifyPurchaseResult(purchase, result);
    }
}
