/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here.
 * Hears the product details asked for.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details);
}
