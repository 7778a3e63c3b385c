/*
 * Checks how AnalyticsDispatcher turns screens, scrolls, events and user info into what its
 * providers send: Atlas ingest requests posted as JSON, and AppsFlyer events recorded by
 * AppsFlyerLib. setUp keeps the app's Atlas provider and only swaps its request sender for one
 * whose API points at a local MockWebServer, so every tracked call arrives as a recorded request
 * that sent() parses. Providers and their private fields are reached by reflection. TestStore is
 * cleared after each test, so a purchase added in one test does not reach the next.
 */
package com.altero.pugpigbolt.net.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.util.Size;

import com.android.billingclient.api.TestStore;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.TestApp;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.modules.AnalyticsAppsFlyer;
import com.altero.pugpigbolt.modules.AnalyticsAtlas;
import com.pelvalia.atlastracking.AtlasManager;
import com.pelvalia.atlastracking.api.AtlasApiImpl;
import com.pelvalia.atlastracking.api.AtlasService;
import com.pelvalia.atlastracking.api.RequestSenderImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsDispatcherTest {
    /**
     * The dimension key that carries an article's id; its value shows up as content_id and under
     * tracking_data.
     */
    private static final String ARTICLE_ID = "http://schema.pugpig.com/custom_analytics/article_id#16";

    private final MockWebServer server = new MockWebServer();
    private AnalyticsDispatcher analytics;

    @Before
    public void setUp() throws Exception {
        server.start();
        analytics = App.getAnalytics();
        // The app's Atlas provider keeps its manager; only where it sends to is pointed at the local server.
        AtlasManager atlas = (AtlasManager) field(provider(AnalyticsAtlas.class), "atlasManager");
        RequestSenderImpl.Builder sender = new RequestSenderImpl.Builder("test", false);
        sender.setAtlasApi(new AtlasApiImpl(new Retrofit.Builder().baseUrl(server.url("/"))
                .addConverterFactory(GsonConverterFactory.create()).build().create(AtlasService.class)));
        atlas.setSender(sender.build());
    }

    @After
    public void tearDown() throws Exception {
        TestStore.clear();
        server.shutdown();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Returns the first registered provider of the given type, or null if there is none.
     */
    @SuppressWarnings("unchecked")
    private <T> T provider(Class<T> type) throws Exception {
        for (AnalyticsProvider provider : (List<AnalyticsProvider>) field(analytics, "providers")) {
            if (type.isInstance(provider)) return (T) provider;
        }
        return null;
    }

    /**
     * Queues one "ok" reply and then waits up to 10 s for the next recorded request, so each call
     * takes exactly one request in arrival order and a missing send fails here.
     */
    private JsonObject sent() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    private static Map<String, String> dims(String... keyValues) {
        Map<String, String> dims = new HashMap<>();
        // Pairs up alternating key and value arguments; with an odd count, the last key has no
        // value and the lookup throws.
        for (int i = 0; i < keyValues.length; i += 2) dims.put(keyValues[i], keyValues[i + 1]);
        return dims;
    }

    private static String context(JsonObject ingest, String key) {
        return ingest.getAsJsonObject("context").get(key).getAsString();
    }

    private static String location(JsonObject ingest) {
        return ingest.getAsJsonObject("context").getAsJsonObject("action").get("location").getAsString();
    }

    @Test
    public void homeScreenIsAnAtlasPageView() throws Exception {
        // The home path gives a page view whose page_name is "home" and content_name "Home"; with
        // no user info set, user_status is "A1".
        analytics.setScreen(null, "/t/home", dims("pugpigEditionName#5", "Top Stories"));
        JsonObject page = sent();
        assertEquals("view", page.get("action").getAsString());
        assertEquals("page", page.get("category").getAsString());
        assertEquals("home", context(page, "page_name"));
        assertEquals("Home", context(page, "content_name"));
        assertEquals("NAR", context(page, "edition"));
        assertEquals("https://news.example/t/home", context(page, "url"));
        assertEquals("A1", page.getAsJsonObject("user").get("user_status").getAsString());
    }

    @Test
    public void leavingAnArticleSendsTheRead() throws Exception {
        // An /ArticleView path with an article id is tracked with page_name "story".
        analytics.setScreen(null, "/ArticleView/1", dims("pugpigURL", "https://news.example/a/1", "pugpigPageName", "Story one", ARTICLE_ID, "a1"));
        assertEquals("story", context(sent(), "page_name"));
        // A scroll at offset 0 in a view 2400 high sets where the read starts.
        analytics.didScroll(null, new Point(0, 0), new Size(1080, 2400));
        // A paywall over the article does not end the read.
        analytics.setScreen(null, "/paywall/offer", dims());
        // Offset 1200 of 2400 gives viewed_until 1200 and viewed_percent 50.
        analytics.didScroll(null, new Point(0, 1200), new Size(1080, 2400));
        // Moving to the next article sends the read for a1 and the page view for a2; their order
        // is not fixed, so the test tells them apart by action.
        analytics.setScreen(null, "/ArticleView/2", dims(ARTICLE_ID, "a2"));
        JsonObject first = sent();
        JsonObject second = sent();
        JsonObject read = "read".equals(first.get("action").getAsString()) ? first : second;
        JsonObject page = read == first ? second : first;
        assertEquals("story", read.get("category").getAsString());
        assertEquals("a1", context(read, "content_id"));
        assertEquals("a1", read.getAsJsonObject("context").getAsJsonObject("flags").getAsJsonObject("tracking_data").get("article_id").getAsString());
        JsonObject depth = read.getAsJsonObject("context").getAsJsonObject("read");
        assertEquals(50.0, depth.get("viewed_percent").getAsDouble(), 0.01);
        assertEquals(1200, depth.get("viewed_until").getAsDouble(), 0.01);
        assertTrue(depth.get("elapsed_since_page_load").getAsDouble() >= 0);
        // The next article's page view carries nothing of the read.
        assertEquals("view", page.get("action").getAsString());
        assertEquals("a2", context(page, "content_id"));
        assertFalse(page.getAsJsonObject("context").has("read"));
        assertFalse(page.getAsJsonObject("context").has("events"));
    }

    @Test
    public void eventsMapToAtlasTaps() throws Exception {
        // A tab tap on /t/sections maps to the location "bottom_menu>section".
        analytics.sendEvent("BoltTabTapped", "/t/sections", null, dims());
        assertEquals("bottom_menu>section", location(sent()));

        // A settings choice takes its label from the page name, giving "account>Notifications".
        analytics.sendEvent("BoltSettingsSelected", "/t/account/settings", "pugpigURL", dims("pugpigURL", "u", "pugpigPageName", "Notifications"));
        assertEquals("account>Notifications", location(sent()));
        analytics.sendEvent("BoltShareOpened", "/ArticleView/1", null, dims());
        assertEquals("article>share", location(sent()));
        analytics.sendEvent("BoltSave", "/ArticleView/1", null, dims());
        assertEquals("article>save", location(sent()));
        analytics.sendEvent("BoltLoginSelected", "/ArticleView/1", null, dims());
        assertEquals("article>Sign in", location(sent()));
        // A swipe carries the content id from its own dimensions.
        analytics.sendEvent("BoltSwipeForward", "/ArticleView/2", null, dims(ARTICLE_ID, "a2"));
        JsonObject swipe = sent();
        assertEquals("swipe", swipe.get("action").getAsString());
        assertEquals("a2", context(swipe, "content_id"));
    }

    @Test
    public void paywallIsNoScreenAndUserInfoReachesTheUser() throws Exception {
        analytics.setScreen(null, "/t/home", dims());
        sent();
        // The paywall sends nothing, and user info set while it is showing applies to the next
        // request.
        analytics.setScreen(null, "/paywall/offer", dims());
        analytics.setUserInfo(dims(Analytics.UserDimension.USER_ID, "u1", "http://schema.pugpig.com/user/contract_id", "c9",
                "http://schema.pugpig.com/user/user_status", "B2"), null);
        analytics.setScreen(null, "/t/search", dims());
        JsonObject search = sent();
        // The search view's referrer is the home URL, because the paywall was never tracked as a
        // screen.
        assertEquals("https://news.example/t/home", context(search, "referrer"));
        JsonObject user = search.getAsJsonObject("user");
        assertEquals("B2", user.get("user_status").getAsString());
        assertEquals("u1", user.getAsJsonObject("external_ids").get("nar").getAsString());
        assertEquals("c9", user.getAsJsonObject("custom_object").get("contract_id").getAsString());
        // Two requests in all: home and search.
        assertEquals(2, server.getRequestCount());
    }

    /**
     * The newest recorded AppsFlyer event; this throws if none has been recorded.
     */
    private static AppsFlyerLib.Event lastAppsFlyerEvent() {
        List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().getEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void eventsAndScreensMapToAppsFlyer() throws Exception {
        // "4.99" becomes a float af_price, and the key "pugpigEditionName#5" is sent as
        // "pugpigEditionName".
        Map<String, String> params = dims("pugpigID#17", "article-7", "internalPriceAmount", "4.99", "internalPriceCurrency", "GBP",
                "internalTransactionId", "T-1", "pugpigEditionName#5", "Top Stories");
        analytics.sendEvent("BoltLogin", "/t/home", null, params);
        AppsFlyerLib.Event login = lastAppsFlyerEvent();
        assertEquals("af_login", login.name);
        assertEquals("article-7", login.values.get("af_content_id"));
        assertEquals(4.99f, (Float) login.values.get("af_price"), 0.001f);
        assertEquals("GBP", login.values.get("af_currency"));
        assertEquals("T-1", login.values.get("af_receipt_id"));
        assertEquals("Top Stories", login.values.get("pugpigEditionName"));

        // "free" is not a number, so no af_price is set.
        analytics.sendEvent("BoltShare", "/t/home", null, dims("internalPriceAmount", "free"));
        assertEquals("af_share", lastAppsFlyerEvent().name);
        assertFalse(lastAppsFlyerEvent().values.containsKey("af_price"));
        analytics.sendEvent("BoltSubscriptionPurchase", "/t/home", null, dims());
        assertEquals("af_purchase", lastAppsFlyerEvent().name);
        // An event name with no mapping is passed on unchanged.
        analytics.sendEvent("BoltCustom", "/t/home", null, dims());
        assertEquals("BoltCustom", lastAppsFlyerEvent().name);

        // A screen becomes af_content with its path as the content id.
        analytics.setScreen(null, "/t/sections", dims());
        assertEquals("af_content", lastAppsFlyerEvent().name);
        assertEquals("/t/sections", lastAppsFlyerEvent().values.get("af_content_id"));
    }

    @Test
    public void roi360LeavesPurchasesToTheConnectorAndNoFirebaseIsWarned() throws Exception {
        BoltConfig.AppsFlyerConfig config = new BoltConfig.AppsFlyerConfig();
        config.appsFlyerDevKey = "key";
        config.ROI360 = true;
        AnalyticsAppsFlyer roi = new AnalyticsAppsFlyer(config, true);
        TestApp.idle();
        // The count is taken after idling, so the unchanged count after the two purchase events
        // shows that the ROI360 provider sent neither of them.
        int events = AppsFlyerLib.getInstance().getEvents().size();
        roi.sendEvent("BoltSinglePurchase", "/t/home", null, dims());
        roi.sendEvent("BoltSubscriptionPurchase", "/t/home", null, dims());
        assertEquals(events, AppsFlyerLib.getInstance().getEvents().size());
        assertNull(field(provider(AnalyticsAppsFlyer.class), "purchaseClient"));
        // The marker line is written after the provider's own lines, so once logWhen finds it, the
        // earlier lines can be checked.
        App.getLog().i("unpaid connector done");
        String unpaid = TestApp.logWhen("unpaid connector done");
        assertTrue(unpaid.contains("(w) AppsFlyer has no firebase app"));
        assertFalse(unpaid.contains("AppsFlyer subscription purchase"));

        // The connector reports what the store holds: the subscription and its validation.
        TestStore.addPurchase("com.altero.pugpigbolt.monthly", "p-1");
        new AnalyticsAppsFlyer(config, true);
        TestApp.idle();
        String paid = TestApp.logWhen("AppsFlyer subscription purchase validation");
        assertTrue(paid.contains("AppsFlyer subscription purchaseRevenue tracked: [com.altero.pugpigbolt.monthly]"));
        assertTrue(paid.contains("(i) AppsFlyer subscription purchase validation \n"));
        assertFalse(paid.contains("AppsFlyer inapp purchase"));
    }
}
