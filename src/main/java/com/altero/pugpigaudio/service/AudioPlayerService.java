package com.altero.pugpigaudio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.io.AudioPlayerCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the queue. The service keeps the app running while audio plays; the player itself is shared
 * by the screens that control it.
 */
public class AudioPlayerService extends Service {
    private static MediaPlayer player;
    private static AudioItem currentItem;
    private static Runnable playbackListener;

    /** Runs each time a track starts playing, so that a player screen can show it. */
    public static void setPlaybackListener(Runnable listener) {
        playbackListener = listener;
    }

    /**
     * Queues the items at the front or the end; with play, starts the first of them.
     */
    public static void addTracks(Context context, ArrayList<AudioItem> items, boolean atFront, boolean play) {
        AudioPlayerCache.addToQueue(items, atFront);
        if (play && !items.isEmpty()) play(context, items.get(0));
    }

    private static void play(Context context, AudioItem item) {
        context.startService(new Intent(context, AudioPlayerService.class));
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        }
        player.reset();
        currentItem = item;
        try {
            player.setDataSource(item.getAudioUrl());
            player.setOnPreparedListener(prepared -> {
                prepared.start();
                if (playbackListener != null) playbackListener.run();
                PugpigAudioPlayer.getAnalyticsManager().trackAudioStartedPlaying(item, 0, prepared.getDuration());
            });
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            PugpigAudioPlayer.getLogListener().logE("Cannot play " + item.getAudioUrl() + ": " + e.getMessage());
        }
    }

    /** The track playing or paused, else the first queued. */
    public static AudioItem getCurrentItem() {
        if (currentItem != null) return currentItem;
        List<AudioItem> queue = AudioPlayerCache.getQueue();
        return queue.isEmpty() ? null : queue.get(0);
    }

    public static boolean isPlaying() {
        return player != null && currentItem != null && player.isPlaying();
    }

    /** Pauses, resumes, or starts the current track. */
    public static void togglePlayPause(Context context) {
        AudioItem item = getCurrentItem();
        if (item == null) return;
        if (isPlaying()) {
            player.pause();
            PugpigAudioPlayer.getAnalyticsManager().trackAudioPause(item, player.getCurrentPosition(), player.getDuration());
        } else if (player != null && currentItem != null) {
            player.start();
            PugpigAudioPlayer.getAnalyticsManager().trackAudioPlay(item, player.getCurrentPosition(), player.getDuration());
        } else {
            play(context, item);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
