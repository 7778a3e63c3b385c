/*
 * Tests AtlasManager end to end against a local MockWebServer and the manager's Room request
 * table. manager() builds a manager whose error callback collects exceptions in reported, points
 * its sender at the server by replacing the sender's private atlasApi, and empties the table.
 * Table reads go through db(), which runs each call on a new single-thread executor, and
 * rowsWhen() polls until the expected number of rows appears. The tests cover posting pages and
 * actions, storing while offline and resending, clearing rows too big to read, the retry limit,
 * in-view batching under a size limit, and migrating the table from version 1.
 */
package com.pelvalia.atlastracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import com.altero.pugpigbolt.TestApp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvalia.atlastracking.api.AtlasApiImpl;
import com.pelvalia.atlastracking.api.AtlasClient;
import com.pelvalia.atlastracking.api.AtlasService;
import com.pelvalia.atlastracking.api.RequestSenderImpl;
import com.pelvalia.atlastracking.database.RequestDatabase;
import com.pelvalia.atlastracking.database.dao.RequestDao;
import com.pelvalia.atlastracking.database.entity.AtlasRequestEntity;
import com.pelvalia.atlastracking.model.AppUserStatus;
import com.pelvalia.atlastracking.model.AtlasId;
import com.pelvalia.atlastracking.model.AtlasIngestContext;
import com.pelvalia.atlastracking.model.AtlasRequestInfo;
import com.pelvalia.atlastracking.utils.AtlasErrorCallback;
import com.pelvalia.atlastracking.utils.WebViewVersion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AtlasManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Shared by every manager built in one test, so its size counts the reports from all of them.
     */
    private final List<Exception> reported = new ArrayList<>();
    /**
     * The id, user agent, app version, product family and product given here are the values the
     * first test expects in the URL, header and ingest body.
     */
    private final AtlasRequestInfo requestInfo = AtlasRequestInfo.Builder.newBuilder(new AtlasId("atlas-1"),
            "TestAgent/1.0", "2.10", "NAR", "NAR-App", new WebViewVersion("120")).build();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** A manager whose own default sender posts to the local server through AtlasClient's client. */
    private AtlasManager manager(double sendLimitMb) throws Exception {
        // The last argument is the send limit in megabytes, used by the in-view test to make a
        // request too big.
        AtlasManager manager = new AtlasManager(app, requestInfo, null, null, false, new AtlasErrorCallback() {
            @Override public void addLog(String message) { }
            @Override public void reportException(Exception e) { reported.add(e); }
        }, sendLimitMb);
        AtlasService service = AtlasClient.Companion.createRetrofit$pugpigbolt(requestInfo.getUserAgent(), false)
                .newBuilder().baseUrl(server.url("/")).build().create(AtlasService.class);
        // Swapping in an AtlasApiImpl over a Retrofit service whose base URL is the mock server
        // makes the manager's own sender post locally; the field name must match
        // RequestSenderImpl.
        Field api = RequestSenderImpl.class.getDeclaredField("atlasApi");
        api.setAccessible(true);
        api.set(manager.getSender(), new AtlasApiImpl(service));
        // Done off the main thread because Room refuses database queries on the main thread unless
        // that is explicitly allowed, and the Robolectric test thread is the main thread.
        db(() -> { manager.getRequestDao().deleteAll(); return null; });
        return manager;
    }

    private static <T> T db(Callable<T> call) throws Exception {
        // Waits at most 10 seconds; a failure inside the call comes back wrapped in an
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get(10, TimeUnit.SECONDS);
    }

    private static List<AtlasRequestEntity> rowsWhen(AtlasManager manager, int count) throws Exception {
        return rowsWhen(manager.getRequestDao(), count);
    }

    private static List<AtlasRequestEntity> rowsWhen(RequestDao dao, int count) throws Exception {
        List<AtlasRequestEntity> rows = db(dao::getAll);
        // Polls up to 100 times, 50 ms apart (about 5 seconds), and returns the last rows even if
        // the count was never reached, so the caller's assertEquals reports the size actually
        // found.
        for (int i = 0; i < 100 && rows.size() != count; i++) {
            Thread.sleep(50);
            rows = db(dao::getAll);
        }
        return rows;
    }

    @Test
    public void trackPageAndActionPostTheIngestWithTheRequestInfo() throws Exception {
        AtlasManager manager = manager(1.0);
        // The second argument, "A1", is what the ingest's user.user_status must carry.
        manager.setAppUserStatus(new AppUserStatus(null, "A1", "none", false, Collections.emptyList(), null, null, null, null));
        // One response for the page view and one for the action that follows; each send takes the
        // next queued response.
        server.enqueue(new MockResponse().setBody("ok"));
        server.enqueue(new MockResponse().setBody("ok"));
        AtlasIngestContext.Builder context = new AtlasIngestContext.Builder();
        context.setPageName("home");
        manager.trackPage(context);

        RecordedRequest page = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(page);
        assertEquals("POST", page.getMethod());
        // The AtlasId "atlas-1" appears as a path segment; the numeric segment only has to be
        // digits.
        assertTrue(page.getPath(), page.getRequestUrl().encodedPath().matches("/ATK-20300/\\d+/atlas-1/1/ingest"));
        assertEquals("YOUR_API_KEY", page.getRequestUrl().queryParameter("k"));
        assertEquals("%", page.getRequestUrl().queryParameter("aqe"));
        assertEquals("TestAgent/1.0", page.getHeader("User-Agent"));
        JsonObject ingest = JsonParser.parseString(page.getBody().readUtf8()).getAsJsonObject();
        assertEquals("view", ingest.get("action").getAsString());
        assertEquals("page", ingest.get("category").getAsString());
        JsonObject ctx = ingest.getAsJsonObject("context");
        assertEquals("home", ctx.get("page_name").getAsString());
        assertEquals("2.10", ctx.get("app_version").getAsString());
        assertEquals("NAR", ctx.get("product_family").getAsString());
        assertEquals("NAR-App", ctx.get("product").getAsString());
        assertEquals("A1", ingest.getAsJsonObject("user").get("user_status").getAsString());

        manager.trackAction("tap", "listitem", new AtlasIngestContext.Builder());
        JsonObject action = JsonParser.parseString(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8()).getAsJsonObject();
        assertEquals("tap", action.get("action").getAsString());
        assertEquals("listitem", action.get("category").getAsString());
    }

    @Test
    public void offlineRequestIsStoredAndResent() throws Exception {
        AtlasManager manager = manager(1.0);
        // While offline, tracking stores the request instead of sending it: one row and no request
        // at the server.
        TestApp.setOnline(false);
        manager.trackAction("tap", "listitem", new AtlasIngestContext.Builder());
        assertEquals(1, rowsWhen(manager, 1).size());
        assertEquals(0, server.getRequestCount());

        TestApp.setOnline(true);
        server.enqueue(new MockResponse().setBody("ok"));
        // Once online, resend posts the stored body and deletes its row, which rowsWhen(manager,
        // 0) confirms.
        manager.resendAction();
        RecordedRequest resent = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(resent);
        assertTrue(resent.getBody().readUtf8().contains("\"listitem\""));
        assertEquals(0, rowsWhen(manager, 0).size());
    }

    @Test
    public void rowsTooBigToReadAreClearedAndTheNextResendStillSends() throws Exception {
        AtlasManager manager = manager(1.0);
        RequestDao rooms = manager.getRequestDao();
        boolean[] thrown = {false};
        // A dynamic proxy wraps the real DAO so that only the first getAll throws
        // SQLiteBlobTooBigException; every later call, including the second getAll, goes to the
        // real DAO.
        manager.setRequestDao((RequestDao) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {RequestDao.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getAll") && !thrown[0]) {
                        thrown[0] = true;
                        throw new SQLiteBlobTooBigException("row too big");
                    }
                    return method.invoke(rooms, args);
                }));
        TestApp.setOnline(false);
        manager.trackAction("tap", "first", new AtlasIngestContext.Builder());
        // Rows are counted through the unwrapped DAO so that polling does not use up the proxy's
        // single throw.
        assertEquals(1, rowsWhen(rooms, 1).size());
        manager.resendAction();
        // On the unreadable read, the manager clears the table and reports the exception instead
        // of sending.
        assertEquals(0, rowsWhen(rooms, 0).size());
        assertTrue(reported.get(0) instanceof SQLiteBlobTooBigException);

        // Still offline, so "second" is stored; the later online resend posting it shows the table
        // works again after the clearing.
        manager.trackAction("tap", "second", new AtlasIngestContext.Builder());
        assertEquals(1, rowsWhen(rooms, 1).size());
        TestApp.setOnline(true);
        server.enqueue(new MockResponse().setBody("ok"));
        manager.resendAction();
        RecordedRequest resent = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(resent);
        assertTrue(resent.getBody().readUtf8().contains("\"second\""));
    }

    @Test
    public void failedSendIsStoredAgainUntilItPassesThreeRetries() throws Exception {
        AtlasManager manager = manager(1.0);
        // The 500 response fails the send, so the request is stored with a retry count of 1.
        server.enqueue(new MockResponse().setResponseCode(500));
        manager.trackAction("tap", "listitem", new AtlasIngestContext.Builder());
        List<AtlasRequestEntity> rows = rowsWhen(manager, 1);
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getRetryCount());

        AtlasRequestEntity stored = rows.get(0);
        // Setting the count to 3 and failing once more pushes the request past the limit, so it is
        // dropped rather than stored again.
        stored.setRetryCount(3);
        db(() -> { manager.getRequestDao().update(stored); return null; });
        server.enqueue(new MockResponse().setResponseCode(500));
        manager.resendAction();
        assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));
        // Gives the manager time to drop or re-store the row after the failed response before the
        // table is checked.
        Thread.sleep(300);
        assertEquals(0, rowsWhen(manager, 0).size());
    }

    @Test
    public void inViewPropsAreStoredAsOneRequestUnlessOverTheLimit() throws Exception {
        AtlasManager manager = manager(1.0);
        // Both props go into one stored row with action "inview", listed in the order added under
        // the custom object's "inviews" key, each with a timestamp added.
        manager.addInViewProp(Collections.singletonMap("id", "a1"));
        manager.addInViewProp(Collections.singletonMap("id", "a2"));
        manager.trackInView("listitem");
        List<AtlasRequestEntity> rows = rowsWhen(manager, 1);
        assertEquals(1, rows.size());
        assertEquals("inview", rows.get(0).getIngestRequest().getAtlasIngest().getAction());
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> inViews = (List<Map<String, Object>>) rows.get(0).getIngestRequest().getAtlasIngest()
                .getIngestContext().getCustomObject().get("inviews");
        assertEquals(2, inViews.size());
        assertEquals("a2", inViews.get(1).get("id"));
        assertNotNull(inViews.get(0).get("timestamp"));

        // With a limit of 0.0001 MB, even one in-view prop makes the request too big: nothing is
        // stored and exactly one exception is reported.
        AtlasManager small = manager(0.0001);
        small.addInViewProp(Collections.singletonMap("id", "a3"));
        small.trackInView("listitem");
        Thread.sleep(300);
        assertEquals(0, rowsWhen(small, 0).size());
        assertEquals(1, reported.size());
    }

    @Test
    public void databaseMigratesFromVersionOne() throws Exception {
        // Builds a version-1 database by hand, with a two-column table and one row, under the name
        // Room will open.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("migrate.db"), null);
        v1.execSQL("CREATE TABLE atlas_request_entity (id INTEGER PRIMARY KEY, body TEXT)");
        v1.execSQL("INSERT INTO atlas_request_entity (body) VALUES ('old')");
        v1.setVersion(1);
        v1.close();
        RequestDatabase database = Room.databaseBuilder(app, RequestDatabase.class, "migrate.db")
                .addMigrations(RequestDatabase.Companion.migrate1to2()).build();
        // The old row does not survive migrate1to2, so the migrated table starts empty; the cast
        // picks the int overload of assertEquals.
        assertEquals(0, (int) db(() -> database.getDao().getAll().size()));
        database.close();
    }
}
