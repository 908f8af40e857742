/*
 * Receives billing callbacks and keeps the app's ad-free flag in step with ownership of
 * removeAdProductId, reporting each outcome to onPurchasedProductsLoaded. Both no-argument
 * callbacks recompute the flag from billingProcessor. A matching purchase sets it directly, and an
 * error re-reports it unchanged.
 */
package com.minenia.reducepicture;

import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.kuaisuyasuotupiangongju.hgf.R;
import com.o1soft.lib.base.DebugLog;

class BillingHandler implements BillingProcessor.IBillingHandler {

    final MainActivity activity;

    BillingHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b() {
        // Billing Processor is initialized
        activity.billingReady = true;
        // billingReady is set before this lookup, so code that reads it during
        // onPurchasedProductsLoaded already sees true.
        boolean isMember = activity.billingProcessor.a(MainActivity.removeAdProductId);
        activity.app.setAdFree(isMember);
        activity.onPurchasedProductsLoaded(isMember);
    }

    @Override
    public void a() {
        // Membership status is checked again
        boolean isMember = activity.billingProcessor.a(MainActivity.removeAdProductId);
        activity.app.setAdFree(isMember);
        activity.onPurchasedProductsLoaded(isMember);
    }

    @Override
    public void onProductPurchased(String s, TransactionDetails transactionDetails) {
        // Purchases of any other product id change nothing here.
        if (s.equals(MainActivity.removeAdProductId)) {
            activity.app.setAdFree(true);
            activity.onPurchasedProductsLoaded(true);
        }
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {
        DebugLog.logValue("onBillingError", i);
        Toast.makeText(activity.getApplicationContext(), R.string.BILLING_ERROR,
                Toast.LENGTH_LONG).show();
        // Passes the existing adFree value, so the error path reports the last known state without
        // a new lookup.
        activity.onPurchasedProductsLoaded(activity.app.adFree);
    }
}
