// Stand-in for the Google Play in-app billing helper (IabHelper), as no billing host can be had; written from
// this app's callers. With no store to pay, a purchase flow answers "not paid" (USER_CANCELED, no purchase)
// unless a test has marked that sku paid with setPaid; the app itself has no key and no way around it.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static final Set<String> PAID_SKUS = new HashSet<>();

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context) {
        // Nothing to bind to: no billing service can be had.
    }

    /**
     * For a test's own call only (the app never calls it): marks a sku as paid (or not), so purchase flows
     * for it succeed until it is set unpaid again.
     */
    public static void setPaid(String sku, boolean paid) {
        synchronized (PAID_SKUS) {
            if (paid) {
                PAID_SKUS.add(sku);
            } else {
                PAID_SKUS.remove(sku);
            }
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        boolean paid;
        synchronized (PAID_SKUS) {
            paid = PAID_SKUS.contains(sku);
        }
        IabResult result;
        Purchase purchase;
        if (paid) {
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful: " + sku);
            purchase = new Purchase(sku);
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                    "Purchase not paid: Google Play billing can't be had here (" + sku + ")");
            purchase = null;
        }
        if (listener != null) {
            // The listener runs at once, before return; the real helper answers later, after the
            // Play purchase screen, through handleActivityResult.
            listener.onIabPurchaseFinished(result, purchase);
        }
    }
}
