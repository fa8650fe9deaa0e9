/*
 * Passes its stored purchase and result to the manager's verifyPurchase on an AsyncTask background
 * thread. The task yields no value, so any outcome travels only through what verifyPurchase does.
 */
package com.brarolor.billing;

import android.os.AsyncTask;

/**
 * Runs the manager's purchase verification (the server flow) off the main thread.
 */
final class PurchaseVerifyTask extends AsyncTask<String, Void, Void> {
    final BrarolorInAppPurchaseManager manager;
    final Purchase purchase;
    final BillingResult result;

    PurchaseVerifyTask(BrarolorInAppPurchaseManager manager, Purchase purchase, BillingResult result) {
        this.manager = manager;
        this.purchase = purchase;
        this.result = result;
    }

    @Override
    protected Void doInBackground(String... params) {
        manager.verifyPurchase(purchase, result);
        return null;
    }
}
