package com.altero.pugpigaudio.io;

import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue of tracks, first to play first, kept in the player's preferences so that a new start
 * finds it again.
 */
public class AudioPlayerCache {
    private static final Gson gson = new Gson();
    private static final List<AudioItem> queue = new ArrayList<>();

    /** Restores the queue the previous run saved. */
    public static synchronized void initialise() {
        queue.clear();
        String json = PugpigAudioPlayer.getPreferences().getQueue();
        if (json != null) queue.addAll(gson.fromJson(json, new TypeToken<ArrayList<AudioItem>>() {}.getType()));
    }

    public static synchronized boolean hasAudio() {
        return !queue.isEmpty();
    }

    public static synchronized List<AudioItem> getQueue() {
        return new ArrayList<>(queue);
    }

    /** Puts the items at the front of the queue, in their order, or at its end. */
    public static synchronized void addToQueue(List<AudioItem> items, boolean atFront) {
        queue.addAll(atFront ? 0 : queue.size(), items);
        PugpigAudioPlayer.getPreferences().setQueue(gson.toJson(queue));
    }
}
