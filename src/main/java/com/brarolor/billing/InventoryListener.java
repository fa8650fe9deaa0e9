/*
 * Receives queryInventoryAsync's outcome on the main thread.
 */
package com.brarolor.billing;

/**
 * Listener told when an inventory query is complete; inv is null when it failed.
 */
public interface InventoryListener {
    void onQueryInventoryFinished(BillingResult result, Inventory inv);
}
