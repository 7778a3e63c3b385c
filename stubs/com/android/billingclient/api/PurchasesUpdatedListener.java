/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here.
 * The listener that hears of purchases made or cancelled.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
