/*
 * Callback for startSetup, called once before startSetup returns.
 */
package com.brarolor.billing;

/**
 * Listener told when setup of the billing helper is complete.
 */
public interface BillingSetupListener {
    void onSetupFinished(BillingResult result);
}
