/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here.
 * It connects and supports subscriptions, reads product details from the catalogue data file
 * billing-catalogue.json, answers with the account's purchases of each product type (by the
 * catalogue) and its history (StoreAccount: none, so the user is unpaid), and ends every billing
 * flow with the user cancelling. Listeners hear on the main thread, as with the real client.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    private static final String CATALOGUE = "/billing-catalogue.json";

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the real builder keeps it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Setup always reports OK, whereas the real client can report a failure or a lost connection
     * to the Play Store.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * A fixed answer: only subscriptions are supported, while the real client asks the Play Store.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.ERROR);
    }

    private static List<SkuDetails> catalogue() throws Exception {
        List<SkuDetails> products = new ArrayList<>();
        try (Reader reader = new InputStreamReader(BillingClient.class.getResourceAsStream(CATALOGUE), StandardCharsets.UTF_8)) {
            for (JsonElement product : JsonParser.parseReader(reader).getAsJsonArray()) products.add(new SkuDetails(product.toString()));
        }
        return products;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (SkuDetails sku : catalogue()) {
                if (params.skus.contains(sku.getSku()) && sku.getType().equals(params.type)) details.add(sku);
            }
        } catch (Exception e) {
            main.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.ERROR), null));
            return;
        }
        main.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /** The account's purchases of the products that the catalogue gives this type. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        try {
            for (SkuDetails sku : catalogue()) {
                for (Purchase purchase : StoreAccount.purchases) {
                    if (purchase.getSku().equals(sku.getSku()) && sku.getType().equals(skuType)) purchases.add(purchase);
                }
            }
        } catch (Exception e) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.ERROR), purchases);
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), purchases);
    }

    /**
     * The type is ignored and the whole history list is returned; the real client returns only
     * records of the given type.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>(StoreAccount.history);
        main.post(() -> historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records));
    }

    /** The flow opens and the user leaves it without buying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.skuDetails == null) return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        for (Purchase purchase : StoreAccount.purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledge();
                main.post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
                return;
            }
        }
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE)));
    }
}
