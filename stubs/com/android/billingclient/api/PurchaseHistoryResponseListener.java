/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here.
 * Hears the purchase history.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> records);
}
