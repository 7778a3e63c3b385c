package com.altero.pugpigaudio.analytics;

/**
 * Where the player's log lines go.
 */
public interface AudioEventLogListener {
    void logD(String message);
    void logE(String message);
}
