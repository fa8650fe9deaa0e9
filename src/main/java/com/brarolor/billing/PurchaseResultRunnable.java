/*
 * Captures a purchase and its result so that the manager's notifyPurchaseResult can run later as a
 * posted Runnable. It forwards both values without checking the result.
 */
package com.brarolor.billing;

/**
 * Tells the manager's purchase listener the outcome of a purchase flow, on the manager's handler.
 */
final class PurchaseResultRunnable implements Runnable {
    final BrarolorInAppPurchaseManager manager;
    final Purchase purchase;
    final BillingResult result;

    PurchaseResultRunnable(BrarolorInAppPurchaseManager manager, Purchase purchase, BillingResult result) {
        this.manager = manager;
        this.purchase = purchase;
        this.result = result;
    }

    @Override
    public void run() {
        manager.notifyPurchaseResult(purchase, result);
    }
}
