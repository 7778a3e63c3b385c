package com.altero.pugpig.net;

/**
 * Hears how a download ended: the response and its data, or the error.
 */
public interface AsynchronousDownloadCompletionHandler {
    void run(URLResponse response, byte[] data, Exception error);
}
