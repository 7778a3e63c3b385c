/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here.
 * A past purchase, from its JSON and signature.
 */
package com.android.billingclient.api;

import com.google.gson.JsonParser;

public class PurchaseHistoryRecord {
    private final String json;
    private final String signature;

    public PurchaseHistoryRecord(String json, String signature) {
        this.json = json;
        this.signature = signature;
    }

    public String getSku() { return JsonParser.parseString(json).getAsJsonObject().get("productId").getAsString(); }
    public String getOriginalJson() { return json; }
    public String getSignature() { return signature; }
}
