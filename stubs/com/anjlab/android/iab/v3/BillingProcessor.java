// Stand-in for anjlab's BillingProcessor (com.anjlab.android.iab.v3): there is no store, so it
// always answers unpaid. No key, setting or date changes that.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class BillingProcessor {

    /** The error purchase() reports: billing is unavailable. */
    private static final int BILLING_UNAVAILABLE = 3;

    /** The events of the billing flow. */
    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private IBillingHandler handler;

    /**
     * The handler's onBillingInitialized comes on the main thread after the constructor returns,
     * so the caller's field holds this processor by then.
     */
    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        main.post(new Runnable() {
            @Override
            public void run() {
                IBillingHandler h = BillingProcessor.this.handler;
                if (h != null)
                    h.onBillingInitialized();
            }
        });
    }

    /** Nothing is ever purchased. */
    public boolean isPurchased(String productId) {
        return false;
    }

    /** No store lists any product: null. */
    public SkuDetails getPurchaseListingDetails(String productId) {
        return null;
    }

    /** The purchase can't be made: ends in onBillingError. Returns false. */
    public boolean purchase(Activity activity, final String productId) {
        main.post(new Runnable() {
            @Override
            public void run() {
                IBillingHandler h = handler;
                if (h != null)
                    h.onBillingError(BILLING_UNAVAILABLE,
                            new IllegalStateException("No billing service for " + productId));
            }
        });
        return false;
    }

    /** No result belongs to a purchase flow. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Lets go of the handler; no further events come. */
    public void release() {
        handler = null;
    }
}
