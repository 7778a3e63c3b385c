/*
 * Carries the URL that was requested, with the status code and each header name mapped to all of
 * its values.
 */
package com.altero.pugpig.net;

import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The status and headers of an HTTP answer.
 */
public class URLResponse {
    public final URL url;
    public final int statusCode;
    public final Map<String, List<String>> headers;

    public URLResponse(URL url, int statusCode, Map<String, List<String>> headers) {
        this.url = url;
        this.statusCode = statusCode;
        this.headers = headers;
    }
}
