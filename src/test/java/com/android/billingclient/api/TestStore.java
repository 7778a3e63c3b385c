package com.android.billingclient.api;

/**
 * Test-only access to the billing stand-in's account: gives it purchases and history.
 */
public class TestStore {
    public static void clear() {
        StoreAccount.purchases.clear();
        StoreAccount.history.clear();
    }

    public static Purchase addPurchase(String sku, String token) {
        // Each purchase starts unacknowledged, so acknowledgePurchase with the same token can mark
        // it.
        Purchase purchase = new Purchase(String.format("{\"productId\":\"%s\",\"purchaseState\":1,\"purchaseToken\":\"%s\",\"acknowledged\":false}", sku, token));
        StoreAccount.purchases.add(purchase);
        return purchase;
    }

    public static void addHistory(String sku, String token) {
        // The signature is made from the token, for example "sig-t1" for token "t1".
        StoreAccount.history.add(new PurchaseHistoryRecord(String.format("{\"productId\":\"%s\",\"purchaseToken\":\"%s\"}", sku, token), "sig-" + token));
    }
}
