/*
 * Holds what AsynchronousDownloader reads to build a call: URL, cache flag and timeout are fixed
 * at construction, while method, headers and body can change until the request is sent.
 */
package com.altero.pugpig.net;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request: URL, method, headers, body and timeout.
 */
public class URLRequest {
    public final URL url;
    public final boolean useCache;
    public final int timeoutSeconds;
    public String httpMethod = "GET";
    /**
     * Setting a name twice keeps its first position but replaces its value.
     */
    public final Map<String, String> headers = new LinkedHashMap<>();
    public byte[] httpBody;

    public URLRequest(URL url, boolean useCache, int timeoutSeconds) {
        this.url = url;
        this.useCache = useCache;
        this.timeoutSeconds = timeoutSeconds;
    }

    public void setHTTPMethod(String method) {
        httpMethod = method;
    }

    public void setHTTPHeaderField(String name, String value) {
        headers.put(name, value);
    }

    public void setHTTPBody(byte[] body) {
        httpBody = body;
    }
}
