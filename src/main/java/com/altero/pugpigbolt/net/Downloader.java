/*
 * Fetches HTTP resources through two OkHttp clients that share one disk cache, and checks that
 * cache before going to the network. A background thread started in the constructor works through
 * pendingAsyncDownloads. It picks the highest-priority waiting URL while fewer than
 * allowedAsyncDownloadCount fetches are running. addAsyncDownload fills that map and signals the
 * thread, and each finished fetch updates its entry and the concurrency cap under downloaderLock.
 * Callers of asyncResponse, asyncResponseBody, asyncBitmapResponse or syncResponse get a fresh
 * cached copy if one exists, may get an expired copy while it is revalidated, and otherwise get a
 * network fetch; handlers registered with setAsyncHandler receive only the responses of queued
 * downloads.
 */
package com.altero.pugpigbolt.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.altero.pugpig.util.ConditionLock;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.net.security.Security;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.IRunnableWith2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Downloader {
    /**
     * OkHttp answers an only-if-cached request that the cache cannot satisfy with this status, so
     * the lookups below read it as the absence of a fresh copy.
     */
    public static final int HTTP_UNSATISFIABLE = 504;

    /**
     * Bytes in a mebibyte, 1024 * 1024 = 1048576; the cache below is capped at 200 of these,
     * 209715200 bytes.
     */
    private static final long MB = 1024 * 1024;

    /**
     * Passing this as staleAfterMs switches off the stale-copy fallback, because the check
     * staleAfterMs < NEVER can then never hold.
     */
    public static long NEVER = Long.MAX_VALUE; //Maximum time

    private final String userAgent;

    //These calls block until the response arrives and must be
    //called off the ui thread
    private final OkHttpClient syncClient;

    //These async calls return immediately and send data to users response
    //and is executed on a worker thread
    private final OkHttpClient asyncClient;

    /**
     * Per-URL receivers for the responses of queued downloads, read only by fetchAsync; a second
     * setAsyncHandler for the same URL replaces the first.
     */
    private final HashMap<String, IRunnableWith<Response>> urlHandlers = new HashMap<>();
    /**
     * One entry per exact URL string passed to addAsyncDownload. Entries are never removed, so a
     * later request for the same URL reuses its state, timestamp and request count. The map is
     * read and written only while downloaderLock is held.
     */
    private final HashMap<String, PendingRequest> pendingAsyncDownloads = new HashMap<>();
    private final ConditionLock downloaderLock = new ConditionLock();

    /**
     * Counts fetches started by runAsyncDownloads whose completion handler has not yet run; it is
     * raised before fetchAsync and lowered in its completion handler, both under downloaderLock.
     */
    private int activeAsyncDownloadCount = 0;

    /**
     * Bounds for allowedAsyncDownloadCount: timeouts cannot push it below 3, and recovery stops at
     * 20.
     */
    private final int minAllowedAsyncDownloadCount = 3;
    private final int maxAllowedAsyncDownloadCount = 20;
    /**
     * Current cap on concurrent queued downloads, starting at the maximum; each socket timeout
     * lowers it by 2, and each success more than 30 s after the last timeout raises it by 1.
     */
    private int allowedAsyncDownloadCount = maxAllowedAsyncDownloadCount;
    /**
     * Wall-clock time of the latest SocketTimeoutException from a queued download, 0 until one
     * occurs.
     */
    private long lastAsyncTimeout = 0;

    public Downloader(File cacheDir, String userAgent, final Security security) {
        this.userAgent = userAgent;

        // The thread runs runAsyncDownloads, which never returns, at background priority.
        new Thread(new Runnable() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                runAsyncDownloads();
            }
        }).start();

        // Async client: 200 MB disk cache in cacheDir, 10 s connect and write timeouts, and a 30 s
        // read timeout.
        asyncClient = new OkHttpClient.Builder()
                .cache(new Cache(cacheDir, 200 * MB))
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // Raises OkHttp's dispatcher limits on concurrent enqueued calls, total and per host, to
        // 100; the downloader thread applies its own lower cap through allowedAsyncDownloadCount.
        asyncClient.dispatcher().setMaxRequestsPerHost(100);
        asyncClient.dispatcher().setMaxRequests(100);

        // newBuilder keeps the cache, so syncClient reads and writes the same entries; only the
        // connect timeout differs, 30 s instead of 10 s.
        syncClient = asyncClient.newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();

        syncClient.dispatcher().setMaxRequestsPerHost(100);
        syncClient.dispatcher().setMaxRequests(100);
    }

    /**
     * Queue a URL to be fetched asynchronously by the downloader thread.
     */
    public void addAsyncDownload(String url) {
        // With base priority 0, the entry's priority is just the number of times it has been
        // requested.
        addAsyncDownload(url, 0);
    }

    public void addAsyncDownload(String url, int basePriority) {
        // Everything up to unlock runs under downloaderLock because the downloader thread reads
        // the same map and states.
        downloaderLock.lock();
        PendingRequest pendingRequest = pendingAsyncDownloads.get(url);
        if (pendingRequest == null) {
            pendingRequest = new PendingRequest(url);
            pendingAsyncDownloads.put(url, pendingRequest);
        }
        // Every call counts, even a rejected one: priority() is the latest basePriority plus the
        // number of calls, so calls with 0, 0 and then 5 give 5 + 3 = 8.
        pendingRequest.updatePriority(basePriority);

        // A new entry is Unknown and is accepted, and so is a Failed entry or one whose timestamp
        // is more than 60 s old; the timestamp is set at creation and again when a download
        // starts. Downloaded and Downloading entries younger than that are rejected.
        if (pendingRequest.state == State.Unknown || pendingRequest.state == State.Failed || pendingRequest.isStale()) {
            App.getLog().d("Queued async download request (#%d%s)%s: %s",
                    pendingRequest.priority(), pendingRequest.isStale() ? "/stale" : "",
                    pendingRequest.state == State.Failed ? " [Previously FAILED]" : "", url);
            // getNextPendingRequest picks only Unknown entries, so a stale entry is reset here to
            // make it eligible again.
            if (pendingRequest.isStale()) {
                pendingRequest.state = State.Unknown;
            }
            // Wakes the downloader thread if it is waiting in runAsyncDownloads.
            downloaderLock.signalAll();

        } else {
            App.getLog().d("Rejecting async download request (%s): %s", (pendingRequest.state == State.Downloaded ? "not stale" : "already in progress"), url);
        }

        downloaderLock.unlock();
    }

    /**
     * Set a response handler that receives the response whenever this
     * resource is fetched asynchronously by the downloader thread.
     */
    public void setAsyncHandler(String url, IRunnableWith<Response> responseReceiver) {
        urlHandlers.put(url, responseReceiver);
    }

    /**
     * Simple asynchronous fetch of a URL, calling the handler with the
     * response as a parameter (or null if there was a problem downloading)
     */
    public void asyncResponse(final String url, final IRunnableWith<Response> responseReceiver) {
        // NEVER and a null stale receiver switch off the stale fallback, so this overload goes
        // straight from the fresh-cache check to the network.
        asyncResponse(url, NEVER, null, responseReceiver);
    }

    /**
     * Calls responseReceiver once, with a Response it then owns and must close, or with null. A
     * fresh cached hit is delivered synchronously on the calling thread before this returns, while
     * network results arrive on an OkHttp thread. staleAfterMs matters only when there is no fresh
     * copy but an expired one exists.
     */
    public void asyncResponse(final String url, final long staleAfterMs, final IRunnableWith<Response> staleResponseReceiver, final IRunnableWith<Response> responseReceiver) {
        final Request request = getRequest(url);
        App.getLog().d("Standalone asynchronous request for %s", url);
        // getRequest returns null for a URL that HttpUrl cannot parse, such as one without an http
        // or https scheme.
        if (request == null) {
            App.getLog().d("Aborting malformed request");
            responseReceiver.run(null);
            return;
        }

        // This lookup runs synchronously on the calling thread and never touches the network.
        final Response cachedFreshResponse = cachedResponse(url, false);

        // A 504 here means there is no fresh copy in the cache
        final boolean offlineAndStale = (cachedFreshResponse != null && cachedFreshResponse.code() == HTTP_UNSATISFIABLE);
        
        if (cachedFreshResponse != null && cachedFreshResponse.isSuccessful()) {
            App.getLog().d("Served(%d) from cache (fresh): %s", cachedFreshResponse.code(), url);
            responseReceiver.run(cachedFreshResponse);
            return;
        } else if (staleAfterMs < NEVER && staleResponseReceiver != null && offlineAndStale) {
            final Response cachedStaleResponse = cachedResponse(url, true); //can be an expired response
            // If no usable expired copy exists either, control falls through to the plain network
            // fetch below.
            if (cachedStaleResponse != null && cachedStaleResponse.isSuccessful()) {
                // Whichever comes first, the staleAfterMs timer or a failed revalidation, delivers
                // the stale copy, and the flag makes it happen at most once. A successful network
                // result arriving first means the stale receiver is never called and the stale copy
                // is closed. responseReceiver still always gets the network result, which may be null.
                final AtomicBoolean receivedResponse = new AtomicBoolean(false);
                // The recursive call passes NEVER, so it does not re-enter this branch; it checks
                // the fresh cache again and then fetches from the network.
                this.asyncResponse(url, new IRunnableWith<Response>() {
                    @Override
                    public void run(Response result) {
                        final boolean first = receivedResponse.compareAndSet(false, true);
                        if (first && (result == null || !result.isSuccessful())) {
                            App.getLog().d("Served(%d) from cache (stale, revalidating asynchronously failed): %s", cachedStaleResponse.code(), url);
                            staleResponseReceiver.run(cachedStaleResponse);
                        } else if (first) {
                            cachedStaleResponse.close();
                        }

                        responseReceiver.run(result);
                    }
                });

                // Example with staleAfterMs 2000: a 200 arriving after 500 ms wins the flag and
                // closes the stale copy, and this timer later does nothing. A network reply that
                // takes 5 s arrives after the stale copy was delivered here at 2 s, so it goes
                // only to responseReceiver.
                new Thread(() -> {
                    try {
                        Thread.sleep(staleAfterMs);
                        if (receivedResponse.compareAndSet(false, true)) {
                            App.getLog().d("Served(%d) from cache (stale, revalidating asynchronously): %s", cachedStaleResponse.code(), url);
                            staleResponseReceiver.run(cachedStaleResponse);
                        }
                    } catch (InterruptedException e) {
                        // An interrupted sleep skips the stale delivery here; the flag stays
                        // false, so a failed revalidation can still deliver the stale copy.
                        App.getLog().w("Downloader Error: %s ", e.getLocalizedMessage());
                    }
                }).start();

                return;
            }
        }

        // The request carries no cache-control override, so OkHttp may still answer from its cache
        // or revalidate with a conditional request.
        asyncClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                if (!App.getDevice().isConnected()) {
                    App.getLog().d("Failed asynchronously %s - offline", url);

                } else {
                    App.getLog().i("Failed asynchronously %s - %s", url, e.getLocalizedMessage());
                    call.cancel();
                }

                // The receiver gets null both offline and on other failures, so it cannot tell the
                // two apart.
                responseReceiver.run(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // networkResponse is null when the cache alone produced the response.
                final Response networkResponse = response.networkResponse();
                if (networkResponse != null) {
                    App.getLog().d("Served(%d) asynchronously from network: %s", networkResponse.code(), url);
                } else {
                    App.getLog().d("Served(%d) asynchronously from cache: %s", response.code(), url);
                }

                // Non-success responses are delivered too; the receiver owns the response and its
                // body.
                responseReceiver.run(response);
            }
        });
    }

    /**
     * Follows the same flow as asyncResponse, but each receiver gets the body text and
     * receivedResponseAtMillis instead of a Response, and getBodyFromResponse closes every
     * response it reads. The body is null for non-success replies. The timestamp is 0L for a
     * malformed URL or a network failure on the direct path, but null when revalidation in the
     * stale path yields no response.
     */
    public void asyncResponseBody(final String url, final long staleAfterMs, final IRunnableWith2<String, Long> staleResponseReceiver,
                                  final IRunnableWith2<String, Long> responseReceiver) {
        final Request request = getRequest(url);
        App.getLog().d("Standalone asynchronous request for %s", url);
        if (request == null) {
            App.getLog().d("Aborting malformed request");
            responseReceiver.run(null, 0L);
            return;
        }

        final Response cachedFreshResponse = cachedResponse(url, false);

        // A 504 here means there is no fresh copy in the cache
        final boolean offlineAndStale = (cachedFreshResponse != null && cachedFreshResponse.code() == HTTP_UNSATISFIABLE);

        if (cachedFreshResponse != null && cachedFreshResponse.isSuccessful()) {
            App.getLog().d("Served(%d) from cache (fresh): %s", cachedFreshResponse.code(), url);
            responseReceiver.run(getBodyFromResponse(cachedFreshResponse), cachedFreshResponse.receivedResponseAtMillis());
            return;
        } else if (staleAfterMs < NEVER && staleResponseReceiver != null && offlineAndStale) {
            final Response cachedStaleResponse = cachedResponse(url, true); //can be an expired response
            if (cachedStaleResponse != null && cachedStaleResponse.isSuccessful()) {
                final AtomicBoolean receivedResponse = new AtomicBoolean(false);
                final IRunnableWith<Response> callback;
                // Delegates to the Response-based asyncResponse with NEVER, and turns its result
                // into a body string here.
                this.asyncResponse(url, callback = new IRunnableWith<Response>() {
                    @Override
                    public void run(Response result) {
                        final boolean first = receivedResponse.compareAndSet(false, true);
                        if (first && (result == null || !result.isSuccessful())) {
                            App.getLog().d("Served(%d) from cache (stale, revalidating asynchronously failed): %s", cachedStaleResponse.code(), url);
                            staleResponseReceiver.run(getBodyFromResponse(cachedStaleResponse), cachedStaleResponse.receivedResponseAtMillis());
                        } else if (first) {
                            // The network answered first, so the unread stale copy is closed.
                            cachedStaleResponse.close();
                        }
                        // The timestamp is read before the next line closes result, and it is
                        // boxed so it can be null when revalidation produced no response.
                        Long timestamp = result != null ? result.receivedResponseAtMillis() : null;
                        responseReceiver.run(getBodyFromResponse(result), timestamp);
                    }
                });

                // Same race as in asyncResponse: whichever of this timer or a failed revalidation
                // comes first delivers the stale body once.
                new Thread(() -> {
                    try {
                        Thread.sleep(staleAfterMs);
                        if (receivedResponse.compareAndSet(false, true)) {
                            App.getLog().d("Served(%d) from cache (stale, revalidating asynchronously): %s", cachedStaleResponse.code(), url);
                            staleResponseReceiver.run(getBodyFromResponse(cachedStaleResponse), cachedStaleResponse.receivedResponseAtMillis());
                        }
                    } catch (InterruptedException e) {
                        App.getLog().w("Downloader Error: %s ", e.getLocalizedMessage());
                    }
                }).start();

                return;
            }
        }

        asyncClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                if (!App.getDevice().isConnected()) {
                    App.getLog().d("Failed asynchronously %s - offline", url);
                } else {
                    App.getLog().i("Failed asynchronously %s - %s", url, e.getLocalizedMessage());
                    call.cancel();
                }

                responseReceiver.run(null, 0L);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Response networkResponse = response.networkResponse();
                if (networkResponse != null) {
                    App.getLog().d("Served(%d) asynchronously from network: %s", networkResponse.code(), url);
                } else {
                    App.getLog().d("Served(%d) asynchronously from cache: %s", response.code(), url);
                }

                // A non-success response reaches the receiver as a null body but with a real
                // timestamp.
                responseReceiver.run(getBodyFromResponse(response), response.receivedResponseAtMillis());
            }
        });
    }

    /**
     * Synchronous fetch of contents from URL. Serves from the cache when
     * possible, otherwise blocks on the network, so it must not be called
     * on the UI thread.
     */
    public Response syncResponse(String url) {

        App.getLog().d("Synchronous request for %s", url);

        // The caller owns whatever Response this method returns and must close it.
        final Response cachedFreshResponse = cachedResponse(url, false);

        if (cachedFreshResponse != null && cachedFreshResponse.isSuccessful()) {
            App.getLog().d("Served(%d) from cache (fresh): %s", cachedFreshResponse.code(), url);
            return cachedFreshResponse;
        } else if (cachedFreshResponse != null && cachedFreshResponse.code() == HTTP_UNSATISFIABLE) {
            //504 means no fresh copy came back from the cache
           
            final Response cachedStaleResponse = cachedResponse(url, true); //can be an expired response
            // An expired copy is returned at once, and addAsyncDownload queues a background
            // refresh; the refresh is accepted unless that URL is Downloaded or Downloading within
            // the last 60 s.
            if (cachedStaleResponse != null && cachedStaleResponse.isSuccessful()) {
                App.getLog().d("Served(%d) from cache (stale, revalidating asynchronously): %s", cachedStaleResponse.code(), url);
                addAsyncDownload(url);
                return cachedStaleResponse;
            }
        }

        // Once past the cache checks, an offline device gets null without a network attempt.
        if (!App.getDevice().isConnected()) {
            App.getLog().d("Failed %s - offline", url);
            return null;
        }

        try {
            // Blocks on syncClient with its 30 s connect timeout; any exception is logged and
            // becomes null, and non-success responses are returned as they are.
            Response response = syncClient.newCall(getRequest(url)).execute();
            App.getLog().d("Served(%d) from network: %s", response != null ? response.code() : -1, url);

            return response;
        } catch (final Exception e) {
            App.getLog().i("Failed %s - %s", url, e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Read and discard the body of the response, returning the exception if it
     * fails. Ensures cleanup of streams before returning.
     */
    private Exception consumeRawResponse(Response response) {
        IOException ioe = null;
        boolean didConsume = true;

        if (response != null) {
            //Consumes the remaining data... we don't need it (cached anyway)
            if (response.isSuccessful() && response.networkResponse() != null) {
                final ResponseBody body = response.body();
                if (body != null) {
                    InputStream inputStream = body.byteStream();
                    if (inputStream != null) {
                        try {
                            try {
                                // Reads 2048 bytes at a time and discards them; only end of
                                // stream, -1, stops the loop.
                                byte[] buffer = new byte[2048];
                                while (inputStream.read(buffer, 0, 2048) != -1) {
                                }
                            } catch (Throwable t) {
                                didConsume = false;
                                throw t;
                            } finally {
                                inputStream.close();
                            }
                        } catch (IOException e) {
                            App.getLog().d("Error consuming response for %s: %s", response.request().url().toString(), e.toString());
                            ioe = e;
                        }
                    }
                }
            }
            if (response.body() != null) {
                response.close(); //No longer available after streams closed
            }
        }

        if (ioe != null) {
            return ioe;
        }
        if (!didConsume) {
            return new IOException("Response not consumed");
        }
        return null;
    }

    private Request getRequest(String url) {
        // Remove any fragmentID here as it is not part of the remote request.
        final HttpUrl httpUrl = HttpUrl.parse(url);
        // Only http and https URLs parse; anything else yields null, which callers treat as
        // malformed.
        if (httpUrl != null) {
            final HttpUrl cleanedHttpUrl = httpUrl.newBuilder().fragment(null).build();
            // cachedResponse builds its lookups through this method too, so cache lookups and
            // fetches carry the same headers.
            Request.Builder builder = new Request.Builder().url(cleanedHttpUrl).header("User-Agent", userAgent);

            if (App.getConfig().isPreviewBuild) {
                builder.header("x-pugpig-preview", "true");
            }

            // Accept-Language follows the active bundle's localeTag and is left out when that tag
            // is null or empty.
            if (!TextUtils.isEmpty(BoltBundle.activeBundle.localeTag)) {
                builder.header("Accept-Language", BoltBundle.activeBundle.localeTag);
            }

            return builder.build();
        }

        App.getLog().i("getRequest error for %s", url);
        return null;
    }

    /*
    Only call on downloader thread
     */
    private void runAsyncDownloads() {
        // Each pass either starts one download or waits; the loop never exits.
        while (true) {
            downloaderLock.lock();
            PendingRequest pendingRequest = null;
            // While the cap is reached, no entry is taken even if some are waiting.
            if (activeAsyncDownloadCount < allowedAsyncDownloadCount) {
                pendingRequest = getNextPendingRequest();
            }
            if (pendingRequest == null) {
                // Waits until addAsyncDownload or a completion handler calls signalAll, after
                // which the loop re-checks the cap and the map.
                downloaderLock.await();

            } else {
                // Marking the entry Downloading and counting it before unlocking keeps the next
                // pass from picking it again.
                ++activeAsyncDownloadCount;
                pendingRequest.state = State.Downloading;
                // Resetting the timestamp makes isStale measure the time since this download
                // began.
                pendingRequest.timestamp = System.currentTimeMillis();
            }
            // The lock is released before fetchAsync, which reads the cache synchronously and may
            // run the completion handler, including its lock call, on this same thread before
            // returning.
            downloaderLock.unlock();

            if (pendingRequest != null) {
                final PendingRequest requested = pendingRequest;
                fetchAsync(pendingRequest.url, new IRunnableWith<Exception>() {
                    @Override
                    public void run(Exception e) {
                        downloaderLock.lock();
                        // Any exception marks the entry Failed, including HTTP errors that
                        // fetchAsync turns into IOExceptions.
                        requested.state = e == null ? State.Downloaded : State.Failed;
                        --activeAsyncDownloadCount;

                        // Start to throttle network downloads after a timeout.
                        if (e instanceof SocketTimeoutException) {
                            lastAsyncTimeout = System.currentTimeMillis();
                            if (allowedAsyncDownloadCount > minAllowedAsyncDownloadCount) {
                                // Example: from 20, successive timeouts give 18, 16, and so on
                                // down to 4, then 3, where Math.max holds it.
                                allowedAsyncDownloadCount = Math.max(allowedAsyncDownloadCount - 2, minAllowedAsyncDownloadCount);
                                App.getLog().d("Throttling async fetches to %d connections", allowedAsyncDownloadCount);
                            }
                        } // Slowly allow a higher connection count again, here after 30000ms of no timeouts.
                        else if (e == null && allowedAsyncDownloadCount != maxAllowedAsyncDownloadCount &&
                                System.currentTimeMillis() - lastAsyncTimeout > 30000) {
                            // Only successes more than 30000 ms after the latest timeout count, so
                            // climbing from 3 back to 20 takes 17 of them; failures that are not
                            // timeouts leave the cap unchanged.
                            allowedAsyncDownloadCount = Math.min(allowedAsyncDownloadCount + 1, maxAllowedAsyncDownloadCount);
                            App.getLog().d("Unthrottling async fetches to %d connections", allowedAsyncDownloadCount);
                        }

                        // Wakes the downloader thread, since a slot has been freed and the cap may
                        // have risen.
                        downloaderLock.signalAll();
                        downloaderLock.unlock();
                    }
                });
            }
        }
    }

    /* Only call on downloader thread when lock is held */
    private PendingRequest getNextPendingRequest() {
        PendingRequest best = null;

        // Scans every entry linearly, finished ones included, and only Unknown entries qualify.
        // The comparison is strict, so among equal priorities the first entry met in HashMap order
        // wins, and that order is unspecified.
        for (PendingRequest p : pendingAsyncDownloads.values()) {
            if (p.state == State.Unknown && p.priority() > (best == null ? Integer.MIN_VALUE : best.priority())) {
                best = p;
            }
        }

        // Returns null when nothing is Unknown, which sends runAsyncDownloads back to waiting.
        return best;
    }

    /**
     * Note that this method runs on a background thread and calls the completion handler
     * when finished.
     */
    private void fetchAsync(final String url, final IRunnableWith<Exception> completionHandler) {
        // An empty URL fails at once with an IOException, so its entry ends Failed.
        if (url.equals("")) {
            App.getLog().w("ERROR: No URL provided");
            completionHandler.run(new IOException("ERROR: No URL provided"));
            return;
        }

        final Request request = getRequest(url);
        App.getLog().d("Asynchronous request for %s", url);

        // A still-fresh cached copy ends the download without network traffic. The handler, if
        // any, sees that copy, and it is closed right afterwards, so the handler must finish
        // reading the body inside run.
        final Response cachedFreshResponse = cachedResponse(url, false);
        if (cachedFreshResponse != null && cachedFreshResponse.isSuccessful()) {
            App.getLog().d("No action - content not stale for %s", url);
            IRunnableWith<Response> responseReceiver = urlHandlers.get(url);
            if (responseReceiver != null) {
                responseReceiver.run(cachedFreshResponse);
            }

            cachedFreshResponse.close();
            completionHandler.run(null);
            return;

        } else if (cachedFreshResponse != null) {
            // A non-fresh lookup result, such as the cache's 504, is closed before the network
            // fetch.
            cachedFreshResponse.close();
        }

        // The malformed-URL check comes after the cache lookup, which itself returns null for such
        // a URL.
        if (request == null) {
            completionHandler.run(new IOException("Malformed URL"));
            return;
        }

        // The callbacks below run on an OkHttp thread, and the completion handler takes
        // downloaderLock from there.
        asyncClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!App.getDevice().isConnected()) {
                    App.getLog().d("Failed asynchronously %s - offline", url);
                } else {
                    String localizedMessage = e.getLocalizedMessage();
                    // An exception without a message is logged as "Unknown.....", and that text
                    // also becomes the message of the response built below.
                    localizedMessage = TextUtils.isEmpty(localizedMessage) ? "Unknown....." : localizedMessage;
                    App.getLog().i("Failed asynchronously %s - %s", url, localizedMessage);
                    call.cancel();

                    // Let the registered handler know that the fetch failed
                    final IRunnableWith<Response> responseHandler = urlHandlers.get(url);
                    if (responseHandler != null) {
                        // The handler gets a built Response with code 0, the error text as its
                        // message and no body, so a failure while connected is distinguishable
                        // from real HTTP replies; offline failures reach no handler.
                        responseHandler.run(new Response.Builder().request(request).code(0).message(localizedMessage).protocol(Protocol.HTTP_2).build());
                    }
                }
                // A SocketTimeoutException passed here is what triggers throttling in
                // runAsyncDownloads.
                completionHandler.run(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Response networkResponse = response.networkResponse();
                if (networkResponse != null) {
                    App.getLog().d("Served(%d) asynchronously from network: %s", networkResponse.code(), url);
                } else {
                    App.getLog().d("Served(%d) asynchronously from cache: %s", response.code(), url);
                }
                Exception e = null;
                // A registered handler takes ownership of the response and its body; without one,
                // the body is drained and closed here so the cache entry gets written.
                IRunnableWith<Response> responseReceiver = urlHandlers.get(url);
                if (responseReceiver != null) {
                    responseReceiver.run(response);
                } else {
                    e = consumeRawResponse(response);
                }
                // A non-2xx status other than 304 becomes an error; for example, a 404 yields
                // IOException "HTTP 404", and the entry ends Failed.
                if (e == null && !response.isSuccessful() && response.code() != 304) {
                    e = new IOException("HTTP " + response.code());
                }

                completionHandler.run(e);
            }
        });
    }

    /**
     * Never uses the network, and runs synchronously on the caller's thread. With cacheOnly false
     * it sends only-if-cached, which OkHttp answers with a fresh copy or a 504; with cacheOnly
     * true it sends FORCE_CACHE, which also accepts an expired copy. Returns null for a malformed
     * URL or any exception, and the caller must close whatever response it gets.
     */
    public Response cachedResponse(String url, boolean cacheOnly) {
        try {
            Request req = getRequest(url);
            if (req != null) {
                CacheControl cacheControl;
                if (cacheOnly) {
                    cacheControl = CacheControl.FORCE_CACHE;
                } else {
                    cacheControl = new CacheControl.Builder().onlyIfCached().build();
                }
                req = req.newBuilder().cacheControl(cacheControl).build();
                return syncClient.newCall(req).execute();
            }

        } catch (Exception e) {
            App.getLog().d("cachedResponse FAIL: %s %s", url, e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * Returns the bytes currently stored in the shared cache, or 0 when reading the size fails.
     */
    public long getCacheSize() {
        try {
            // syncClient is built from asyncClient, so both share one cache.
            return asyncClient.cache().size();
        } catch (IOException e) {
            App.getLog().d("FAILED TO GET CACHE SIZE", e);
        }

        return 0;
    }

    public void clearCache() {
        try {
            // Evicts every entry of the shared cache; an IOException is logged, and the second
            // call is skipped if the first one throws.
            asyncClient.cache().evictAll();
            syncClient.cache().evictAll();

        } catch (IOException e) {
            App.getLog().d("FAILED TO CLEAR CACHE", e);
        }
    }

    /**
     * Decodes the body into a Bitmap and always calls back, with null when the fetch fails, the
     * status is not successful, or BitmapFactory cannot decode the bytes. As with asyncResponse, a
     * fresh cached hit runs the callback on the calling thread before this method returns.
     */
    public void asyncBitmapResponse(String url, final IRunnableWith<Bitmap> onBitmapRetrieved) {
        App.getDownloader().asyncResponse(url, new IRunnableWith<Response>() {
            @Override
            public void run(Response response) {
                Bitmap bitmap = null;
                if (response != null) {
                    if (response.isSuccessful() && response.body() != null) {
                        bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    }
                    // The response is closed after decoding, whether or not a bitmap came out.
                    response.close();
                }
                onBitmapRetrieved.run(bitmap);
            }
        });
    }

    /**
     * Helper to extract body from response ensuring that the response
     * is then closed.
     */
    private String getBodyFromResponse(Response response) {
        // Returns null for a null or non-2xx response or a failed read; string() reads the whole
        // body into memory and decodes it with the Content-Type charset, UTF-8 by default.
        String body = null;

        if (response != null) {
            if (response.isSuccessful() && response.body() != null) {
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    App.getLog().i("Downloader: Error extracting body: %s", e.getLocalizedMessage());
                }
            }
            // Every non-null response is closed here, read or not, so callers must not touch its
            // body afterwards.
            response.close();
        } else {
            App.getLog().d("Downloader: Failed to extract body form response: response is null");
        }

        return body;
    }

    /**
     * A queue entry for one URL; its mutable fields are changed only under downloaderLock.
     */
    class PendingRequest {
        int basePriority;
        int requestCount;
        String url;
        State state;
        /**
         * Creation time, reset when a download starts; isStale compares the current time against
         * it.
         */
        long timestamp;

        PendingRequest(String url) {
            this.url = url;
            this.state = State.Unknown;
            this.timestamp = System.currentTimeMillis();
        }

        boolean isStale() {
            // Stale means more than 60000 ms since timestamp, so exactly 60000 ms is not yet
            // stale.
            return System.currentTimeMillis() - timestamp > 60000;
        }

        void updatePriority(int basePriority) {
            // Every request is counted, so URLs asked for more often rise in priority; the base is
            // overwritten, not summed.
            ++requestCount;
            this.basePriority = basePriority;
        }

        int priority() {
            // Example: base 2 after four requests gives a priority of 6.
            return basePriority + requestCount;
        }
    }

    /**
     * Life of a queue entry: Unknown waits to be picked, Downloading is in flight, and the
     * completion handler sets Downloaded or Failed; addAsyncDownload sets a stale entry back to
     * Unknown.
     */
    private enum State {
        Unknown, Downloading, Downloaded, Failed
    }
}
