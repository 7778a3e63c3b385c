package com.altero.pugpigaudio.domain;

import java.io.Serializable;

/**
 * One playable track: what the lists show (title, subtitle, duration in seconds), the page it
 * belongs to (user-defined URL) and the audio the player plays.
 */
public class AudioItem implements Serializable {
    private final String title;
    private final String subtitle;
    private final long duration;
    private final String userDefineUrl;
    private final String audioUrl;

    public AudioItem(String title, String subtitle, long duration, String userDefineUrl, String audioUrl) {
        this.title = title;
        this.subtitle = subtitle;
        this.duration = duration;
        this.userDefineUrl = userDefineUrl;
        this.audioUrl = audioUrl;
    }

    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
    /** In seconds. */
    public long getDuration() { return duration; }
    public String getUserDefineUrl() { return userDefineUrl; }
    public String getAudioUrl() { return audioUrl; }
}
