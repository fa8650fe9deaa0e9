/*
 * Keeps one shared billing manager whose construction starts the helper's setup, and once setup
 * succeeds it requests details for the credit and test SKUs. Each inventory result rebuilds two
 * product arrays and consumes any owned purchases. A finished purchase is consumed, each consume
 * result goes to a verify task, and verifyPurchase runs a channel flow with the receipt and
 * signature before posting the outcome through the handler. Callbacks reach whichever
 * PurchaseListener was set last, and getProducts picks the test or real array from a shared
 * preference.
 */
package com.brarolor.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.javaandroid.ChannelApplication;
import com.pelrizo.more.channel.javaandroid.fieldviews.MainAndroid;
import com.pelrizo.more.util.java.logging.Logger;

import java.util.List;

public class BrarolorInAppPurchaseManager implements PurchaseVerifiedListener, PurchaseConsumedListener, PurchaseFailedListener, BillingSetupListener, InventoryListener {
    /**
     * Passed to launchPurchaseFlow; onActivityResult compares against it to tell whether an
     * activity result came from a purchase.
     */
    public static final int PURCHASE_REQUEST_CODE = 10012;
    //As you add products ,add them to this string identifier array.
    public final static String[] CREDIT_PRODUCT_IDS = new String[]{
            "com.brarolor.credits.5",
            "com.brarolor.credits.2.10",
            "com.brarolor.credits.20",
            "com.brarolor.credits.40"
    };
    //These are for testing the code without buying real inapps
    public final static String[] TEST_PRODUCT_IDS = new String[]{
            // purchase a test item
            "android.test.purchased",
            // cancel a test item
            "android.test.canceled",
            // refund a test item
            "android.test.refunded",
            // simulate an item that is unavailable for purchase
            "android.test.item_unavailable"
    };
    /**
     * Created lazily by getInstance and then reused, so every caller shares one helper, one
     * listener and one pair of product arrays.
     */
    static protected BrarolorInAppPurchaseManager instance;
    /**
     * A Handler built with no arguments is bound to the constructing thread's looper, so posted
     * result runnables run there unless getInstance(Activity, Handler) swaps it.
     */
    protected Handler mHandler = new Handler();
    protected BillingHelper billingHelper;
    protected PurchaseListener purchaseListener;
    /**
     * Rebuilt on each successful inventory query; getProducts reads its length, so it is expected
     * to be set before the first call.
     */
    protected PurchaseInfo[] products;
    protected PurchaseInfo[] testProducts;
    /**
     * Set only in onSetupFinished; it gates onInventoryUpdated and is what checkBillingReady
     * reports.
     */
    protected boolean billingReady;

    public enum Managed {
        MANAGED, UNMANAGED, SUBSCRIPTION
    }

    /**
     * Setup runs asynchronously, so billing is not ready when the constructor returns but only
     * after onSetupFinished reports success.
     */
    public BrarolorInAppPurchaseManager(Context context) {
        billingHelper = new BillingHelper(context, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        billingHelper.enableDebugLogging(true);
        billingHelper.startSetup(this);
    }


    /**
     * Replaces the handler on the shared instance on every call, so the most recent caller's
     * handler receives all later posted results.
     */
    public static BrarolorInAppPurchaseManager getInstance(Activity context, Handler handler) {
        BrarolorInAppPurchaseManager fact = getInstance(context);
        fact.mHandler = handler;
        return fact;
    }

    /**
     * Only the first context reaches the helper; later calls ignore their argument and return the
     * existing instance.
     */
    public static BrarolorInAppPurchaseManager getInstance(Context context) {
        if (instance == null) {

            instance = new BrarolorInAppPurchaseManager(
                    context);
        }
        return instance;

    }


    /**
     * An empty array starts a fresh inventory query, but this call still returns the current
     * array, so refreshed products show only on a later call after onQueryInventoryFinished.
     */
    public PurchaseInfo[] getProducts() {
        if (products.length == 0) {
            ArrayList skuList = new ArrayList(CREDIT_PRODUCT_IDS);
            for (int i = 0; i < TEST_PRODUCT_IDS.length; i++)
                skuList.add(TEST_PRODUCT_IDS[i]);
            billingHelper.queryInventoryAsync(true, skuList, this);
        }

        boolean debugEnabled = false;
        Activity context = null;
        // Preferences are read with an Activity; when the helper holds the channel application,
        // the activity is reached through the main form's decor view.
        if (billingHelper.getContext() instanceof ChannelApplication) {
            MainAndroid main = (MainAndroid) (((ChannelApplication) billingHelper.getContext()).getChannelInstance());
            View v = (View) main.getDecorView2();
            context = (Activity) v.getContext();
        } else
            context = (Activity) billingHelper.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        debugEnabled = prefs.getBoolean("debug.billing", false);

        // A stored true for "debug.billing" returns the test array, and that choice also drives
        // getProductMaps and getCreditsForSku.
        if (debugEnabled)
            return testProducts;
        else
            return products;


    }

    public void onActivate() {


    }

    /**
     * Queries the inventory again, so products and owned items are current; does nothing until
     * billing is ready.
     */
    public void onInventoryUpdated() {
        if (billingReady) {
            ArrayList skuList = new ArrayList(CREDIT_PRODUCT_IDS);
            for (int i = 0; i < TEST_PRODUCT_IDS.length; i++)
                skuList.add(TEST_PRODUCT_IDS[i]);
            billingHelper.queryInventoryAsync(true, skuList, this);
        }
    }

    public void clearPurchaseListener() {
        this.purchaseListener = null;

    }

    /**
     * Builds one map per entry of getProducts under fixed keys; description is always the empty
     * string.
     */
    public Sequence getProductMaps() {
        Sequence entities = new ArrayList();
        PurchaseInfo[] products = getProducts();
        for (int i = 0; i < products.length; i++) {
            Dictionary2 entity = new Hashtable();
            entity.put("name", products[i].token);
            entity.put("description", "");
            entity.put("credits", products[i].state);
            entity.put("price", products[i].developerPayload);
            entity.put("identifier", products[i].sku);
            entities.add(entity);
        }

        return entities;

    }

    public void onBillingStopped() {
        if (purchaseListener != null)
            purchaseListener.onSetupFinished();
    }

    /**
     * Also notifies the listener, if one is set, before returning the flag.
     */
    public boolean checkBillingReady() {
        notifyBillingReady(billingReady);
        return billingReady;
    }


    @Override
    public void onConsumeFinished(Purchase purchase, BillingResult result) {
        // The consumed purchase and its consume result are handed to a PurchaseVerifyTask.
        new PurchaseVerifyTask(this, purchase, result).execute("");

    }

    @Override
    public void onSetupFinished(BillingResult result) {
        // On success the flag is set first and one query covers all eight credit and test SKUs; on
        // failure the flag is cleared and nothing is queried.
        if (result.isSuccess()) {
            billingReady = true;
            ArrayList skuList = new ArrayList(CREDIT_PRODUCT_IDS);
            for (int i = 0; i < TEST_PRODUCT_IDS.length; i++)
                skuList.add(TEST_PRODUCT_IDS[i]);

            billingHelper.queryInventoryAsync(true, skuList, this);
        } else {
            billingReady = false;

        }
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase info) {
        if (result.isSuccess()) {
            // Only a successful purchase is consumed, but the result runnable is posted for
            // failures too, so the listener hears every outcome.
            billingHelper.consumeAsync(info, this);
        }
        mHandler.post(new PurchaseResultRunnable(this, info, result));
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
        if (result.isSuccess()) {


            ArrayList prods = new ArrayList();
            for (int i = 0; i < CREDIT_PRODUCT_IDS.length; i++) {
                SkuDetails skd = inv.getSkuDetails(CREDIT_PRODUCT_IDS[i]);
                if (skd != null) {
                    // Credits come from the SKU suffix: "com.brarolor.credits.2.10" drops "2." and
                    // the prefix, leaving 10; "com.brarolor.credits.5" gives 5. A new ID that does
                    // not reduce to an integer throws NumberFormatException.
                    int credits = Integer.parseInt(CREDIT_PRODUCT_IDS[i].replace("2.", "").replace("com.brarolor.credits.", ""));
                    PurchaseInfo info
                            = new PurchaseInfo(skd.getSku(), skd.getTitle(), skd.getPrice(), Managed.MANAGED, credits);
                    prods.add(info);
                }
            }
            // SKUs with no details are skipped, so the array can be shorter than
            // CREDIT_PRODUCT_IDS and its order follows that list.
            products = new PurchaseInfo[prods.count()];
            for (int i = 0; i < prods.count(); i++)
                products[i] = (PurchaseInfo) prods.get(i);
            /**These section defines the test products**/
            prods = new ArrayList();
            for (int i = 0; i < TEST_PRODUCT_IDS.length; i++) {
                SkuDetails skd = inv.getSkuDetails(TEST_PRODUCT_IDS[i]);
                if (skd != null) {
                    // The i-th test SKU takes its credits from the i-th credit ID, which holds
                    // only while both arrays have four entries; "android.test.purchased" gets 5
                    // and the title "5 credits", "android.test.canceled" gets 10.
                    int credits = Integer.parseInt(CREDIT_PRODUCT_IDS[i].replace("2.", "").replace("com.brarolor.credits.", ""));
                    PurchaseInfo info
                            = new PurchaseInfo(skd.getSku(), credits + " credits", skd.getPrice(), Managed.MANAGED, credits);
                    prods.add(info);
                }
            }
            testProducts = new PurchaseInfo[prods.count()];
            for (int i = 0; i < prods.count(); i++)
                testProducts[i] = (PurchaseInfo) prods.get(i);

            // Owned purchases are consumed together; onConsumeMultiFinished in this class does
            // nothing with the returned lists.
            if (inv.getAllOwnedSkus().size() > 0) {
                billingHelper.consumeMultipleAsync(inv.getAllPurchases(), this);
            }
        }

    }


    /**
     * This is where the purchase listener is configured
     *
     * @param pl
     */
    public void setPurchaseListener(PurchaseListener pl) {
        purchaseListener = pl;

    }


    /**
     * The listener is stored before launching so callbacks for this purchase reach it; an
     * IllegalStateException from the helper is logged and no purchase flow starts.
     */
    public void purchaseProduct(String identifier, Activity activity, PurchaseListener listener) {
        this.setPurchaseListener(listener);
        try {
            this.billingHelper.launchPurchaseFlow(activity, identifier, PURCHASE_REQUEST_CODE, this, "Product : " + identifier);

        } catch (IllegalStateException e) {
            Logger.error(new Logger(), " purchaseProductWithIdentifier", e);
        }

    }

    void verifyPurchase(Purchase info, BillingResult result) {
        if (result.isSuccess()) {

            // A fresh main form of the channel runs the verification flow, fed with the
            // transaction type, the purchase's original JSON and its signature.
            KernelChannel prog = ((ChannelApplication) billingHelper.getContext().getApplicationContext()).getChannelInstance().createMainForm();
            prog.setFlowCode("f9051dba49");
            prog.setVariable("transactionType", "googlePlayStore");
            String transactionReceipt = info.getOriginalJson();
            String transactionSignature = info.getSignature();

            prog.setVariable("transactionReceipt", transactionReceipt);
            prog.setVariable("transactionSignature", transactionSignature);
            prog.run(false);
            // Run with false; on an error the message is shown, the pending action is still set
            // from the flow's "action" value and request data, and the result becomes
            // VERIFICATION_FAILED carrying that message.
            if (prog.getErrorMessage() != null)
                //show the error message
                ((ChannelApplication) billingHelper.getContext().getApplicationContext()).getChannelInstance().showErrorKey(prog.getErrorMessage());
            ((ChannelApplication) billingHelper.getContext().getApplicationContext()).getChannelInstance().setPendingAction(prog.getStringValue("action"), prog.getRequestData());
            if (prog.getErrorMessage() != null)
                result = new BillingResult(BillingHelper.VERIFICATION_FAILED, prog.getErrorMessage());
        }

        // Posted whether or not verification ran, so an unsuccessful incoming result is passed on
        // unchanged.
        mHandler.post(new PurchaseFinishRunnable(this, result, info));

    }


    public void notifyCreditsGranted(final Purchase purchase) {
        // Looked up through getCreditsForSku, so a SKU absent from the current array gives -1.
        final int creditsGranted = getCreditsForSku(purchase.getSku());
        if (purchaseListener != null)
            purchaseListener.onPurchaseFailed(purchase, creditsGranted);


    }

    public void notifyPurchaseResult(Purchase inf, BillingResult res) {

        if (purchaseListener != null)
            purchaseListener.onPurchaseFinished(inf, res);

    }

    @Override
    public void onConsumeMultiFinished(List list, List list1) {


    }

    /**
     * Notifies the purchase listener whether billing is ready.
     *
     * @param value
     */
    public void notifyBillingReady(final boolean value) {
        if (purchaseListener != null)
            purchaseListener.onBillingSupported(value);

    }

    /**
     * Searches whatever getProducts returns, so the answer depends on the debug preference; the
     * first matching entry's state field is returned, or -1 when none matches.
     */
    public int getCreditsForSku(final String sku) {
        PurchaseInfo[] products = this.getProducts();
        for (int i = 0; i < products.length; i++) {
            if (products[i].sku.equals(sku))
                return products[i].state;
        }

        return -1;
    }

    /**
     * Every result is forwarded to the helper whatever its code; the return value only says
     * whether the code was PURCHASE_REQUEST_CODE.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        billingHelper.handleActivityResult(requestCode, resultCode, data);
        if (requestCode == PURCHASE_REQUEST_CODE)
            return true;
        else return false;
    }

}
