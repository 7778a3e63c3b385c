package com.altero.pugpigaudio.ui.adapter;

/**
 * The audio player's lists of queued and played items.
 */
public class AudioItemAdapter {
    /** The row shown when nothing is queued. */
    public static class EmptyQueueHolder {
    }
}
