/*
 * Keeps the queue JSON that AudioPlayerCache saves and restores, in a private preferences file of
 * its own. getQueue gives null before anything was saved, and setQueue writes in the background
 * with apply.
 */
package com.altero.pugpigaudio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The audio player's stored state: the queue, as JSON.
 */
public class AudioPreferences {
    private static final String QUEUE = "queue";

    private final SharedPreferences preferences;

    public AudioPreferences(Context context) {
        preferences = context.getSharedPreferences("pugpig_audio_player", Context.MODE_PRIVATE);
    }

    public String getQueue() {
        return preferences.getString(QUEUE, null);
    }

    public void setQueue(String json) {
        preferences.edit().putString(QUEUE, json).apply();
    }
}
