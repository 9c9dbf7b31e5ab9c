/*
 * startSetup creates the service object, and every later call uses that object directly, so setup
 * must come first. queryInventoryAsync, launchPurchaseFlow and consumeAsync each claim the single
 * asyncOperation flag, post their work to the handler, and release the flag just before calling
 * their listener. A purchase comes back through handleActivityResult, which also takes results the
 * caller's activity forwards. Both the inventory and the purchase path accept only purchases that
 * verifiedPurchase passes. consume is the synchronous step that consumeAsync wraps, and dispose
 * drops queued work.
 */
package com.zalvivan.nmlearningcore.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * In-app billing (API 3) through the Play Store's billing service: setup, the owned purchases, the
 * purchase flow and consumption. A purchase counts only when its signature verifies against the
 * app's public key. One asynchronous operation runs at a time; results arrive on the main thread.
 */
public class IabHelper {
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * The store's success code; the helper's own failures use negative codes from -1001 down,
     * which getResponseDescription maps separately.
     */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_USER_CANCELLED = -1005;

    private final Context context;
    private final String publicKey;
    /**
     * Every posted step, and so every listener, runs through this handler; dispose clears whatever
     * is still queued on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InAppBillingService service;
    /**
     * Name of the operation in progress, or null when idle; each operation clears it just before
     * calling its listener, so that listener may start the next operation.
     */
    private String asyncOperation;
    /**
     * Request code and listener of the pending purchase; handleActivityResult acts only while the
     * listener is set.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // Only the application context is kept, so the helper does not hold on to the caller's
        // activity.
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setup does not claim the async flag, so it can overlap other operations; the support
        // check itself runs later on the main thread.
        service = new InAppBillingService();
        handler.post(new Runnable() {
            public void run() {
                int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                listener.onSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "Error checking for billing v3 support."));
            }
        });
    }

    public void queryInventoryAsync(final OnQueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Throws at once if another operation is pending, before anything is posted.
        flagStartAsync("refresh inventory");
        handler.post(new Runnable() {
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result = queryPurchases(inventory);
                asyncOperation = null;
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    private IabResult queryPurchases(Inventory inventory) {
        Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = owned.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Error refreshing inventory (querying owned items).");
        }
        List<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // Purchases and signatures are paired by index. The first purchase that fails verification
        // ends the query with IABHELPER_VERIFICATION_FAILED, and the purchases added before it
        // stay in the inventory the listener receives.
        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = verifiedPurchase(purchases.get(i), signatures.get(i));
            if (purchase == null) {
                return new IabResult(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (querying owned items).");
            }
            inventory.addPurchase(purchase);
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * The store's purchase screen answers like an activity result for the request code, which
     * handleActivityResult takes.
     */
    public void launchPurchaseFlow(Activity activity, String sku, final int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // The purchase request itself runs synchronously on the caller's thread; only the handling
        // of its answer is posted.
        flagStartAsync("launchPurchaseFlow");
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        final Intent answer = service.purchase(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        handler.post(new Runnable() {
            public void run() {
                // The service's Intent is fed back as a successful activity result, so it goes
                // through the same handling a real screen result would.
                handleActivityResult(requestCode, Activity.RESULT_OK, answer);
            }
        });
    }

    /**
     * @return whether the result was the purchase flow's; other results are left to the caller.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Not handled: a foreign request code, or a result that arrives after the pending purchase
        // was already handled or disposed.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        asyncOperation = null;
        // A missing intent becomes IABHELPER_BAD_RESPONSE, while an intent without RESPONSE_CODE
        // counts as success.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        // Three outcomes: success, with a verified purchase or a verification failure; RESULT_OK
        // with a store error, so code 7 gives "Problem purchasing item." with response 7; and any
        // other result code, reported as a user cancel whatever the response.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            Purchase purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
            listener.onPurchaseFinished(purchase == null
                    ? new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.")
                    : new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else {
            listener.onPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
        return true;
    }

    public void consume(Purchase purchase) throws IabException {
        int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error consuming sku " + purchase.getSku());
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        handler.post(new Runnable() {
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                try {
                    consume(purchase);
                } catch (IabException e) {
                    result = e.getResult();
                }
                asyncOperation = null;
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void dispose() {
        // Drops every queued runnable, so listeners of operations posted but not yet run are never
        // called.
        handler.removeCallbacksAndMessages(null);
        service = null;
        purchaseListener = null;
    }

    /**
     * "code:description" for the store's response codes and the helper's own negative ones.
     */
    public static String getResponseDescription(int code) {
        String[] store = "0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned".split("/");
        String[] helper = "0:OK/-1001:Remote exception during initialization/-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled".split("/");
        // Helper codes are indexed by their distance below -1000: -1003 gives -1000 - (-1003) = 3,
        // so helper[3], "-1003:Purchase signature verification failed". -1010 gives 10, past the
        // end of the array, and falls through to the store check.
        if (code <= -1000 && -1000 - code < helper.length) {
            return helper[-1000 - code];
        }
        // Store codes index the array directly, 7 giving "7:Item Already Owned"; anything else,
        // such as 42 or -5, becomes "42:Unknown" or "-5:Unknown".
        return code >= 0 && code < store.length ? store[code] : code + ":Unknown";
    }

    /** The purchase, if its data is signed with the app's key; else null. */
    private Purchase verifiedPurchase(String purchaseData, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            // Checks an RSA signature over a SHA-1 digest of the data's bytes, using the key
            // decoded from its Base64 X.509 form on every call.
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            verifier.update(purchaseData.getBytes());
            // Only a verified purchase is parsed, so signed data that is not valid JSON also ends
            // as null, through the JSONException.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT)) ? new Purchase(ITEM_TYPE_INAPP, purchaseData) : null;
        } catch (GeneralSecurityException | IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    public interface OnIabSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface OnQueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
