/*
 * Callbacks the player makes so the host app can record listening events. Positions and durations
 * arrive as the player reports them; AudioPlayerService passes MediaPlayer values, which are in
 * milliseconds, unlike AudioItem's duration in seconds.
 */
package com.altero.pugpigaudio.analytics;

import android.app.Activity;

import com.altero.pugpigaudio.domain.AudioItem;

/**
 * The host app's analytics for what the listener does.
 */
public interface AudioPlayerAnalytics {
    void trackAudioPlayerAppear(Activity activity);
    /**
     * Sent when a prepared track starts, with a position of 0.
     */
    void trackAudioStartedPlaying(AudioItem audio, long playbackPosition, long duration);
    void trackAudioPlay(AudioItem audio, long playbackPosition, long duration);
    void trackAudioPause(AudioItem audio, long playbackPosition, long duration);
    void trackAudioSkipPrevious(AudioItem audio, long playbackPosition, long duration);
    void trackAudioSkipNext(AudioItem audio, long playbackPosition, long duration);
    void trackAudioTrackComplete(AudioItem audio, long duration);
    void trackAudioOfflineToggle(boolean isOn);
    void trackAudioAddToQueue(AudioItem audio);
    void trackAudioClear();
}
