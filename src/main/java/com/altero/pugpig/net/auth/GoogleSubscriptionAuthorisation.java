/*
 * Grants access to subscription content through the Play Billing client and a server verification
 * endpoint. The constructor first restores the last known access state from UserDefaults. It then
 * connects the billing client and runs updateStoreStatus, which also runs again whenever the app
 * returns to the foreground. updateStoreStatus loads product details, current purchases and
 * purchase history; once history arrives, every recorded purchase is posted as a receipt to the
 * verify endpoint. The XML reply sets the message, user info, allowed issues and active flag, each
 * persisted under a key ending in the provider name, and the store results and several setters
 * send AuthorisationUpdated broadcasts.
 */
package com.altero.pugpig.net.auth;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.altero.pugpig.net.AsynchronousDownloadCompletionHandler;
import com.altero.pugpig.net.AsynchronousDownloader;
import com.altero.pugpig.net.URLRequest;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Log;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpig.util.XMLDOMParser;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class GoogleSubscriptionAuthorisation implements Authorisation, PurchasesUpdatedListener {

    /**
     * Suffix for every UserDefaults key used here; for example, the active flag is stored under
     * KGPPSubscriptionActiveGooglePlay.
     */
    private final String name = "GooglePlay";

    /**
     * Built only when the constructor receives at least one SKU; with a null or empty list it
     * stays null. isStoreAvailable, subscribe and updateStoreStatus call into it, so they rely on
     * a non-empty SKU list having been given.
     */
    private BillingClient billingClient;

    /**
     * Becomes true when billing setup finishes with OK and false on any disconnect report;
     * executeServiceRequest reads it to decide whether to reconnect before running work.
     */
    private boolean storeAvailable = false;
    /**
     * Guards updateStoreStatus against re-entry; cleared at the end of the request runnable and on
     * every disconnect report.
     */
    private boolean updatingStoreStatus = false;

    /**
     * Maps a SKU to the store's details and is filled asynchronously by queryProducts.
     * isStoreAvailable stays false until at least one entry arrives, and the title, price and
     * related lookups return null or 0 for SKUs missing here.
     */
    public Map<String, SkuDetails> availableSubscriptions = new HashMap<>();
    /**
     * Latest PURCHASED subscriptions keyed by SKU; a later purchase of the same SKU replaces the
     * earlier entry, and entries are never removed.
     */
    private Map<String, Purchase> purchases = new HashMap<>();
    /**
     * One history record per SKU ever bought; receipts() serialises this map for the server and
     * isPreviouslyOwned checks it.
     */
    private Map<String, PurchaseHistoryRecord> purchaseHistory = new HashMap<>();

    /**
     * Server-granted state, restored from UserDefaults at construction and replaced only by a
     * verify response whose state is active, inactive or suspended.
     */
    private Dictionary activeUserInfo;
    private String activeSubscriptionMessage;
    private boolean subscriptionActive;
    /**
     * Null means the server sent no issue list, in which case per-issue checks fall back to
     * subscriptionActive.
     */
    private ArrayList allowedIssues;

    public List<String> subscriptionSkus;
    /**
     * The verify_subscription address resolved against the subscription URL given to the
     * constructor; it is the target of every receipt POST.
     */
    private URL verifyEndpoint;

    /**
     * Cached state is loaded before the store connects, so access checks answer from the last
     * verify response while billing is still starting up.
     */
    public GoogleSubscriptionAuthorisation(final URL subscriptionUrl, List<String> subscriptionSkus) {
        final UserDefaults userDefaults = new UserDefaults();

        this.activeUserInfo = userDefaults.dictionaryForKey(String.format("KGPPUserInfo%s", this.name));
        this.activeSubscriptionMessage = userDefaults.stringForKey(String.format("KGPPSubscriptionMessage%s", this.name));
        this.subscriptionActive = userDefaults.boolForKey(String.format("KGPPSubscriptionActive%s", this.name));
        this.allowedIssues = userDefaults.stringsForKey(String.format("KGPPAllowedIssues%s", this.name));

        this.subscriptionSkus = subscriptionSkus;
        this.verifyEndpoint = URLUtils.URLWithString("verify_subscription", subscriptionUrl);

        // With no SKUs, no foreground receiver and no billing client are set up, and the instance
        // only reports the cached state.
        if (subscriptionSkus != null && subscriptionSkus.size() > 0) {
            final HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> receiverActions = new HashMap<>();

            // Refresh the store status whenever the app comes back to the foreground
            receiverActions.put(AppBroadcastReceiver.Action.ApplicationForegrounded, new IRunnableWith<Bundle>() {
                @Override
                public void run(Bundle args) {
                    updateStoreStatus();
                }
            });

            AppBroadcastReceiver.register(App.getContext(), receiverActions);

            // The builder registers this instance as the PurchasesUpdatedListener, so purchase
            // results arrive in onPurchasesUpdated. enablePendingPurchases allows PENDING
            // purchases, which processSubscriptions only logs.
            billingClient = BillingClient.newBuilder(App.getContext()).setListener(this).enablePendingPurchases().build();

            // The first status refresh waits for the connection, because updateStoreStatus does
            // nothing until storeAvailable is true.
            startBillingClient(new Runnable() {
                @Override
                public void run() {
                updateStoreStatus();
                }
            });
        }
    }

    /**
     * All three conditions must hold, so the store counts as unavailable until queryProducts has
     * returned details for at least one configured SKU.
     */
    public boolean isStoreAvailable() {
        return this.storeAvailable && this.canSupportSubscriptions() && this.availableSubscriptions.size() > 0;
    }

    /**
     * Persists only on a real change and, unlike the issue and user info setters, sends no
     * broadcast.
     */
    private void setSubscriptionActive(boolean newValue) {
        if (subscriptionActive != newValue) {
            subscriptionActive = newValue;
            final UserDefaults userDefaults = new UserDefaults();
            userDefaults.setBool(subscriptionActive, String.format("KGPPSubscriptionActive%s", this.name));
            userDefaults.synchronize();
        }
    }

    @Override
    public boolean hasPurchasedSubscription() {
        return subscriptionActive;
    }

    @Override
    public boolean hasPurchasedProductIdentifier(String identifier) {
        // A null list falls back to the overall flag, while a non-null list decides on its own,
        // even when empty. For example, with allowedIssues [a, b], a returns true and c returns
        // false, whatever subscriptionActive holds.
        return this.allowedIssues == null ? subscriptionActive : this.allowedIssues.contains(identifier);
    }

    public String subscriptionMessage() {
        return this.activeSubscriptionMessage;
    }

    public Dictionary userInfo() {
        return this.activeUserInfo;
    }

    private void setAllowedIssues(ArrayList newValue) {
        // Compares references, so any newly parsed list counts as a change, is rewritten and
        // broadcasts an access event carrying the list; only a null-to-null update is skipped.
        if (this.allowedIssues != newValue) {
            this.allowedIssues = newValue;
            final UserDefaults userDefaults = new UserDefaults();
            userDefaults.setObject(this.allowedIssues, String.format("KGPPAllowedIssues%s", this.name));
            userDefaults.synchronize();
            broadcastAuthorisationUpdated(ChangeType.access, null, newValue);
        }
    }

    private void setActiveSubscriptionMessage(String newValue) {
        // Compares references rather than contents, so an equal message held in a different string
        // object is still written to UserDefaults.
        if (this.activeSubscriptionMessage != newValue) {
            this.activeSubscriptionMessage = newValue;
            final UserDefaults userDefaults = new UserDefaults();
            userDefaults.setObject(this.activeSubscriptionMessage, String.format("KGPPSubscriptionMessage%s", this.name));
            userDefaults.synchronize();
        }
    }

    private void setActiveUserInfo(Dictionary newValue) {
        // Compares references in the same way as the other setters. A change is persisted and then
        // broadcast as a userinfo event carrying the underlying map, or null when user info was
        // cleared.
        if (this.activeUserInfo != newValue) {
            this.activeUserInfo = newValue;
            final UserDefaults userDefaults = new UserDefaults();
            userDefaults.setObject(this.activeUserInfo, String.format("KGPPUserInfo%s", this.name));
            userDefaults.synchronize();
            broadcastAuthorisationUpdated(ChangeType.userinfo, null, this.activeUserInfo != null ? this.activeUserInfo.map : null);
        }
    }

    /**
     * Does nothing when isStoreAvailable is false. The SKU must already be in
     * availableSubscriptions. The purchase outcome arrives later through onPurchasesUpdated, not
     * from this call.
     */
    public void subscribe(final Activity parent, final String subscriptionSku) {
        if (isStoreAvailable()) {
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    SkuDetails skuDetails = availableSubscriptions.get(subscriptionSku);
                    if (skuDetails == null) {
                        Log.log("Google Play - failed to subscibe to %s : cannot get sku details", subscriptionSku);
                        return;
                    }

                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                    // Only the launch result is checked here; a user cancel or a completed
                    // purchase is reported to the listener afterwards.
                    BillingResult params = billingClient.launchBillingFlow(parent, flowParams);
                    if (params.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.log("Google Play - failed to subscibe to %s : (%d)", subscriptionSku, params.getResponseCode());
                    }
                }
            });
        }
    }

    public boolean isPreviouslyOwned(String subscriptionSku) {
        return purchaseHistory.get(subscriptionSku) != null;
    }

    /**
     * Builds a JSON array with one object per history record: r holds the record's original JSON,
     * inserted as-is, and s holds its signature as a quoted string. For example, two records give
     * [{"r":{...},"s":"..."},{"r":{...},"s":"..."}]. With no history the result is the empty
     * string, not [].
     */
    public String receipts() {
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : this.purchaseHistory.keySet()) {
            // An empty builder means this is the first record, so it opens the array; each later
            // record is preceded by a comma.
            if (stringBuilder.length() == 0) {
                stringBuilder.append('[');
            } else {
                stringBuilder.append(',');
            }

            PurchaseHistoryRecord purchaseHistory = this.purchaseHistory.get(key);

            stringBuilder.append("{\"r\":");
            stringBuilder.append(purchaseHistory.getOriginalJson());
            stringBuilder.append(",\"s\":\"");
            stringBuilder.append(purchaseHistory.getSignature());
            stringBuilder.append("\"}");
        }

        // The closing bracket is added only when at least one record opened the array.
        if (stringBuilder.length() > 0) stringBuilder.append(']');

        return stringBuilder.toString();
    }

    public String title(String subscriptionSku) {
        SkuDetails skuDetails = this.availableSubscriptions.get(subscriptionSku);
        return skuDetails != null ? skuDetails.getTitle() : null;
    }

    public String description(String subscriptionSku) {
        SkuDetails skuDetails = this.availableSubscriptions.get(subscriptionSku);
        return skuDetails != null ? skuDetails.getDescription() : null;
    }

    public String price(String subscriptionSku) {
        SkuDetails skuDetails = this.availableSubscriptions.get(subscriptionSku);
        return skuDetails != null ? skuDetails.getPrice() : null;
    }

    /**
     * Returns the store's micro-unit amount, not a decimal price; for example, a price of 4.99
     * gives 4990000.0. A missing SKU gives 0.
     */
    public double priceValue(String subscriptionSku) {
        SkuDetails skuDetails = this.availableSubscriptions.get(subscriptionSku);
        return skuDetails != null ? skuDetails.getPriceAmountMicros() : 0f;
    }

    public String priceCurrency(String subscriptionSku) {
        SkuDetails skuDetails = this.availableSubscriptions.get(subscriptionSku);
        return skuDetails != null ? skuDetails.getPriceCurrencyCode() : null;
    }

    /**
     * Returns at once while a run is in progress. It also returns when the store is disconnected
     * or lacks subscription support, and in that case it does not try to reconnect. Products and
     * purchases are requested before history, and only a successful history query leads to the
     * receipt POST.
     */
    public void updateStoreStatus() {
        if (updatingStoreStatus) return;

        if (this.storeAvailable && this.canSupportSubscriptions()) {
            updatingStoreStatus = true;

            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    queryProducts();
                    // queryPurchases returns its result directly, so current purchases are
                    // processed before the history query is issued.
                    queryPurchases();
                    queryPurchaseHistory(new IRunnableWith<Boolean>() {
                        @Override
                        public void run(Boolean success) {
                            // Reached only after the history listener reports success, so
                            // purchaseHistory already holds the merged records when receipts()
                            // runs.
                            if (success) {
                                Log.log("Google Play - Store UpdateSubscription %s", String.format(verifyEndpoint.toString(), "???"));

                                URLRequest request = new URLRequest(verifyEndpoint, false, 30);
                                request.setHTTPMethod("POST");
                                request.setHTTPHeaderField("User-Agent", WebViewHelper.getUserAgent());
                                // Set Accept-Language header explicitly
                                if (!TextUtils.isEmpty(BoltBundle.activeBundle.localeTag)) {
                                    request.setHTTPHeaderField("Accept-Language", BoltBundle.activeBundle.localeTag);
                                }

                                Uri.Builder builder = new Uri.Builder();
                                // The receipt JSON is UTF-8 encoded, then Base64 encoded without
                                // line breaks, then form-encoded as receipt=...; Uri.Builder
                                // percent-escapes characters such as + and = in the Base64 text.
                                builder.appendQueryParameter("receipt", Base64.encodeToString(StringUtils.stringDataUsingEncoding(receipts(), "UTF-8"), Base64.NO_WRAP));

                                // defaultParams, set through setDefaultParams, is appended
                                // directly after the encoded query with no separator, so a value
                                // meant as further form fields must start with its own &.
                                request.setHTTPBody(StringUtils.stringDataUsingEncoding(builder.build().getEncodedQuery() + getDefaultParams(), "UTF-8"));

                                AsynchronousDownloader downloader = new AsynchronousDownloader();
                                downloader.initWithRequest(request, new AsynchronousDownloadCompletionHandler() {
                                    // Returns the trimmed text of each node matching the path, or
                                    // null when the query yields no node array.
                                    private ArrayList stringsFromXPath(String aXPath, XMLDOMParser parser) {
                                        final Node[] nodes = parser.nodesFromQuery(aXPath);
                                        ArrayList values = null;

                                        if (nodes != null) {
                                            values = new ArrayList();
                                            for (Node node : nodes) {
                                                values.add(node.getTextContent().trim());
                                            }
                                        }

                                        return values;
                                    }

                                    @Override
                                    public void run(URLResponse response, byte[] data, Exception error) {
                                        // Transport errors and empty bodies are only logged and
                                        // leave all cached access state unchanged.
                                        if (error != null) {
                                            Log.log("Google Play - Store UpdatedSubscription error: %s", error.getLocalizedMessage());
                                            return;
                                        }

                                        if (data == null) {
                                            Log.log("Google Play - Store UpdatedSubscription error: No data");
                                            return;
                                        }

                                        Log.log("Google Play - Store UpdatedSubscription: %s", StringUtils.stringWithData(data, "UTF-8"));

                                        XMLDOMParser parser = (XMLDOMParser) new XMLDOMParser().initWithData(data);

                                        String state = parser.stringFromQuery("/subscription/@state");
                                        String message = parser.stringFromQuery("/subscription/@message");
                                        ArrayList issues = null;
                                        Dictionary userinfo = null;

                                        // An issues element that is present but holds no issue
                                        // children gives an empty list, which denies every issue.
                                        // An absent element leaves issues null, so access falls
                                        // back to the active flag.
                                        if (parser.stringFromQuery("/subscription/issues") != null) {
                                            issues = stringsFromXPath("/subscription/issues/issue", parser);

                                            if (issues == null) {
                                                issues = new ArrayList();
                                            }
                                        }

                                        // User info is read only when a userinfo element exists;
                                        // otherwise it stays null and the stored user info is
                                        // cleared below.
                                        if (parser.stringFromQuery("/subscription/userinfo") != null) {
                                            userinfo = parser.categoriesFromQuery("/subscription/userinfo/category");
                                        }

                                        // Without a state attribute the response is treated as
                                        // unparseable and nothing is stored.
                                        if (state == null) {
                                            Log.log("Google Play - Store UpdatedSubscription error: Could not parse response");
                                            return;
                                        }

                                        List keyList = Arrays.asList(new String[]{"active", "inactive", "suspended"});
                                        // Any other state value leaves all cached state untouched.
                                        // For a known state, the message, user info and issue list
                                        // are all replaced, so fields missing from the reply
                                        // become null.
                                        if (keyList.contains(state)) {
                                            setActiveSubscriptionMessage(message);
                                            setActiveUserInfo(userinfo);
                                            setAllowedIssues(issues);

                                            // suspended is handled the same as inactive: the
                                            // subscription flag is cleared, while the allowed
                                            // issue list still applies on its own.
                                            switch (state) {
                                                case "active":
                                                    setSubscriptionActive(true);
                                                    break;
                                                case "inactive":
                                                case "suspended":
                                                    setSubscriptionActive(false);
                                                    break;
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });

                    // Cleared as soon as the runnable has issued the queries; the product, history
                    // and verify callbacks complete later, so a new update can begin before they
                    // finish.
                    updatingStoreStatus = false;
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int responseCode = result.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            processSubscriptions(true, purchases);
        } else if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            Log.log("Google Play - Store unavailable for purchase updates");
            storeAvailable = false;
            updatingStoreStatus = false;
        } else {
            Log.log("Google Play - failed to update purchases (%d)", responseCode);
        }
    }

    /**
     * Only SKUs from the configured list are considered. sendEvent is true for fresh purchase
     * callbacks and false for the queryPurchases sweep, so subscriptions found at startup do not
     * raise subscribe broadcasts. skuLog collects the accepted SKUs, separated by colons, for one
     * summary log line.
     */
    private void processSubscriptions(boolean sendEvent, List<Purchase> updatedPurchases) {
        StringBuilder skuLog = new StringBuilder();
        for (final Purchase purchase : updatedPurchases) {
            if (!subscriptionSkus.contains(purchase.getSku())) continue;

            switch (purchase.getPurchaseState()) {
                case Purchase.PurchaseState.PURCHASED:
                    if (!verifyPurchase(purchase)) {
                        Log.log("Google Play - %s purchase is invalid", purchase.getSku());
                        break;
                    }

                    purchases.put(purchase.getSku(), purchase);
                    if (skuLog.length() != 0) skuLog.append(':');
                    skuLog.append(purchase.getSku());

                    // Unacknowledged purchases are acknowledged with their token, and the
                    // asynchronous result is only logged. Already acknowledged purchases skip this
                    // step.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build();
                        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Log.log("Google Play - %s purchase was acknowledged", purchase.getSku());
                                } else {
                                    Log.log("Google Play - Failed to acknowledge purchase %s", purchase.getSku());
                                }
                            }
                        });
                    }

                    if (sendEvent) {
                        broadcastAuthorisationUpdated(ChangeType.subscribe, purchase.getSku());
                    }
                    break;
                // Pending and unspecified purchases are neither stored nor broadcast, so they
                // grant no access until a later update reports them as PURCHASED.
                case Purchase.PurchaseState.PENDING:
                    Log.log("Google Play - %s purchase is in pending state", purchase.getSku());
                    break;
                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                    Log.log("Google Play - %s purchase is in unspecified state", purchase.getSku());
                    break;
            }
        }

        Log.log("Google Play - validated skus %s", skuLog.toString());
    }

    /**
     * Fetches current subscription purchases directly and processes them without broadcasts. A
     * disconnect result marks the store unavailable and clears the update guard.
     */
    private void queryPurchases() {
        Purchase.PurchasesResult activeSubResult = this.billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (activeSubResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            processSubscriptions(false, activeSubResult.getPurchasesList());
        } else if (activeSubResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            Log.log("Google Play - Store unavailable for queryPurchases");
            storeAvailable = false;
            updatingStoreStatus = false;
        } else {
            Log.log("Google Play - failed to query purchases (%d)", activeSubResult.getResponseCode());
        }
    }

    private boolean verifyPurchase(Purchase purchase) {
        return true;
    }

    /**
     * Merges records into purchaseHistory by SKU without clearing earlier ones. The handler runs
     * with true only for a non-empty OK list and with false for any error code. An OK response
     * with an empty or null list runs no handler, so no receipt POST follows. An access broadcast
     * is sent after every response.
     */
    private void queryPurchaseHistory(final IRunnableWith<Boolean> completionHandler) {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> list) {
                int responseCode = result.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    if (list != null && !list.isEmpty()) {
                        for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                            purchaseHistory.put(purchaseHistoryRecord.getSku(), purchaseHistoryRecord);
                        }

                        Log.log("Google Play - updated purchase history: %s", purchaseHistory.keySet().toString());
                        completionHandler.run(true);
                    }
                } else {
                    Log.log("Google Play - failed to update purchase history (%d)", responseCode);
                    completionHandler.run(false);
                }

                broadcastAuthorisationUpdated(ChangeType.access, null);
            }
        });
    }

    /**
     * Requests details for all configured SKUs; results arrive asynchronously and only SKUs from
     * the list are stored. A failure or null list is ignored, leaving earlier details in place.
     */
    private void queryProducts() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(subscriptionSkus).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                    return;
                }

                for (SkuDetails skuDetails : list) {
                    String sku = skuDetails.getSku();
                    if (subscriptionSkus.contains(sku)) {
                        Log.log("Google Play - Updated details for " + sku);
                        availableSubscriptions.put(sku, skuDetails);
                    }
                }
            }
        });
    }

    /**
     * Runs the given work only after setup succeeds. Any other setup code runs nothing and leaves
     * storeAvailable unchanged. A later disconnect clears both flags.
     */
    private void startBillingClient(final Runnable runnable) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    Log.log("Google Play - Store ready");
                    storeAvailable = true;
                    runnable.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.log("Google Play - Store unavailable");
                storeAvailable = false;
                updatingStoreStatus = false;
            }
        });
    }

    /**
     * Runs the work immediately while connected; otherwise it reconnects and runs the work once
     * setup succeeds.
     */
    private void executeServiceRequest(final Runnable runnable) {
        if (storeAvailable) {
            runnable.run();
        } else {
            startBillingClient(runnable);
        }
    }

    /**
     * Asks the billing client whether subscriptions are supported on this device; only an OK code
     * counts as support.
     */
    private boolean canSupportSubscriptions() {
        int responseCode = this.billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    protected static void broadcastAuthorisationUpdated(ChangeType type, String identifier) {
        broadcastAuthorisationUpdated(type, identifier, null);
    }

    /**
     * Sends a local broadcast tagged with provider googleplay and the change type. identifier and
     * extra are added only when non-null, so receivers must treat both as optional.
     */
    protected static void broadcastAuthorisationUpdated(ChangeType type, String identifier, Serializable extra) {
        Bundle bundle = new Bundle();
        bundle.putString("provider", "googleplay");
        bundle.putSerializable("type", type);

        if (identifier != null) bundle.putString("identifier", identifier);
        if (extra != null) bundle.putSerializable("extra", extra);

        AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(App.getContext()), AppBroadcastReceiver.Action.AuthorisationUpdated, bundle);
    }

    /**
     * Extra form parameters for the verify request, held in memory only and null until
     * setDefaultParams is called.
     */
    private String defaultParams;

    public String getDefaultParams() {
        return defaultParams;
    }

    @Override
    public void setDefaultParams(String newValue) {
        defaultParams = newValue;
    }

}
