/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here.
 * A purchase the account holds, from its JSON.
 */
package com.android.billingclient.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

public class Purchase {
    public static class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult {
        private final BillingResult result;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult result, List<Purchase> purchases) {
            this.result = result;
            this.purchases = purchases;
        }

        public int getResponseCode() { return result.getResponseCode(); }
        public List<Purchase> getPurchasesList() { return purchases; }
    }

    private final JsonObject details;

    /**
     * Takes only the JSON, while Play Billing's constructor also takes the signature and throws a
     * checked JSONException; here Gson's parse errors are unchecked.
     */
    public Purchase(String json) {
        this.details = JsonParser.parseString(json).getAsJsonObject();
    }

    public String getSku() { return details.get("productId").getAsString(); }
    public int getPurchaseState() { return details.get("purchaseState").getAsInt(); }
    public boolean isAcknowledged() { return details.has("acknowledged") && details.get("acknowledged").getAsBoolean(); }
    public String getPurchaseToken() { return details.get("purchaseToken").getAsString(); }

    void acknowledge() { details.addProperty("acknowledged", true); }
}
