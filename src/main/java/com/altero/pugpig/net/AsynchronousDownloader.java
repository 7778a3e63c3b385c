/*
 * Turns a URLRequest into an OkHttp call that runs on OkHttp's own threads, then posts the outcome
 * through a Handler on the main looper so the completion handler can touch views. The handler gets
 * one of three shapes: a URLResponse with the body bytes, a URLResponse with an error and null
 * data (status of 400 or more, or a body that could not be read), or null response and data with
 * only the IOException when no response arrived.
 */
package com.altero.pugpig.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs one request off the main thread and hands the result to its handler on the main thread. An
 * HTTP status of 400 or more is an error. A body without a Content-Type is sent as a form.
 */
public class AsynchronousDownloader {
    /**
     * One client is shared by every call; each call derives a copy with its own timeout, and that
     * copy still shares this client's connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType FORM = MediaType.get("application/x-www-form-urlencoded");

    public void initWithRequest(URLRequest request, AsynchronousDownloadCompletionHandler handler) {
        Handler main = new Handler(Looper.getMainLooper());
        Request.Builder builder = new Request.Builder().url(request.url);
        for (Map.Entry<String, String> header : request.headers.entrySet()) builder.header(header.getKey(), header.getValue());
        String contentType = request.headers.get("Content-Type");
        RequestBody body = request.httpBody == null ? null : RequestBody.create(request.httpBody, contentType != null ? MediaType.parse(contentType) : FORM);
        builder.method(request.httpMethod, body);
        // Set after the caller's headers, so it replaces any Cache-Control they supplied.
        if (!request.useCache) builder.header("Cache-Control", "no-cache");

        // A timeoutSeconds of 0 gives OkHttp a call timeout of zero, which OkHttp treats as no
        // timeout.
        client.newBuilder().callTimeout(request.timeoutSeconds, TimeUnit.SECONDS).build().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> handler.run(null, null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                URLResponse urlResponse = new URLResponse(request.url, response.code(), response.headers().toMultimap());
                try (Response r = response) {
                    byte[] data = r.body() != null ? r.body().bytes() : null;
                    Exception error = r.code() >= 400 ? new IOException("HTTP " + r.code()) : null;
                    main.post(() -> handler.run(urlResponse, error == null ? data : null, error));
                } catch (IOException e) {
                    main.post(() -> handler.run(urlResponse, null, e));
                }
            }
        });
    }
}
