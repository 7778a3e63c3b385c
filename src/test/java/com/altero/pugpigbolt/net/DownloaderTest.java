/*
 * Drives the app's Downloader against a local MockWebServer: async queue priority and rejection of
 * a repeat, throttling after a socket timeout and recovery from it, async and sync answers from
 * the cache, the network or a stale copy, failure codes, cache size, and bitmap decoding. Many
 * checks read the app log through TestApp.logWhen, because the downloader writes its decisions
 * there. Private fields are reached by reflection to hold its lock, count its active fetches or
 * move its last timeout back. Responses are enqueued before the requests that use them, because
 * the server hands them out in order.
 */
package com.altero.pugpigbolt.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.altero.pugpig.util.ConditionLock;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    /**
     * Started in setUp and shut down in tearDown, so each test gets a running server of its own.
     */
    private final MockWebServer server = new MockWebServer();
    private Downloader downloader;

    @Before
    public void setUp() throws Exception {
        server.start();
        downloader = App.getDownloader();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    /**
     * Closes the response after reading its body, so every Response a test reads through here is
     * released.
     */
    private static String body(Response response) throws Exception {
        try (Response r = response) {
            return r.body().string();
        }
    }

    /**
     * Bounds each wait at 10 seconds, so a callback that never fires fails with a TimeoutException
     * instead of hanging the run.
     */
    private static <T> T await(CompletableFuture<T> future) throws Exception {
        return future.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void queuedDownloadsRunHighestPriorityFirstAndAFreshRepeatIsRejected() throws Exception {
        // Three identical bodies, one per queued URL; the server answers in arrival order, so the
        // bodies cannot show the order, but the log can.
        for (int i = 0; i < 3; i++) server.enqueue(new MockResponse().setBody("page"));
        Field lockField = Downloader.class.getDeclaredField("downloaderLock");
        lockField.setAccessible(true);
        ConditionLock lock = (ConditionLock) lockField.get(downloader);
        // Queued while the downloader thread waits for the lock, so it sees all three at once.
        lock.lock();
        // The priorities are 1, 9 and 5, and the expected run order is 9, 5, then 1.
        downloader.addAsyncDownload(url("/low"), 1);
        downloader.addAsyncDownload(url("/high"), 9);
        downloader.addAsyncDownload(url("/middle"), 5);
        lock.unlock();

        // Waits for the lowest-priority URL, which should be served last.
        TestApp.logWhen("Served(200) asynchronously from network: " + url("/low"));
        // "Served" is logged before a fetch completes: wait until all three have.
        Field active = Downloader.class.getDeclaredField("activeAsyncDownloadCount");
        active.setAccessible(true);
        // Waits up to 500 × 20 ms, about 10 s, for the active count to drop to zero.
        for (int i = 0; i < 500 && active.getInt(downloader) > 0; i++) Thread.sleep(20);
        // Asking again for /high right after it was fetched is refused, because its copy is not
        // yet stale.
        downloader.addAsyncDownload(url("/high"), 9);
        String log = TestApp.logWhen("Rejecting async download request");
        assertTrue(log.contains("Rejecting async download request (not stale): " + url("/high")));
        int high = log.indexOf("Asynchronous request for " + url("/high"));
        int middle = log.indexOf("Asynchronous request for " + url("/middle"));
        int low = log.indexOf("Asynchronous request for " + url("/low"));
        // Each index must be found, with high above 0, and the three must appear in the log in
        // priority order.
        assertTrue(high > 0 && high < middle && middle < low);
    }

    @Test
    public void socketTimeoutThrottlesAndSuccessRecovers() throws Exception {
        // NO_RESPONSE accepts the connection but never answers, so the fetch times out and the
        // downloader drops to 18 connections, one below the 19 that recovery restores.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        downloader.addAsyncDownload(url("/slow"));
        assertTrue(TestApp.logWhen("Throttling async fetches to 18 connections").contains("Throttling async fetches to 18 connections"));

        // Recovery needs 30 s without a timeout; the last one is moved back that far.
        Field last = Downloader.class.getDeclaredField("lastAsyncTimeout");
        last.setAccessible(true);
        // Moving the last timeout 31000 ms back puts it one second past the 30-second window, so
        // the next success counts as recovery.
        last.setLong(downloader, System.currentTimeMillis() - 31000);
        server.enqueue(new MockResponse().setBody("fast"));
        downloader.addAsyncDownload(url("/fast"));
        assertTrue(TestApp.logWhen("Unthrottling async fetches to 19 connections").contains("Unthrottling async fetches to 19 connections"));
    }

    @Test
    public void asyncResponseServesFreshCacheElseNetworkElseStaleAfterTheDelay() throws Exception {
        // max-age=600 keeps the copy fresh for ten minutes, so the second request for /fresh is
        // answered from the cache and the server sees only one request.
        server.enqueue(new MockResponse().setHeader("Cache-Control", "max-age=600").setBody("fresh"));
        CompletableFuture<Response> first = new CompletableFuture<>();
        downloader.asyncResponse(url("/fresh"), first::complete);
        assertEquals("fresh", body(await(first)));
        CompletableFuture<Response> second = new CompletableFuture<>();
        downloader.asyncResponse(url("/fresh"), second::complete);
        assertEquals("fresh", body(await(second)));
        assertEquals(1, server.getRequestCount());

        // An expired copy is stale: it is served once staleAfterMs passes without an answer.
        server.enqueue(new MockResponse().setHeader("Cache-Control", "max-age=1").setBody("old"));
        CompletableFuture<Response> cached = new CompletableFuture<>();
        downloader.asyncResponse(url("/stale"), cached::complete);
        assertEquals("old", body(await(cached)));
        // Sleeping 2.1 s outlasts the 1-second max-age, so the cached "old" copy has expired.
        Thread.sleep(2100);
        // The network answer's headers are held back for 2 s, well past the 200 ms stale delay
        // below.
        server.enqueue(new MockResponse().setHeadersDelay(2, TimeUnit.SECONDS).setHeader("Cache-Control", "no-cache").setBody("new"));
        CompletableFuture<Response> stale = new CompletableFuture<>();
        CompletableFuture<Response> network = new CompletableFuture<>();
        long start = System.currentTimeMillis();
        // After 200 ms without an answer, the stale copy goes to the first handler and the network
        // answer later goes to the second; finishing under 1500 ms shows the stale copy did not
        // wait for the 2 s delay.
        downloader.asyncResponse(url("/stale"), 200, stale::complete, network::complete);
        assertEquals("old", body(await(stale)));
        assertTrue(System.currentTimeMillis() - start < 1500);
        assertEquals("new", body(await(network)));
    }

    @Test
    public void syncResponseServesCacheThenNetworkAndNullOffline() throws Exception {
        server.enqueue(new MockResponse().setHeader("Cache-Control", "max-age=600").setBody("cached"));
        server.enqueue(new MockResponse().setBody("network"));
        // The first /a comes from the network and is cached, the second comes from the cache, and
        // /b comes from the network, so the server sees two requests.
        assertEquals("cached", body(downloader.syncResponse(url("/a"))));
        assertEquals("cached", body(downloader.syncResponse(url("/a"))));
        assertEquals("network", body(downloader.syncResponse(url("/b"))));
        assertEquals(2, server.getRequestCount());

        // Offline, an uncached URL gives null without reaching the server, while the cached /a is
        // still served.
        TestApp.setOnline(false);
        assertNull(downloader.syncResponse(url("/c")));
        assertEquals("cached", body(downloader.syncResponse(url("/a"))));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void asyncHandlerGetsCodeZeroOnFailure() throws Exception {
        // The URL is taken before shutdown, so it points at a port with no listener and the
        // connection fails.
        String unreachable = url("/gone");
        server.shutdown();
        CompletableFuture<Response> handled = new CompletableFuture<>();
        // The handler is registered for the URL before the download is queued, and on failure it
        // gets a Response with code 0.
        downloader.setAsyncHandler(unreachable, handled::complete);
        downloader.addAsyncDownload(unreachable);
        assertEquals(0, await(handled).code());
    }

    @Test
    public void cacheSizeAndClear() throws Exception {
        server.enqueue(new MockResponse().setHeader("Cache-Control", "max-age=600").setBody("cached body"));
        // The body is read to its end and the response closed before the cache directory is
        // measured.
        body(downloader.syncResponse(url("/cached")));
        // The cache's size is that of its entries' files: the response's headers (.0) and body (.1).
        long onDisk = 0;
        for (File entry : new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloader").listFiles()) {
            // Counts only files ending in .0 or .1, so other files in the cache directory are left
            // out of the total.
            if (entry.getName().matches(".*\\.[01]")) onDisk += entry.length();
        }
        assertTrue(onDisk > 0);
        assertEquals(onDisk, downloader.getCacheSize());
        downloader.clearCache();
        assertEquals(0, downloader.getCacheSize());
    }

    @Test
    public void bitmapResponseDecodesAPngAndGivesNullFor404() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 6×3 PNG and serves its raw bytes; the second queued answer is a 404 for the
        // next request.
        Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        server.enqueue(new MockResponse().setResponseCode(404));
        CompletableFuture<Bitmap> image = new CompletableFuture<>();
        downloader.asyncBitmapResponse(url("/image.png"), image::complete);
        Bitmap bitmap = await(image);
        assertNotNull(bitmap);
        assertEquals(6, bitmap.getWidth());
        CompletableFuture<Bitmap> missing = new CompletableFuture<>();
        downloader.asyncBitmapResponse(url("/missing.png"), missing::complete);
        // A 404 answer gives a null bitmap rather than an exception.
        assertNull(await(missing));
    }
}
