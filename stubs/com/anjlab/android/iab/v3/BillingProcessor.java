/*
 * Stand-in for the billing library's BillingProcessor: no store is reached here. Once created it
 * reports itself initialised to its handler, owns nothing unless a test's own call marks a product
 * owned, and refuses every purchase.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingProcessor {

    /** The error code that a refused purchase reports. */
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /**
     * Billing events: b() initialised, a() purchase history restored.
     */
    public interface IBillingHandler {
        void b();

        void a();

        void onProductPurchased(String productId, TransactionDetails details);

        void onBillingError(int errorCode, Throwable error);
    }

    private final IBillingHandler handler;
    private final Set<String> owned = new HashSet<String>();

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        // As a store connection answers: later, on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BillingProcessor.this.handler.b();
            }
        });
    }

    /** Whether the product is owned. */
    public boolean a(String productId) {
        return owned.contains(productId);
    }

    /** For a test's own call only: the product counts as owned from now on. */
    public void markOwned(String productId) {
        owned.add(productId);
    }

    /** No store answers: the purchase is refused through the handler. */
    public boolean purchase(Activity activity, String productId) {
        handler.onBillingError(BILLING_RESPONSE_RESULT_ERROR, null);
        return false;
    }
}
