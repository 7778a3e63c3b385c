/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here.
 * A product of the store, read from its JSON as the catalogue (billing-catalogue.json) holds it.
 */
package com.android.billingclient.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class SkuDetails {
    private final JsonObject details;

    public SkuDetails(String json) {
        this.details = JsonParser.parseString(json).getAsJsonObject();
    }

    public String getSku() { return details.get("productId").getAsString(); }
    public String getType() { return details.get("type").getAsString(); }
    public String getTitle() { return details.get("title").getAsString(); }
    public String getDescription() { return details.get("description").getAsString(); }
    public String getPrice() { return details.get("price").getAsString(); }
    public long getPriceAmountMicros() { return details.get("price_amount_micros").getAsLong(); }
    public String getPriceCurrencyCode() { return details.get("price_currency_code").getAsString(); }
}
