/*
 * Wraps the store's billing service for the app and keeps at most one pending purchase. startSetup
 * must run first: it keeps the service only when billing is supported. Every later public
 * operation checks for the service through checkSetupDone, which throws when setup failed or never
 * ran. Inventory queries and consumes each start a new thread, call the store there, and post the
 * outcome through handler, so their listeners always run on the main thread. launchPurchaseFlow
 * records a purchase, and handleActivityResult answers it once, clearing the pending listener
 * before calling it.
 */
package com.brarolor.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.PlayBillingService;
import com.pelrizo.java.util.Sequence;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's side of Google Play in-app billing: connects to the store's billing service, queries
 * the inventory, runs purchases and consumes them. Async results reach the listeners on the main
 * thread. Purchases are not checked against the public key here: the manager sends the receipt and
 * its signature to the server (flow f9051dba49).
 */
public class BillingHelper {
    /** Response of a reply the helper could not read. */
    public static final int BAD_RESPONSE = -1002;
    /** Response of a purchase the server's verification refused. */
    public static final int VERIFICATION_FAILED = -1003;
    /** Response of a purchase cancelled on the purchase screen. */
    public static final int USER_CANCELED = 1;
    static final String TAG = "BillingHelper";

    /**
     * Its package name identifies the app in every store call below.
     */
    final Context context;
    /**
     * Bound to the main looper, so runnables posted from the worker threads run on the main
     * thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until startSetup gets RESULT_OK, and set back to null on any other response;
     * checkSetupDone tests only this field.
     */
    PlayBillingService service;
    boolean debugLogging;
    /**
     * The code handleActivityResult compares against. It keeps its value after a purchase ends;
     * the cleared listener is what marks that no purchase is pending.
     */
    int purchaseRequestCode;
    PurchaseVerifiedListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Writes to the Android log under TAG only after enableDebugLogging(true); the worker threads
     * call it too.
     */
    void logDebug(String msg) {
        if (debugLogging)
            Log.d(TAG, msg);
    }

    /** Connects to the billing service and tells the listener whether billing is supported. */
    public void startSetup(BillingSetupListener listener) {
        // Connecting and the support check run on the calling thread, and the listener is called
        // before startSetup returns.
        service = PlayBillingService.connect(context);
        int response = service.isBillingSupported(context.getPackageName());
        // With the service dropped on failure, later operations throw in checkSetupDone instead of
        // calling an unsupported service.
        if (response != PlayBillingService.RESULT_OK)
            service = null;
        logDebug("Billing setup, response " + response);
        listener.onSetupFinished(new BillingResult(response, service != null ? "Setup successful." : "Billing is not supported."));
    }

    /**
     * The async methods call this on the caller's thread before starting a worker, so the
     * IllegalStateException reaches the caller and no thread is started.
     */
    void checkSetupDone(String operation) {
        if (service == null)
            throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
    }

    /** Owned purchases and, when querySkuDetails is set, the details of moreSkus and the owned SKUs. */
    Inventory queryInventory(boolean querySkuDetails, Sequence moreSkus) throws IabException {
        Inventory inv = new Inventory();
        try {
            // Owned purchases get an empty signature here; only handleActivityResult builds a
            // Purchase with the store's signature.
            for (String data : service.getPurchases(context.getPackageName()))
                inv.addPurchase(new Purchase(data, ""));
            if (querySkuDetails) {
                // The list is a copy, so adding to it leaves the inventory alone. A SKU already in
                // the list is not added twice: owned [a] with moreSkus [a, b] queries [a, b], and
                // a null moreSkus queries the owned SKUs only.
                List<String> skus = inv.getAllOwnedSkus();
                for (int i = 0; moreSkus != null && i < moreSkus.count(); i++)
                    if (!skus.contains(moreSkus.get(i)))
                        skus.add((String) moreSkus.get(i));
                for (String details : service.getSkuDetails(context.getPackageName(), skus))
                    inv.addSkuDetails(new SkuDetails(details));
            }
        } catch (JSONException e) {
            // One unreadable entry fails the whole query with BAD_RESPONSE; no partial inventory
            // is returned.
            throw new IabException(BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inv;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final Sequence moreSkus, final InventoryListener listener) {
        checkSetupDone("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as success and is replaced only by the exception's result, in which case
                // inv stays null.
                BillingResult result = new BillingResult(PlayBillingService.RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(querySkuDetails, moreSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                // Copied into finals so the posted runnable can capture them.
                final BillingResult res = result;
                final Inventory inventory = inv;
                logDebug("Inventory query: " + res);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(res, inventory);
                    }
                });
            }
        }).start();
    }

    BillingResult consume(Purchase purchase) {
        // Purchase reads the token with optString, so a missing purchaseToken arrives here as an
        // empty string and is refused before the store is called.
        String token = purchase.getToken();
        if (token == null || token.length() == 0)
            return new BillingResult(BAD_RESPONSE, "Purchase has no token: " + purchase.getSku());
        // The store's response code is passed through unchanged; only the message depends on
        // whether it is RESULT_OK.
        int response = service.consumePurchase(context.getPackageName(), token);
        return new BillingResult(response, (response == PlayBillingService.RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
    }

    public void consumeAsync(final Purchase purchase, final PurchaseConsumedListener listener) {
        checkSetupDone("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BillingResult result = consume(purchase);
                logDebug("Consume: " + result);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /**
     * All purchases are consumed in list order on one worker thread, and a failed one does not
     * stop the rest, so results holds one entry per purchase at the same index. Every element must
     * be a Purchase, or the cast throws on the worker and no callback is posted.
     */
    public void consumeMultipleAsync(final List purchases, final PurchaseFailedListener listener) {
        checkSetupDone("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<BillingResult> results = new ArrayList<>();
                for (Object purchase : purchases)
                    results.add(consume((Purchase) purchase));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeMultiFinished(purchases, results);
                    }
                });
            }
        }).start();
    }

    /**
     * Buys sku. The store answers with the purchase screen's result, which goes through
     * handleActivityResult to the listener.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseVerifiedListener listener, String payload) {
        checkSetupDone("launchPurchaseFlow");
        // Both are stored before the buy call, because the handleActivityResult call below matches
        // against them.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        logDebug("Purchase of " + sku);
        // The store's answer is handled at once as RESULT_OK, so the listener runs on the caller's
        // thread before launchPurchaseFlow returns.
        Intent answer = service.buy(context.getPackageName(), sku, payload);
        handleActivityResult(requestCode, Activity.RESULT_OK, answer);
    }

    /** Handles the result of a purchase flow; false when requestCode is not the pending purchase's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-matching code leaves all state unchanged, so every activity result can be passed
        // through here and only the pending purchase's is taken.
        if (requestCode != purchaseRequestCode || purchaseListener == null)
            return false;
        PurchaseVerifiedListener listener = purchaseListener;
        // Cleared before the listener is called, so a second delivery for the same request returns
        // false and the listener hears exactly once.
        purchaseListener = null;
        // A null intent counts as BAD_RESPONSE, and an intent without a response code counts as
        // RESULT_OK.
        int response = data == null ? BAD_RESPONSE : data.getIntExtra(PlayBillingService.RESPONSE_CODE, PlayBillingService.RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra(PlayBillingService.PURCHASE_DATA);
        // Leaving the purchase screen wins over the response extra: it is reported as
        // USER_CANCELED with no purchase.
        if (resultCode != Activity.RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(USER_CANCELED, "Purchase canceled."), null);
        } else if (response != PlayBillingService.RESULT_OK || purchaseData == null) {
            // A store success without purchase data becomes BAD_RESPONSE, while a store error
            // keeps its own code. For example, response 0 with no data gives -1002, and response 7
            // gives 7.
            listener.onPurchaseFinished(new BillingResult(response == PlayBillingService.RESULT_OK ? BAD_RESPONSE : response, "Purchase failed."), null);
        } else {
            try {
                // A missing signature extra leaves the purchase's signature null.
                Purchase purchase = new Purchase(purchaseData, data.getStringExtra(PlayBillingService.DATA_SIGNATURE));
                listener.onPurchaseFinished(new BillingResult(response, "Purchase successful."), purchase);
            } catch (JSONException e) {
                // Malformed purchase JSON still ends the flow, with BAD_RESPONSE and no purchase.
                listener.onPurchaseFinished(new BillingResult(BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }
}
