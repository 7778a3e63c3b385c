/*
 * Robolectric tests of the Google subscription auth, driven by a fake store (TestStore) and a
 * MockWebServer that answers the verify requests. setUp points the config's subscriptionUrl at the
 * server and collects every AuthorisationUpdated broadcast into updates; start() then builds the
 * auth from the config and idles the app. Store history or purchases are seeded before start() so
 * the first status update sees them, and each server answer is queued and awaited through
 * answered(), which watches the app log instead of a callback. tearDown empties TestStore and
 * stops the server.
 */
package com.altero.pugpig.net.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.TestApp;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.net.auth.Auth;
import com.altero.pugpigbolt.util.IRunnableWith;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class GoogleSubscriptionAuthorisationTest {
    /**
     * The product id used for the catalogue, the history and the purchases.
     */
    private static final String MONTHLY = "com.altero.pugpigbolt.monthly";
    /**
     * A verification answer with state "active", a message, one issue and one userinfo category;
     * the tests read each of these back from the auth.
     */
    private static final String ACTIVE = "<subscription state=\"active\" message=\"Welcome back\"><issues><issue>issue-1</issue></issues>"
            + "<userinfo><category name=\"tier\">gold</category></userinfo></subscription>";

    private final MockWebServer server = new MockWebServer();
    /**
     * Bundles from each AuthorisationUpdated broadcast, in the order received.
     */
    private final List<Bundle> updates = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Done before any auth is built from the config, so verify requests land on the mock
        // server; the tests expect them at /sub/verify_subscription.
        App.getConfig().subscriptionUrl = server.url("/sub/").toString();
        HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> actions = new HashMap<>();
        actions.put(AppBroadcastReceiver.Action.AuthorisationUpdated, updates::add);
        AppBroadcastReceiver.register(App.getContext(), actions);
    }

    @After
    public void tearDown() throws Exception {
        // Clears what a test seeded so the next test's store starts empty.
        TestStore.clear();
        server.shutdown();
    }

    /** The app's auth as it is built from the config, once the store has answered. */
    private GoogleSubscriptionAuthorisation start() {
        GoogleSubscriptionAuthorisation subscription = new Auth(App.getConfig()).getGoogleSubscription();
        TestApp.idle();
        return subscription;
    }

    /**
     * Running total of answers handed out in this test, matched against the running total of
     * answer lines in the log.
     */
    private int answers = 0;

    private static int count(String text) {
        String log = App.getLog().getAsString();
        // Counts occurrences by splitting: "aXbX" split on "X" with limit -1 keeps the trailing
        // empty part, giving 3 parts and so 2 occurrences; quote() makes the text match literally.
        return log == null ? 0 : log.split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    private static boolean logged(String text, int times) {
        return count(text) >= times;
    }

    /** Waits until the store status update has handled the server's answer. */
    private RecordedRequest answered(MockResponse answer) throws Exception {
        server.enqueue(answer);
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        // Incremented before waiting, so each call waits for one more logged answer than the
        // previous one, e.g. the second call waits for a total of 2 lines.
        int expected = ++answers;
        // Each answer logs either its data or its HTTP error once.
        TestApp.idleUntil(() -> count("Store UpdatedSubscription: ") + count("Store UpdatedSubscription error: HTTP") >= expected);
        return request;
    }

    private RecordedRequest verified(String answer) throws Exception {
        return answered(new MockResponse().setBody(answer));
    }

    @Test
    public void firstStartIsUnpaidWithTheCatalogueDetails() {
        GoogleSubscriptionAuthorisation subscription = start();
        assertFalse(subscription.hasPurchasedSubscription());
        assertTrue(subscription.isStoreAvailable());
        assertEquals("Monthly subscription", subscription.title(MONTHLY));
        assertEquals("Every story, every day", subscription.description(MONTHLY));
        assertEquals("£4.99", subscription.price(MONTHLY));
        assertEquals(4990000, subscription.priceValue(MONTHLY), 0);
        assertEquals("GBP", subscription.priceCurrency(MONTHLY));
        assertEquals("", subscription.receipts());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void subscribeEndsCancelledAndUnpaid() throws Exception {
        GoogleSubscriptionAuthorisation subscription = start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        subscription.subscribe(activity, MONTHLY);
        TestApp.idleUntil(() -> logged("failed to update purchases (1)", 1));
        assertTrue(logged("failed to update purchases (1)", 1));
        assertFalse(logged("failed to subscibe", 1));
        assertFalse(subscription.hasPurchasedSubscription());
    }

    @Test
    public void historyIsVerifiedAndTheAnswerKept() throws Exception {
        // Seeded before start() so the first status update finds the token and posts a verify
        // request.
        TestStore.addHistory(MONTHLY, "token-1");
        GoogleSubscriptionAuthorisation subscription = start();
        RecordedRequest request = verified(ACTIVE);
        assertEquals("/sub/verify_subscription", request.getPath());
        assertEquals("POST", request.getMethod());
        assertTrue(request.getHeader("User-Agent").startsWith("Bolt-News/2.10"));
        assertTrue(request.getHeader("Accept-Language").length() > 0);
        String body = request.getBody().readUtf8();
        // The body is form-encoded as receipt=<value>; URL-decoding then Base64-decoding the value
        // must give back exactly receipts(), a JSON array whose first entry holds the purchase
        // under "r".
        String receipt = URLDecoder.decode(body.substring("receipt=".length()), "UTF-8");
        assertEquals(subscription.receipts(), new String(Base64.decode(receipt, Base64.NO_WRAP), StandardCharsets.UTF_8));
        assertTrue(subscription.receipts().startsWith("[{\"r\":{\"productId\":\"" + MONTHLY));
        assertTrue(subscription.isPreviouslyOwned(MONTHLY));

        assertTrue(subscription.hasPurchasedSubscription());
        assertTrue(subscription.hasPurchasedProductIdentifier("issue-1"));
        assertFalse(subscription.hasPurchasedProductIdentifier("issue-2"));
        assertEquals("Welcome back", subscription.subscriptionMessage());
        assertEquals("gold", subscription.userInfo().map.get("tier"));
        // The change type is an enum, so identity comparison is enough.
        assertTrue(updates.stream().anyMatch(b -> b.get("type") == ChangeType.userinfo));

        // A fresh instance built straight from the URL reports the same state without any request,
        // so the first instance's verified answer is kept and read back on construction.
        GoogleSubscriptionAuthorisation restored = new GoogleSubscriptionAuthorisation(new java.net.URL(server.url("/sub/").toString()), new ArrayList<>());
        assertTrue(restored.hasPurchasedSubscription());
        assertEquals("Welcome back", restored.subscriptionMessage());
        assertEquals("gold", restored.userInfo().map.get("tier"));
        assertTrue(restored.hasPurchasedProductIdentifier("issue-1"));
    }

    @Test
    public void inactiveAndUnusableAnswers() throws Exception {
        TestStore.addHistory(MONTHLY, "token-1");
        GoogleSubscriptionAuthorisation subscription = start();
        verified(ACTIVE);
        assertTrue(subscription.hasPurchasedSubscription());

        MockResponse[] unusable = {new MockResponse().setBody("<subscription message=\"no state\"/>"),
                new MockResponse().setResponseCode(500).setBody(ACTIVE.replace("active", "inactive"))};
        for (MockResponse answer : unusable) {
            // idle() lets the store query run and post the verify request that answered() then
            // takes.
            subscription.updateStoreStatus();
            TestApp.idle();
            answered(answer);
            assertTrue(subscription.hasPurchasedSubscription());
            assertEquals("Welcome back", subscription.subscriptionMessage());
        }

        subscription.updateStoreStatus();
        TestApp.idle();
        verified("<subscription state=\"inactive\"/>");
        assertFalse(subscription.hasPurchasedSubscription());
    }

    @Test
    public void purchasesForConfiguredSkusAreAcknowledged() {
        TestApp.idle(); // the app's own auth, with both SKUs, has seen the empty store
        // Set after the app's own auth has idled, so only the auth built by start() handles the
        // two purchases below, and it reads this one-SKU list; the yearly purchase, outside it,
        // stays unacknowledged.
        App.getConfig().subscriptionSkus = new ArrayList<>(List.of(MONTHLY));
        Purchase monthly = TestStore.addPurchase(MONTHLY, "p-1");
        Purchase other = TestStore.addPurchase("com.altero.pugpigbolt.yearly", "p-2");
        start();
        assertTrue(monthly.isAcknowledged());
        assertFalse(other.isAcknowledged());
    }

    @Test
    public void foregroundingUpdatesTheStoreStatus() throws Exception {
        GoogleSubscriptionAuthorisation subscription = start();
        TestStore.addHistory(MONTHLY, "token-1");
        AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(App.getContext()), AppBroadcastReceiver.Action.ApplicationForegrounded, null);
        TestApp.idle();
        verified(ACTIVE);
        assertTrue(subscription.hasPurchasedSubscription());
    }
}
